package dralalio.launcher.icon

import android.graphics.drawable.Drawable

/**
 * A drawable picked from the catalogue of the icon pack [packageName]; [app] names the pick as the
 * stored record keeps it, its packageName being the drawable's resource name.
 */
class AppCustomIcon(packageName: String, val app: Source, val drawable: Drawable) : CustomIcon(packageName) {
    /** The picked drawable's resource name, e.g. "ic_camera". */
    class Source(val packageName: String)
}
