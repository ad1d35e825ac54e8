package common

import dralalio.launcher.settings.SettingsHost

/** The data of one settings page; [host] opens further pages. */
abstract class DialogModel(val host: Host) {
    /** Where a page opens further pages. */
    class Host(private val settingsHost: SettingsHost) {
        fun showDialog(dialog: DialogPresenter.Dialog) = settingsHost.showDialog(dialog)
    }

    /** Reads the page's current values. */
    abstract fun load()
}
