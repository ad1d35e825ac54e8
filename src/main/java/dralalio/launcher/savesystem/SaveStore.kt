package dralalio.launcher.savesystem

import android.content.SharedPreferences

/**
 * Per-item flags kept in the preferences, plus a version that goes up with every change, so
 * state derived from the saved items can tell it is out of date.
 */
class SaveStore(private val preferences: SharedPreferences) {
    fun getVersion(): Int = preferences.getInt(KEY_VERSION, 0)

    fun getFlags(id: Int): Int = preferences.getInt(KEY_FLAGS_PREFIX + id, 0)

    /** Sets [flag] on the item [id]. */
    fun setFlag(id: Int, flag: Int) {
        preferences.edit()
            .putInt(KEY_FLAGS_PREFIX + id, getFlags(id) or flag)
            .putInt(KEY_VERSION, getVersion() + 1)
            .apply()
    }

    private companion object {
        const val KEY_VERSION = "dralalio.launcher.key.SAVE_VERSION"
        const val KEY_FLAGS_PREFIX = "dralalio.launcher.key.SAVE_FLAGS_"
    }
}
