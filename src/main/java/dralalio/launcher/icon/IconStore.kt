package dralalio.launcher.icon

import app.widget.IconInfo

/**
 * Stores custom icon entries addressed by item id, type and a key string.
 */
abstract class IconStore {
    abstract fun addItem(item: CustomIconEntity)

    abstract fun getItem(itemId: Int, type: Int, key: String): CustomIconEntity.IconPayload?

    abstract fun getAllItems(): List<CustomIconEntity.Uploadable>

    /**
     * Wraps the raw data in a new entity and hands it to addItem for storage.
     */
    fun save(info: IconInfo, containerId: String, packageName: String?, data: ByteArray?, type: Int, localName: String) {
        val entity = CustomIconEntity(info, 1, containerId, packageName, localName, -1, -1)
        entity.data = data
        entity.position = type

        addItem(entity)
    }

    fun delete(info: IconInfo, layoutId: String) {
        removeItem(info.id, info.type, layoutId)
    }

    abstract fun removeItem(itemId: Int, type: Int, key: String)

    abstract fun deleteByKey(itemId: Int, key: String)
}
