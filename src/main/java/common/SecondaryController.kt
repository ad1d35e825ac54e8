package common

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.ui.HomeActivity

/**
 * Secondary parts of the home screen that follow its lifecycle: the app widget host listens for
 * widget updates only while the home screen is started.
 */
class SecondaryController(private val ctx: LauncherContext, activity: HomeActivity) : LifecycleEventObserver {

    init {
        activity.lifecycle.addObserver(this)
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_START -> ctx.appWidgetHost.setListening(true)
            Lifecycle.Event.ON_STOP -> ctx.appWidgetHost.setListening(false)
            Lifecycle.Event.ON_DESTROY -> source.lifecycle.removeObserver(this)
            else -> {}
        }
    }
}
