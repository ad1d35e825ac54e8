package common

import dralalio.launcher.shortcut.ShortcutEntity

/** Changes to the Shortcut table, applied in one transaction by ShortcutDao.applyChanges. */
class ChangeSet(val entries: List<Entry>) {
    /** A row to write, or with [removed] set, a row to delete by its id. */
    class Entry(val entity: ShortcutEntity, val removed: Boolean = false)
}
