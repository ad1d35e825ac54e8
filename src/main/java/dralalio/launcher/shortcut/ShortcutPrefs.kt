package dralalio.launcher.shortcut

import android.content.SharedPreferences

/** Shortcut settings kept in the preferences. */
class ShortcutPrefs(private val preferences: SharedPreferences) {

    /** Whether app shortcuts are listed with their apps (on unless switched off). */
    inner class Settings {
        fun isEnabled(): Boolean = preferences.getBoolean(KEY_APP_SHORTCUTS_ENABLED, true)

        fun setEnabled(enabled: Boolean) {
            preferences.edit().putBoolean(KEY_APP_SHORTCUTS_ENABLED, enabled).apply()
        }
    }

    val settings = Settings()

    companion object {
        const val KEY_APP_SHORTCUTS_ENABLED = "dralalio.launcher.key.APP_SHORTCUTS_ENABLED"
    }
}
