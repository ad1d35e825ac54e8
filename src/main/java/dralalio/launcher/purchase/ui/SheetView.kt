/*
 * Gives a constraint layout a sheet-style background: a Material shape with rounded top corners, a
 * stroke and fill read from theme attributes, and an elevation overlay that follows the view's own
 * elevation.
 */
package dralalio.launcher.purchase.ui

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import dralalio.launcher.R
import com.google.android.material.shape.CornerFamily
import com.google.android.material.shape.MaterialShapeDrawable
import com.google.android.material.shape.ShapeAppearanceModel
import util.StyleUtils

class SheetView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle) {
    private val shapeDrawable = MaterialShapeDrawable.createWithElevationOverlay(context)

    init {
        val cornerRadius = resources.getDimension(R.dimen.corner_radius_large)
        
        val shapeBuilder = ShapeAppearanceModel.Builder()
        shapeBuilder.setTopLeftCorner(CornerFamily.ROUNDED, cornerRadius)
        shapeBuilder.setTopRightCorner(CornerFamily.ROUNDED, cornerRadius)

        // Index 0 (backgroundColorSecondary) becomes the stroke color and index 1
        // (backgroundColor) the fill; a missing attribute falls back to color 0.
        StyleUtils.withAttributes(context, intArrayOf(
            R.attr.backgroundColorSecondary, R.attr.backgroundColor
        )) { array ->
            shapeDrawable?.let {
                it.setStroke(StyleUtils.dimension(context, R.dimen.stroke_width_button), array.getColor(0, 0))
                it.fillColor = ColorStateList.valueOf(array.getColor(1, 0))
            }
            setBackgroundColor(Color.RED)
        }

        // Only the top corners were set, so the bottom corners keep the builder's default shape.
        shapeDrawable?.shapeAppearanceModel = shapeBuilder.build()

        background = shapeDrawable
    }

    override fun setElevation(elevation: Float) {
        super.setElevation(elevation)
        // Keeps the drawable's elevation overlay in step with the view's elevation.
        shapeDrawable?.elevation = elevation
    }
}
