/*
 * Passes its arguments unchanged to Room's query helper and returns the resulting cursor.
 */
package common

import android.database.Cursor
import android.os.CancellationSignal
import androidx.room.util.query as roomQuery
import androidx.sqlite.db.SupportSQLiteQuery

/** Runs a read query for the hand-written DAOs. */
object QueryRunner {
    /**
     * Java callers can call QueryRunner.query directly, without going through INSTANCE.
     */
    @JvmStatic
    fun query(
        db: androidx.room.RoomDatabase,
        query: SupportSQLiteQuery,
        maybeCopy: Boolean,
        signal: CancellationSignal?
    ): Cursor = roomQuery(db, query, maybeCopy, signal)
}
