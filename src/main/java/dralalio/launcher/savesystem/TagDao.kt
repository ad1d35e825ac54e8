package dralalio.launcher.savesystem

import androidx.room.RoomDatabase
import androidx.sqlite.db.SimpleSQLiteQuery

/** Reads the Feed table, whose rows tag items as members of a feed. */
class TagDao(private val db: RoomDatabase) {

    /** The rows of [type], in feed and index order. */
    fun getTags(type: Int): List<Tag> =
        db.query(
            SimpleSQLiteQuery("SELECT id, type, item_id, item_type, item_index FROM Feed WHERE type = ? ORDER BY id, item_index", arrayOf<Any?>(type))
        ).use { cursor ->
            val tags = ArrayList<Tag>(cursor.count)
            while (cursor.moveToNext()) {
                tags += Tag(cursor.getInt(0), cursor.getInt(1), cursor.getInt(2), cursor.getInt(3), cursor.getInt(4))
            }
            tags
        }
}
