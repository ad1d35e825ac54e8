package dralalio.launcher.icon

import android.content.pm.ApplicationInfo
import android.graphics.drawable.Drawable

/** A drawable picked from the app [app], e.g. from an icon pack's catalogue. */
class AppCustomIcon(val app: ApplicationInfo, val drawable: Drawable) : CustomIcon(app.packageName)
