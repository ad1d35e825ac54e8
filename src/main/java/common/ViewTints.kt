/*
 * Sets a view's background tint list through ViewCompat, which handles the call across API levels.
 */
package common

import android.content.res.ColorStateList
import android.view.View
import androidx.core.view.ViewCompat

object ViewTints {
    /** Tints the view's background. */
    fun setTintList(view: View, tint: ColorStateList?) = ViewCompat.setBackgroundTintList(view, tint)
}
