package dralalio.launcher.settings

import android.view.ViewGroup

/** The settings screen: its view model and the view the pages are shown in. */
interface SettingsView {
    val viewModel: SettingsViewModel
    val dialogRootView: ViewGroup

    /** Shows the current page again with current values. */
    fun refreshPage()
}
