package app.widget

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

/** Loads drawables for the promotion banner. */
object OzRyfVZje38Zs2hfBp3I7uGExAd2 {
    /** The drawable [resId] themed for [context]. */
    fun JyTV5TufQkKo4aMeBJ3sAnQM(context: Context, @DrawableRes resId: Int): Drawable =
        ContextCompat.getDrawable(context, resId) ?: throw IllegalArgumentException("no drawable $resId")
}
