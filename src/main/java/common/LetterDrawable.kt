/*
 * Draws one uppercase letter centred on a filled circle. The circle and the text are sized from
 * the bounds each time the drawable is drawn, while the intrinsic size stays fixed at 48 dp. Alpha
 * and colour filter are applied to both paints together.
 */
package common

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.drawable.Drawable

/**
 * A circle filled with [backgroundColor] showing [letter] in [textColor].
 */
open class LetterDrawable(
        context: Context?,
        letter: Char,
        textColor: Int,
        backgroundColor: Int
) : Drawable() {
    private val text = letter.uppercaseChar().toString()
    /**
     * 48 dp in pixels. With no context the density falls back to 1, so the size is 48 px; at
     * density 3 it is 144 px.
     */
    private val size = ((context?.resources?.displayMetrics?.density ?: 1f) * 48).toInt()
    private val backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = backgroundColor }
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = textColor
        textAlign = Paint.Align.CENTER
    }
    private val textBounds = Rect()

    override fun draw(canvas: Canvas) {
        val b = bounds
        // The radius comes from the shorter side, so bounds that are not square still give a
        // circle. For example, bounds of 100 x 80 give a radius of 40.
        val radius = minOf(b.width(), b.height()) / 2f
        canvas.drawCircle(b.exactCenterX(), b.exactCenterY(), radius, backgroundPaint)
        // The text size equals the radius, so the letter grows and shrinks with the circle.
        textPaint.textSize = radius
        textPaint.getTextBounds(text, 0, text.length, textBounds)
        // The text bounds are measured from the baseline, so their centre lies above it.
        // Subtracting that centre puts the glyph's visual middle, not its baseline, at the
        // circle's centre.
        canvas.drawText(text, b.exactCenterX(), b.exactCenterY() - textBounds.exactCenterY(), textPaint)
    }

    override fun getIntrinsicWidth(): Int = size

    override fun getIntrinsicHeight(): Int = size

    override fun setAlpha(alpha: Int) {
        backgroundPaint.alpha = alpha
        textPaint.alpha = alpha
        invalidateSelf()
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        backgroundPaint.colorFilter = colorFilter
        textPaint.colorFilter = colorFilter
        invalidateSelf()
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
