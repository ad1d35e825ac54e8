/*
 * Opens the launcher's settings activity for the actions a list section offers.
 */
package common

import android.content.Intent
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.settings.SettingsActivity

/**
 * What the sections of the launcher's lists can open.
 */
class SectionActions(private val launcher: LauncherContext) {
    /**
     * Returns this same instance.
     */
    val sections: SectionActions get() = this

    fun launchSettings(action: LauncherAction) {
        when (action) {
            LauncherAction.LAUNCH_SETTINGS -> {
                // The launcher context may not be an activity, and starting an activity from such
                // a context needs FLAG_ACTIVITY_NEW_TASK.
                val intent = Intent(launcher.context, SettingsActivity::class.java)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                launcher.context.startActivity(intent)
            }
        }
    }
}
