package dralalio.launcher.settings

import android.content.SharedPreferences
import common.DialogModel
import common.DialogPresenter

/** A settings page of switches for [entries]. */
class SettingsPage(
    private val preferences: SharedPreferences,
    private val entries: List<SettingsEntry>
) : DialogPresenter.Factory {
    override fun createModel(host: DialogModel.Host): DialogModel =
        SettingsPageModel(host, preferences, entries)

    override fun createPresenter(view: SettingsView, dialog: DialogPresenter.Dialog): DialogPresenter =
        SettingsPagePresenter(view, dialog)
}
