/*
 * Stores custom icon entries addressed by item id, item type and a string key. save builds a
 * CustomIconEntity from an item's info and hands it to addItem, and delete removes the entry by
 * the item's id and type under the launcher key.
 */
package dralalio.launcher.icon

import app.widget.IconInfo

abstract class IconStore {
    abstract fun addItem(item: CustomIconEntity)

    abstract fun getItem(itemId: Int, type: Int, key: String): CustomIconEntity.IconPayload?

    abstract fun getAllItems(): List<CustomIconEntity.Uploadable>

    fun save(info: IconInfo, iconIPPN: String, iconResourceName: String?, data: ByteArray?, iconColor: Int, launcherIPPN: String) {
        val entity = CustomIconEntity(info, 1, iconIPPN, iconResourceName, launcherIPPN, -1, -1)
        // The data and colour are set on the entity before addItem stores it.
        entity.data = data
        entity.iconColor = iconColor

        addItem(entity)
    }

    fun delete(info: IconInfo, launcherIPPN: String) {
        removeItem(info.id, info.type, launcherIPPN)
    }

    abstract fun removeItem(itemId: Int, type: Int, key: String)

    abstract fun deleteByKey(itemId: Int, key: String)
}
