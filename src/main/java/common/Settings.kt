package common

import android.content.SharedPreferences
import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext

/** App-wide settings; values stored in the preferences are read once [attach] has run. */
class Settings {
    class AppUsage(var threshold: Int = 10)

    class Values(val appUsage: AppUsage = AppUsage())

    val values = Values()

    private var preferences: SharedPreferences? = null

    /** The settings the session store is configured with. */
    val sessionConfig: Settings get() = this

    val themeResId: Int get() = R.style.Theme_Launcher

    val isScrollOnTapEnabled: Boolean
        get() = preferences?.getBoolean("dralalio.launcher.key.SCROLL_ON_TAP", true) ?: true

    fun attach(launcherContext: LauncherContext) {
        preferences = launcherContext.preferences
    }
}
