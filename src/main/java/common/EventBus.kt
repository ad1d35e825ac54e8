/*
 * Listeners sit in one locked list; posting calls each with the event type and its source.
 */
package common

/** Hands posted events to the registered listeners, in registration order. */
class EventBus {
    fun interface Listener {
        fun onEvent(type: NotificationType, source: Any)
    }

    private val listeners = mutableListOf<Listener>()

    fun addListener(listener: Listener) {
        synchronized(listeners) { listeners += listener }
    }

    fun removeListener(listener: Listener) {
        synchronized(listeners) { listeners -= listener }
    }

    fun post(type: NotificationType, source: Any) {
        // The list is copied under the lock and called outside it, so a listener may add or remove
        // listeners while handling an event.
        synchronized(listeners) { listeners.toList() }.forEach { it.onEvent(type, source) }
    }
}
