package dralalio.launcher.util

import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager

/** Device checks and package look-ups under the names the widget picker uses. */
object SystemUtils {
    val isHuaweiEmui: Boolean by lazy { LauncherUtil.isHuaweiEmui() }

    fun applicationInfoOrNull(packageManager: PackageManager, packageName: String): ApplicationInfo? =
            LauncherUtil.getApplicationInfo(packageManager, packageName)
}
