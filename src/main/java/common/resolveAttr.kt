/*
 * Turns a theme attribute into a colour int.
 */
package common

import android.content.Context
import android.util.TypedValue
import androidx.annotation.AttrRes

/** The colour a theme attribute resolves to. */
fun Context.resolveAttr(@AttrRes attr: Int): Int {
    val value = TypedValue()
    theme.resolveAttribute(attr, value, true)
    // A resource reference is read as a colour; otherwise data holds the colour itself.
    return if (value.resourceId != 0) androidx.core.content.ContextCompat.getColor(this, value.resourceId) else value.data
}
