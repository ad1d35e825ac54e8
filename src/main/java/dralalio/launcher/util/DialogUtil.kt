/*
 * Builds the launcher's dialogs through the dialog manager's builder block: a message dialog whose
 * text can be copied, an options dialog for one app, and a usage report. The usage report is
 * computed off the main thread before its dialog is built. Each function sets up the builder and
 * calls show() inside the block. No state is kept between calls; each function reads what it needs
 * from the core or launcher context it is given.
 */
package dralalio.launcher.util

import dralalio.launcher.R
import dralalio.launcher.core.AppCore
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.ui.AppEntry
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object DialogUtil {

    fun showMessageDialog(
        appCore: AppCore,
        title: CharSequence,
        message: String
    ) {
        appCore.dialogManager.show {
            setTitle(title)
            setCheckText(message)

            // The copy button copies the original message string to the clipboard.
            setPositive(R.string.dialog_debug_copy) { dialog, _ ->
                LauncherUtil.copyToClipboard(dialog.context, message)
            }

            show()
        }
    }

    fun showAppOptions(launcher: LauncherContext, app: AppEntry) {
        launcher.dialogManager.show {
            setTitle(app.label)
            setCheckIcon(app.icon, false)
            setCheckTextResource(R.string.app_options_app_list_blacklist_add_summary)

            setPositive(R.string.app_options_blacklist_add) { _, _ ->
                launcher.blacklistStore.addToBlacklist(app)
            }
            setPositiveButtonRes(R.string.edit_icon) { _, _ -> launcher.iconPackManager().editIcon(app.component, app.user) }
            // Favorites is read from preferences when the dialog opens, so the add or remove label
            // is chosen once and does not change after a click.
            val favorites = dralalio.launcher.ui.Favorites(launcher.preferences)
            setNegativeButtonRes(if (favorites.contains(app.component)) R.string.app_options_favorites_remove
                else R.string.app_options_favorites_add) { _, _ -> favorites.toggle(app.component) }

            show()
        }
    }

    fun showUsageDump(launcher: LauncherContext) {
        launcher.launch {
            // Only the list work runs on Dispatchers.Default; the dialog is built after
            // withContext returns.
            val dump = withContext(Dispatchers.Default) {
                val apps = launcher.usageStore.usages
                // Apps with zero usage are dropped, and the rest are sorted from highest usage to
                // lowest.
                val usages = apps
                        .filter { it.usage != 0 }
                        .sortedByDescending { it.usage }

                val threshold = launcher.settings.values.appUsage.threshold
                // Only usage strictly above the threshold counts as often. For example, with
                // threshold 5, usages 9, 5 and 2 give often 1 and occasionally 2.
                val often = usages.count { it.usage > threshold }

                // Apps that were never used count as rarely used
                val head = "Number of ... used apps: " +
                        "\noften: $often " +
                        "\noccasionally: ${usages.size - often}" +
                        "\nrarely: ${apps.size - usages.size}"

                // The header comes first, then one "label (usage)" line for each used app.
                usages.joinToString(
                    separator = "\n",
                    prefix = head + "\n\nAt least occasionally used (usage > $threshold means often used):\n"
                ) { "${it.label} (${it.usage})" }
            }

            val title = launcher.context.getString(R.string.dialog_debug_dump_usage)
            launcher.dialogManager.show {
                setTitle(title)
                setCheckText(dump)

                // The share button sends the dump computed above and passes the title for both
                // title arguments.
                setPositive(R.string.dialog_debug_button_share) { _, _ ->
                    ShareUtil.shareText(launcher.context, dump, title, title)
                }

                show()
            }
        }
    }

}
