/*
 * Tints the given drawable in place through DrawableCompat; nothing is returned.
 */
package app

import android.graphics.drawable.Drawable
import androidx.core.graphics.drawable.DrawableCompat

object TintHelper {
    fun setTint(drawable: Drawable, color: Int) {
        DrawableCompat.setTint(drawable, color)
    }
}
