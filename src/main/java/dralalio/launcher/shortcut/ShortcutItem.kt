package dralalio.launcher.shortcut

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.widget.BaseItem
import app.widget.ItemModels
import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.scrollbar.SectionKey
import dralalio.launcher.ui.HomeListRow
import app.widget.ShortcutInfo2 as ListItem

/** One shortcut in the shortcut preview or the home list, in the section [scrollbar]. */
class ShortcutItem(
    host: LauncherContext,
    val shortcut: ListItem,
    override val scrollbar: SectionKey
) : BaseItem(host, 0), app.widget.ShortcutItem, HomeListRow {

    override fun shortcutInfo(): ShortcutInfo2 = shortcut as ShortcutInfo2

    override val layoutRes: Int get() = R.layout.home_item_app

    /**
     * A tap runs the shortcut's own launch action: it opens the shortcut, or pins one that is not
     * pinned yet. A Sesame item runs its own tap action; a creator is pinned (it starts its activity).
     */
    override fun onAttach(v: ItemModels.Base, shadow: View) {
        if (shortcut is ShortcutInfo2) super.onItemLongClick(v, shadow) else shortcut.onClick(launcherContext, shadow, shortcut, null)
    }

    /** A long press on a pinned shortcut asks to remove it; a Sesame or creator row is pinned; else it does what a tap does. */
    override fun onItemLongClick(m: ItemModels.Base, view: View): Boolean {
        if (shortcut is ShortcutInfo2 && shortcut.isPinned()) shortcut.onRemove(launcherContext)
        else if (shortcut is ShortcutInfo2) onAttach(m, view) else launcherContext.shortcutManager.pinItem(shortcut)
        return true
    }

    override fun bindItem(m: ItemModels.Base) {
        m.view.findViewById<ImageView>(R.id.item_icon)?.setImageDrawable(shortcut.getIcon())
        m.view.findViewById<TextView>(R.id.item_label)?.text = shortcut.label
    }
}
