package storage

import android.database.Cursor

object CursorColumns {
    /**
     * The column's index, also when the cursor names it in backticks; -1 when it has no such
     * column.
     */
    @JvmStatic
    fun getColumnIndex(cursor: Cursor, name: String): Int {
        val index = cursor.getColumnIndex(name)
        return if (index >= 0) index else cursor.getColumnIndex("`$name`")
    }
}
