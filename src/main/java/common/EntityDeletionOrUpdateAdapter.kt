package common

import androidx.sqlite.db.SupportSQLiteStatement

/**
 * Update/delete adapter of a hand-kept DAO: SQL from [He6wJEaQJRsdefbDy40], values bound onto a
 * [SqlStatement].
 */
abstract class EntityDeletionOrUpdateAdapter<T>(database: RoomDatabase) : androidx.room.EntityDeletionOrUpdateAdapter<T>(database) {

    abstract fun He6wJEaQJRsdefbDy40(): String

    abstract fun bind(stmt: SqlStatement, value: T)

    final override fun createQuery(): String = He6wJEaQJRsdefbDy40()

    /** The database compiles every statement as a SqlStatement. */
    final override fun bind(statement: SupportSQLiteStatement, entity: T) = bind(statement as SqlStatement, entity)
}
