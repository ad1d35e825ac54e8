package dralalio.launcher.ui

import android.content.Intent
import android.graphics.Rect

/** Reads the launcher's own extras from the intents that reach the home activity. */
object ActivityIntents {
    /** Extra (a Rect in window coordinates) naming where the app that is closing was opened from. */
    const val EXTRA_CLOSE_APP_BOUNDS = "dralalio.launcher.extra.CLOSE_APP_BOUNDS"

    class CloseAppData(val targetBounds: Rect)

    /** The close-app animation request carried by [intent], or null when it carries none. */
    fun parseCloseApp(intent: Intent): CloseAppData? {
        val bounds = intent.getParcelableExtra<Rect>(EXTRA_CLOSE_APP_BOUNDS) ?: return null
        return CloseAppData(Rect(bounds))
    }
}
