package dralalio.launcher.ui

import android.content.pm.LauncherActivityInfo
import android.content.pm.PackageManager
import common.Item
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.icon.IconManager
import java.util.Locale

/**
 * Keeps the App table in step with the launchable activities the home list loads: a new app gets
 * a row with its icon, a stored row keeps its id, icon and usage and takes the current label, and
 * the rows of apps that are gone are dropped. Runs off the main thread, one load at a time.
 */
class AppRows(private val ctx: LauncherContext) {

    /**
     * The activities of [infos] as home list entries, each with the id and icon of its row. With
     * [reload] (locale, OS or save version changed) the stored rows take new labels and icons.
     */
    fun store(infos: List<LauncherActivityInfo>, reload: Boolean): List<AppEntry> = synchronized(AppRows::class.java) {
        val dao = ctx.database.appDao
        val stored = dao.getItems().associateByTo(HashMap()) { Triple(it.packageName, it.className, it.user) }
        val entries = infos.map { info ->
            val serial = ctx.dbAccess.getSerialNumber(info.user)
            val component = info.componentName
            val label = info.label.toString()
            val row = stored.remove(Triple(component.packageName, component.className, serial))
                ?.also { if (reload || it.label != label) dao.update(update(it, info, label, reload)) }
                ?: dao.find(dao.insert(newRow(info, serial, label)))!!
            AppEntry(info.label, component, info.user,
                IconManager.decodeShapeBitmap(row.icon) ?: info.getBadgedIcon(0), row.id)
        }
        stored.values.forEach { dao.delete(it.id) }
        entries
    }

    private fun update(row: Item, info: LauncherActivityInfo, label: String, reload: Boolean) = row.apply {
        this.label = label
        normalizedLabel = normalize(label)
        if (reload) ctx.iconManager.getAppIconInfo(info)?.let { icon -> this.icon = icon.bytes ?: this.icon; iconColor = icon.color }
    }

    private fun newRow(info: LauncherActivityInfo, serial: Long, label: String): Item {
        val icon = ctx.iconManager.getAppIconInfo(info)
        val pkg = try {
            ctx.context.packageManager.getPackageInfo(info.componentName.packageName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            null
        }
        return Item(0, info.componentName.packageName, info.componentName.className, serial, 0,
            icon?.bytes ?: ByteArray(0), icon?.color ?: 0, pkg?.longVersionCode ?: 0L, info.firstInstallTime,
            System.currentTimeMillis(), pkg?.lastUpdateTime ?: 0L,
            label, normalize(label), info.applicationInfo.category, 0, 0, 0)
    }

    companion object {
        /** The label as the search compares it. */
        fun normalize(label: CharSequence) = label.toString().lowercase(Locale.ROOT).trim()

        /** A search for [query] finds the apps whose label holds it, whatever the case. */
        fun matches(label: CharSequence, query: String) = normalize(label).contains(normalize(query))
    }
}
