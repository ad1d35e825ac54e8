package common

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.widget.ScreenType

/** The search screen: holds the query typed into the search bar. */
class SearchScreen : Screen {
    private val queryData = MutableLiveData("")

    val query: LiveData<String> get() = queryData

    override fun type(): ScreenType = ScreenType.SEARCH

    fun onQueryChanged(query: String) {
        if (queryData.value != query) queryData.value = query
    }
}
