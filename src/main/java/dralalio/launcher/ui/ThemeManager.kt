package dralalio.launcher.ui

import android.app.WallpaperManager
import android.content.Context
import android.graphics.Color
import android.os.IBinder
import android.util.TypedValue
import android.view.ContextThemeWrapper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import common.ToolbarTheme
import dralalio.launcher.R

/** The home screen's theme, its bar colours and fonts. */
class ThemeManager(private val context: Context, val fontManager: FontManager) {

    /** Style of the home activity. */
    val theme: Int = R.style.Theme_Launcher_Home

    /** The theme of the dialog-like activities (e.g. applying an icon pack): a translucent window. */
    fun dialogTheme(): Int = R.style.Theme_Launcher_Translucent

    private val toolbarTheme = MutableLiveData<ToolbarTheme>()

    fun fonts(): FontManager = fontManager

    /** The bar colours of [theme]; resolved on the first call. */
    fun getToolbarTheme(): LiveData<ToolbarTheme> {
        if (toolbarTheme.value == null) {
            toolbarTheme.value = resolveToolbarTheme()
        }
        return toolbarTheme
    }

    /** Centres the wallpaper behind the window with [token]. */
    fun attachToken(token: IBinder) {
        WallpaperManager.getInstance(context).setWallpaperOffsets(token, 0.5f, 0.5f)
    }

    private fun resolveToolbarTheme(): ToolbarTheme {
        val themed = ContextThemeWrapper(context, theme)
        val accent = themed.attrColor(android.R.attr.colorAccent, Color.WHITE)
        val text = themed.attrColor(R.attr.onWallpaperColor, Color.WHITE)
        val hint = (text and 0x00FFFFFF) or 0x99000000.toInt()
        // Fade mask at the bottom of the list: opaque inside, transparent at the edge.
        return ToolbarTheme(
            intArrayOf(Color.BLACK, Color.BLACK and 0x50000000, Color.TRANSPARENT),
            floatArrayOf(0f, 0.33f, 1f),
            accent, text, hint
        )
    }

    private fun Context.attrColor(attr: Int, fallback: Int): Int {
        val value = TypedValue()
        return if (theme.resolveAttribute(attr, value, true)) value.data else fallback
    }
}
