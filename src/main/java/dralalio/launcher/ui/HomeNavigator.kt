package dralalio.launcher.ui

import android.app.Activity
import android.app.SearchManager
import android.content.ActivityNotFoundException
import android.content.Intent
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.widget.ScreenType
import common.Screen
import common.SearchBarState
import common.SearchScreen

/** Which screen the home activity shows (home or search) and what the search bar holds. */
class HomeNavigator {
    private val homeScreen = object : Screen {
        override fun type(): ScreenType = ScreenType.HOME
    }
    private val searchScreen = SearchScreen()
    private var current: Screen = homeScreen
    private val searchBar = MutableLiveData<SearchBarState?>(null)

    fun currentScreen(): Screen = current

    fun currentType(): ScreenType = current.type()

    /** The search bar's state; null while no search bar is shown. */
    fun searchBarState(): LiveData<SearchBarState?> = searchBar

    fun openSearch() {
        current = searchScreen
        searchBar.value = SearchBarState(searchScreen.query.value ?: "", true)
    }

    fun closeSearch() {
        searchScreen.onQueryChanged("")
        current = homeScreen
        searchBar.value = null
    }

    /** Hands the typed query to the device's web search, started from [activity]. */
    fun submitSearch(activity: Activity) {
        val query = searchScreen.query.value.orEmpty()
        if (query.isEmpty()) return
        try {
            activity.startActivity(Intent(Intent.ACTION_WEB_SEARCH).putExtra(SearchManager.QUERY, query))
        } catch (e: ActivityNotFoundException) {
            return
        }
        closeSearch()
    }
}
