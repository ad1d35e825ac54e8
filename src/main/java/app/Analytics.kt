package app

import android.content.Context
import android.util.Log

/**
 * Records usage events. Events are written to the log and kept in memory, newest last, up to
 * [MAX_EVENTS].
 */
class Analytics(private val context: Context) {
    companion object {
        private const val TAG = "Analytics"
        const val MAX_EVENTS = 500
    }

    private val recorded = ArrayDeque<String>()

    /** The events logged so far, oldest first. */
    val events: List<String>
        get() = synchronized(recorded) { recorded.toList() }

    fun logEvent(name: String) {
        Log.i(TAG, name)
        synchronized(recorded) {
            if (recorded.size == MAX_EVENTS) recorded.removeFirst()
            recorded.addLast(name)
        }
    }

    /** The user turned notifications in the launcher on or off. */
    fun trackNotificationAccess(enabled: Boolean) = logEvent(if (enabled) "notification_access_enabled" else "notification_access_disabled")

    /** The user backed out of turning notifications off. */
    fun trackCancellationReverted() = logEvent("notification_access_cancellation_reverted")

    /** [logEvent] under the name the home screen calls. */
    fun log(name: String) = logEvent(name)
}
