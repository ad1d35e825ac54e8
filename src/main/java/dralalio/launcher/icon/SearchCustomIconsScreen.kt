package dralalio.launcher.icon

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.widget.ScreenType
import common.Screen

/** Search through a pack's catalogue: the icons whose name holds the typed text. */
class SearchCustomIconsScreen(private val icons: List<IconItem>) : Screen {
    private val results = MutableLiveData<List<IconItem>>(icons)

    val matches: LiveData<List<IconItem>> get() = results

    override fun type(): ScreenType = ScreenType.CUSTOM_ICONS_SEARCH

    fun onQueryChanged(query: String) {
        val text = query.trim()
        results.value = if (text.isEmpty()) icons else icons.filter { it.label.contains(text, ignoreCase = true) }
    }
}
