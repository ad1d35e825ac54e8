package dralalio.launcher.notification

import app.widget.InstalledAppsSource
import kotlinx.coroutines.CoroutineScope

// Coroutine block that loads the installed apps from the given source
private fun installedAppsBlock(
    loader: InstalledAppsSource
): suspend CoroutineScope.() -> Any? = {
    loader.loadInstalledApps()
}
