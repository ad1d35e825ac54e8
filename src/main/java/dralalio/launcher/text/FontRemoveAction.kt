/*
 * Handles a click on a font's remove control by showing a confirmation dialog titled with the
 * file's name. Confirming deletes the file and switches to the default font if the file is the one
 * in use. The click is always reported as handled.
 */
package dralalio.launcher.text

import android.view.View
import app.widget.ErrorLog
import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext
import java.io.File

internal class FontRemoveAction(
    private val file: File,
    private val fontManager: FontManager,
    private val context: LauncherContext,
) {
    fun onRemoveClicked(view: View): Boolean {
        context.dialogManager.show {
            setTitle(
                fontManager.fontTitle(
                    name = file.name,
                ),
            )
            setSubtitle(R.string.font_remove_confirm_message)
            setPositive(R.string.button_okay) { dialog, _ ->
                try {
                    // File.delete returns false on failure instead of throwing. Only exceptions
                    // raised here or by applyDefault reach the log below.
                    file.delete()
                    // The font in use is gone: the labels go back to the default font.
                    if (file == fontManager.currentFile) fontManager.applyDefault(context)
                } catch (e: Exception) {
                    ErrorLog.log(e)
                }
            }
            setDefaultFooter()
            setCheckedHandler { _, _ ->
                fontManager.revertFont(context)
            }
        }
        return true
    }
}
