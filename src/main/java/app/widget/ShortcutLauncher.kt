package app.widget

import android.view.View
import dralalio.launcher.core.LauncherContext

/** Launches a shortcut from the view it was picked in. */
object ShortcutLauncher {
    fun launch(host: LauncherContext, view: View, info: ShortcutInfo2) {
        info.onClick(host, view, info, null)
    }
}
