package dralalio.launcher.icon

import android.graphics.drawable.Drawable

/**
 * A host that brings its own drawable; it is drawn without the pack and without the shadow.
 */
class DrawableHost(private val drawable: Drawable?) : IconHost() {
    fun getDrawable() = drawable
}
