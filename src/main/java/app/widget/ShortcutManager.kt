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

    /** Tells the observers that every shortcut item may have changed (also under [ALL_CODE]). */
    fun refresh() {
        core.shortcutInfoSource.all().forEach { core.dbObserver.notifyChange(it.iconInfo.code, CHANGE_UPDATED) }
        core.dbObserver.notifyChange(ALL_CODE, CHANGE_UPDATED)
    }

    companion object {
        const val CHANGE_ADDED = 0
        const val CHANGE_REMOVED = 1
        const val CHANGE_UPDATED = 2
        const val CHANGE_RELOAD = 3

        /** The code of no single shortcut (type 2, id 0): any shortcut row may have changed. */
        val ALL_CODE = IconInfo(0, 2).code
    }
}
