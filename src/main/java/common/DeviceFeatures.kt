package common

import android.os.Build

object DeviceFeatures {
    /** Pinning shortcuts and widgets through LauncherApps.PinItemRequest needs Android 8.0. */
    fun isPinItemSupported(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
}
