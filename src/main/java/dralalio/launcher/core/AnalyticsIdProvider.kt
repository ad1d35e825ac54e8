package dralalio.launcher.core

import android.content.SharedPreferences
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The id this installation's analytics events go under: made once, then kept in the preferences. */
class AnalyticsIdProvider(private val preferences: SharedPreferences) {
    suspend fun fetchAnalyticsId(): String = withContext(Dispatchers.IO) {
        synchronized(this@AnalyticsIdProvider) {
            preferences.getString(KEY, null) ?: UUID.randomUUID().toString().also {
                preferences.edit().putString(KEY, it).apply()
            }
        }
    }

    private companion object {
        const val KEY = "dralalio.launcher.key.ANALYTICS_ID"
    }
}
