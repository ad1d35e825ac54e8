package app.widget

import dralalio.launcher.ui.HomeNavigator

/** The home screen's current screen (home or search), as the gestures see it. */
class HomeViewModel(private val navigator: HomeNavigator) {
    fun currentScreen(): ScreenType = navigator.currentType()

    fun openSearch() = navigator.openSearch()

    fun closeSearch() = navigator.closeSearch()
}
