package dralalio.launcher.notification

import app.widget.vqG1PCa91Sijfx0YbO6ox0Or6i4
import kotlinx.coroutines.CoroutineScope

// Coroutine block that loads the installed apps from the given source
private fun installedAppsBlock(
    loader: vqG1PCa91Sijfx0YbO6ox0Or6i4
): suspend CoroutineScope.() -> Any? = {
    loader.ocyUjwq663EgZ1MjALo()
}
