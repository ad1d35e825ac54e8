package dralalio.launcher.core

import android.content.SharedPreferences
import dralalio.launcher.ui.AppEntry
import common.DbAccess

/** Apps the user hid from the app list, kept in the preferences as "component#user serial". */
class BlacklistStore(private val preferences: SharedPreferences, private val dbAccess: DbAccess) {
    private fun keyOf(app: AppEntry) = "${app.component.flattenToString()}#${dbAccess.getSerialNumber(app.user)}"

    private fun entries(): Set<String> = preferences.getStringSet(KEY, emptySet()) ?: emptySet()

    fun addToBlacklist(app: AppEntry) {
        preferences.edit().putStringSet(KEY, entries() + keyOf(app)).apply()
    }

    fun isBlacklisted(app: AppEntry): Boolean = keyOf(app) in entries()

    companion object {
        const val KEY = "dralalio.launcher.key.BLACKLIST"
    }
}
