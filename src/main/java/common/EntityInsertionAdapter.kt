package common

import androidx.sqlite.db.SupportSQLiteStatement

/**
 * Insert adapter of a hand-kept DAO: SQL from [He6wJEaQJRsdefbDy40], values bound onto a
 * [SqlStatement].
 */
abstract class EntityInsertionAdapter<T>(database: RoomDatabase) : androidx.room.EntityInsertionAdapter<T>(database) {

    abstract fun He6wJEaQJRsdefbDy40(): String

    abstract fun bind(stmt: SqlStatement, value: T)

    final override fun createQuery(): String = He6wJEaQJRsdefbDy40()

    /** The database compiles every statement as a SqlStatement. */
    final override fun bind(statement: SupportSQLiteStatement, entity: T) = bind(statement as SqlStatement, entity)

    /** Inserts one entity. */
    fun AkN76O425tg(entity: T) = insert(entity)

    /** Inserts every entity with the one statement. */
    fun rhdon5KUmHs2mI3X51Tek(entities: Iterable<T>) = insert(entities)
}
