package common

import android.content.SharedPreferences
import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext

/** App-wide settings; values stored in the preferences are read once [attach] has run. */
class Settings {
    class AppUsage(var threshold: Int = 10)

    class Values(val appUsage: AppUsage = AppUsage())

    val values = Values()

    /** Scroll requests to the home list and the callbacks of its running scrolls (home part). */
    val bus = app.widget.ScrollEvents()
    val events get() = bus

    private var preferences: SharedPreferences? = null

    /** The settings the session store is configured with. */
    val sessionConfig: Settings get() = this

    val themeResId: Int get() = R.style.Theme_Launcher

    /** The text above the widget picker's list. */
    val widgetsHeader: Int get() = R.string.widgets_header

    /** The title of the screen that lists the widgets of one app. */
    val scrollbar: Int get() = R.string.widgets_choose_provider

    val isScrollOnTapEnabled: Boolean
        get() = preferences?.getBoolean("dralalio.launcher.key.SCROLL_ON_TAP", true) ?: true

    fun attach(launcherContext: LauncherContext) {
        preferences = launcherContext.preferences
    }
}
