/*
 * A MaterialButton with preset styling: fully rounded corners, padding, minimum height, centered
 * text, stroke width, 1.25 line spacing, a typeface from the app's font settings and a scale-down
 * selection animator. Subclasses build on this setup. The companion's combineTitle builds two-line
 * button text, with the subtitle in smaller type.
 */
package dralalio.launcher.ui

import android.animation.AnimatorInflater
import android.content.Context
import android.text.SpannableStringBuilder
import android.text.style.RelativeSizeSpan
import android.util.AttributeSet
import android.view.Gravity
import app.widget.dimenPx
import dralalio.launcher.R
import dralalio.launcher.core.LauncherApplication
import com.google.android.material.button.MaterialButton
import com.google.android.material.shape.CornerFamily
import com.google.android.material.shape.ShapeAppearanceModel

open class ButtonDefaultBackground @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : MaterialButton(context, attrs, defStyleAttr) {

    init {
        val cornerSize = resources.getDimension(R.dimen.corner_radius_very_large)
        val shapeAppearance = ShapeAppearanceModel.Builder()
            .setAllCorners(CornerFamily.ROUNDED, cornerSize)

        // Adds no extra spacing and multiplies line height by 1.25, which spaces out two-line
        // titles such as those from combineTitle.
        setLineSpacing(0f, 1.25F)

        val padding = dimenPx(context, R.dimen.material32)
        val paddingTB = dimenPx(context, R.dimen.material8)
        setPadding(padding, paddingTB, padding, paddingTB)

        minHeight = dimenPx(context, R.dimen.material72)

        gravity = Gravity.CENTER
        strokeWidth = context.resources.getDimensionPixelSize(R.dimen.stroke_width_button)

        setShapeAppearanceModel(shapeAppearance.build())

        val typedArray = context.obtainStyledAttributes(
            attrs, intArrayOf(R.attr.isFontExtravagant)
        )

        // The font settings come from the application's component, so the button's context must
        // belong to LauncherApplication.
        val fontSettings = LauncherApplication.get(context)
            .getAppComponent()
            .getFontSettings()
        typeface = fontSettings.getFontTypeface(
            isExtravagant = true,
            isWhitelisted = true
        )

        // This replaces MaterialButton's default state-list animator with the selection scale-down
        // animation.
        stateListAnimator = AnimatorInflater.loadStateListAnimator(context, R.animator.selection_scale_down)
        // Recycled at the end of construction, so the array must not be read after this line.
        typedArray.recycle()
    }

    companion object{
        /**
         * Returns titleText unchanged when the subtitle is null or empty. Otherwise it returns the
         * title, a newline and then the subtitle at 0.85714287 of the text size. For example, with
         * 14sp text the subtitle draws at 12sp.
         */
        fun combineTitle(
            titleText: CharSequence?,
            subtitleText: CharSequence?
        ): CharSequence? {
            return if (subtitleText.isNullOrEmpty()){
                titleText
            } else {
                val spanBuilder = SpannableStringBuilder()
                val span = RelativeSizeSpan(0.85714287f)
                spanBuilder.append(titleText)
                spanBuilder.append('\n')
                spanBuilder.append(subtitleText, span, 0)
                spanBuilder
            }
        }
    }
}
