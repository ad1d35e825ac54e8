package app.widget

import dralalio.launcher.core.LauncherContext
import dralalio.launcher.shortcut.ShortcutEntity

/**
 * The shortcut items the lists show: keeps them in the hub's shortcutInfoSource and tells the
 * hub's item observers (DbObserver) about each change, keyed by the item's IconInfo code.
 */
class ShortcutManager(private val core: LauncherContext) {

    /** New content [entity] for the shown item [info]. */
    class Update(val info: ShortcutInfo2, val entity: ShortcutEntity)

    fun add(item: ShortcutInfo2) {
        core.shortcutInfoSource.put(item)
        core.dbObserver.notifyChange(item.iconInfo.code, CHANGE_ADDED)
    }

    /** Applies [update]; [reload] says the label changed, so the item must be drawn again. */
    fun update(update: Update, reload: Boolean) {
        (update.info as? dralalio.launcher.shortcut.ShortcutInfo2)?.updateFromInfo(update.entity)
        core.dbObserver.notifyChange(update.info.iconInfo.code, if (reload) CHANGE_RELOAD else CHANGE_UPDATED)
    }

    fun remove(info: IconInfo) {
        core.shortcutInfoSource.remove(info.id)
        core.dbObserver.notifyChange(info.code, CHANGE_REMOVED)
    }

    /** Tells the observers that every shown shortcut item may have changed. */
    fun refresh() {
        core.shortcutInfoSource.all().forEach { core.dbObserver.notifyChange(it.iconInfo.code, CHANGE_UPDATED) }
    }

    companion object {
        const val CHANGE_ADDED = 0
        const val CHANGE_REMOVED = 1
        const val CHANGE_UPDATED = 2
        const val CHANGE_RELOAD = 3
    }
}
