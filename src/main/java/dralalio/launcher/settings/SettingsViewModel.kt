package dralalio.launcher.settings

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import common.DialogPresenter
import dralalio.launcher.R
import dralalio.launcher.core.LauncherApplication

/** Holds what the settings screen shows; survives configuration changes. */
class SettingsViewModel(application: Application) : AndroidViewModel(application) {
    private val core = LauncherApplication.get(application)

    /** The settings screen currently attached, if any. */
    var view: SettingsView? = null
        private set

    /** The first page: the launcher's switches. */
    fun rootDialogFactory(): DialogPresenter.Factory = SettingsPage(
        core.preferences,
        listOf(
            SettingsEntry("dralalio.launcher.key.HIDE_STATUS_BAR", R.string.settings_hide_status_bar, false),
            SettingsEntry("dralalio.launcher.key.HOME_SEARCH", R.string.settings_home_search, false),
            SettingsEntry("dralalio.launcher.key.HIDE_SCROLLBAR_IN_HOME", R.string.settings_hide_scrollbar_in_home, false),
            SettingsEntry("dralalio.launcher.key.CALENDAR_OPEN_DIRECTLY", R.string.settings_calendar_open_directly, false),
            SettingsEntry("dralalio.launcher.key.LOCK_SCREEN_ACTION_ENABLED", R.string.settings_lock_screen_action, false)
        )
    )

    fun attach(view: SettingsView) {
        this.view = view
    }

    fun detach(view: SettingsView) {
        if (this.view === view) this.view = null
    }
}
