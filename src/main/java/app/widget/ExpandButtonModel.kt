package app.widget

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView

/**
 * A row holder with an expand button; isGrouped tells whether the button opens a group of
 * notifications rather than a single one.
 */
open class ExpandButtonModel(view: View) : ItemModels.Base(view) {
    var isGrouped: Boolean = false

    /** The row's label (android.R.id.text1 of the row layout). */
    open val textView: TextView
        get() = view.findViewById(android.R.id.text1)

    private val iconView: ImageView
        get() = view.findViewById(android.R.id.icon)

    /** True when the row already shows exactly [drawable]. */
    fun isSameIcon(drawable: Drawable?): Boolean = drawable != null && iconView.drawable === drawable

    fun setIcon(drawable: Drawable?) = iconView.setImageDrawable(drawable)
}
