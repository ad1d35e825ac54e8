package dralalio.launcher.purchase

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import dralalio.launcher.core.LauncherApplication
import dralalio.launcher.core.LauncherContext
import kotlinx.coroutines.CoroutineScope

/** State of the pro screen that outlives configuration changes. */
class PurchaseViewModel(application: Application) : AndroidViewModel(application) {
    val launcherContext: LauncherContext = LauncherApplication.get(application)

    /** Work of the pro screen; cancelled when the screen is finished. */
    val scope: CoroutineScope get() = viewModelScope
}
