package common

import androidx.sqlite.db.SupportSQLiteStatement

/**
 * Shared statement of a hand-kept DAO: the SQL comes from [He6wJEaQJRsdefbDy40], and the statement
 * is taken with [CfdVbGy7FySj7oAHk3Bgn] and handed back with [release].
 */
abstract class SharedSQLiteStatement(database: RoomDatabase) : androidx.room.SharedSQLiteStatement(database) {

    abstract fun He6wJEaQJRsdefbDy40(): String

    final override fun createQuery(): String = He6wJEaQJRsdefbDy40()

    /** The database compiles every statement as a SqlStatement. */
    fun CfdVbGy7FySj7oAHk3Bgn(): SqlStatement = acquire() as SqlStatement

    fun release(statement: SqlStatement) = super.release(statement as SupportSQLiteStatement)

    /** Hands the statement back, under the name the custom icon DAO calls. */
    fun E6RBWLzNGOTyS97kIDKLF(statement: SqlStatement) = release(statement)
}
