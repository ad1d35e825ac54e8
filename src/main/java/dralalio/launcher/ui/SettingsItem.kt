/*
 * Binds the home list's settings row: the label comes from a string resource, and a tap emits
 * OPEN_SETTINGS through the host's home events.
 */
package dralalio.launcher.ui

import android.widget.TextView
import app.widget.BaseItem
import app.widget.ItemModels
import common.SectionState
import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.scrollbar.SectionKey

/** Last row of the home list; a tap opens the launcher's settings. */
class SettingsItem(host: LauncherContext, index: Int) : BaseItem(host, index), HomeListRow {

    override val layoutRes: Int get() = R.layout.home_item_settings

    override val scrollbar: SectionKey get() = host.scrollbarHelper.settingsItem

    override fun bindItem(m: ItemModels.Base) {
        // If the layout has no item_label view, the label is skipped but the tap still works.
        m.view.findViewById<TextView>(R.id.item_label)?.setText(R.string.home_open_settings)
        m.view.setOnClickListener { host.homeEvents.emit(SectionState.OPEN_SETTINGS) }
    }
}
