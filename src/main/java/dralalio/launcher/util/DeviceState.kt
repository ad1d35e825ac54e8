package dralalio.launcher.util

import android.content.Context

/** State of the device the launcher runs on. */
object DeviceState {
    fun isPowerSaveMode(context: Context): Boolean = LauncherUtil.isPowerSaveMode(context)
}
