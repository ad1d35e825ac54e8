/*
 * Schedules a delayed check that fires a long press on the view if it is still attached and
 * focused once the system long-press timeout has passed. Callers call startLongPressCheck on touch
 * down and cancelLongPressCheck on release or cancel. The runnable and the flag are shared between
 * those calls, and isPerformedLongPress reports whether the last check fired.
 */
package dralalio.launcher.widget

import android.view.View
import android.view.ViewConfiguration

class LongPressDetector(
    val view: View,
    val listener: View.OnLongClickListener?,
) {
    private val longPressTimeout = ViewConfiguration.getLongPressTimeout()
    private var performedLongPress = false
    private var pendingCheck: CheckForLongPress? = null

    inner class CheckForLongPress: Runnable {
        override fun run() {
            if (view.parent != null && view.hasWindowFocus() && !isPerformedLongPress) {
                // A given listener replaces the view's own long click. Only a handled result
                // clears the pressed state and sets the flag.
                if (listener?.onLongClick(view) ?: view.performLongClick()) {
                    view.isPressed = false
                    performedLongPress = true
                }
            }
        }
    }

    fun startLongPressCheck() {
        performedLongPress = false
        if (pendingCheck == null) {
            pendingCheck = CheckForLongPress()
        }
        view.postDelayed(pendingCheck, longPressTimeout.toLong())
    }

    fun cancelLongPressCheck() {
        performedLongPress = false
        pendingCheck?.let {
            view.removeCallbacks(it)
            pendingCheck = null
        }
    }

    val isPerformedLongPress: Boolean
        get() = performedLongPress
}
