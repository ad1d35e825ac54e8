package widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable

/**
 * The dots pack's icon: a round plate with a dot in the middle, in the colours numbered by
 * [IconIndexes] under [index].
 */
class DotsDrawable(context: Context, val index: Int) : Drawable() {
    private val size = (48 * context.resources.displayMetrics.density).toInt()
    private val platePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = IconIndexes.backgroundOf(index) }
    private val dotPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = IconIndexes.colorOf(index) }

    override fun draw(canvas: Canvas) {
        val cx = bounds.exactCenterX()
        val cy = bounds.exactCenterY()
        val radius = minOf(bounds.width(), bounds.height()) / 2f
        canvas.drawCircle(cx, cy, radius, platePaint)
        // The dot takes a third of the plate's width.
        canvas.drawCircle(cx, cy, radius / 3f, dotPaint)
    }

    override fun getIntrinsicWidth() = size

    override fun getIntrinsicHeight() = size

    override fun setAlpha(alpha: Int) {
        platePaint.alpha = alpha
        dotPaint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        platePaint.colorFilter = colorFilter
        dotPaint.colorFilter = colorFilter
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
