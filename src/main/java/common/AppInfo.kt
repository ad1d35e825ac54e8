/*
 * Reads the launcher's own package info from the package manager on every access.
 */
package common

import android.content.Context
import android.content.pm.PackageInfo

/** The launcher's own package. */
class AppInfo(private val context: Context) {
    val packageInfo: PackageInfo
        get() = context.packageManager.getPackageInfo(context.packageName, 0)
}
