package common

import android.content.ComponentName
import android.content.Context
import android.content.pm.LauncherActivityInfo
import android.content.pm.LauncherApps
import android.os.Process
import android.os.UserHandle

/** Finds the launchable activity behind a component. */
class ActivityResolver(context: Context) {
    private val launcherApps = context.getSystemService(LauncherApps::class.java)

    /** The activity for [component] of [user], or null when it is not installed or not launchable. */
    fun getLauncherInfo(component: ComponentName, user: UserHandle = Process.myUserHandle()): LauncherActivityInfo? {
        return launcherApps.getActivityList(component.packageName, user).firstOrNull { it.componentName == component }
    }
}
