/*
 * Provides a full-area view that draws nothing and consumes every touch, firing performClick only
 * for a tap whose pointer never strays beyond the system touch slop from where it went down.
 */
package dralalio.launcher.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import kotlin.math.abs

class DialogDismissView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : View(context, attrs, defStyle) {

    /**
     * Scaled to the device density and compared on each axis separately, not as a diagonal
     * distance.
     */
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop.toFloat()

    private var tracking = false
    private var downX = 0f
    private var downY = 0f

    init {
        // Marks the view as drawing nothing in onDraw, so only its alpha and background show.
        setWillNotDraw(true)
    }

    // A click only counts when the pointer stays within the touch slop of where it went down.
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x
                downY = event.y
                tracking = true
            }
            MotionEvent.ACTION_UP -> {
                if (tracking) {
                    performClick()
                }
            }
            MotionEvent.ACTION_MOVE -> {
                // Either axis alone cancels the tap: with a slop of 8, moving 5 in x and 9 in y
                // exceeds it and clears tracking.
                if (tracking && (abs(event.x - downX) > touchSlop || abs(event.y - downY) > touchSlop)) {
                    tracking = false
                }
            }
        }
        // Returning true for every action keeps the rest of the gesture coming here and stops
        // touches reaching views beneath.
        return true
    }
}
