package app.widget

import dralalio.launcher.core.LauncherContext

/** Shortcut items created together; [commit] shows them in the lists. */
class ShortcutBatch(private val core: LauncherContext) {
    private val items = ArrayList<ShortcutInfo2>()

    fun add(item: ShortcutInfo2) {
        items += item
    }

    fun commit() {
        val manager = ShortcutManager(core)
        items.forEach { manager.add(it) }
    }
}
