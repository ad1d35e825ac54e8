/*
 * Draws a bitmap over a blurred drop shadow taken from its alpha channel. The two paints are
 * shared across calls, so drawing is synchronized on the instance. drawDefaultShadow derives its
 * blur radius from radius. For example, a radius of 96 gives a blur of 1.0 and a downward shift of
 * 2.0 for the second copy.
 */
package dralalio.launcher.icon

import android.graphics.Bitmap
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Paint

internal class ShadowDrawer(private val radius: Int) {
    private val blurFilter = BlurMaskFilter(radius.toFloat() * 0.010416667F, BlurMaskFilter.Blur.NORMAL)
    private val maskPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
    private val shadowPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)

    // Draws two blurred copies of the bitmap's alpha, the second shifted down, then the bitmap on top.
    fun drawShadow(bitmap: Bitmap, filter: BlurMaskFilter, shadowAlpha: Int, glowAlpha: Int, canvas: Canvas) {
        synchronized(this) {
            val offset = IntArray(2)
            maskPaint.maskFilter = filter
            // The blur enlarges the extracted alpha, and offset receives the position at which to
            // draw it so that it stays aligned with the bitmap.
            val extracted = bitmap.extractAlpha(maskPaint, offset)
            shadowPaint.alpha = shadowAlpha
            canvas.drawBitmap(extracted, offset[0].toFloat(), offset[1].toFloat(), shadowPaint)
            shadowPaint.alpha = glowAlpha
            val glowOffset = radius.toFloat() * 0.020833334F
            canvas.drawBitmap(extracted, offset[0].toFloat(), offset[1] + glowOffset, shadowPaint)
            // The alpha is reset because the same paint was set to the shadow alphas above, and
            // the bitmap itself must be drawn opaque.
            shadowPaint.alpha = 255
            canvas.drawBitmap(bitmap, 0.0F, 0.0F, shadowPaint)
        }
    }

    fun drawDefaultShadow(bitmap: Bitmap, canvas: Canvas) {
        synchronized(this) {
            drawShadow(bitmap, blurFilter, 30, 61, canvas)
        }
    }
}
