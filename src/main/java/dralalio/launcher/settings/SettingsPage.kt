package dralalio.launcher.settings

import android.content.SharedPreferences
import common.DialogModel
import common.DialogPresenter

/** A settings page of switches and rows for [entries]; back returns to the [parent] page, if any. */
class SettingsPage(
    private val preferences: SharedPreferences,
    private val entries: List<SettingsEntry>,
    val parent: DialogPresenter.Factory? = null
) : DialogPresenter.Factory {
    override fun createModel(host: DialogModel.Host): DialogModel =
        SettingsPageModel(host, preferences, entries)

    override fun createPresenter(view: SettingsView, dialog: DialogPresenter.Dialog): DialogPresenter =
        SettingsPagePresenter(view, dialog)
}
