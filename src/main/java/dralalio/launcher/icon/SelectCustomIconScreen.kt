package dralalio.launcher.icon

import common.ShortcutInfo
import common.TaskRunner
import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.dialog.DialogControls
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Lets the user pick one drawable of the pack's catalogue as the icon of [icon]. Categories,
 * when the pack has them, are cached by the icon manager for the selected pack.
 */
class SelectCustomIconScreen(
    private val host: LauncherContext,
    private val pack: IconPackData,
    private val icon: ShortcutInfo
) : TaskRunner.Task {
    override suspend fun run() {
        val icons = ArrayList<IconItem>()
        pack.loadIconList().collect { state ->
            when (state) {
                is IconPackData.IconListState.Icons -> icons += state.icons
                is IconPackData.IconListState.Categories -> host.iconManager.setCategories(pack, state.categories)
            }
        }
        val appInfo = withContext(Dispatchers.IO) {
            try {
                host.context.packageManager.getApplicationInfo(pack.packageName, 0)
            } catch (e: Exception) {
                null
            }
        } ?: return
        host.dialogHost.show(DialogControls<Int>(host) {
            setTitle(R.string.pref_icon_pack)
            dismissOnSelect = true
            for (item in icons) {
                addOption(item.id, item.label, "", icon = { withContext(Dispatchers.IO) { pack.loadDrawable(item.id) } })
            }
            setOnSelected { ids ->
                val id = ids.firstOrNull() ?: return@setOnSelected
                val drawable = pack.loadDrawable(id) ?: return@setOnSelected
                host.iconPackManager().setCustomIcon(this@SelectCustomIconScreen.icon, AppCustomIcon(appInfo, drawable))
            }
        })
    }
}
