package common

import android.content.pm.PackageInfo
import android.os.Build

/** The full version code on every API level. */
@Suppress("DEPRECATION")
fun PackageInfo.getVersionCodeCompat(): Long =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) longVersionCode else versionCode.toLong()
