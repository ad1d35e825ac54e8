package common

import android.database.Cursor
import androidx.room.util.getColumnIndexOrThrow

/** Column lookups for the hand-written DAOs. */
object CursorColumns {
    /** Index of the named column; throws IllegalArgumentException when the cursor lacks it. */
    @JvmStatic
    fun columnIndex(cursor: Cursor, name: String): Int = getColumnIndexOrThrow(cursor, name)
}
