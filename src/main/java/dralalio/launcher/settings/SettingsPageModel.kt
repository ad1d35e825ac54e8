package dralalio.launcher.settings

import android.content.SharedPreferences
import common.DialogModel

/** The values of a page of switches, read from and written to the preferences. */
class SettingsPageModel(
    host: Host,
    private val preferences: SharedPreferences,
    val entries: List<SettingsEntry>
) : DialogModel(host) {
    private val values = HashMap<String, Boolean>()

    override fun load() {
        entries.forEach { values[it.key] = preferences.getBoolean(it.key, it.defaultValue) }
    }

    fun isChecked(entry: SettingsEntry): Boolean = values[entry.key] ?: entry.defaultValue

    fun setChecked(entry: SettingsEntry, checked: Boolean) {
        values[entry.key] = checked
        preferences.edit().putBoolean(entry.key, checked).apply()
    }
}
