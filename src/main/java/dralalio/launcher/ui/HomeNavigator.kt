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
class HomeNavigator(
    /** The context activities are started from (the home activity while it is shown). */
    private val contextSource: (() -> android.content.Context)? = null,
    /** Runs a Sesame shortcut (the shortcut manager's handleSesameShortcut). */
    private val sesameShortcuts: ((ninja.sesame.lib.bridge.v1.SesameShortcut) -> Unit)? = null
) {
    private val homeScreen = object : Screen {
        override fun type(): ScreenType = ScreenType.HOME
    }
    val searchScreen = SearchScreen()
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

    /** Opens the search bar on [screen] (e.g. an icon catalogue's search), which gets the typed text. */
    fun openSearch(screen: Screen) {
        current = screen
        searchBar.value = SearchBarState("", true)
    }

    fun closeSearch() {
        searchScreen.onQueryChanged("")
        current = homeScreen
        searchBar.value = null
    }

    /** A screen on top of home (e.g. settings) closes on back: home comes back on its home screen. */
    fun onBackUnhandled() = closeSearch()

    /** Starts [intent]; from outside an activity it becomes a new task. Nothing to start it is reported. */
    fun startActivity(intent: Intent) {
        val context = contextSource?.invoke() ?: return
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            app.widget.ErrorLog.reportNoActivity(context)
        }
    }

    /** Opens a Sesame shortcut: the shortcut manager hands it to Sesame, which runs its actions. */
    fun onShortcutClick(shortcut: ninja.sesame.lib.bridge.v1.SesameShortcut) {
        sesameShortcuts?.invoke(shortcut)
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
