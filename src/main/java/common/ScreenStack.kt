package common

import app.widget.BaseScreen

/**
 * The list screens opened over the home screen, topmost last. The home activity listens and shows
 * the top screen's content.
 */
class ScreenStack {
    /** Told when a screen was pushed or popped. */
    fun interface Listener {
        fun onTopChanged(top: BaseScreen?)
    }

    private val screens = ArrayList<BaseScreen>()
    private val listeners = ArrayList<Listener>()

    val top: BaseScreen? get() = screens.lastOrNull()

    val size: Int get() = screens.size

    fun addListener(listener: Listener) {
        listeners.add(listener)
    }

    fun removeListener(listener: Listener) {
        listeners.remove(listener)
    }

    /** Shows [screen] on top; a list screen loads its list, any other screen is refreshed. */
    fun push(screen: BaseScreen) {
        screens.add(screen)
        if (screen is ListScreen) screen.onWidgetAttached() else screen.refreshAsync()
        notifyTopChanged()
    }

    /** Closes the top screen; false when none is open. */
    fun pop(): Boolean {
        val screen = screens.removeLastOrNull() ?: return false
        if (screen is ListScreen) screen.attachListener()
        notifyTopChanged()
        return true
    }

    private fun notifyTopChanged() {
        val current = top
        ArrayList(listeners).forEach { it.onTopChanged(current) }
    }
}
