package dralalio.launcher.shortcut

import common.ChangeSet

/**
 * Access to the Shortcut table (implemented by ShortcutDaoImpl). The default methods give the
 * same queries under the names the callers use.
 */
interface ShortcutDao {
    fun upsert(entity: ShortcutEntity)
    fun insert(entity: ShortcutEntity)
    fun updateAll(entities: List<@JvmSuppressWildcards ShortcutEntity>)
    fun update(shortcut: ShortcutEntity)
    fun insertAll(shortcuts: List<@JvmSuppressWildcards ShortcutEntity>)
    fun updateUsage(shortcutId: Int, usage: Int)
    fun deleteById(shortcutId: Int)
    fun deleteAll()
    fun getIdByTimeStamp(shortcutTimeStamp: Long): Int?
    fun getById(id: Int): ShortcutEntity?
    fun getByShortcutId(packageName: String, shortcutIdString: String, user: Long): ShortcutEntity?
    fun getIdByShortcutId(packageName: String, shortcutIdString: String, user: Long): Int?
    fun getIdsForPackage(packageName: String, user: Long): IntArray
    fun deleteByIdArray(ids: IntArray)
    fun getSnapshots(): List<ShortcutSnapshot>
    fun getSnapshotsForPackage(packageName: String, user: Long): List<ShortcutSnapshot>
    fun getTypeOneForActivity(packageName: String, className: String, user: Long): List<ShortcutEntity>
    fun getForActivity(packageName: String, className: String, user: Long): List<ShortcutEntity>
    fun getTypeZeroForOtherUsers(myUserId: Long): List<ShortcutEntity>
    fun getTypeZeroUnpinned(): List<ShortcutEntity>
    /** Rows of any type with flag 2 (pinned). */
    fun getPinned(): List<ShortcutEntity>
    fun getAll(): MutableList<ShortcutEntity>
    fun deleteByIds(ids: List<Int>)
    fun getIdByPackageAndTimeStamp(packageName: String, itemId: Long): Int?
    fun getIdsByType(type: Int): List<Int>

    /** Applies each entry in order: removed entries are deleted by id, the others are upserted. */
    fun applyChanges(added: List<ChangeSet.Entry>) {
        for (entry in added) {
            if (entry.removed) deleteById(entry.entity.id) else upsert(entry.entity)
        }
    }

    /** Type 0 lookup by package, shortcut id and user serial. */
    fun find(type: Int, shortcutId: String, packageName: String, user: Long): ShortcutEntity? =
        getByShortcutId(packageName, shortcutId, user)

    /** Type 0 id lookup by package, shortcut id and user serial. */
    fun findId(type: Int, shortcutId: String, packageName: String, user: Long): Int? =
        getIdByShortcutId(packageName, shortcutId, user)

    fun findAll(packageName: String, user: Long): List<ShortcutSnapshot> = getSnapshotsForPackage(packageName, user)

    fun findByKey(id: Int): ShortcutEntity? = getById(id)

    fun getEntity(rowId: Int): ShortcutEntity? = getById(rowId)

    fun remove(id: Int) = deleteById(id)

    fun getShortcutIds(type: Int): List<Int> = getIdsByType(type)

    fun removeAll(ids: List<Int>) = deleteByIds(ids)

    fun store(entities: List<ShortcutEntity>) = insertAll(entities)

    /** Pinned rows of one user serial. */
    fun getPinnedForUser(user: Long): List<ShortcutEntity> = getPinned().filter { it.user == user }

    /** Intent shortcuts (type 1) of an activity. */
    fun getList(packageName: String, className: String, user: Long): List<ShortcutEntity> =
        getTypeOneForActivity(packageName, className, user)

    /** Every shortcut of an activity. */
    fun getListByComponent(packageName: String, className: String, user: Long): List<ShortcutEntity> =
        getForActivity(packageName, className, user)

    /** The id of the row with this time stamp (ShortcutEntity.shortcutKey). */
    fun getId(shortcutKey: Long): Int? = getIdByTimeStamp(shortcutKey)

    fun getShortcutByComponent(packageName: String, shortcutId: String, user: Long): ShortcutEntity? =
        getByShortcutId(packageName, shortcutId, user)
}
