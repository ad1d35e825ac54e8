package dralalio.launcher.settings

import android.content.SharedPreferences
import common.DialogModel

/** The values of a page of switches, read from and written to the preferences. */
class SettingsPageModel(
    host: Host,
    private val preferences: SharedPreferences,
    val entries: List<SettingsEntry>
) : DialogModel(host) {
    private val values = HashMap<SettingsEntry, Boolean>()

    override fun load() {
        entries.filter { it.isSwitch }.forEach {
            values[it] = it.checked?.invoke() ?: preferences.getBoolean(it.key, it.defaultValue)
        }
    }

    fun isChecked(entry: SettingsEntry): Boolean = values[entry] ?: entry.defaultValue

    /** False when the entry keeps its old value. */
    fun setChecked(entry: SettingsEntry, checked: Boolean): Boolean {
        if (!entry.onToggle(checked)) return false
        entry.key?.let { preferences.edit().putBoolean(it, checked).apply() }
        load()
        return true
    }
}
