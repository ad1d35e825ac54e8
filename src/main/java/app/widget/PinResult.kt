package app.widget

import dralalio.launcher.core.LauncherContext
import dralalio.launcher.shortcut.ShortcutInfo2 as StoredShortcut

/**
 * Outcome of a pin change: the shortcut now pinned or the one removed. Nothing reaches the lists
 * until [publish].
 */
class PinResult(private val core: LauncherContext) {
    private var added: StoredShortcut? = null
    private var removed: StoredShortcut? = null

    fun complete(item: StoredShortcut) {
        added = item
    }

    fun completeRemoval(item: StoredShortcut) {
        removed = item
    }

    /** Shows the pinned shortcut in the lists and takes the removed one out. */
    fun publish() {
        val manager = ShortcutManager(core)
        added?.let { manager.add(it) }
        removed?.let { manager.remove(it.iconInfo) }
    }
}
