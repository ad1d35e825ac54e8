package common

/**
 * Room database base for the hand-kept DAOs: the transaction steps under the names the DAOs call,
 * and statements compiled as [SqlStatement].
 */
abstract class RoomDatabase : androidx.room.RoomDatabase() {

    /** Throws when called inside a suspending transaction. */
    fun PvuEnIfbbGi6bXO() = assertNotSuspendingTransaction()

    @Suppress("DEPRECATION")
    fun kRGVZU50Mu6kifjOX() = beginTransaction()

    @Suppress("DEPRECATION")
    fun TJMwYIzaFDvsKNUZ2Z() = setTransactionSuccessful()

    @Suppress("DEPRECATION")
    fun rhdon5KUmHs2mI3X51Tek() = endTransaction()

    override fun compileStatement(sql: String): SqlStatement {
        val statement = super.compileStatement(sql)
        return statement as? SqlStatement ?: SqlStatement(statement)
    }
}
