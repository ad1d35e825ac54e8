package dralalio.launcher.text

import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.dialog.DialogControls
import java.io.File

/** The custom font chooser. */
object FontChooser {
    /**
     * A list dialog of the default font and the font files of the launcher's font folder; a pick
     * is handed to [onPick] as a [FontItem].
     */
    class CustomFontTileAdapter(
        context: LauncherContext,
        onPick: (Any) -> Unit
    ) : DialogControls<Int>(context, {
        val files = context.currentFont().fontDir.listFiles()?.sortedBy { it.name }.orEmpty()
        dismissOnSelect = true
        addOption(-1, context.context.getString(R.string.font_default), "", icon = { null })
        files.forEachIndexed { index, file -> addOption(index, file.name, "", icon = { null }) }
        setOnSelected { ids ->
            val id = ids.firstOrNull() ?: return@setOnSelected
            onPick(FontItem(if (id < 0) null else files[id]))
        }
    }) {
        /** A font choice; a null file is the default font. */
        class FontItem(val file: File?)
    }
}
