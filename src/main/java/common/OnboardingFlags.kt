package common

import android.content.SharedPreferences

/** Onboarding steps the user has seen, as bits of one saved Long. */
class OnboardingFlags(private val preferences: SharedPreferences) {
    companion object {
        const val KEY = "dralalio.launcher.key.ONBOARDING_FLAGS"
    }

    fun hasFlag(flag: Long): Boolean = (preferences.getLong(KEY, 0L) and flag) == flag

    fun setFlag(flag: Long) {
        synchronized(this) {
            preferences.edit().putLong(KEY, preferences.getLong(KEY, 0L) or flag).apply()
        }
    }
}
