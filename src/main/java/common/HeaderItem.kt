/*
 * A list row that puts a fixed string resource into the header layout's label.
 */
package common

import android.widget.TextView
import androidx.annotation.StringRes
import app.widget.BaseItem
import app.widget.ItemModels
import dralalio.launcher.R
import dralalio.launcher.core.Launcher
import dralalio.launcher.ui.HomeListRow

/** The explaining row at the top of a list screen. */
class HeaderItem(launcher: Launcher, @StringRes private val textRes: Int) : BaseItem(launcher, -1), HomeListRow {

    override val layoutRes: Int get() = R.layout.home_item_header

    override fun bindItem(m: ItemModels.Base) {
        // If the layout has no header_label view, the row is left unbound instead of failing.
        m.view.findViewById<TextView>(R.id.header_label)?.setText(textRes)
    }
}
