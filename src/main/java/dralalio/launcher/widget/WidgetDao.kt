package dralalio.launcher.widget

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import androidx.room.RoomDatabase

/**
 * The Widget table of the launcher database (schema in SaveDatabaseFactory).
 */
class WidgetDao(private val database: RoomDatabase) : WidgetDataSource {

    override fun insert(widget: Widget) {
        val values = ContentValues().apply {
            put("package_name", widget.packageName)
            put("class_name", widget.className)
            put("user", widget.serialNumber)
            put("time_stamp", widget.created)
            put("widget_id", widget.appWidgetId)
            put("width", widget.widthPercent)
            put("height", widget.heightDp)
            put("alignment", widget.alignment)
            put("label", widget.label)
            put("normalized_label", widget.name)
            put("flags", widget.flags)
        }
        database.openHelper.writableDatabase.insert("Widget", SQLiteDatabase.CONFLICT_ABORT, values)
    }

    override fun getIdFor(key: Int): Int? {
        database.openHelper.readableDatabase
                .query("SELECT id FROM Widget WHERE widget_id = ?", arrayOf<Any?>(key)).use { cursor ->
                    return if (cursor.moveToFirst()) cursor.getInt(0) else null
                }
    }

    fun getWidgets(): List<Widget> {
        val widgets = ArrayList<Widget>()
        database.openHelper.readableDatabase.query(
                "SELECT id, package_name, class_name, user, time_stamp, widget_id, width, height, alignment, label, normalized_label, flags FROM Widget"
        ).use { c ->
            while (c.moveToNext()) {
                widgets.add(Widget(
                        id = c.getInt(0),
                        packageName = c.getString(1),
                        className = c.getString(2),
                        serialNumber = c.getLong(3),
                        created = c.getLong(4),
                        appWidgetId = c.getInt(5),
                        widthPercent = c.getInt(6),
                        heightDp = c.getInt(7),
                        alignment = c.getInt(8),
                        label = c.getString(9),
                        name = c.getString(10),
                        flags = c.getInt(11),
                        parentId = 0,
                        posIndex = 0,
                ))
            }
        }
        return widgets
    }

    fun delete(id: Int) {
        database.openHelper.writableDatabase.delete("Widget", "id = ?", arrayOf<Any?>(id))
    }

    fun updateSize(appWidgetId: Int, widthPercent: Int, heightDp: Int) {
        val values = ContentValues().apply {
            put("width", widthPercent)
            put("height", heightDp)
        }
        database.openHelper.writableDatabase.update("Widget", SQLiteDatabase.CONFLICT_ABORT, values, "widget_id = ?", arrayOf<Any?>(appWidgetId))
    }

    fun updateFlags(appWidgetId: Int, flags: Int) {
        val values = ContentValues().apply { put("flags", flags) }
        database.openHelper.writableDatabase.update("Widget", SQLiteDatabase.CONFLICT_ABORT, values, "widget_id = ?", arrayOf<Any?>(appWidgetId))
    }

    fun updateAlignment(appWidgetId: Int, alignment: Int) {
        val values = ContentValues().apply { put("alignment", alignment) }
        database.openHelper.writableDatabase.update("Widget", SQLiteDatabase.CONFLICT_ABORT, values, "widget_id = ?", arrayOf<Any?>(appWidgetId))
    }

    /**
     * Points the rows of restored widgets at the ids the system gave them on restore, in one pass,
     * so an old id that is also a new one (151 -> 252, 252 -> 353) is not moved twice.
     */
    fun replaceAppWidgetIds(oldIds: IntArray, newIds: IntArray) {
        val count = minOf(oldIds.size, newIds.size)
        if (count == 0) return
        val pairs = (0 until count).flatMap { listOf<Any?>(oldIds[it], newIds[it]) }
        database.openHelper.writableDatabase.execSQL(
                "UPDATE Widget SET widget_id = CASE widget_id" + " WHEN ? THEN ?".repeat(count) +
                        " END WHERE widget_id IN (" + List(count) { "?" }.joinToString() + ")",
                (pairs + oldIds.take(count)).toTypedArray())
    }
}
