/*
 * Motion layout that passes leftover vertical nested scroll to an attached RubberBandLayout and
 * calls its release when the nested scroll stops.
 */
package dralalio.launcher.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import app.widget.MotionBaseLayout

class MotionLayoutRubberBandChild @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : MotionBaseLayout(context, attrs, defStyle) {

    /**
     * Optional; while it is null, overscroll and release are skipped.
     */
    var rubberBandLayout: RubberBandLayout? = null

    override fun onStopNestedScroll(target: View, type: Int) {
        super.onStopNestedScroll(target, type)
        rubberBandLayout?.release(0f)
    }

    override fun onNestedScroll(
        target: View,
        dxConsumed: Int,
        dyConsumed: Int,
        dxUnconsumed: Int,
        dyUnconsumed: Int,
        type: Int,
        consumed: IntArray
    ) {
        super.onNestedScroll(
            target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type, consumed
        )
        // Zero leftovers are skipped, so only scroll that the child left unconsumed reaches
        // setOverscroll.
        if (dyUnconsumed == 0) return
        rubberBandLayout?.setOverscroll(dyUnconsumed)
    }
}
