/*
 * Builds the app's Room database, stored under the name "DataBase", and registers hand-written SQL
 * migrations from version 40 up to 48, plus one step from 48 back to 47. Each step is a
 * FunctionMigration that wraps a lambda. Room chooses the steps to run by their start and end
 * versions and passes the open SupportSQLiteDatabase to each one in turn. Several steps rebuild
 * tables in a fixed order: create the new table, copy rows with INSERT ... SELECT, drop the old
 * table, then add indexes. The 42 to 43 step needs the Context given to createDatabase so it can
 * read the current user's serial number.
 */
package dralalio.launcher.savesystem

import android.content.Context
import android.os.Process
import android.os.UserManager
import androidx.room.Room
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

object SaveDatabaseFactory {
    /**
     * Every call builds a new instance, and nothing here caches it, so a caller that needs one
     * shared database must keep the result.
     */
    fun createDatabase(context: Context): Database {
        val databaseBuilder =
            Room.databaseBuilder(context, Database::class.java, "DataBase")

        // Room links steps by version number, not by their order in this list. A file at version
        // 42, opened when Database declares 45, runs 42-43, then 43-44, then 44-45.
        databaseBuilder.addMigrations(
            FunctionMigration(40, 41) { database ->
                database.execSQL("DROP INDEX index_NShortcutEntity_shortcut_id")
            },
            FunctionMigration(41, 42) { database ->
                database.execSQL("ALTER TABLE AppEntity ADD COLUMN rank INTEGER NOT NULL DEFAULT 0")
            },
            FunctionMigration(42, 43) { database ->
                val userManager = context.getSystemService(Context.USER_SERVICE) as UserManager
                // The serial for the profile the process runs in is used as the column default
                // below, so every existing row in the four tables is tagged with that user.
                val userSerial = userManager.getSerialNumberForUser(Process.myUserHandle())

                // The serial is put into the SQL text as a literal because execSQL gets no bind
                // arguments here. SQLite requires a non-null default when it adds a NOT NULL
                // column to a table that already has rows.
                database.execSQL("ALTER TABLE ShortcutEntity ADD COLUMN user INTEGER NOT NULL DEFAULT $userSerial")
                database.execSQL("ALTER TABLE WidgetEntity ADD COLUMN user INTEGER NOT NULL DEFAULT $userSerial")
                database.execSQL("ALTER TABLE AppEntity ADD COLUMN user INTEGER NOT NULL DEFAULT $userSerial")
                database.execSQL("ALTER TABLE NSCEntity ADD COLUMN user INTEGER NOT NULL DEFAULT $userSerial")

                // The two-column unique index is dropped first so that the same package and class
                // pair can appear once per user. The replacement keeps uniqueness over all three
                // columns.
                database.execSQL("DROP INDEX index_AppEntity_package_name_class_name")
                database.execSQL("CREATE UNIQUE INDEX index_AppEntity_package_name_class_name_user ON `AppEntity` (package_name, class_name, user)")
            },
            FunctionMigration(43, 44) { database ->
                database.execSQL("CREATE TABLE IF NOT EXISTS Feed ( 'id' INTEGER NOT NULL, 'type' INTEGER NOT NULL, 'item_id' INTEGER NOT NULL, 'item_type' INTEGER NOT NULL,'item_index' INTEGER NOT NULL, PRIMARY KEY('id','type','item_index'))")
                // The new tables use IF NOT EXISTS, so a table that already has one of these names
                // is kept as it is, and the copies below then insert into it.
                database.execSQL("CREATE TABLE IF NOT EXISTS App ( 'id' INTEGER NOT NULL, 'package_name' TEXT NOT NULL, 'class_name' TEXT NOT NULL, 'user' INTEGER NOT NULL, 'flags' INTEGER NOT NULL, 'icon' BLOB NOT NULL, 'icon_color' INTEGER NOT NULL, 'version_code' 'INTEGER' NOT NULL, 'install_date' INTEGER NOT NULL, 'added_to_db_date' INTEGER NOT NULL, 'last_updated_date' INTEGER NOT NULL, 'label' TEXT NOT NULL, 'normalized_label' TEXT NOT NULL, 'categories' INTEGER NOT NULL, 'store_cat' INTEGER NOT NULL, 'usage' INTEGER NOT NULL, 'rank' INTEGER NOT NULL, PRIMARY KEY(id))")
                database.execSQL("CREATE TABLE IF NOT EXISTS Widget ( 'id' INTEGER NOT NULL, 'package_name' TEXT NOT NULL, 'class_name' TEXT NOT NULL, 'user' INTEGER NOT NULL, 'time_stamp' INTEGER NOT NULL, 'widget_id' INTEGER NOT NULL, 'width' INTEGER NOT NULL, 'height' INTEGER NOT NULL, 'alignment' INTEGER NOT NULL, 'label' TEXT NOT NULL, 'normalized_label' TEXT NOT NULL, 'flags' INTEGER NOT NULL, PRIMARY KEY(`id`))")
                database.execSQL("CREATE TABLE IF NOT EXISTS Shortcut( 'id' INTEGER NOT NULL, 'package_name' TEXT NOT NULL, 'class_name' TEXT, 'user' INTEGER NOT NULL, 'shortcut_id' TEXT NOT NULL, 'launch_intents' TEXT NOT NULL, 'categories' TEXT NOT NULL, 'label' TEXT NOT NULL, 'normalized_label' TEXT NOT NULL, 'flags' INTEGER NOT NULL, 'icon' BLOB, 'icon_color' INTEGER NOT NULL, 'custom_icon' BLOB, 'custom_icon_color' INTEGER NOT NULL, 'time_stamp' INTEGER NOT NULL, 'type' INTEGER NOT NULL, 'fallback_app_id' INTEGER NOT NULL, 'app_id' INTEGER NOT NULL, 'usage' INTEGER NOT NULL, 'icon_res' TEXT, 'long_label' TEXT, 'rank' INTEGER NOT NULL, 'disabled_message' TEXT, 'disabled_reason' INTEGER NOT NULL, PRIMARY KEY(`id`))")
                database.execSQL("CREATE TABLE IF NOT EXISTS Oc ( 'date' INTEGER NOT NULL, 'item_id' INTEGER NOT NULL, 'item_type' INTEGER NOT NULL, 'flags' INTEGER NOT NULL, PRIMARY KEY('date'))")

                // Feed's id is taken from FeedEntity.feed_type, type is fixed to 0, and item_id
                // and item_type take the old row's id and type.
                database.execSQL("INSERT INTO Feed (id, type, item_index, item_id, item_type) SELECT feed_type, 0, feed_index, id, type FROM FeedEntity")
                // Columns are matched by their position in the two lists, not by name: icon_color
                // comes from icon_color_vibrant, usage from usage_rank, categories from app_type,
                // icon from modified_icon and normalized_label from corrected_label, while
                // store_cat starts at 0.
                database.execSQL("INSERT INTO App (id, package_name, class_name, user, flags, icon_color, version_code, install_date, added_to_db_date, last_updated_date, usage ,rank, store_cat, categories,icon,label,normalized_label) SELECT id, package_name, class_name, user, flags, icon_color_vibrant, version_code, install_date, added_to_db_date, last_updated_date, usage_rank, rank, 0, app_type, modified_icon, label, corrected_label FROM AppEntity")
                // Every copied row gets item_type 0 and flags 1.
                database.execSQL("INSERT INTO Oc (date, item_id, item_type, flags) SELECT date, id, 0, 1 FROM OcEntity")
                // This runs after the copy, so it rewrites ids that came from feed_type. A row
                // with id 24 becomes id 7, and if that gives a duplicate (id, type, item_index)
                // key, the statement fails and the step throws.
                database.execSQL("UPDATE Feed SET id = 7 WHERE id = 24")

                // Only AppEntity, FeedEntity and OcEntity were copied above. Rows in WidgetEntity,
                // NSCEntity and ShortcutEntity are dropped, so Widget and Shortcut start empty.
                database.execSQL("DROP TABLE AppEntity")
                database.execSQL("DROP TABLE FeedEntity")
                database.execSQL("DROP TABLE WidgetEntity")
                database.execSQL("DROP TABLE NSCEntity")
                database.execSQL("DROP TABLE ShortcutEntity")
                database.execSQL("DROP TABLE OcEntity")

                // The unique index is created after the copy. Since version 43, AppEntity has
                // already been unique on package, class and user, so the copied rows cannot clash
                // here.
                database.execSQL("CREATE UNIQUE INDEX app_entity_pcu_index ON App (package_name, class_name, user)")
            },
            FunctionMigration(44, 45) { database ->
                database.execSQL("CREATE TABLE IF NOT EXISTS Post ('id' INTEGER NOT NULL, 'title' TEXT NOT NULL, 'type' TEXT NOT NULL, 'timestamp' INTEGER NOT NULL, 'img_url' TEXT, 'content' TEXT, 'flags' INTEGER NOT NULL, PRIMARY KEY('id'))")
                // VoteOption rows are linked to a Post by id, with CASCADE on update and on
                // delete.
                database.execSQL("CREATE TABLE IF NOT EXISTS VoteOption ('id' INTEGER NOT NULL, 'post' INTEGER NOT NULL, 'data' TEXT NOT NULL, PRIMARY KEY('id'), FOREIGN KEY('post') REFERENCES 'Post'('id') ON UPDATE CASCADE ON DELETE CASCADE)")
                // Indexing the child column lets an update or delete on Post find its VoteOption
                // rows without scanning the whole table.
                database.execSQL("CREATE INDEX index_VoteOption_post ON VoteOption ('post')")
                database.execSQL("CREATE TABLE IF NOT EXISTS Purchase ('purchase_token' TEXT NOT NULL,'sku' TEXT NOT NULL, 'purchase_time' INTEGER NOT NULL, 'order_id' TEXT NOT NULL, 'jwt' TEXT, 'flags' INTEGER NOT NULL, PRIMARY KEY('purchase_token'))")
                // SQLite cannot change an existing column into an AUTOINCREMENT primary key, so
                // Shortcut is rebuilt under a temporary name and gains the original_* columns.
                database.execSQL("CREATE TABLE IF NOT EXISTS ShortcutNew (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `package_name` TEXT NOT NULL, `class_name` TEXT, `user` INTEGER NOT NULL, `shortcut_id` TEXT NOT NULL, `launch_intents` TEXT NOT NULL, `categories` TEXT NOT NULL, `label` TEXT NOT NULL, `original_label` TEXT, `normalized_label` TEXT NOT NULL, `flags` INTEGER NOT NULL, `icon` BLOB, `icon_color` INTEGER NOT NULL, `original_icon` BLOB, `original_icon_color` INTEGER NOT NULL, `time_stamp` INTEGER NOT NULL, `type` INTEGER NOT NULL, `fallback_app_id` INTEGER NOT NULL, `app_id` INTEGER NOT NULL, `usage` INTEGER NOT NULL, `icon_res` TEXT, `long_label` TEXT, `rank` INTEGER NOT NULL)")
                // original_label and original_icon start as NULL and original_icon_color as 0.
                // disabled_message and disabled_reason have no matching column, so they are not
                // carried over.
                database.execSQL("INSERT INTO ShortcutNew (id, package_name, class_name, user, shortcut_id, launch_intents, categories, label, original_label, normalized_label, flags, icon, icon_color, original_icon, original_icon_color, time_stamp, type, fallback_app_id, app_id, usage, icon_res, long_label, rank) SELECT id, package_name, class_name, user, shortcut_id, launch_intents, categories, label, NULL,           normalized_label, flags, icon, icon_color, NULL,          0,                   time_stamp, type, fallback_app_id, app_id, usage, icon_res, long_label, rank FROM Shortcut")
                // The old table must be dropped before the rename, because the name Shortcut has
                // to be free when ShortcutNew takes it.
                database.execSQL("DROP TABLE Shortcut")
                database.execSQL("ALTER TABLE ShortcutNew RENAME TO Shortcut")
            },
            FunctionMigration(45, 46) { database ->
                database.execSQL("UPDATE Widget SET alignment = 0 WHERE alignment = 1")
                // Order matters here. Old 1s become 0 first, then old 2s become 1. If the two
                // statements were swapped, old 2s would turn into 1 and then into 0.
                database.execSQL("UPDATE Widget SET alignment = 1 WHERE alignment = 2")
            },
            FunctionMigration(46, 47) { database ->
                database.execSQL("""
                        CREATE TABLE IF NOT EXISTS CustomIcon (
                            'item_id' INTEGER NOT NULL,
                            'item_type' INTEGER NOT NULL,
                            'flags' INTEGER NOT NULL,
                            'icon_icon_pack_package_name' TEXT NOT NULL,
                            'icon_resource_name' TEXT,
                            'icon' BLOB,
                            'icon_color' INTEGER NOT NULL,
                            'launcher_icon_pack_package_name' TEXT NOT NULL,
                            'suggestion_index' INTEGER NOT NULL,
                            'version' INTEGER NOT NULL,
                            PRIMARY KEY ('item_id', 'item_type', 'launcher_icon_pack_package_name', 'suggestion_index')
                        )
                        """
                )

                // These two indexes serve lookups by item (id plus type) and by launcher icon
                // pack. Neither is part of the four-column primary key prefix order that starts
                // with item_id alone.
                database.execSQL("CREATE INDEX IF NOT EXISTS index_CustomIcon_item_id_item_type ON CustomIcon ('item_id', 'item_type')")
                database.execSQL("CREATE INDEX IF NOT EXISTS index_CustomIcon_launcher_icon_pack_package_name ON CustomIcon ('launcher_icon_pack_package_name')")

                // feed_type is an AUTOINCREMENT key, so SQLite assigns new values above the
                // highest it has used, even after rows are deleted.
                database.execSQL("""
                        CREATE TABLE IF NOT EXISTS ContextualProfile (
                            'feed_type' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, 
                            'uuid' TEXT NOT NULL,
                            'flags' INTEGER NOT NULL,
                            'creation_time' INTEGER NOT NULL,
                            'last_trigger_time' INTEGER NOT NULL
                        )
                        """
                )

                // The unique index makes a second profile with an existing uuid fail to insert.
                database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS index_ContextualProfile_uuid ON ContextualProfile (uuid)")

            },
            FunctionMigration(47, 48) { database ->
                database.execSQL("""
                        CREATE TABLE IF NOT EXISTS Notification (
                            'key' TEXT NOT NULL,
                            'package' TEXT NOT NULL,
                            'user' INTEGER NOT NULL,
                            'post_time' INTEGER NOT NULL,
                            'reference_time' INTEGER NOT NULL,
                            'removed_time' INTEGER NOT NULL,
                            'time_zone_offset' INTEGER NOT NULL,
                            'channel_id' TEXT,
                            'parent_channel_id' TEXT,
                            'channel_name' TEXT,
                            'importance' INTEGER NOT NULL,
                            'sentiment' INTEGER,
                            'removed_reason' INTEGER NOT NULL,
                            'category' TEXT,
                            'shortcut_id' TEXT,
                            'flags' INTEGER NOT NULL,
                            PRIMARY KEY ('key', 'post_time')
                        )
                        """
                )
            },
            FunctionMigration(48, 47) { database ->
                database.execSQL("DROP TABLE Notification")
            },
        )

        // The hub is built on the thread that first asks for it (usually main) and reads its
        // snapshot (core.LauncherSnapshot) right away.
        databaseBuilder.allowMainThreadQueries()

        // build() does not open the file. The migrations run the first time the database is opened
        // through Room.
        return databaseBuilder.build()
    }

    /**
     * Adapts a lambda to Room's Migration so each step above can be written inline. Both version
     * numbers go straight to the Migration constructor, and Room uses them to choose the step.
     */
    class FunctionMigration(
        startVersionParam: Int,
        endVersionParam: Int,
        private val callback: (SupportSQLiteDatabase) -> Unit
    ) : Migration(startVersionParam, endVersionParam) {
        /**
         * Room calls this while it opens the database. An exception thrown by the callback
         * propagates out, and the version change does not complete.
         */
        override fun migrate(database: SupportSQLiteDatabase) {
            callback.invoke(database)
        }
    }
}
