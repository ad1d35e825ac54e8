/*
 * Detects whether the locale, the save store's version or the SDK level have changed since they
 * were last recorded. It does this by comparing a fingerprint string, built once at construction,
 * with the one kept in preferences. Call isStateChanged before saveState, because saveState
 * overwrites the stored value. The companion separately keeps a timestamp in preferences, which is
 * written on the first read.
 */
package dralalio.launcher.core

import android.os.Build
import dralalio.launcher.util.FeatureFlags
import java.util.Locale

class SystemStateChecker(private val core: AppCore) {
    /**
     * Built once at construction, so later locale changes are not seen by this instance.
     */
    private val stateFingerprint = computeFingerprint()

    companion object {
        fun getLastUpdatedTime(core: AppCore): Long {
            val prefs = core.preferences
            var dbLastUpdatedTime = prefs.getLong("dralalio.launcher.key.LAST_UPDATED_DB_TIME", 0L)
            // A stored 0 is treated as never set, so the first read records and returns the
            // current time.
            if (dbLastUpdatedTime == 0L) {
                dbLastUpdatedTime = updateLastUpdatedTime(core)
            }
            return dbLastUpdatedTime
        }

        fun updateLastUpdatedTime(core: AppCore): Long {
            val timestamp = System.currentTimeMillis()
            core.preferences.edit().apply {
                putLong("dralalio.launcher.key.LAST_UPDATED_DB_TIME", timestamp)
                apply()
            }
            return timestamp
        }
    }

    private fun computeFingerprint(): String {
        val localeString = if (FeatureFlags.useLanguageTags) {
            core.appContext.resources.configuration.locales.toLanguageTags()
        } else {
            Locale.getDefault().toString()
        }

        val systemVersion = core.saveStore.getVersion()

        // For example, locale "en-US", version 5 and SDK 34 give "en-US-5-34-1".
        return "$localeString-$systemVersion-" +
            "${Build.VERSION.SDK_INT}-1"
    }


    fun isStateChanged(): Boolean {
        val prefs = core.preferences
        val savedState = prefs.getString("dralalio.launcher.key.SYSTEM_STATE", null)
        // A missing saved value (null) never equals the fingerprint, so the first run reports a
        // change.
        return stateFingerprint != savedState
    }

    /**
     * Persists the current state fingerprint if it differs from the saved one.
     */
    fun saveState() {
        if (!isStateChanged()) return

        val prefs = core.preferences
        prefs.edit().apply {
            putString("dralalio.launcher.key.SYSTEM_STATE", stateFingerprint)
            apply()
        }
    }
}
