package dralalio.launcher.purchase

import android.database.Cursor
import androidx.lifecycle.LiveData
import androidx.room.RoomDatabase
import androidx.sqlite.db.SimpleSQLiteQuery

/** Reads and writes the Purchase table. Values are passed as bind arguments. */
class PurchaseDao(private val db: RoomDatabase) {

    fun getAll(): List<PurchaseEntry> {
        db.query(SimpleSQLiteQuery("SELECT * FROM Purchase")).use { cursor ->
            return readEntries(cursor)
        }
    }

    /** Emits the whole table again after every change to it. */
    fun getAllLiveData(): LiveData<List<PurchaseEntry>> =
        db.invalidationTracker.createLiveData(arrayOf("Purchase"), false) { getAll() }

    /** Rows whose purchase token is already stored are left as they are. */
    fun insert(entries: List<PurchaseEntry>) {
        db.runInTransaction(Runnable {
            for (entry in entries) {
                execute(
                    "INSERT OR IGNORE INTO Purchase (purchase_token, sku, purchase_time, order_id, jwt, flags) VALUES (?, ?, ?, ?, ?, ?)",
                    entry.purchaseToken, entry.sku, entry.purchaseTime, entry.orderId, entry.jwt, entry.flags
                )
            }
        })
    }

    /**
     * Changes the flags of one purchase from [old] (as read) to [flags] bit by bit, in one statement:
     * only the bits that differ are set or cleared, so a bit another writer changed since [old] was
     * read (a sync, a verification, the ignore command) is kept.
     */
    fun updateFlags(purchaseToken: String, flags: Int, old: Int) {
        execute("UPDATE Purchase SET flags = (flags & ~?) | ? WHERE purchase_token = ?",
            old and flags.inv(), flags and old.inv(), purchaseToken)
    }

    fun setFlags(purchaseToken: String, flags: Int, old: Int) = updateFlags(purchaseToken, flags, old)

    /** Clears the bits of [mask] on one purchase, or on all when [purchaseToken] is null. */
    fun clearFlags(purchaseToken: String?, mask: Int) {
        if (purchaseToken == null) {
            execute("UPDATE Purchase SET flags = flags & ~?", mask)
        } else {
            execute("UPDATE Purchase SET flags = flags & ~? WHERE purchase_token = ?", mask, purchaseToken)
        }
    }

    fun updateJwt(purchaseToken: String, jwt: String?) {
        execute("UPDATE Purchase SET jwt = ? WHERE purchase_token = ?", jwt, purchaseToken)
    }

    fun updateJwtForSku(sku: String, jwt: String?) {
        execute("UPDATE Purchase SET jwt = ? WHERE sku = ?", jwt, sku)
    }

    /** Clears the hidden bit 0x400. */
    fun unhide(purchaseToken: String) = clearFlags(purchaseToken, 0x400)

    fun updateSku(purchaseToken: String, sku: String) {
        execute("UPDATE Purchase SET sku = ? WHERE purchase_token = ?", sku, purchaseToken)
    }

    fun updateOrderId(purchaseToken: String, orderId: String) {
        execute("UPDATE Purchase SET order_id = ? WHERE purchase_token = ?", orderId, purchaseToken)
    }

    fun updatePurchaseTime(purchaseToken: String, purchaseTime: Long) {
        execute("UPDATE Purchase SET purchase_time = ? WHERE purchase_token = ?", purchaseTime, purchaseToken)
    }

    /** Runs [sql] in a transaction, so the invalidation tracker sees the change. */
    private fun execute(sql: String, vararg args: Any?) {
        db.runInTransaction(Runnable {
            val statement = db.compileStatement(sql)
            args.forEachIndexed { i, arg ->
                when (arg) {
                    null -> statement.bindNull(i + 1)
                    is String -> statement.bindString(i + 1, arg)
                    is Int -> statement.bindLong(i + 1, arg.toLong())
                    is Long -> statement.bindLong(i + 1, arg)
                    else -> throw IllegalArgumentException("unsupported argument: $arg")
                }
            }
            statement.executeUpdateDelete()
            statement.close()
        })
    }

    private fun readEntries(cursor: Cursor): List<PurchaseEntry> {
        val token = cursor.getColumnIndexOrThrow("purchase_token")
        val sku = cursor.getColumnIndexOrThrow("sku")
        val time = cursor.getColumnIndexOrThrow("purchase_time")
        val orderId = cursor.getColumnIndexOrThrow("order_id")
        val jwt = cursor.getColumnIndexOrThrow("jwt")
        val flags = cursor.getColumnIndexOrThrow("flags")
        val entries = ArrayList<PurchaseEntry>(cursor.count)
        while (cursor.moveToNext()) {
            entries.add(
                PurchaseEntry(
                    cursor.getString(token),
                    cursor.getString(sku),
                    cursor.getLong(time),
                    cursor.getString(orderId),
                    if (cursor.isNull(jwt)) null else cursor.getString(jwt),
                    cursor.getInt(flags)
                )
            )
        }
        return entries
    }
}
