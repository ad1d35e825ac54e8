package app.widget

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * Channel of the home list's scrolls: [ScrollEvent] requests go out through [flow], and
 * [ScrollCallback]s hear about the frames and cancellation of running scrolls.
 */
class ScrollEvents {
    private val events = MutableSharedFlow<ScrollEvent>(extraBufferCapacity = 16)
    private val callbacks = mutableListOf<ScrollCallback>()

    val flow: Flow<ScrollEvent> get() = events

    fun emit(event: ScrollEvent) {
        events.tryEmit(event)
    }

    fun addListener(callback: ScrollCallback) {
        if (!callbacks.contains(callback)) callbacks += callback
    }

    fun removeListener(callback: ScrollCallback) {
        callbacks -= callback
    }

    fun dispatchFrame(time: Long) {
        callbacks.toList().forEach { it.onFrame(time) }
    }

    fun dispatchCancel() {
        callbacks.toList().forEach { it.onCancel() }
    }
}
