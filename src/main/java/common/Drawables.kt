package common

import android.graphics.drawable.Drawable
import androidx.core.graphics.drawable.DrawableCompat

object Drawables {
    /** A tintable copy of [drawable]; tinting it leaves other users of the drawable alone. */
    fun wrap(drawable: Drawable): Drawable = DrawableCompat.wrap(drawable.mutate())
}
