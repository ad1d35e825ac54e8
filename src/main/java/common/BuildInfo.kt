package common

import dralalio.launcher.core.LauncherApplication

object BuildInfo {
    /** Whether the app is a debuggable build. */
    fun isDebug(): Boolean = LauncherApplication.debuggable
}
