package app.widget

import android.content.Context
import android.graphics.drawable.Drawable

/** Loads the launcher's own icon resources. */
object IconLoader {
    fun loadIcon(context: Context, resId: Int): Drawable =
        requireNotNull(context.getDrawable(resId)) { "No drawable $resId" }
}
