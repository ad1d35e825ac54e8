package common

import dralalio.launcher.core.LauncherContext

/** Tells registered observers about changed database items and about the demo mode. */
class DbObserver(private val core: LauncherContext) {
    fun interface Observer {
        /** [code] identifies the changed item, [change] says what happened to it. */
        fun onChange(code: Long, change: Int)
    }

    private val observers = mutableListOf<Observer>()

    /** In demo mode the launcher shows sample content instead of the stored items. */
    var isDemoMode = false
        private set

    fun addObserver(observer: Observer) {
        synchronized(observers) { observers += observer }
    }

    fun removeObserver(observer: Observer) {
        synchronized(observers) { observers -= observer }
    }

    fun notifyChange(code: Long, change: Int) {
        synchronized(observers) { observers.toList() }.forEach { it.onChange(code, change) }
    }

    fun toggleDemo() {
        isDemoMode = !isDemoMode
        notifyChange(DEMO_CODE, if (isDemoMode) 1 else 0)
    }

    companion object {
        /** The code under which a demo mode switch is announced. */
        const val DEMO_CODE = -1L
    }
}
