/*
 * Shows a rate prompt through the hub's dialog manager. The shown flag sits in the hub's
 * preferences and is written before the dialog is built, so a forced call can show it again
 * without clearing that flag.
 */
package dralalio.launcher.core

import dralalio.launcher.R
import dralalio.launcher.util.LinkHelper

/** Asks the user to rate the app in the store; shown once unless forced. */
class RateDialog(private val core: LauncherContext) {
    fun show(force: Boolean = false) {
        val preferences = core.preferences
        if (!force && preferences.getBoolean(KEY_SHOWN, false)) return
        // Set before the dialog appears, so later unforced calls return early even if the user
        // never tapped either button.
        preferences.edit().putBoolean(KEY_SHOWN, true).apply()
        core.dialogManager.showDialog {
            setTitleText(R.string.rate_dialog_title)
            setMessage(R.string.rate_dialog_message)
            setPositiveButton(R.string.rate_dialog_rate) { _, view ->
                LinkHelper.openUrl(core.context, "market://details?id=${core.context.packageName}", view)
            }
            setNegativeButtonRes(android.R.string.cancel)
        }
    }

    private companion object {
        const val KEY_SHOWN = "dralalio.launcher.key.RATE_DIALOG_SHOWN"
    }
}
