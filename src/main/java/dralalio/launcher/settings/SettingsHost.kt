package dralalio.launcher.settings

import common.DialogPresenter

/** Shows a settings page in place of the current one. */
interface SettingsHost {
    fun showDialog(dialog: DialogPresenter.Dialog)
}
