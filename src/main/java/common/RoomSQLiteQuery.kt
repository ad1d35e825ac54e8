package common

import androidx.sqlite.db.SupportSQLiteProgram
import androidx.sqlite.db.SupportSQLiteQuery

/**
 * Pooled read query of a hand-kept DAO: bound like Room's query and handed back to the pool with
 * [wq08gFXe0tcMGOi6].
 */
class RoomSQLiteQuery private constructor(
    private val query: androidx.room.RoomSQLiteQuery
) : SupportSQLiteQuery by query, SupportSQLiteProgram by query {

    override fun close() = query.close()

    /** Returns the query to the pool; it must not be used afterwards. */
    fun wq08gFXe0tcMGOi6() = query.release()

    /** Binds under the names the custom icon DAO calls. */
    fun qv1Q00ZNvCnt3vYY9OY7SGTI1n3M(index: Int, value: Long) = query.bindLong(index, value)

    fun L3fCl0a2cL7cT2H614KdH9GccHDrc(index: Int) = query.bindNull(index)

    fun wUoNkJnvUNIf7Ab(index: Int, value: String) = query.bindString(index, value)

    companion object {
        @JvmStatic
        fun acquire(sql: String, argumentCount: Int) =
            RoomSQLiteQuery(androidx.room.RoomSQLiteQuery.acquire(sql, argumentCount))
    }
}
