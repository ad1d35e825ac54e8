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
    fun saveIcon(info: IconInfo, containerId: String, packageName: String, data: ByteArray, type: Int, localName: String) {
        val entity = CustomIconEntity(info, 1, containerId, packageName, localName, -1, -1)
        entity.serialized = data
        entity.size = type

        addItem(entity)
    }

    fun removeIcon(info: IconInfo, layoutId: String) {
        deleteByKey(info.type, info.index, layoutId)
    }

    abstract fun deleteByKey(itemId: Int, type: Int, key: String)

    abstract fun deleteAllByKey(itemId: Int, key: String)
}
