package app.widget

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

/** Loads drawables for the promotion banner. */
object PromotionDrawables {
    /** The drawable [resId] themed for [context]. */
    fun getDrawable(context: Context, @DrawableRes resId: Int): Drawable =
        ContextCompat.getDrawable(context, resId) ?: throw IllegalArgumentException("no drawable $resId")
}
