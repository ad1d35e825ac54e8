package app

import android.content.ComponentName
import app.widget.ErrorLog
import app.widget.IconInfo
import dralalio.launcher.core.LauncherContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Redraws the stored icons with the current icon pack and shape, and tells the database
 * observers about each item whose icon was rewritten. An app with a custom icon keeps it; only
 * [Target.ALL_ICONS] writes it again from its stored record, and redraws the shortcuts' icons.
 */
class IconReloader(
    private val host: LauncherContext,
    private val target: Target,
    /** True rewrites every row; otherwise only rows whose icon comes out different are written. */
    private val forced: Boolean? = null
) {
    enum class Target {
        /** Every app except this launcher's own entry. */
        APP_ICONS_WITHOUT_LAUNCHER_ICON,

        /** Every app's icon. */
        APP_ICONS,

        /** Every app's icon, label and search name. */
        APP_ALL_PROPERTIES,

        /** Every icon: the apps', the shortcuts' and the custom ones. */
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
        val ownPackage = host.context.packageName
        val customIcons = host.database.customIconDao
        val selected = host.iconManager.selectedPackage ?: "~none~"
        val names = app.widget.ShortcutHelper(host)
        for (item in appDao.getItems()) {
            if (target == Target.APP_ICONS_WITHOUT_LAUNCHER_ICON && item.packageName == ownPackage) {
                continue
            }
            try {
                // A custom icon stays as it is, unless every icon is drawn again from the records.
                val custom = customIcons.getItem(item.id, 0, selected)
                if (custom != null && target != Target.APP_ALL_PROPERTIES && target != Target.ALL_ICONS) {
                    continue
                }
                val user = host.dbAccess.getUserHandle(item.user) ?: continue
                val info = host.iconPack.getLauncherInfo(ComponentName(item.packageName, item.className), user) ?: continue
                val label = info.label.toString()
                val relabel = target == Target.APP_ALL_PROPERTIES && label != item.label
                var bytes = item.icon
                var color = item.iconColor
                if (custom == null) {
                    val icon = host.iconManager.getAppIconInfo(info) ?: continue
                    bytes = icon.bytes ?: continue
                    color = icon.color
                } else if (target == Target.ALL_ICONS) {
                    bytes = custom.bytes ?: continue
                    color = custom.color
                }
                if (forced != true && !relabel && bytes.contentEquals(item.icon) && color == item.iconColor) {
                    continue
                }
                item.icon = bytes
                item.iconColor = color
                if (target == Target.APP_ALL_PROPERTIES) {
                    item.label = label
                    item.normalizedLabel = names.allocateName(label)
                }
                appDao.update(item)
                changed += IconInfo(item.id, 0)
            } catch (e: Exception) {
                ErrorLog.log(e)
            }
        }
        if (target == Target.ALL_ICONS) {
            changed += reloadShortcuts(customIcons, selected)
        }
        return changed
    }

    /** Shortcuts take their original icon again, or the custom one stored for them. */
    private fun reloadShortcuts(customIcons: dralalio.launcher.icon.IconStore, selected: String): List<IconInfo> {
        val changed = ArrayList<IconInfo>()
        val shortcutDao = host.database.shortcutDao
        for (shortcut in shortcutDao.getAll()) {
            try {
                val custom = customIcons.getItem(shortcut.id, 2, selected)
                val icon = custom?.bytes ?: shortcut.originalIcon ?: continue
                if (forced != true && icon.contentEquals(shortcut.icon)) continue
                shortcut.setIcon(icon)
                shortcut.setIconColor(custom?.color ?: shortcut.originalIconColor)
                shortcutDao.update(shortcut)
                changed += IconInfo(shortcut.id, 2)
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
