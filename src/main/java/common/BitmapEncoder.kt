package common

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.res.ResourcesCompat

object BitmapEncoder {
    /** The drawable [resId] of the package [context] belongs to, or null when it cannot be loaded. */
    fun loadDrawable(context: Context, resId: Int): Drawable? =
            ResourcesCompat.getDrawable(context.resources, resId, context.theme)
}
