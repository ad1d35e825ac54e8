package common

import android.content.SharedPreferences

/**
 * Notification settings read where no preferences are at hand; the notification listener attaches
 * the launcher's preferences when it connects.
 */
object NotificationPrefs {
    private const val KEY_SHOW_ALL = "dralalio.launcher.key.SHOW_ALL_NOTIFICATIONS"

    @Volatile
    private var preferences: SharedPreferences? = null

    fun attach(preferences: SharedPreferences) {
        this.preferences = preferences
    }

    /** Whether every dismissible notification counts as pinned, whatever its category. */
    fun showAll(): Boolean = preferences?.getBoolean(KEY_SHOW_ALL, false) ?: false
}
