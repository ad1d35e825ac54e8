package dralalio.launcher.ui

import android.content.Context
import android.view.MotionEvent
import android.view.ViewConfiguration
import kotlin.math.abs

/**
 * Notices a vertical drag that starts at the top or bottom edge of the screen. The listener hears
 * of it once the finger has moved past the touch slop, i.e. after the first moves of the gesture.
 */
class PeekDetector(context: Context, private val listener: PeekListener) {
    interface PeekListener {
        fun onPeekStart(fromTop: Boolean)

        fun onPeekEnd()
    }

    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private val edgeSize = 48 * context.resources.displayMetrics.density
    private var downY = 0f
    private var edge: Boolean? = null
    private var peeking = false

    /** Feed every touch event of the view; the events are not consumed. */
    fun onTouchEvent(event: MotionEvent, viewHeight: Int) {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downY = event.y
                edge = when {
                    event.y <= edgeSize -> true
                    event.y >= viewHeight - edgeSize -> false
                    else -> null
                }
                peeking = false
            }
            MotionEvent.ACTION_MOVE -> {
                val fromTop = edge ?: return
                if (!peeking && abs(event.y - downY) > touchSlop) {
                    peeking = true
                    listener.onPeekStart(fromTop)
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (peeking) listener.onPeekEnd()
                peeking = false
                edge = null
            }
        }
    }
}
