/*
 * Wraps another drawable and gives it inset bounds, so it fills scale of each side and is centred.
 * Drawing, alpha, colour filter, intrinsic size and opacity are all passed to the wrapped
 * drawable.
 */
package common

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Rect
import android.graphics.drawable.Drawable

/**
 * Draws [drawable] shrunk to [scale] of this drawable's bounds, centred.
 */
open class ScaledDrawable(val drawable: Drawable, private val scale: Float) : Drawable() {

    override fun onBoundsChange(bounds: Rect) {
        super.onBoundsChange(bounds)
        // Each side gets half of the unused share. For example, width 100 at scale 0.8 gives an
        // inset of 10 and an inner width of 80. The inset is truncated to Int, and a scale above 1
        // makes it negative.
        val insetX = ((bounds.width() * (1f - scale)) / 2f).toInt()
        val insetY = ((bounds.height() * (1f - scale)) / 2f).toInt()
        drawable.setBounds(bounds.left + insetX, bounds.top + insetY, bounds.right - insetX, bounds.bottom - insetY)
    }

    override fun draw(canvas: Canvas) = drawable.draw(canvas)

    /**
     * The intrinsic size is the wrapped drawable's own, not scaled.
     */
    override fun getIntrinsicWidth(): Int = drawable.intrinsicWidth

    override fun getIntrinsicHeight(): Int = drawable.intrinsicHeight

    override fun setAlpha(alpha: Int) {
        drawable.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        drawable.colorFilter = colorFilter
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = @Suppress("DEPRECATION") drawable.opacity
}
