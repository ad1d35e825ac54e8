package dralalio.launcher.settings

import androidx.annotation.StringRes

/** One switch of the settings page: the preference [key], its title and its default value. */
class SettingsEntry(val key: String, @StringRes val title: Int, val defaultValue: Boolean)
