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

    /** Every app with its label and usage count (read by the usage dump). */
    val usages: List<Item>
        get() = getItems().toList()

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

    /** The first stored activity of [packageName]; labels are stored in one language only, so [locale] does not narrow it. */
    fun getActivity(packageName: String?, locale: java.util.Locale): Item? =
        db.query(SimpleSQLiteQuery("SELECT * FROM App WHERE package_name = ? LIMIT 1", arrayOf<Any?>(packageName))).use { cursor ->
            readItems(cursor).firstOrNull()
        }

    /** The stored icon of [className] of [packageName] (any activity of it when null), or null. */
    fun loadIcon(packageName: String, className: String?, locale: java.util.Locale): ByteArray? {
        val query = if (className == null)
            SimpleSQLiteQuery("SELECT icon FROM App WHERE package_name = ? LIMIT 1", arrayOf<Any?>(packageName))
        else
            SimpleSQLiteQuery("SELECT icon FROM App WHERE package_name = ? AND class_name = ? LIMIT 1", arrayOf<Any?>(packageName, className))
        return db.query(query).use { if (it.moveToFirst()) it.getBlob(0) else null }
    }

    /** The id of the stored activity [className] of [packageName] for the profile [user], or null. */
    fun getShortcutId(packageName: String, className: String, user: Long): Int? =
        db.query(
            SimpleSQLiteQuery("SELECT id FROM App WHERE package_name = ? AND class_name = ? AND user = ? LIMIT 1", arrayOf<Any?>(packageName, className, user))
        ).use { if (it.moveToFirst()) it.getInt(0) else null }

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

    /** Adds [item] as a new row; the database gives its id, which is returned. */
    fun insert(item: Item): Int {
        db.compileStatement(
            "INSERT INTO App (package_name, class_name, user, flags, icon, icon_color, version_code, install_date, " +
                "added_to_db_date, last_updated_date, label, normalized_label, categories, store_cat, usage, rank) " +
                "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)"
        ).use { statement ->
            val values = arrayOf<Any>(item.packageName, item.className, item.user, item.flags, item.icon, item.iconColor,
                item.versionCode, item.installDate, item.addedToDbDate, item.lastUpdatedDate, item.label,
                item.normalizedLabel, item.categories, item.storeCat, item.usage, item.rank)
            values.forEachIndexed { i, value ->
                when (value) {
                    is String -> statement.bindString(i + 1, value)
                    is ByteArray -> statement.bindBlob(i + 1, value)
                    else -> statement.bindLong(i + 1, (value as Number).toLong())
                }
            }
            return statement.executeInsert().toInt()
        }
    }

    fun delete(id: Int) {
        db.compileStatement("DELETE FROM App WHERE id = ?").use { statement ->
            statement.bindLong(1, id.toLong())
            statement.executeUpdateDelete()
        }
    }

    /** Counts one more launch of the app [id]. */
    fun addUsage(id: Int) {
        db.compileStatement("UPDATE App SET usage = usage + 1 WHERE id = ?").use { statement ->
            statement.bindLong(1, id.toLong())
            statement.executeUpdateDelete()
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
