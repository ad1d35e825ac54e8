package storage

import androidx.sqlite.db.SupportSQLiteStatement
import common.SqlStatement

/**
 * Room's insertion adapter with the SQL and the binding supplied under the names the custom icon
 * DAO overrides.
 */
@Suppress("FunctionName")
abstract class EntityInsertionAdapter<T>(database: androidx.room.RoomDatabase) :
    androidx.room.EntityInsertionAdapter<T>(database) {
    /** The INSERT statement. */
    abstract fun He6wJEaQJRsdefbDy40(): String

    /** Binds one entity's columns. */
    abstract fun cSi58qLRXGwpZFTx589xO2XEu(statement: SqlStatement, value: T)

    final override fun createQuery(): String = He6wJEaQJRsdefbDy40()

    final override fun bind(statement: SupportSQLiteStatement, entity: T) =
        cSi58qLRXGwpZFTx589xO2XEu(statement as? SqlStatement ?: SqlStatement(statement), entity)

    /** Inserts one entity. */
    fun AkN76O425tg(entity: T) = insert(entity)
}
