package app.widget

import android.content.res.Resources
import android.graphics.drawable.Drawable
import androidx.core.content.res.ResourcesCompat

object ResourceDrawableLoader {
    /**
     * The drawable with [id] from [resources]; throws Resources.NotFoundException when there is
     * none.
     */
    fun load(resources: Resources, id: Int, theme: Resources.Theme?): Drawable? =
        ResourcesCompat.getDrawable(resources, id, theme)
}
