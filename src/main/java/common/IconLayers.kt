package common

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Matrix
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.drawable.Drawable
import dralalio.launcher.icon.IconManager

/**
 * The two layers of an adaptive icon drawn inside the current icon shape. As in an adaptive icon,
 * each layer is 1.5 times the visible size, so a quarter of it lies beyond every edge.
 */
class IconLayers(val background: Drawable?, val foreground: Drawable?) : Drawable() {
    private val shapePath = Path()
    private val matrix = Matrix()

    override fun onBoundsChange(bounds: Rect) {
        super.onBoundsChange(bounds)
        val extraX = bounds.width() / 4
        val extraY = bounds.height() / 4
        background?.setBounds(bounds.left - extraX, bounds.top - extraY, bounds.right + extraX, bounds.bottom + extraY)
        foreground?.setBounds(bounds.left - extraX, bounds.top - extraY, bounds.right + extraX, bounds.bottom + extraY)
    }

    override fun draw(canvas: Canvas) {
        val saved = canvas.save()
        IconManager.getShapePathValue()?.let { shape ->
            // Shape paths are drawn in a 0..100 box.
            matrix.setScale(bounds.width() / 100f, bounds.height() / 100f)
            matrix.postTranslate(bounds.left.toFloat(), bounds.top.toFloat())
            shape.transform(matrix, shapePath)
            canvas.clipPath(shapePath)
        }
        background?.draw(canvas)
        foreground?.draw(canvas)
        canvas.restoreToCount(saved)
    }

    override fun setAlpha(alpha: Int) {
        background?.alpha = alpha
        foreground?.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        background?.colorFilter = colorFilter
        foreground?.colorFilter = colorFilter
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
