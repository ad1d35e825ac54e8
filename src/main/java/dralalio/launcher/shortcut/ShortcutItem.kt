package dralalio.launcher.shortcut

import android.widget.ImageView
import android.widget.TextView
import app.widget.BaseItem
import app.widget.ItemModels
import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.scrollbar.ScrollWidgetView
import dralalio.launcher.ui.HomeListRow
import app.widget.ShortcutInfo2 as ListItem

/** One stored shortcut in the shortcut preview, in its app's section [scrollbar]. */
class ShortcutItem(
    host: LauncherContext,
    private val shortcut: ListItem,
    override val scrollbar: ScrollWidgetView
) : BaseItem(host, 0), app.widget.ShortcutItem, HomeListRow {

    override fun shortcutInfo(): ShortcutInfo2 = shortcut as ShortcutInfo2

    override val layoutRes: Int get() = R.layout.home_item_app

    override fun bindItem(m: ItemModels.Base) {
        m.view.findViewById<ImageView>(R.id.item_icon)?.setImageDrawable(shortcut.getIcon())
        m.view.findViewById<TextView>(R.id.item_label)?.text = shortcut.label
    }
}
