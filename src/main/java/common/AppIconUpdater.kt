package common

import android.content.pm.LauncherActivityInfo
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.icon.AppCustomIcon
import dralalio.launcher.icon.CustomIcon
import dralalio.launcher.icon.PackCustomIcon

/** Draws an app row's icon again: the picked custom icon, or the usual one when there is none. */
class AppIconUpdater(private val host: LauncherContext) {
    fun updateIcon(info: LauncherActivityInfo, app: Item, customIcon: CustomIcon?) {
        val iconManager = host.iconManager
        val loader = iconManager.createIconLoader()
        val icon = when (customIcon) {
            null -> iconManager.getAppIconInfo(info)
            is PackCustomIcon -> loader.getIconInfo(info, IconCache(), iconManager.getIconPack(customIcon.packageName), null, true)
            // A drawable picked from a pack keeps its own shape, as a pack's icon does: no plate.
            is AppCustomIcon -> loader.wrapIcon(customIcon.drawable, info.user, false)
        } ?: return
        app.icon = icon.bytes ?: return
        app.iconColor = icon.color
    }
}
