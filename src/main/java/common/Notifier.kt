package common

import android.appwidget.AppWidgetProviderInfo
import android.content.Context

/** Passes a picked widget provider on to whoever places it (e.g. the home screen). */
class Notifier(private val context: Context) {
    fun interface Listener {
        fun onAttach(info: AppWidgetProviderInfo, data: Any?)
    }

    private val listeners = mutableListOf<Listener>()

    fun addListener(listener: Listener) {
        synchronized(listeners) { listeners += listener }
    }

    fun removeListener(listener: Listener) {
        synchronized(listeners) { listeners -= listener }
    }

    fun onAttach(info: AppWidgetProviderInfo, data: Any?) {
        synchronized(listeners) { listeners.toList() }.forEach { it.onAttach(info, data) }
    }
}
