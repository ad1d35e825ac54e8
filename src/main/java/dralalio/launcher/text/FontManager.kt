package dralalio.launcher.text

import android.graphics.Typeface
import android.util.TypedValue
import android.widget.TextView
import androidx.core.content.edit
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.purchase.FeatureFlags
import dralalio.launcher.purchase.PurchaseManager
import dralalio.launcher.purchase.PurchaseSource
import kotlinx.coroutines.launch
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

    /** The font panel's state; 3 is the pro font panel, whose typeface the labels then get. */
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

    init {
        // As a pro icon pack: a saved custom font or the pro font is dropped while unpaid, at start too.
        host.purchaseManager.checkText(object : PurchaseManager.PurchaseListener {
            override fun onFlagsChanged(flags: FeatureFlags) {
                if (!flags.isUnlocked && (currentFile != null || panelState == 3)) {
                    applyDefault(host)
                    // Unchecking in the pro font dialog must not bring the dropped font back.
                    previousFile = null
                }
            }
        }, true)
    }

    /** The purchase state that unlocks custom fonts. */
    val state get() = host.purchaseManager.state

    fun dialogManager() = this

    fun setSize(size: Int) {
        prefs.edit { putInt(PREF_FONT_SIZE, size) }
    }

    /** Loads the current font again and tells the listeners. */
    fun refresh() {
        typeface = if (panelState == 3) niagaraProTypeface else loadTypeface(currentFile)
        listeners.toList().forEach { it() }
    }

    fun addListener(listener: () -> Unit) {
        listeners += listener
    }

    fun applyFile(file: File?) {
        previousFile = currentFile
        panelState = 0
        prefs.edit { if (file != null) putString(PREF_FONT_FILE, file.path) else remove(PREF_FONT_FILE) }
        refresh()
    }

    fun applyDefault(context: LauncherContext) = applyFile(null)

    /** Goes back to the font used before the last change. */
    fun revertFont(context: LauncherContext) = applyFile(previousFile)

    /** Shows the font list again, e.g. after the panel state changed. */
    fun refreshFontList() = refresh()

    /** The pro font dialog: its header in the pro typeface, Apply while unlocked, else the upsell. */
    fun showProFontDialog(context: LauncherContext) {
        context.dialogManager.showDialog { FontOptionsAction(this@FontManager, context).buildFontOptions(this) }
    }

    /** The upsell of the pro font dialog: the pro screen. */
    fun openNiagaraProFontDialog(context: LauncherContext) {
        context.purchaseManager.openPurchaseScreen(context.activityTracker.lastActivity?.window?.decorView, PurchaseSource.FEATURE_PREVIEW)
    }

    /**
     * Applies a pick of the font chooser with [ApplyFontCoroutine]; a custom file needs the pro
     * purchase, without it the default font is applied and the pro font dialog shown. The pro
     * font's tile shows the pro font dialog.
     */
    fun selectFont(item: FontChooser.ChooserModel.FontItem, context: LauncherContext, files: List<File>) {
        val file = (item.tile as? FontFileOption)?.file
        if (file != null && file !in files) return
        context.launch {
            try {
                ApplyFontCoroutine(FontSelectionHandler(this@FontManager, context), item.tile).execute(this)
            } catch (e: IllegalArgumentException) {
                // The current size was picked again: nothing to change.
            }
        }
        if (item.tile == ProFontOption || file != null && !state.isUnlocked) showProFontDialog(context)
    }

    /** Gives [label] the current typeface, and the chosen text size if one was picked. */
    fun applyTo(label: TextView) {
        label.typeface = typeface
        if (currentSize > 0) label.setTextSize(TypedValue.COMPLEX_UNIT_SP, currentSize.toFloat())
    }

    fun removeListener(listener: () -> Unit) {
        listeners -= listener
    }

    /** The dialog title naming a font file. */
    fun fontTitle(name: String): CharSequence = name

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
