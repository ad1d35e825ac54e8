/*
 * A ConstraintLayout whose background is a Material shape drawable with only its top two corners
 * rounded. The fill comes from the theme's backgroundColor. Elevation set on the view is passed on
 * to the drawable, so its elevation overlay follows the view.
 */
package dralalio.launcher.ui

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import app.widget.withStyledAttributes
import dralalio.launcher.R
import com.google.android.material.shape.CornerFamily
import com.google.android.material.shape.MaterialShapeDrawable
import com.google.android.material.shape.ShapeAppearanceModel

class BackgroundRoundedTopView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
    private val shapeDrawable: MaterialShapeDrawable? = MaterialShapeDrawable.createWithElevationOverlay(context)

    init {
        val cornerSize = resources.getDimension(R.dimen.corner_radius_large)
        val shapeAppearance = ShapeAppearanceModel.Builder()
            .setTopLeftCorner(CornerFamily.ROUNDED, cornerSize)
            .setTopRightCorner(CornerFamily.ROUNDED, cornerSize)

        withStyledAttributes(
            context,
            intArrayOf(R.attr.backgroundColor)
        ) {
            // Index 0 is the only attribute requested. If it is unresolved, the fill falls back to
            // color 0, which is transparent.
            shapeDrawable?.fillColor =
                ColorStateList.valueOf(it.getColor(0, 0))
        }

        // The bottom corners keep the builder's defaults, so only the top edge is rounded.
        shapeDrawable?.shapeAppearanceModel = shapeAppearance.build()

        background = shapeDrawable
    }

    override fun setElevation(elevation: Float) {
        super.setElevation(elevation)
        // The View constructor can call this before shapeDrawable is assigned, while the field is
        // still null, which is why the call is null-safe.
        shapeDrawable?.elevation = elevation
    }
}
