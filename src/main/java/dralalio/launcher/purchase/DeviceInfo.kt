package dralalio.launcher.purchase

import android.content.Context
import android.content.SharedPreferences
import java.util.UUID

/** What the login server is told about this installation. */
object DeviceInfo {
    private const val DEVICE_ID_KEY = "dralalio.launcher.key.DEVICE_ID"
    private const val DEFAULT_LOGIN_URL = "https://shop.example/api/login"

    /**
     * @property deviceId a random id made once per installation and kept in the preferences
     * @property loginUrl where tokens are requested; the saved value "login_url", if set
     */
    class Snapshot(val deviceId: String, val loginUrl: String)

    fun collect(context: Context, preferences: SharedPreferences): Snapshot {
        val deviceId = synchronized(this) {
            preferences.getString(DEVICE_ID_KEY, null) ?: UUID.randomUUID().toString().also {
                preferences.edit().putString(DEVICE_ID_KEY, it).apply()
            }
        }
        // Read from the file the SaveSystem keeps its values in.
        val loginUrl = context.getSharedPreferences("save_system", Context.MODE_PRIVATE)
            .all["login_url"]?.toString() ?: DEFAULT_LOGIN_URL
        return Snapshot(deviceId, loginUrl)
    }
}
