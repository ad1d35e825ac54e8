/*
 * A layout that fades its children out at its top and bottom edges and hosts a fast-scroll
 * controller. The two fade masks are rebuilt lazily in dispatchDraw, driven by dirtyFlags bits
 * that length, gradient, padding and size changes set. The children are drawn into an offscreen
 * layer and then masked by gradient rects with DST_IN. The controller is painted afterwards in
 * draw, so it is never faded. Touches near its left or right edge are intercepted before the
 * children see them.
 */
package dralalio.launcher.scrollbar

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.Shader
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import app.widget.boolAttr
import app.widget.colorAttr
import app.widget.limit

import dralalio.launcher.R
import dralalio.launcher.ui.RubberBandLayout

class ScrollbarView @JvmOverloads constructor(context: Context,
                                              attrs: AttributeSet? = null,
                                              defStyle: Int = 0)
    : RubberBandLayout(context, attrs, defStyle) {

    companion object {
        /**
         * The top mask runs from transparent at the top edge to opaque black, so content fades out
         * toward the top. The middle colour keeps black's RGB with only partial alpha.
         */
        private val topGradientColors = intArrayOf(Color.TRANSPARENT, Color.BLACK and 0x50000000, Color.BLACK)
        private val topGradientStops = floatArrayOf(0f, 0.66f, 1.0f)

        /**
         * This is the mirror of the top mask: opaque at its upper end and transparent at the
         * bottom edge, with the middle stop the same distance from the opaque end.
         */
        private val bottomGradientColors = intArrayOf(Color.BLACK, Color.BLACK and 0x50000000, Color.TRANSPARENT)
        private val bottomGradientStops = floatArrayOf(0f, 0.33f, 1.0f)
    }

    val textColorOnWallpaper = context.colorAttr(R.attr.onWallpaperColor)
    val textShadowColorOnWallpaper = context.colorAttr(R.attr.shadowColorOnWallpaper)
    val isWallpaperDark = context.boolAttr(R.attr.isOnWallpaperDark)

    var scrollbar: FastScrollController? = null
    private val topPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val bottomPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val topRect = Rect()
    private val bottomRect = Rect()

    var scrollbarEnabled = true
    private var topEnabled = true
    private var bottomEnabled = true
    /**
     * Fade heights in pixels. They are passed through limit with the padded height when the rects
     * are built.
     */
    private var topLength = 200
    private var bottomLength = 200
    private var bottomColors = bottomGradientColors
    private var bottomStops = bottomGradientStops

    // Bit 1: top gradient needs rebuilding, bit 2: bottom gradient needs rebuilding
    private var dirtyFlags = 0

    init {
        // Without this call draw() would be skipped, and draw() is where the scrollbar controller
        // paints.
        setWillNotDraw(false)

        if (topEnabled && topLength > 0) {
            dirtyFlags = dirtyFlags or 1
        }
        if (bottomEnabled && bottomLength > 0) {
            dirtyFlags = dirtyFlags or 2
        }

        // A single mode object is shared by both paints. DST_IN keeps the already-drawn children
        // only where the gradient has alpha, scaling their alpha by it.
        PorterDuffXfermode(PorterDuff.Mode.DST_IN).let {
            topPaint.xfermode = it
            bottomPaint.xfermode = it
        }
    }

    private fun updateTopBar() {
        val validHeight = height - paddingTop - paddingBottom
        val heightToLimit = limit(topLength, validHeight)

        val startX = paddingLeft
        val startY = paddingTop

        val endX = width - paddingRight
        // For example, with paddingTop 24 and a limited length of 200, the rect spans y 24 to 224.
        val endY = heightToLimit + paddingTop
        topRect.set(startX, startY, endX, endY)

        val gradientX = startX.toFloat()
        val gradient = LinearGradient(
            gradientX,
            startY.toFloat(),
            gradientX,
            endY.toFloat(),
            topGradientColors, topGradientStops,
            Shader.TileMode.CLAMP
        )
        topPaint.shader = gradient
    }

    private fun updateBottomBar() {
        val validHeight = height - paddingTop - paddingBottom
        val heightToLimit = limit(bottomLength, validHeight)

        val startX = paddingLeft
        // The rect ends at the bottom of the padded area. For example, with height 1000,
        // paddingTop 24, paddingBottom 48 and length 200, validHeight is 928 and the rect spans y
        // 752 to 952.
        val startY = paddingTop + validHeight - heightToLimit

        val endX = width - paddingRight
        val endY = startY + heightToLimit
        bottomRect.set(startX, startY, endX, endY)

        val gradientX = startX.toFloat()
        val gradient = LinearGradient(
            gradientX,
            startY.toFloat(),
            gradientX,
            endY.toFloat(),
            bottomColors, bottomStops,
            Shader.TileMode.CLAMP
        )
        bottomPaint.shader = gradient
    }

    fun setBarLengths(topLength: Int, bottomLength: Int) {
        if (this.topLength != topLength) {
            this.topLength = topLength
            // A zero length disables the bar. A negative one leaves it enabled, but dispatchDraw's
            // length > 0 check skips drawing it.
            this.topEnabled = topLength != 0
            dirtyFlags = dirtyFlags or 1
        }

        if (this.bottomLength != bottomLength) {
            this.bottomLength = bottomLength
            this.bottomEnabled = bottomLength != 0
            dirtyFlags = dirtyFlags or 2
        }

        // Redraws only when some flag is set.
        if (dirtyFlags != 0) {
            invalidate()
        }
    }

    /** Replaces the bottom fade mask; only the colours' alpha matters. */
    fun setBottomGradient(colors: IntArray, stops: FloatArray) {
        // Both arrays are kept by reference, and the gradient is rebuilt on the next draw.
        bottomColors = colors
        bottomStops = stops
        dirtyFlags = dirtyFlags or 2
        invalidate()
    }

    override fun setPadding(left: Int, top: Int, right: Int, bottom: Int) {
        // Top padding moves only the top bar and bottom padding only the bottom bar; side padding
        // moves both.
        if (paddingTop != top || paddingLeft != left || paddingRight != right) {
            dirtyFlags = dirtyFlags or 1
        }
        if (paddingBottom != bottom || paddingLeft != left || paddingRight != right) {
            dirtyFlags = dirtyFlags or 2
        }

        // The flags are computed before super so that the comparisons see the old padding.
        super.setPadding(left, top, right, bottom)
    }

    override fun dispatchDraw(canvas: Canvas) {
        // In this path the flags stay set, so the masks are rebuilt on the first draw that reaches
        // the masking path.
        if (!topEnabled && !bottomEnabled || visibility != View.VISIBLE || width == 0 || height == 0) {
            super.dispatchDraw(canvas)
            return
        }

        if (dirtyFlags and 1 == 1) {
            dirtyFlags = dirtyFlags and 1.inv()
            updateTopBar()
        }

        if (dirtyFlags and 2 == 2) {
            dirtyFlags = dirtyFlags and 2.inv()
            updateBottomBar()
        }

        // The offscreen layer makes DST_IN mask only the children drawn into it, not whatever the
        // canvas already holds.
        val checkpoint = canvas.saveLayer(0f, 0f, width.toFloat(), height.toFloat(), null)
        super.dispatchDraw(canvas)

        if (topEnabled && topLength > 0) {
            canvas.drawRect(topRect, topPaint)
        }
        if (bottomEnabled && bottomLength > 0) {
            canvas.drawRect(bottomRect, bottomPaint)
        }

        // Restoring composites the masked layer back onto the canvas.
        canvas.restoreToCount(checkpoint)
    }

    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        // super.draw includes dispatchDraw, so the controller lands above the children and outside
        // the fade layer.
        scrollbar?.draw(canvas)
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        val scrollbar = scrollbar
        // Returns false when the scrollbar is disabled or absent, without consulting super.
        return scrollbarEnabled && scrollbar != null &&
                (scrollbar.isOnLeftEdge(event.x)
                        || scrollbar.isOnRightEdge(event.x)
                        || super.onInterceptTouchEvent(event))
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        scrollbar?.onSizeChanged(w, h, oldw, oldh)

        // A height or width change moves both bars.
        if (w != oldw || h != oldh) {
            // Both bits are set.
            dirtyFlags = dirtyFlags or 1 or 2
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Invalidates so the controller's new state is drawn. Otherwise the event goes to the
        // layout's own handling.
        return if (scrollbarEnabled && scrollbar?.onTouchEvent(event) == true) {
            invalidate()
            true
        } else {
            super.onTouchEvent(event)
        }
    }
}
