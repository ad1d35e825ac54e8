package dralalio.launcher.core

import android.content.SharedPreferences

/** Whether the prompt to make this app the default home app is suppressed. */
class LauncherPrompt(private val preferences: SharedPreferences) {
    var suppressed: Boolean = preferences.getBoolean(KEY, false)

    fun save() {
        preferences.edit().putBoolean(KEY, suppressed).apply()
    }

    private companion object {
        const val KEY = "dralalio.launcher.key.SUPPRESS_SET_LAUNCHER_PROMPT"
    }
}
