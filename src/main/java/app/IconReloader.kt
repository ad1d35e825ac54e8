package app

import android.content.ComponentName
import android.content.Intent
import android.content.pm.LauncherApps
import app.widget.ErrorLog
import app.widget.IconInfo
import dralalio.launcher.core.LauncherContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Redraws the stored icons of the app list with the current icon pack and shape, and tells the
 * database observers about each app whose icon was rewritten.
 */
class IconReloader(
    private val host: LauncherContext,
    private val target: Target,
    /** Kept as the callers pass it; the reload is the same either way. */
    @Suppress("unused") private val forced: Boolean? = null
) {
    enum class Target {
        /** Every app except this launcher's own entry. */
        APP_ICONS_WITHOUT_LAUNCHER_ICON,

        /** Every app. */
        ALL_ICONS
    }

    /** Starts the reload on the hub's scope; the database work runs on the IO dispatcher. */
    fun load() {
        host.launch {
            val changed = withContext(Dispatchers.IO) { reload() }
            changed.forEach { host.dbObserver.notifyChange(it.code, CHANGE_ICON) }
            // Lists that draw their icons themselves (the home list) redraw them on this one.
            host.dbObserver.notifyChange(ALL_ICONS_CODE, CHANGE_ICON)
        }
    }

    private fun reload(): List<IconInfo> {
        val changed = ArrayList<IconInfo>()
        val appDao = host.database.appDao()
        val launcherApps = host.context.getSystemService(LauncherApps::class.java)
        val ownPackage = host.context.packageName
        for (item in appDao.getItems()) {
            if (target == Target.APP_ICONS_WITHOUT_LAUNCHER_ICON && item.packageName == ownPackage) {
                continue
            }
            try {
                val user = host.dbAccess.getUserHandle(item.user) ?: continue
                val intent = Intent(Intent.ACTION_MAIN)
                    .addCategory(Intent.CATEGORY_LAUNCHER)
                    .setComponent(ComponentName(item.packageName, item.className))
                val info = launcherApps.resolveActivity(intent, user) ?: continue
                val icon = host.iconManager.getAppIconInfo(info) ?: continue
                item.icon = icon.bytes ?: continue
                item.iconColor = icon.hash
                appDao.update(item)
                changed += IconInfo(item.id, 0)
            } catch (e: Exception) {
                ErrorLog.log(e)
            }
        }
        return changed
    }

    companion object {
        /** The change kind sent to the database observers for a redrawn icon. */
        const val CHANGE_ICON = 2

        /** The code announced once a reload has finished: every icon may have changed. */
        const val ALL_ICONS_CODE = -2L
    }
}
