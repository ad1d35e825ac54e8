/*
 * Checks SaveDatabaseFactory.createDatabase against the "DataBase" file. A file written by hand at
 * version 40 must open at version 48, with its rows carried into the renamed tables, and with the
 * same sqlite_master contents as a file the factory creates from nothing. A version 39 file, for
 * which no migration path exists, must make opening fail while the file itself stays at version
 * 39. Schemas are compared through schema(), which normalizes the stored SQL so that formatting
 * alone never counts as a difference.
 */
package dralalio.launcher.savesystem

import android.database.sqlite.SQLiteDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Opening the "DataBase" file: a version 40 file is migrated to the schema a new file gets. */
@RunWith(RobolectricTestRunner::class)
class SaveDatabaseFactoryTest {
    /**
     * The Robolectric application; its database directory holds the "DataBase" file that both
     * tests write and open.
     */
    private val context = RuntimeEnvironment.getApplication()

    /** The tables and indexes the 40→48 steps read, as a version 40 file holds them. */
    private val version40 = listOf(
        "CREATE TABLE AppEntity (id INTEGER PRIMARY KEY NOT NULL, package_name TEXT NOT NULL, class_name TEXT NOT NULL, flags INTEGER NOT NULL, icon_color_vibrant INTEGER NOT NULL, version_code INTEGER NOT NULL, install_date INTEGER NOT NULL, added_to_db_date INTEGER NOT NULL, last_updated_date INTEGER NOT NULL, usage_rank INTEGER NOT NULL, app_type INTEGER NOT NULL, modified_icon BLOB, label TEXT NOT NULL, corrected_label TEXT NOT NULL)",
        "CREATE UNIQUE INDEX index_AppEntity_package_name_class_name ON AppEntity (package_name, class_name)",
        "CREATE TABLE FeedEntity (id INTEGER NOT NULL, type INTEGER NOT NULL, feed_type INTEGER NOT NULL, feed_index INTEGER NOT NULL, PRIMARY KEY(feed_type, feed_index))",
        "CREATE TABLE OcEntity (date INTEGER PRIMARY KEY NOT NULL, id INTEGER NOT NULL)",
        "CREATE TABLE WidgetEntity (id INTEGER PRIMARY KEY NOT NULL)",
        "CREATE TABLE ShortcutEntity (id INTEGER PRIMARY KEY NOT NULL)",
        "CREATE TABLE NSCEntity (id INTEGER PRIMARY KEY NOT NULL, shortcut_id TEXT NOT NULL)",
        "CREATE INDEX index_NShortcutEntity_shortcut_id ON NSCEntity (shortcut_id)",
        "INSERT INTO AppEntity VALUES (1, 'a.b', 'a.b.Main', 0, 0, 1, 0, 0, 0, 5, 0, x'00', 'A', 'a')",
        "INSERT INTO FeedEntity VALUES (1, 0, 24, 0)",
    )

    /**
     * One entry per sqlite_master row as type, name, table and SQL with whitespace and quote
     * characters removed, in a set so row order is ignored; e.g. "CREATE TABLE `App` (id" and
     * "CREATE TABLE App(id" both become "CREATETABLEApp(id". Rows with null SQL become an empty
     * string.
     */
    private fun schema(db: SupportSQLiteDatabase): Set<List<String>> =
        db.query("SELECT type, name, tbl_name, sql FROM sqlite_master").use { c ->
            generateSequence { if (c.moveToNext()) c else null }.map { row ->
                // Whitespace and quoting differ between hand-written steps and a new file.
                listOf(row.getString(0), row.getString(1), row.getString(2),
                    row.getString(3).orEmpty().replace(Regex("[\\s'\"`]"), ""))
            }.toSet()
        }

    @Test
    fun aVersion40FileIsMigratedToTheSchemaOfANewFile() {
        // delete() removes any file an earlier test left, so the version 40 tables start empty;
        // mkdirs makes sure the databases directory exists before SQLiteDatabase writes there.
        val file = context.getDatabasePath("DataBase").apply { parentFile!!.mkdirs(); delete() }
        SQLiteDatabase.openOrCreateDatabase(file, null).use { db ->
            version40.forEach(db::execSQL)
            db.version = 40
        }
        // Nothing is opened yet: the migration runs when writableDatabase is first read, which the
        // second test also relies on.
        val migrated = SaveDatabaseFactory.createDatabase(context)
        val db = migrated.openHelper.writableDatabase
        assertEquals(48, db.version)
        val migratedSchema = schema(db)
        // The one AppEntity row must be readable from App with the new user, icon_color and usage
        // columns, and a Feed row with id 7 and an item_id column must exist after migrating the
        // single FeedEntity row.
        db.query("SELECT id, user, icon_color, usage FROM App").use { assertEquals(1, it.count) }
        db.query("SELECT item_id FROM Feed WHERE id = 7").use { assertEquals(1, it.count) }
        migrated.close()

        // The migrated file is deleted so the second createDatabase builds a new file, whose
        // schema serves as the reference.
        context.deleteDatabase("DataBase")
        val fresh = SaveDatabaseFactory.createDatabase(context)
        assertEquals(schema(fresh.openHelper.writableDatabase), migratedSchema)
        fresh.close()
    }

    @Test
    fun aFileWithoutAMigrationPathIsRefusedNotWiped() {
        val file = context.getDatabasePath("DataBase").apply { parentFile!!.mkdirs(); delete() }
        // Version 39 has no path to 48: opening must throw IllegalStateException, and reopening
        // the raw file must still read version 39, showing the factory refused the file instead of
        // recreating it.
        SQLiteDatabase.openOrCreateDatabase(file, null).use { it.execSQL("CREATE TABLE Old (x INTEGER)"); it.version = 39 }
        val database = SaveDatabaseFactory.createDatabase(context)
        assertThrows(IllegalStateException::class.java) { database.openHelper.writableDatabase }
        database.close()
        SQLiteDatabase.openDatabase(file.path, null, 0).use { assertEquals(39, it.version) }
    }
}
