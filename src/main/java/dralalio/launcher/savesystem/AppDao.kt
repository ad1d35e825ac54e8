package dralalio.launcher.savesystem

import android.database.Cursor
import androidx.room.RoomDatabase
import androidx.sqlite.db.SimpleSQLiteQuery
import common.Item

/** Reads and writes the App table. Values are passed as bind arguments. */
class AppDao(private val db: RoomDatabase) {

    /** The schema version of the open file. */
    val version: Int?
        get() = db.openHelper.readableDatabase.version

    fun getItems(): Array<Item> =
        db.query(SimpleSQLiteQuery("SELECT * FROM App")).use { cursor -> readItems(cursor).toTypedArray() }

    fun find(id: Int): Item? =
        db.query(SimpleSQLiteQuery("SELECT * FROM App WHERE id = ?", arrayOf<Any?>(id))).use { cursor ->
            readItems(cursor).firstOrNull()
        }

    /** True when any row belongs to one of [packageNames]. */
    fun hasAnyPackage(packageNames: List<String>): Boolean {
        if (packageNames.isEmpty()) return false
        val placeholders = packageNames.joinToString(",") { "?" }
        return db.query(
            SimpleSQLiteQuery("SELECT 1 FROM App WHERE package_name IN ($placeholders) LIMIT 1", packageNames.toTypedArray())
        ).use { it.moveToFirst() }
    }

    /** The icon colour of the app [packageName] of the profile [user], or null when none is stored. */
    fun findColor(packageName: String, user: Long): Int? =
        db.query(
            SimpleSQLiteQuery("SELECT icon_color FROM App WHERE package_name = ? AND user = ? LIMIT 1", arrayOf<Any?>(packageName, user))
        ).use { if (it.moveToFirst()) it.getInt(0) else null }

    fun update(item: Item) {
        db.runInTransaction {
            db.compileStatement(
                "UPDATE App SET flags = ?, icon = ?, icon_color = ?, label = ?, normalized_label = ?, usage = ?, rank = ? WHERE id = ?"
            ).use { statement ->
                statement.bindLong(1, item.flags.toLong())
                statement.bindBlob(2, item.icon)
                statement.bindLong(3, item.iconColor.toLong())
                statement.bindString(4, item.label)
                statement.bindString(5, item.normalizedLabel)
                statement.bindLong(6, item.usage.toLong())
                statement.bindLong(7, item.rank.toLong())
                statement.bindLong(8, item.id.toLong())
                statement.executeUpdateDelete()
            }
        }
    }

    private fun readItems(cursor: Cursor): List<Item> {
        fun col(name: String) = cursor.getColumnIndexOrThrow(name)
        val id = col("id"); val packageName = col("package_name"); val className = col("class_name")
        val user = col("user"); val flags = col("flags"); val icon = col("icon"); val iconColor = col("icon_color")
        val versionCode = col("version_code"); val installDate = col("install_date")
        val addedToDbDate = col("added_to_db_date"); val lastUpdatedDate = col("last_updated_date")
        val label = col("label"); val normalizedLabel = col("normalized_label"); val categories = col("categories")
        val storeCat = col("store_cat"); val usage = col("usage"); val rank = col("rank")
        val items = ArrayList<Item>(cursor.count)
        while (cursor.moveToNext()) {
            items += Item(
                cursor.getInt(id), cursor.getString(packageName), cursor.getString(className),
                cursor.getLong(user), cursor.getInt(flags), cursor.getBlob(icon), cursor.getInt(iconColor),
                cursor.getLong(versionCode), cursor.getLong(installDate), cursor.getLong(addedToDbDate),
                cursor.getLong(lastUpdatedDate), cursor.getString(label), cursor.getString(normalizedLabel),
                cursor.getInt(categories), cursor.getInt(storeCat), cursor.getInt(usage), cursor.getInt(rank)
            )
        }
        return items
    }
}
