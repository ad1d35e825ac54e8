/*
 * Moves the layout vertically under a drag, with logarithmic resistance, and asks listeners to
 * dismiss when a released drag has covered dragLimit. Drags arrive in one of two ways: as leftover
 * nested-scroll deltas through dragBy, or as raw pointer moves in onInterceptTouchEvent while no
 * nested scroll is running. Both paths update totalDragDistance and the direction flags. applyDrag
 * then turns that state into translation, optional scale and progress callbacks, and endDrag
 * either dismisses or brings the view back.
 */
package dralalio.launcher.ui

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import app.widget.DragEasing
import app.widget.StyleableAttrs
import dralalio.launcher.util.Interpolators
import kotlin.math.abs
import kotlin.math.log10

class ElasticDragDismissFrameLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
    defStyleRes: Int = 0
) : FrameLayout(context, attrs, defStyle, defStyleRes) {

    interface DragListener {
        fun onDragProgress(
            rawOffset: Float,
            rawOffsetPixels: Float,
            dragProgress: Float,
            dragVelocity: Float
        )

        fun onDismiss()
    }

    private val listeners = mutableListOf<DragListener>()

    /**
     * Raw pixels counted as a full drag: it scales the log curve and is the dismiss threshold. At
     * the Float.MAX_VALUE default the offset stays near zero and no ordinary drag dismisses.
     */
    private var dragLimit = Float.MAX_VALUE
    /**
     * onSizeChanged multiplies the height by this only when it is above zero; attribute 0, when
     * present, takes precedence over it.
     */
    private var dragLimitRatio = -1f
    private var minScale = 1f
    private var resistance = 0.8f
    private var shouldScale = false

    private val touchSlop: Float = ViewConfiguration.get(context).scaledTouchSlop.toFloat()
    private var touchStartY = 0f

    /**
     * Signed raw drag of the current gesture; it is zeroed when the drag ends or crosses back over
     * its start.
     */
    private var totalDragDistance = 0f
    private var isBeingDragged = false
    /**
     * At most one direction flag is set at a time. The first nonzero delta picks it, and the flag
     * fixes both the offset's sign and the scale pivot.
     */
    private var draggingDown = false
    private var draggingUp = false
    private var nestedScrolling = false
    private var lastTouchAction = MotionEvent.ACTION_DOWN

    init {
        context.obtainStyledAttributes(
            attrs, StyleableAttrs.ElasticDragDismissFrameLayout, 0, 0
        ).apply {
            when {
                hasValue(0) -> this@ElasticDragDismissFrameLayout.dragLimit =
                    getDimensionPixelSize(0, 0).toFloat()
                hasValue(1) -> this@ElasticDragDismissFrameLayout.dragLimitRatio =
                    getFloat(1, this@ElasticDragDismissFrameLayout.dragLimitRatio)
            }

            if (hasValue(2)) {
                this@ElasticDragDismissFrameLayout.minScale =
                    getFloat(2, this@ElasticDragDismissFrameLayout.minScale)
                this@ElasticDragDismissFrameLayout.shouldScale =
                    this@ElasticDragDismissFrameLayout.minScale != 1f
            }

            if (hasValue(3)) {
                this@ElasticDragDismissFrameLayout.resistance =
                    getFloat(3, this@ElasticDragDismissFrameLayout.resistance)
            }

            recycle()
        }
    }

    /**
     * Accumulates a nested-scroll delta and redraws; a zero delta returns early, so it cannot pick
     * a direction.
     */
    fun dragBy(dragDelta: Int) {
        if (dragDelta == 0) return

        totalDragDistance += dragDelta
        when {
            dragDelta < 0 && !draggingDown && !draggingUp -> {
                draggingUp = true
                if (shouldScale) pivotY = height.toFloat()
            }
            dragDelta > 0 && !draggingUp && !draggingDown -> {
                draggingDown = true
                if (shouldScale) pivotY = 0f
            }
        }
        applyDrag()
    }

    /**
     * Example: with dragLimit 1000, resistance 0.8 and totalDragDistance -1000 while draggingUp,
     * progress is log10(2) ≈ 0.301 and translationY ≈ +241 px. A drag of -2000 only reaches about
     * 382 px.
     */
    fun applyDrag() {
        // Logarithmic resistance: the further the drag, the less the view follows it
        var progress = log10(1 + abs(totalDragDistance) / dragLimit)
        var offset = progress * dragLimit * resistance
        if (draggingDown) offset *= -1

        translationY = offset
        if (shouldScale) {
            // With minScale 0.9 and progress 0.301, the scale is about 0.97. Once the drag passes
            // nine times dragLimit, progress exceeds 1 and the scale drops below minScale.
            val scale = 1 - ((1 - minScale) * progress)
            scaleX = scale
            scaleY = scale
        }

        // Crossing back over the start zeroes everything, so the next delta chooses a fresh
        // direction, and listeners get an all-zero report.
        if (draggingUp && totalDragDistance >= 0
            || draggingDown && totalDragDistance <= 0
        ) {
            totalDragDistance = 0f
            draggingDown = false
            draggingUp = false
            translationY = 0f
            scaleX = 1f
            scaleY = 1f
            progress = 0f
            offset = 0f
        }

        // The dragVelocity slot carries the accumulated distance itself. dragProgress is that
        // distance over dragLimit, passed through DragEasing.clamp with 1f.
        notifyDragProgress(
            rawOffset = progress,
            rawOffsetPixels = offset,
            dragProgress = DragEasing.clamp(
                abs(totalDragDistance) / dragLimit, 1f
            ),
            dragVelocity = totalDragDistance
        )
    }

    private fun endDrag() {
        when {
            // Returns before the reset below, so the view keeps its offset and drag state until
            // reset is called.
            abs(totalDragDistance) >= dragLimit -> {
                notifyDismiss()
                return
            }
            // If the last intercepted action is still ACTION_DOWN, the view snaps back at once;
            // otherwise it animates back over 200 ms.
            lastTouchAction == MotionEvent.ACTION_DOWN -> {
                translationY = 0f
                scaleX = 1f
                scaleY = 1f
            }
            else -> animate()
                .translationY(0f)
                .scaleX(1f)
                .scaleY(1f)
                .setDuration(200)
                .setInterpolator(Interpolators.defaultInterpolator())
                .setListener(null)
                .start()
        }
        totalDragDistance = 0f
        draggingDown = false
        draggingUp = false

        notifyDragProgress(
            rawOffset = 0f,
            rawOffsetPixels = 0f,
            dragProgress = 0f,
            dragVelocity = 0f
        )
    }

    private fun notifyDragProgress(
        rawOffset: Float,
        rawOffsetPixels: Float,
        dragProgress: Float,
        dragVelocity: Float
    ) {
        if (listeners.isNotEmpty()) {
            listeners.forEach {
                it.onDragProgress(rawOffset, rawOffsetPixels, dragProgress, dragVelocity)
            }
        }
    }

    private fun notifyDismiss() {
        if (listeners.isNotEmpty()) {
            // A copy: a listener may remove itself when it dismisses.
            listeners.toList().forEach { it.onDismiss() }
        }
    }

    fun addDragListener(listener: DragListener) {
        listeners.add(listener)
    }

    fun removeDragListener(listener: DragListener) {
        listeners.remove(listener)
    }

    override fun onStartNestedScroll(child: View, target: View, nestedScrollAxes: Int): Boolean {
        nestedScrolling = true
        return nestedScrollAxes and View.SCROLL_AXIS_VERTICAL != 0
    }

    override fun onNestedPreScroll(target: View, dx: Int, dy: Int, consumed: IntArray) {
        // Scroll that walks an existing pull back toward zero is consumed here before the child
        // scrolls, for example positive dy after a drag begun by negative deltas.
        if (draggingUp && dy > 0 || draggingDown && dy < 0) {
            dragBy(dy)
            consumed[1] = dy
        }
    }

    override fun onNestedScroll(
        target: View, dxConsumed: Int, dyConsumed: Int, dxUnconsumed: Int, dyUnconsumed: Int
    ) {
        dragBy(dyUnconsumed)
    }

    override fun onStopNestedScroll(child: View) {
        nestedScrolling = false
        endDrag()
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        lastTouchAction = ev.action
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> touchStartY = ev.y
            MotionEvent.ACTION_MOVE -> if (!nestedScrolling) {
                val yDiff = touchStartY - ev.y
                // This parses as (!isBeingDragged && yDiff > touchSlop) || yDiff < -touchSlop.
                // Either way, the flag turns on once the pointer passes the slop in either
                // direction.
                if (!isBeingDragged && yDiff > touchSlop || yDiff < -touchSlop) {
                    isBeingDragged = true
                }

                // Touch drag is absolute: the delta brings totalDragDistance to yDiff. A finger 30
                // px above its start gives yDiff 30, a positive delta, draggingDown and a negative
                // offset, so the view follows the finger up.
                val dragDeltaU = yDiff - totalDragDistance
                totalDragDistance += dragDeltaU
                when {
                    dragDeltaU < 0 && !draggingDown && !draggingUp -> {
                        draggingUp = true
                        if (shouldScale) pivotY = height.toFloat()
                    }
                    dragDeltaU > 0 && !draggingUp && !draggingDown -> {
                        draggingDown = true
                        if (shouldScale) pivotY = 0f
                    }
                }
                applyDrag()
            }
            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL -> {
                // Returning true intercepts the up, so the children receive ACTION_CANCEL instead
                // of it.
                if (!nestedScrolling && isBeingDragged) {
                    endDrag()
                    isBeingDragged = false
                    return true
                }
                // A move within the touch slop still moved the view; the release puts it back.
                if (!nestedScrolling && (draggingUp || draggingDown)) endDrag()
            }
        }

        return super.onInterceptTouchEvent(ev)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (dragLimitRatio > 0) {
            dragLimit = h * dragLimitRatio
        }
    }

    fun reset(immediate: Boolean) {
        if (immediate) {
            translationY = 0f
            scaleX = 1f
            scaleY = 1f
        } else {
            animate()
                .translationY(0f)
                .scaleX(1f)
                .scaleY(1f)
                .setDuration(200)
                .setInterpolator(Interpolators.defaultInterpolator())
                .setListener(null)
                .start()
        }
        totalDragDistance = 0f
        draggingDown = false
        draggingUp = false
    }
}
