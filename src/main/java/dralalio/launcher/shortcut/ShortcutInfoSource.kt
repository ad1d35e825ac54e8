package dralalio.launcher.shortcut

import app.widget.ShortcutInfo2 as ListItem
import dralalio.launcher.core.LauncherContext
import java.util.concurrent.ConcurrentHashMap

/** The stored-shortcut items the lists show, by row id. */
class ShortcutInfoSource(private val core: LauncherContext) {
    private val items = ConcurrentHashMap<Int, ListItem>()

    fun put(item: ListItem) {
        items[item.iconInfo.id] = item
    }

    fun remove(id: Int) {
        items.remove(id)
    }

    fun all(): List<ListItem> = items.values.toList()

    /** The shown item of row [id]; when none is shown and [load] is set, a new one from the row. */
    fun getShortcut(id: Int, load: Boolean): ListItem? =
        items[id] ?: if (load) core.database.shortcutDao().getById(id)?.let { ShortcutInfo2(core, it) } else null
}
