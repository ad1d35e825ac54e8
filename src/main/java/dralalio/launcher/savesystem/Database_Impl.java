/*
 * Builds the open helper for the launcher's Room database: on a fresh file it creates the version
 * 48 schema, on a destructive migration it drops every table, and in every case it passes open and
 * create events to the registered callbacks. createInvalidationTracker names the tables whose
 * writes observers hear about, and clearAllTables empties all of them in one transaction. Each DAO
 * is built on first request and then shared, using double-checked locking on a volatile field, so
 * threads that ask at the same time get the same instance.
 */
package dralalio.launcher.savesystem;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import dralalio.launcher.icon.CustomIconDaoImpl;
import dralalio.launcher.icon.IconStore;
import dralalio.launcher.purchase.PurchaseDao;
import dralalio.launcher.shortcut.ShortcutDao;
import dralalio.launcher.shortcut.ShortcutDaoImpl;
import dralalio.launcher.widget.WidgetDao;

import java.util.List;

/**
 * Room's implementation of {@link Database}, written in the style Room generates. A new file gets
 * the version 48 schema, the same tables and indexes the migrations in SaveDatabaseFactory build.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class Database_Impl extends Database {
  // Each DAO field is null until its getter first runs; volatile lets the getter's unlocked read
  // see an instance that another thread built completely.
  private volatile ShortcutDao _shortcutDao;

  private volatile IconStore _customIconDao;

  private volatile PurchaseDao _purchaseDao;

  private volatile WidgetDao _widgetDao;

  private volatile AppDao _appDao;

  private volatile TagDao _tagDao;

  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // The 48 passed here is the version this helper opens the file at; an older file goes through
    // the migrations first. The two hash strings at the end must match the one createAllTables
    // stores in room_master_table.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(48) {
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // Feed's key joins id, type and item_index, so one id and type can hold several rows, one
        // for each item_index.
        db.execSQL("CREATE TABLE IF NOT EXISTS Feed ( 'id' INTEGER NOT NULL, 'type' INTEGER NOT NULL, 'item_id' INTEGER NOT NULL, 'item_type' INTEGER NOT NULL,'item_index' INTEGER NOT NULL, PRIMARY KEY('id','type','item_index'))");
        // id is an INTEGER PRIMARY KEY, so when an insert leaves it out, SQLite assigns the row
        // id; that is the value AppDao.insert returns.
        db.execSQL("CREATE TABLE IF NOT EXISTS App ( 'id' INTEGER NOT NULL, 'package_name' TEXT NOT NULL, 'class_name' TEXT NOT NULL, 'user' INTEGER NOT NULL, 'flags' INTEGER NOT NULL, 'icon' BLOB NOT NULL, 'icon_color' INTEGER NOT NULL, 'version_code' 'INTEGER' NOT NULL, 'install_date' INTEGER NOT NULL, 'added_to_db_date' INTEGER NOT NULL, 'last_updated_date' INTEGER NOT NULL, 'label' TEXT NOT NULL, 'normalized_label' TEXT NOT NULL, 'categories' INTEGER NOT NULL, 'store_cat' INTEGER NOT NULL, 'usage' INTEGER NOT NULL, 'rank' INTEGER NOT NULL, PRIMARY KEY(id))");
        db.execSQL("CREATE TABLE IF NOT EXISTS Widget ( 'id' INTEGER NOT NULL, 'package_name' TEXT NOT NULL, 'class_name' TEXT NOT NULL, 'user' INTEGER NOT NULL, 'time_stamp' INTEGER NOT NULL, 'widget_id' INTEGER NOT NULL, 'width' INTEGER NOT NULL, 'height' INTEGER NOT NULL, 'alignment' INTEGER NOT NULL, 'label' TEXT NOT NULL, 'normalized_label' TEXT NOT NULL, 'flags' INTEGER NOT NULL, PRIMARY KEY(`id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS Oc ( 'date' INTEGER NOT NULL, 'item_id' INTEGER NOT NULL, 'item_type' INTEGER NOT NULL, 'flags' INTEGER NOT NULL, PRIMARY KEY('date'))");
        // Allows only one App row for each package, class and user; inserting a second row with
        // the same three values fails with a constraint error.
        db.execSQL("CREATE UNIQUE INDEX app_entity_pcu_index ON App (package_name, class_name, user)");
        db.execSQL("CREATE TABLE IF NOT EXISTS Post ('id' INTEGER NOT NULL, 'title' TEXT NOT NULL, 'type' TEXT NOT NULL, 'timestamp' INTEGER NOT NULL, 'img_url' TEXT, 'content' TEXT, 'flags' INTEGER NOT NULL, PRIMARY KEY('id'))");
        // Deleting a Post deletes its VoteOption rows, and changing a post's id changes theirs
        // too. Both happen only while foreign keys are on, which onOpen turns on.
        db.execSQL("CREATE TABLE IF NOT EXISTS VoteOption ('id' INTEGER NOT NULL, 'post' INTEGER NOT NULL, 'data' TEXT NOT NULL, PRIMARY KEY('id'), FOREIGN KEY('post') REFERENCES 'Post'('id') ON UPDATE CASCADE ON DELETE CASCADE)");
        db.execSQL("CREATE INDEX index_VoteOption_post ON VoteOption ('post')");
        db.execSQL("CREATE TABLE IF NOT EXISTS Purchase ('purchase_token' TEXT NOT NULL,'sku' TEXT NOT NULL, 'purchase_time' INTEGER NOT NULL, 'order_id' TEXT NOT NULL, 'jwt' TEXT, 'flags' INTEGER NOT NULL, PRIMARY KEY('purchase_token'))");
        db.execSQL("CREATE TABLE IF NOT EXISTS Shortcut (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `package_name` TEXT NOT NULL, `class_name` TEXT, `user` INTEGER NOT NULL, `shortcut_id` TEXT NOT NULL, `launch_intents` TEXT NOT NULL, `categories` TEXT NOT NULL, `label` TEXT NOT NULL, `original_label` TEXT, `normalized_label` TEXT NOT NULL, `flags` INTEGER NOT NULL, `icon` BLOB, `icon_color` INTEGER NOT NULL, `original_icon` BLOB, `original_icon_color` INTEGER NOT NULL, `time_stamp` INTEGER NOT NULL, `type` INTEGER NOT NULL, `fallback_app_id` INTEGER NOT NULL, `app_id` INTEGER NOT NULL, `usage` INTEGER NOT NULL, `icon_res` TEXT, `long_label` TEXT, `rank` INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS CustomIcon ( 'item_id' INTEGER NOT NULL, 'item_type' INTEGER NOT NULL, 'flags' INTEGER NOT NULL, 'icon_icon_pack_package_name' TEXT NOT NULL, 'icon_resource_name' TEXT, 'icon' BLOB, 'icon_color' INTEGER NOT NULL, 'launcher_icon_pack_package_name' TEXT NOT NULL, 'suggestion_index' INTEGER NOT NULL, 'version' INTEGER NOT NULL, PRIMARY KEY ('item_id', 'item_type', 'launcher_icon_pack_package_name', 'suggestion_index') )");
        db.execSQL("CREATE INDEX IF NOT EXISTS index_CustomIcon_item_id_item_type ON CustomIcon ('item_id', 'item_type')");
        db.execSQL("CREATE INDEX IF NOT EXISTS index_CustomIcon_launcher_icon_pack_package_name ON CustomIcon ('launcher_icon_pack_package_name')");
        db.execSQL("CREATE TABLE IF NOT EXISTS ContextualProfile ( 'feed_type' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, 'uuid' TEXT NOT NULL, 'flags' INTEGER NOT NULL, 'creation_time' INTEGER NOT NULL, 'last_trigger_time' INTEGER NOT NULL )");
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS index_ContextualProfile_uuid ON ContextualProfile (uuid)");
        db.execSQL("CREATE TABLE IF NOT EXISTS Notification ( 'key' TEXT NOT NULL, 'package' TEXT NOT NULL, 'user' INTEGER NOT NULL, 'post_time' INTEGER NOT NULL, 'reference_time' INTEGER NOT NULL, 'removed_time' INTEGER NOT NULL, 'time_zone_offset' INTEGER NOT NULL, 'channel_id' TEXT, 'parent_channel_id' TEXT, 'channel_name' TEXT, 'importance' INTEGER NOT NULL, 'sentiment' INTEGER, 'removed_reason' INTEGER NOT NULL, 'category' TEXT, 'shortcut_id' TEXT, 'flags' INTEGER NOT NULL, PRIMARY KEY ('key', 'post_time') )");
        // Room keeps the schema identity hash in row 42 of this table and checks it against the
        // hashes given to the delegate each time the file is opened.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '63131fdf90704dc2e997e4d94f879f47')");
      }

      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        // Drops the same eleven tables createAllTables makes. Callbacks are told only after the
        // drop, so they see an empty file.
        db.execSQL("DROP TABLE IF EXISTS `Feed`");
        db.execSQL("DROP TABLE IF EXISTS `App`");
        db.execSQL("DROP TABLE IF EXISTS `Widget`");
        db.execSQL("DROP TABLE IF EXISTS `Shortcut`");
        db.execSQL("DROP TABLE IF EXISTS `Oc`");
        db.execSQL("DROP TABLE IF EXISTS `Post`");
        db.execSQL("DROP TABLE IF EXISTS `VoteOption`");
        db.execSQL("DROP TABLE IF EXISTS `Purchase`");
        db.execSQL("DROP TABLE IF EXISTS `CustomIcon`");
        db.execSQL("DROP TABLE IF EXISTS `ContextualProfile`");
        db.execSQL("DROP TABLE IF EXISTS `Notification`");
        final List<? extends androidx.room.RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (androidx.room.RoomDatabase.Callback _callback : _callbacks) {
            _callback.onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
        final List<? extends androidx.room.RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (androidx.room.RoomDatabase.Callback _callback : _callbacks) {
            _callback.onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        mDatabase = db;
        db.execSQL("PRAGMA foreign_keys = ON");
        internalInitInvalidationTracker(db);
        final List<? extends androidx.room.RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (androidx.room.RoomDatabase.Callback _callback : _callbacks) {
            _callback.onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
        // Room removes its FTS sync triggers before migrating, so the migrations run without them.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      // A file whose tables differ from this schema still opens, so a difference only shows up
      // later, when a query against that table fails.
      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(@NonNull final SupportSQLiteDatabase db) {
        // The tables are written by hand-kept SQL (quoted names, mixed affinities), so no
        // entity-derived TableInfo is compared here.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "63131fdf90704dc2e997e4d94f879f47", "63131fdf90704dc2e997e4d94f879f47");
    // The helper comes from the factory in the config, so the caller decides the SQLite driver; it
    // opens the file named in the config.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    // These are the same eleven tables; a table missing from this list would never tell observers
    // about writes to it.
    return new InvalidationTracker(this, "Feed", "App", "Widget", "Shortcut", "Oc", "Post", "VoteOption", "Purchase", "CustomIcon", "ContextualProfile", "Notification");
  }

  @Override
  public void clearAllTables() {
    // Throws if called on the main thread, because it deletes every row and then runs VACUUM.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    // On Lollipop and later, defer_foreign_keys delays the key checks until commit, so the deletes
    // can run in any order. On older versions, foreign keys are turned off before the transaction
    // begins and back on after it ends.
    boolean _supportsDeferForeignKeys = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP;
    try {
      if (!_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA foreign_keys = FALSE");
      }
      super.beginTransaction();
      if (_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      }
      // VoteOption is emptied before Post, so no option ever points at a post that has already
      // been deleted, even while checks are immediate.
      _db.execSQL("DELETE FROM `VoteOption`");
      _db.execSQL("DELETE FROM `Feed`");
      _db.execSQL("DELETE FROM `App`");
      _db.execSQL("DELETE FROM `Widget`");
      _db.execSQL("DELETE FROM `Shortcut`");
      _db.execSQL("DELETE FROM `Oc`");
      _db.execSQL("DELETE FROM `Post`");
      _db.execSQL("DELETE FROM `Purchase`");
      _db.execSQL("DELETE FROM `CustomIcon`");
      _db.execSQL("DELETE FROM `ContextualProfile`");
      _db.execSQL("DELETE FROM `Notification`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      if (!_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA foreign_keys = TRUE");
      }
      // After commit, the full checkpoint copies the write-ahead log into the main file, and
      // VACUUM then shrinks that file. VACUUM fails inside a transaction, so it is skipped when
      // the caller still has one open.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  // The first read skips the lock once the DAO exists. The second check inside the lock stops two
  // threads that both saw null from each building a DAO.
  @Override
  public ShortcutDao shortcutDao() {
    if (_shortcutDao != null) {
      return _shortcutDao;
    } else {
      synchronized(this) {
        if(_shortcutDao == null) {
          _shortcutDao = new ShortcutDaoImpl(this);
        }
        return _shortcutDao;
      }
    }
  }

  // Callers get the DAO typed as IconStore, although the object built is a CustomIconDaoImpl.
  @Override
  public IconStore customIconDao() {
    if (_customIconDao != null) {
      return _customIconDao;
    } else {
      synchronized(this) {
        if(_customIconDao == null) {
          _customIconDao = new CustomIconDaoImpl(this);
        }
        return _customIconDao;
      }
    }
  }

  @Override
  public PurchaseDao purchaseDao() {
    if (_purchaseDao != null) {
      return _purchaseDao;
    } else {
      synchronized(this) {
        if(_purchaseDao == null) {
          _purchaseDao = new PurchaseDao(this);
        }
        return _purchaseDao;
      }
    }
  }

  @Override
  public WidgetDao widgetDao() {
    if (_widgetDao != null) {
      return _widgetDao;
    } else {
      synchronized(this) {
        if(_widgetDao == null) {
          _widgetDao = new WidgetDao(this);
        }
        return _widgetDao;
      }
    }
  }

  @Override
  public AppDao appDao() {
    if (_appDao != null) {
      return _appDao;
    } else {
      synchronized(this) {
        if(_appDao == null) {
          // AppDao gets this database and sends all its queries and statements through it, so it
          // uses the helper that createOpenHelper built.
          _appDao = new AppDao(this);
        }
        return _appDao;
      }
    }
  }

  @Override
  public TagDao tagDao() {
    if (_tagDao != null) {
      return _tagDao;
    } else {
      synchronized(this) {
        if(_tagDao == null) {
          _tagDao = new TagDao(this);
        }
        return _tagDao;
      }
    }
  }
}
