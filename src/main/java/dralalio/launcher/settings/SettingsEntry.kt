package dralalio.launcher.settings

import android.view.View
import androidx.annotation.StringRes

/**
 * One row of a settings page. With a preference [key] or a [checked] reader it is a switch (a
 * radio button when [radio]): a tap hands the asked-for value to [onToggle], and unless that
 * answers false the value is written under [key]. Otherwise it is a row that runs [onClick].
 * [label] replaces the [title] text; [summary] is shown under it; [locked] shows the pro badge.
 */
class SettingsEntry(
    val key: String?,
    @StringRes val title: Int,
    val defaultValue: Boolean = false,
    val label: CharSequence? = null,
    val summary: (() -> CharSequence)? = null,
    val checked: (() -> Boolean)? = null,
    val radio: Boolean = false,
    val locked: (() -> Boolean)? = null,
    val onToggle: (Boolean) -> Boolean = { true },
    val onClick: ((View) -> Unit)? = null
) {
    val isSwitch: Boolean get() = key != null || checked != null
}
