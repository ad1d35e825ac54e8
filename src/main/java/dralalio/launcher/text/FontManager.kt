package dralalio.launcher.text

import android.graphics.Typeface
import androidx.core.content.edit
import dralalio.launcher.core.LauncherContext
import java.io.File

/**
 * The font of the launcher's texts: a custom font file from [fontDir] (pro only) or the default
 * font, and the text size. Both are kept in the preferences.
 */
class FontManager(private val host: LauncherContext) {
    private val prefs = host.preferences

    /** Where custom font files are kept. */
    val fontDir: File = File(host.context.filesDir, "fonts")

    /** The typeface of the pro font. */
    val niagaraProTypeface: Typeface = Typeface.create("sans-serif-condensed", Typeface.NORMAL)

    /** The font panel's state; 3 is the pro font panel. */
    var panelState: Int = 0

    private val listeners = ArrayList<() -> Unit>()

    private var previousFile: File? = null

    val currentSize: Int
        get() = prefs.getInt(PREF_FONT_SIZE, 0)

    val currentFile: File?
        get() = prefs.getString(PREF_FONT_FILE, null)?.let { File(it) }

    /** The typeface of the current font file, or the default one. */
    var typeface: Typeface = loadTypeface(currentFile)
        private set

    /** The purchase state that unlocks custom fonts. */
    val state get() = host.purchaseManager.state

    fun dialogManager() = this

    fun setSize(size: Int) {
        prefs.edit { putInt(PREF_FONT_SIZE, size) }
    }

    /** Loads the current font again and tells the listeners. */
    fun refresh() {
        typeface = loadTypeface(currentFile)
        listeners.toList().forEach { it() }
    }

    fun addListener(listener: () -> Unit) {
        listeners += listener
    }

    fun applyFile(file: File?) {
        previousFile = currentFile
        prefs.edit { if (file != null) putString(PREF_FONT_FILE, file.path) else remove(PREF_FONT_FILE) }
        refresh()
    }

    fun applyDefault(context: LauncherContext) = applyFile(null)

    /** Goes back to the font used before the last change. */
    fun revertFont(context: LauncherContext) = applyFile(previousFile)

    /** Shows the font list again, e.g. after the panel state changed. */
    fun refreshFontList() = refresh()

    fun openNiagaraProFontDialog(context: LauncherContext) {
        context.dialogManager.showDialog { FontOptionsAction(this@FontManager, context).buildFontOptions(this) }
    }

    /** Applies a pick of the font chooser; a custom file needs the pro purchase. */
    fun selectFont(item: FontChooser.CustomFontTileAdapter.FontItem, context: LauncherContext, files: List<File>) {
        val file = item.file
        when {
            file == null -> applyDefault(context)
            file !in files -> return
            state.isUnlocked -> applyFile(file)
            else -> openNiagaraProFontDialog(context)
        }
    }

    /** The dialog title naming a font file. */
    fun fontFooter(name: String): CharSequence = name

    private fun loadTypeface(file: File?): Typeface = try {
        if (file != null && file.exists()) Typeface.createFromFile(file) else Typeface.DEFAULT
    } catch (e: RuntimeException) {
        Typeface.DEFAULT
    }

    companion object {
        private const val PREF_FONT_SIZE = "dralalio.launcher.key.FONT_SIZE"
        private const val PREF_FONT_FILE = "dralalio.launcher.key.FONT_FILE"
    }
}
