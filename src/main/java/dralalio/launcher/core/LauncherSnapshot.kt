package dralalio.launcher.core

import dralalio.launcher.savesystem.Database
import dralalio.launcher.shortcut.ShortcutEntity
import common.Item

/** An eager snapshot of the database, read by the purchase code at start. */
class LauncherSnapshot(val database: Database) {
    /**
     * A null version is treated as 0.
     */
    val savedVersion: Int = database.dbAccess.version
        ?: 0
    /**
     * All data loads eagerly in the constructor, in declaration order.
     */
    val items: Array<Item> = database.dbAccess.getItems()
    val shortcuts: MutableList<ShortcutEntity> = database.shortcutDao
        .getAll()
    val widgets = database.widgetDao.getWidgets()
    val tags = database.tagDao.getTags(0)
    val purchases = database.purchaseDao.getAll()
}
