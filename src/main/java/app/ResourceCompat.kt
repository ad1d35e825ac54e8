package app

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

object ResourceCompat {
    /**
     * A mutated copy, so tinting it leaves other users of the same resource untouched.
     */
    fun getDrawable(context: Context, @DrawableRes id: Int): Drawable =
        ContextCompat.getDrawable(context, id)!!.mutate()

    fun getColor(context: Context, @ColorRes id: Int): Int = ContextCompat.getColor(context, id)
}
