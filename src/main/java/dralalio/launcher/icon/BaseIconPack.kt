/*
 * Maps launcher activities to drawables by looking up their full component name string in
 * componentIcons, and carries the pack's back, upon and mask image names and scale. One
 * MaskedIconRenderer is built lazily per pack and reused.
 */
package dralalio.launcher.icon

import android.content.Context
import android.content.pm.LauncherActivityInfo
import android.content.res.Resources
import android.graphics.drawable.Drawable
import widget.IconDetails

open class BaseIconPack(
    context: Context,
    resources: Resources,
    packageName: String,
    private val componentIcons: Map<String, String>,
    val iconBack: String?,
    val iconUpon: String?,
    val iconMask: String?,
    val scale: Float
) : IconPackData(context, resources, packageName) {
    private var cache: MaskedIconRenderer? = null

    open fun getIcon(info: LauncherActivityInfo, details: IconDetails): Drawable? =
        componentIcons[info.componentName.toString()]?.let { loadDrawableByName(it) }

    /**
     * Locks on the pack so concurrent callers share one renderer; the first caller's defIconPx is
     * kept, and later sizes are ignored.
     */
    fun getLoader(defIconPx: Int): MaskedIconRenderer = synchronized(this) {
        cache ?: MaskedIconRenderer(this, defIconPx).also { cache = it }
    }
}
