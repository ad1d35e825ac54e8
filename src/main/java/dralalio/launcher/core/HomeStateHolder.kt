package dralalio.launcher.core

/**
 * Tells the home screen that launcher state changed: [commit] after a change that the home
 * screen shows, [refresh] to reload what it shows, [eventBus] for the toolbar alone.
 */
class HomeStateHolder {
    fun interface Listener {
        /** [reload] is true when the home screen should load its content again. */
        fun onStateChanged(reload: Boolean)
    }

    /** Toolbar requests. */
    class Events {
        private val toolbarListeners = mutableListOf<() -> Unit>()

        fun addToolbarListener(listener: () -> Unit) {
            synchronized(toolbarListeners) { toolbarListeners += listener }
        }

        fun removeToolbarListener(listener: () -> Unit) {
            synchronized(toolbarListeners) { toolbarListeners -= listener }
        }

        fun refreshToolbar() {
            synchronized(toolbarListeners) { toolbarListeners.toList() }.forEach { it() }
        }
    }

    val eventBus = Events()

    private val listeners = mutableListOf<Listener>()

    fun addListener(listener: Listener) {
        synchronized(listeners) { listeners += listener }
    }

    fun removeListener(listener: Listener) {
        synchronized(listeners) { listeners -= listener }
    }

    fun commit() = notifyListeners(reload = false)

    fun refresh() = notifyListeners(reload = true)

    private fun notifyListeners(reload: Boolean) {
        synchronized(listeners) { listeners.toList() }.forEach { it.onStateChanged(reload) }
    }
}
