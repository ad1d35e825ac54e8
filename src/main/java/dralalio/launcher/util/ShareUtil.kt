/*
 * Wraps plain text and a subject in a send intent and opens it through a titled chooser.
 */
package dralalio.launcher.util

import android.content.Context
import android.content.Intent

object ShareUtil {
    /** Opens the share sheet for [text], titled [title]. */
    fun shareText(context: Context, text: String, subject: String, title: String) {
        val intent = Intent(Intent.ACTION_SEND)
            .setType("text/plain")
            .putExtra(Intent.EXTRA_TEXT, text)
            .putExtra(Intent.EXTRA_SUBJECT, subject)
        // The title labels the chooser only; the subject travels inside the send intent.
        LauncherUtil.startChooser(context, Intent.createChooser(intent, title), addFlags = true)
    }
}
