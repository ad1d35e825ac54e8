/*
 * Builds a single-choice dialog of the given packs, loads each entry's app icon lazily on the IO
 * dispatcher, and hands the first tapped id to onPicked. onPicked skips a repeat pick of the
 * launcher's current pack and pro-only entries without a purchase, then opens the get-more dialog,
 * resets or sets the item's icon, switches the launcher pack, or schedules an update from the
 * pack's resources.
 */
package dralalio.launcher.icon

import android.graphics.drawable.Drawable
import common.ShortcutInfo
import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.dialog.DialogControls
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The icon pack picker: the launcher's pack when [icon] is null, else the icon of that item. The
 * entries "~none~", "~reset~", "~more~" and "~dots~" are handled here; a pro-only entry is taken
 * only with a purchase.
 */
class IconPackDialogFactory(
    private val host: LauncherContext,
    private val packs: List<IconPackInfo>,
    private val manager: IconPackManager,
    private val icon: ShortcutInfo?,
    private val selected: String
) {
    fun show() {
        host.dialogHost.show(DialogControls<String>(host) {
            setTitle(R.string.pref_icon_pack)
            dismissOnSelect = true
            // Closing the picker without a tap picks nothing.
            reloadPending = true
            // The badge shows only when some pack is pro-only and nothing is purchased.
            showProBadge = packs.any { it.isProOnly } && !host.purchaseManager.state.isPurchased
            for (pack in packs) {
                // Entries without a package name are left out, so they can never be picked.
                val packageName = pack.packageName ?: continue
                addOption(packageName, pack.label ?: packageName, "", icon = { loadIcon(packageName) })
            }
            setSelected(selected)
            setOnSelected { ids -> ids.firstOrNull()?.let { onPicked(it) } }
        })
    }

    /**
     * The special entries have no installed app to look up; a failed lookup also yields no icon.
     */
    private suspend fun loadIcon(packageName: String): Drawable? = when (packageName) {
        "~none~", "~reset~", "~more~", "~dots~" -> null
        else -> withContext(Dispatchers.IO) {
            try {
                host.context.packageManager.getApplicationIcon(packageName)
            } catch (e: Exception) {
                null
            }
        }
    }

    private fun onPicked(packageName: String) {
        // Re-picking the current launcher pack does nothing, but "~more~" still opens its dialog.
        if (icon == null && packageName == selected && packageName != "~more~") {
            return
        }
        val info = packs.find { it.packageName == packageName } ?: return
        if (info.isProOnly && !host.purchaseManager.state.isPurchased) {
            return
        }
        when {
            packageName == "~more~" -> manager.showGetMoreDialog()
            packageName == "~reset~" -> icon?.let { manager.resetCustomIcon(it) }
            // Because "~more~" and "~reset~" are matched first, in launcher mode "~dots~" is
            // passed on as a pack and "~none~" clears it.
            icon == null -> host.iconManager.setIconPack(host, if (packageName == "~none~") null else info)
            packageName == "~none~" || packageName == "~dots~" -> manager.setCustomIcon(icon, PackCustomIcon(packageName))
            else -> {
                // If the pack's resources can't be loaded, the pick is dropped.
                val resources = IconPackManager.getPackResources(host.context, packageName) ?: return
                manager.scheduleIconUpdate(icon, IconPackData(host.context, resources, packageName))
            }
        }
    }
}
