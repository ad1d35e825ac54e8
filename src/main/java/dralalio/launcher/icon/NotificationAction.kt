package dralalio.launcher.icon

import android.graphics.drawable.Drawable

/**
 * A host that brings its own drawable; it is drawn without the pack and without the shadow.
 */
class NotificationAction(private val drawable: Drawable?) : LayoutManagerHost() {
    fun getDrawable() = drawable
}
