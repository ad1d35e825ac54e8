/*
 * Builds the header row shown before a list section. It reuses the plain header layout, reports
 * its own section to the fast-scroll bar, and fills the icon and label from the section key on
 * bind.
 */
package app.widget

import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.scrollbar.IconScrollItem
import dralalio.launcher.scrollbar.SectionKey
import dralalio.launcher.ui.HomeListRow

/** Header row in front of a section of a list: the section's letter, or its icon and label. */
class SectionHeaderItem(host: LauncherContext, val section: SectionKey) : BaseItem(host, -1), HomeListRow {

    override val layoutRes: Int get() = R.layout.home_item_header

    override val scrollbar: SectionKey get() = section

    override fun bindItem(m: ItemModels.Base) {
        // Only IconScrollItem sections carry a header icon; for other keys the icon is null, so
        // the image view is hidden.
        val icon = (section as? IconScrollItem)?.headerIcon
        m.view.findViewById<ImageView>(R.id.header_icon)?.let {
            it.setImageDrawable(icon)
            it.isVisible = icon != null
        }
        // The safe call skips the label when the layout has no header_label view.
        m.view.findViewById<TextView>(R.id.header_label)?.text = section.label()
    }
}
