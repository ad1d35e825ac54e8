package common

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.drawable.Drawable
import dralalio.launcher.icon.IconManager

/**
 * A plain (non-adaptive) icon put on a plate: the current icon shape filled with [plateColor],
 * with [drawable] shrunk to [scale] and centred on it. [inset] pixels are left free on every side
 * of the plate.
 */
class ShadowIconDrawable(
    context: Context,
    val drawable: Drawable,
    private val inset: Int,
    plateColor: Int,
    private val scale: Float
) : Drawable(), ShadowableDrawable {
    private val platePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = plateColor }
    private val platePath = Path()
    private val matrix = Matrix()

    override fun onBoundsChange(bounds: Rect) {
        super.onBoundsChange(bounds)
        val plate = Rect(bounds)
        plate.inset(inset, inset)
        val insetX = (plate.width() * (1f - scale) / 2f).toInt()
        val insetY = (plate.height() * (1f - scale) / 2f).toInt()
        drawable.setBounds(plate.left + insetX, plate.top + insetY, plate.right - insetX, plate.bottom - insetY)
    }

    override fun draw(canvas: Canvas) {
        val plate = Rect(bounds)
        plate.inset(inset, inset)
        val shape = IconManager.getShapePathValue()
        if (shape != null) {
            // Shape paths are drawn in a 0..100 box.
            matrix.setScale(plate.width() / 100f, plate.height() / 100f)
            matrix.postTranslate(plate.left.toFloat(), plate.top.toFloat())
            shape.transform(matrix, platePath)
            canvas.drawPath(platePath, platePaint)
        } else {
            canvas.drawOval(plate.left.toFloat(), plate.top.toFloat(), plate.right.toFloat(), plate.bottom.toFloat(), platePaint)
        }
        drawable.draw(canvas)
    }

    override fun setAlpha(alpha: Int) {
        platePaint.alpha = alpha
        drawable.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        drawable.colorFilter = colorFilter
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
