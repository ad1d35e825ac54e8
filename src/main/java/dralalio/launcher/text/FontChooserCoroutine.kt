/*
 * Reads the custom font files on the IO dispatcher, then shows a font chooser whose callback
 * passes the pick and that file list to the font manager.
 */
package dralalio.launcher.text

import dralalio.launcher.core.LauncherContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun CoroutineScope.fontChooserCoroutine(
    fontManager: FontManager,
    context: LauncherContext
) {
    // A missing directory, a SecurityException or a null from listFiles each give an empty list,
    // never null.
    val customFonts = withContext(Dispatchers.IO) {
        try {
            if (fontManager.fontDir.exists()) {
                fontManager.fontDir.listFiles()?.asList()
            } else {
                null
            }
        } catch (e: SecurityException) {
            // 권한 에러 무시
            null
        } ?: emptyList()
    }

    context.dialogs.show(
        FontChooser.ChooserModel(context) { pick ->
            require(pick is FontChooser.ChooserModel.FontItem)
            // Uses the list read when the dialog opened, so files added later are not included.
            fontManager.selectFont(pick, context, customFonts)
        }
    )
}
