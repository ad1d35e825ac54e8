package dralalio.launcher.core

import android.content.SharedPreferences

/** The last location the launcher stored (latitude/longitude), kept in the preferences. */
class LocationStore(private val preferences: SharedPreferences) {
    fun clear() {
        preferences.edit().remove(KEY_LATITUDE).remove(KEY_LONGITUDE).apply()
    }

    private companion object {
        const val KEY_LATITUDE = "dralalio.launcher.key.LOCATION_LATITUDE"
        const val KEY_LONGITUDE = "dralalio.launcher.key.LOCATION_LONGITUDE"
    }
}
