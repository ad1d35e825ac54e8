/*
 * A default button that takes its fill from the theme's backgroundColor and its ripple from
 * onBackgroundRippleColor. These are applied after the parent's setup, so they override it.
 */
package dralalio.launcher.ui

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import app.widget.withStyledAttributes
import dralalio.launcher.R

class ButtonOnBackground @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ButtonDefaultBackground(context, attrs, defStyleAttr) {

    init {
        withStyledAttributes(
            context,
            intArrayOf(R.attr.backgroundColor, R.attr.onBackgroundRippleColor)
        ) {
            // The indices follow the requested array: 0 is backgroundColor and 1 is the ripple
            // color. Either one falls back to color 0 when unresolved.
            setBackgroundColor(it.getColor(0, 0))
            rippleColor =
                ColorStateList.valueOf(it.getColor(1, 0))
        }
    }
}
