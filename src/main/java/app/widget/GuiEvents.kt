/*
 * Turns a screen's navigation request, sent through guiEventSubject, into an activity start.
 */
package app.widget

import android.content.Context
import android.content.Intent
import dralalio.launcher.settings.SettingsActivity

/** Carries out the navigation requests of screens ([guiEventSubject]). */
class GuiEvents(private val context: Context) {

    inner class Subject {
        fun navigate(event: GuiEvent) {
            when (event) {
                // NEW_TASK lets this start from a context that is not an activity.
                GuiEvent.LAUNCH_SETTINGS -> context.startActivity(
                    Intent(context, SettingsActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                )
            }
        }
    }

    val guiEventSubject = Subject()
}
