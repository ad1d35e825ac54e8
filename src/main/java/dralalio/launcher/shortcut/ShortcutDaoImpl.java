/*
 * Stores and reads rows of the SQLite table Shortcut as ShortcutEntity objects through Room, with
 * lookups by id, time stamp, package, activity, user and flag bits, and with inserts, updates and
 * deletes. Writes go through one of three entity adapters built in the constructor
 * (insert-or-replace, insert-or-abort, update by id) or through shared single-purpose statements,
 * and each write runs inside its own transaction on the one RoomDatabase passed in. Reads bind
 * their arguments into a pooled RoomSQLiteQuery, run it through QueryRunner and copy each cursor
 * row into an entity, a snapshot or a bare id, then close the cursor and release the query.
 * Full-row reads build each entity from 21 constructor values and then set icon and icon color
 * through setters. applyChanges wraps the interface's default batch logic in one outer
 * transaction.
 */
package dralalio.launcher.shortcut;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import common.ChangeSet;
import common.CursorColumns;
import common.QueryRunner;
import androidx.sqlite.db.SupportSQLiteStatement;
import common.SqlStrings;

import java.util.ArrayList;
import java.util.List;

/**
 * Room DAO implementation for the Shortcut table.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ShortcutDaoImpl implements ShortcutDao {
  // The single database that every adapter, shared statement and query here is bound to; it also
  // provides the beginTransaction, setTransactionSuccessful and endTransaction calls that frame
  // each write.
  private final RoomDatabase __db;

  // Writes a whole entity with INSERT OR REPLACE; only upsert uses it.
  private final EntityInsertionAdapter<ShortcutEntity> __upsertAdapterOfShortcutEntity;

  // Writes a whole entity with INSERT OR ABORT; insert uses it for one entity and insertAll for a
  // list.
  private final EntityInsertionAdapter<ShortcutEntity> __insertAdapterOfShortcutEntity;

  // Rewrites every column of the row whose id matches the entity; update and updateAll both go
  // through it.
  private final EntityDeletionOrUpdateAdapter<ShortcutEntity> __updateAdapterOfShortcutEntity;

  // Shared statement that changes only the usage column of one row, used by updateUsage.
  private final SharedSQLiteStatement __preparedStmtOfUpdateUsage;

  // Shared statement that empties the table, used by deleteAll.
  private final SharedSQLiteStatement __preparedStmtOfClearAll;

  // Shared statement that deletes by a single id, used by deleteById.
  private final SharedSQLiteStatement __preparedStmtOfDelete;

  // Only builds the adapters and shared statements; their SQL is handed over through createQuery
  // and compiled when a statement is first acquired, not here, so constructing this class does not
  // touch the database.
  public ShortcutDaoImpl(final RoomDatabase __db) {
    this.__db = __db;
    // Anonymous adapter: createQuery supplies the SQL and bind copies one entity into its 23
    // parameters.
    this.__upsertAdapterOfShortcutEntity = new EntityInsertionAdapter<ShortcutEntity>(__db) {
      @Override
      public String createQuery() {
        // On a clash with a UNIQUE or PRIMARY KEY constraint, SQLite's OR REPLACE deletes the
        // clashing row first and then inserts this one, so nothing from the old row is kept. The
        // id goes through nullif(?, 0): a bound id of 0 is stored as NULL and any other id, say 7,
        // is stored as 7; what a NULL id then becomes depends on the table's definition.
        return "INSERT OR REPLACE INTO `Shortcut` (`icon`,`icon_color`,`id`,`package_name`,`class_name`,`user`,`shortcut_id`,`launch_intents`,`categories`,`label`,`original_label`,`normalized_label`,`flags`,`original_icon`,`original_icon_color`,`time_stamp`,`type`,`fallback_app_id`,`app_id`,`usage`,`icon_res`,`long_label`,`rank`) VALUES (?,?,nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Parameter positions 1 to 23 follow the column list in createQuery one for one, so adding,
      // removing or reordering a column means changing the SQL and these bind calls together, or
      // values land in the wrong columns.
      @Override
      public void bind(final SupportSQLiteStatement stmt,
          final ShortcutEntity value) {
        // Every object-typed field (the two icon blobs and the strings) is checked for null and
        // bound as SQL NULL when absent; the primitive fields are bound directly and so are never
        // NULL in a row written here.
        if (value.getIcon() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindBlob(1, value.getIcon());
        }
        stmt.bindLong(2, value.getIconColor());
        // Position 3 is the argument of nullif, so an entity whose getId() is 0 produces a row
        // whose id is NULL at insert time.
        stmt.bindLong(3, value.getId());
        if (value.getPackageName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getPackageName());
        }
        if (value.getClassName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getClassName());
        }
        // The user is bound as a long, which is also how every lookup below binds and reads it, so
        // the column round-trips without narrowing.
        stmt.bindLong(6, value.getUser());
        if (value.getShortcutId() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getShortcutId());
        }
        if (value.getLaunchIntents() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getLaunchIntents());
        }
        if (value.getCategories() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getCategories());
        }
        if (value.getLabel() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getLabel());
        }
        if (value.getOriginalLabel() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getOriginalLabel());
        }
        if (value.getNormalizedLabel() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getNormalizedLabel());
        }
        // The whole flags bitmask is stored as one integer; queries below test bit value 2 and bit
        // value 16 of it with the & operator.
        stmt.bindLong(13, value.getFlags());
        if (value.getOriginalIcon() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindBlob(14, value.getOriginalIcon());
        }
        stmt.bindLong(15, value.getOriginalIconColor());
        // Stored as an exact long; getIdByTimeStamp and getIdByPackageAndTimeStamp match it with
        // =, so only the identical value finds this row.
        stmt.bindLong(16, value.getTimeStamp());
        stmt.bindLong(17, value.getType());
        stmt.bindLong(18, value.getFallbackAppId());
        stmt.bindLong(19, value.getAppId());
        stmt.bindLong(20, value.getUsage());
        if (value.getIconRes() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getIconRes());
        }
        if (value.getLongLabel() == null) {
          // long_label is the last nullable column; rank after it is a primitive and is always
          // bound.
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.getLongLabel());
        }
        // Rank is used as the second sort key (rank DESC) in the activity and type-0 list queries.
        stmt.bindLong(23, value.getRank());
      }
    };
    // Same columns, same bind order and same nullif handling of id as the upsert adapter; only the
    // conflict rule differs.
    this.__insertAdapterOfShortcutEntity = new EntityInsertionAdapter<ShortcutEntity>(__db) {
      @Override
      public String createQuery() {
        // With OR ABORT a constraint clash undoes just this statement and throws, so the caller's
        // transaction never reaches setTransactionSuccessful and earlier writes in it are rolled
        // back as well.
        return "INSERT OR ABORT INTO `Shortcut` (`icon`,`icon_color`,`id`,`package_name`,`class_name`,`user`,`shortcut_id`,`launch_intents`,`categories`,`label`,`original_label`,`normalized_label`,`flags`,`original_icon`,`original_icon_color`,`time_stamp`,`type`,`fallback_app_id`,`app_id`,`usage`,`icon_res`,`long_label`,`rank`) VALUES (?,?,nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt,
          final ShortcutEntity value) {
        if (value.getIcon() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindBlob(1, value.getIcon());
        }
        stmt.bindLong(2, value.getIconColor());
        // As in the upsert adapter, an id of 0 reaches the row as NULL through nullif.
        stmt.bindLong(3, value.getId());
        if (value.getPackageName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getPackageName());
        }
        if (value.getClassName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getClassName());
        }
        stmt.bindLong(6, value.getUser());
        if (value.getShortcutId() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getShortcutId());
        }
        if (value.getLaunchIntents() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getLaunchIntents());
        }
        if (value.getCategories() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getCategories());
        }
        if (value.getLabel() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getLabel());
        }
        if (value.getOriginalLabel() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getOriginalLabel());
        }
        if (value.getNormalizedLabel() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getNormalizedLabel());
        }
        // Same single-integer flags value as in the upsert adapter; the bit tests in the queries
        // rely on it being stored unchanged.
        stmt.bindLong(13, value.getFlags());
        if (value.getOriginalIcon() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindBlob(14, value.getOriginalIcon());
        }
        stmt.bindLong(15, value.getOriginalIconColor());
        stmt.bindLong(16, value.getTimeStamp());
        stmt.bindLong(17, value.getType());
        stmt.bindLong(18, value.getFallbackAppId());
        stmt.bindLong(19, value.getAppId());
        stmt.bindLong(20, value.getUsage());
        if (value.getIconRes() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getIconRes());
        }
        if (value.getLongLabel() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.getLongLabel());
        }
        // Rank is bound last here too, matching the final column in the INSERT list.
        stmt.bindLong(23, value.getRank());
      }
    };
    // Update adapter: Room calls bind once per entity and runs the UPDATE with those 24
    // parameters.
    this.__updateAdapterOfShortcutEntity = new EntityDeletionOrUpdateAdapter<ShortcutEntity>(__db) {
      @Override
      public String createQuery() {
        // Every column, id included, is rewritten. The row is chosen by WHERE id = ?, and because
        // the same id is also bound into the SET, the id itself stays the same. When no row has
        // that id the statement changes nothing and raises nothing; a change that breaks a
        // constraint aborts and throws.
        return "UPDATE OR ABORT `Shortcut` SET `icon` = ?,`icon_color` = ?,`id` = ?,`package_name` = ?,`class_name` = ?,`user` = ?,`shortcut_id` = ?,`launch_intents` = ?,`categories` = ?,`label` = ?,`original_label` = ?,`normalized_label` = ?,`flags` = ?,`original_icon` = ?,`original_icon_color` = ?,`time_stamp` = ?,`type` = ?,`fallback_app_id` = ?,`app_id` = ?,`usage` = ?,`icon_res` = ?,`long_label` = ?,`rank` = ? WHERE `id` = ?";
      }

      // Positions 1 to 23 mirror the insert adapters, and position 24 is the WHERE argument; the
      // SET order must stay in step with these calls.
      @Override
      public void bind(final SupportSQLiteStatement stmt,
          final ShortcutEntity value) {
        if (value.getIcon() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindBlob(1, value.getIcon());
        }
        stmt.bindLong(2, value.getIconColor());
        // Position 3 here is a plain SET value with no nullif, so an id of 0 is written as 0,
        // unlike in the inserts.
        stmt.bindLong(3, value.getId());
        if (value.getPackageName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getPackageName());
        }
        if (value.getClassName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getClassName());
        }
        stmt.bindLong(6, value.getUser());
        if (value.getShortcutId() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getShortcutId());
        }
        if (value.getLaunchIntents() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getLaunchIntents());
        }
        if (value.getCategories() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getCategories());
        }
        if (value.getLabel() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getLabel());
        }
        if (value.getOriginalLabel() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getOriginalLabel());
        }
        if (value.getNormalizedLabel() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getNormalizedLabel());
        }
        // flags is rewritten in full on update, so a caller that changes one bit must pass an
        // entity whose flags already hold all the other bits.
        stmt.bindLong(13, value.getFlags());
        if (value.getOriginalIcon() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindBlob(14, value.getOriginalIcon());
        }
        stmt.bindLong(15, value.getOriginalIconColor());
        stmt.bindLong(16, value.getTimeStamp());
        stmt.bindLong(17, value.getType());
        stmt.bindLong(18, value.getFallbackAppId());
        stmt.bindLong(19, value.getAppId());
        stmt.bindLong(20, value.getUsage());
        if (value.getIconRes() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getIconRes());
        }
        if (value.getLongLabel() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.getLongLabel());
        }
        stmt.bindLong(23, value.getRank());
        // The WHERE id repeats the value bound at position 3; a change to how the id is bound must
        // be made in both places, or the row found and the id written would differ.
        stmt.bindLong(24, value.getId());
      }
    };
    // Parameter 1 is the new usage and parameter 2 is the row id; updateUsage binds them in that
    // order.
    this.__preparedStmtOfUpdateUsage = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE Shortcut SET usage = (?) WHERE id = (?)";
        return _query;
      }
    };
    // The normalized-label statement is built but not kept.
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE Shortcut SET normalized_label = ? WHERE id = ?";
        return _query;
      }
    };
    // No WHERE clause, so running it removes every row of the table.
    this.__preparedStmtOfClearAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM Shortcut";
        return _query;
      }
    };
    // Deletes the rows whose id equals the single argument; a missing id deletes nothing.
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM Shortcut WHERE id = ?";
        return _query;
      }
    };
  }

  // Inserts one row or replaces the conflicting one. All writers here share one pattern:
  // assertNotSuspendingTransaction is called first, then beginTransaction. setTransactionSuccessful
  // is reached only when the write did not throw, and endTransaction runs on every path, including
  // exceptions.
  @Override
  public void upsert(final ShortcutEntity entity) {
    // Room's check against running this blocking call from inside a suspending transaction; it
    // comes before beginTransaction, so a misplaced call fails before any transaction is opened.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The adapter acquires its pooled statement, binds this entity through bind and executes it;
      // this void insert does not hand back the new row id to the caller.
      __upsertAdapterOfShortcutEntity.insert(entity);
      // Reached only when the insert returned normally; if it threw, this line is skipped and
      // endTransaction rolls the write back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Adds one entity under OR ABORT: a constraint clash throws out of this method and the row is
  // not written.
  @Override
  public void insert(final ShortcutEntity entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Same adapter path as insertAll, with a single entity instead of a list.
      __insertAdapterOfShortcutEntity.insert(entity);
      // Skipped when the insert throws, so a failed insert leaves the table as it was.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Updates each entity by its id, all within one span from beginTransaction to
  // endTransaction. If any single update throws, setTransactionSuccessful is skipped for the
  // whole list.
  @Override
  public void updateAll(final List<ShortcutEntity> entities) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handleMultiple binds and runs the update once for each element in list order on one
      // acquired statement, and the total count of changed rows is dropped here. An empty list
      // runs no update, and the transaction still commits.
      __updateAdapterOfShortcutEntity.handleMultiple(entities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Rewrites the single row whose id matches shortcut's id; if none matches, nothing changes and
  // no exception follows.
  @Override
  public void update(final ShortcutEntity shortcut) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns how many rows changed, which is not passed back to the caller.
      __updateAdapterOfShortcutEntity.handle(shortcut);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // The whole list goes to the insert adapter's insert under the OR ABORT rule. One
  // conflicting entity throws, which skips setTransactionSuccessful for the entire batch.
  @Override
  public void insertAll(final List<ShortcutEntity> shortcuts) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // insert with an Iterable binds and runs the OR ABORT statement once per entity in order; if
      // the third of five entities clashes, the first two are rolled back too, because the
      // transaction then ends without being marked successful.
      __insertAdapterOfShortcutEntity.insert(shortcuts);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateUsage(final int shortcutId, final int usage) {
    __db.assertNotSuspendingTransaction();
    // The statement is bound before beginTransaction and given back in the finally block after
    // endTransaction, so it is released even when the update throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateUsage.acquire();
    int _argIndex = 1;
    // Usage goes to parameter 1 and the id to parameter 2, matching the SET-then-WHERE order of
    // the statement; swapping them would write the id as the usage value.
    _stmt.bindLong(_argIndex, usage);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, shortcutId);
    __db.beginTransaction();
    try {
      // executeUpdateDelete returns the number of changed rows, which is not used; an unknown id
      // changes 0 rows and the transaction still commits.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Hands the statement back to its shared slot so the next acquire can reuse it instead of
      // compiling another one.
      __preparedStmtOfUpdateUsage.release(_stmt);
    }
  }

  // Deletes by id inside its own transaction; deleting an id that is not present changes nothing
  // and raises nothing.
  @Override
  public void deleteById(final int shortcutId) {
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction and bound with the one id; the finally block below hands it
    // back after endTransaction.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, shortcutId);
    __db.beginTransaction();
    try {
      // The count of deleted rows is not checked, so a second call with the same id is a quiet
      // no-op.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  // Clears the whole table in one transaction with the argument-free shared DELETE.
  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearAll.acquire();
    __db.beginTransaction();
    try {
      // Removes all rows at once; if it throws, endTransaction rolls back and the table keeps its
      // rows.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released in the finally block so the shared statement is free for the next deleteAll even
      // after a failure.
      __preparedStmtOfClearAll.release(_stmt);
    }
  }

  // Returns the id of one row whose time_stamp equals the argument exactly, or null when no row
  // does. LIMIT 1 with no ORDER BY means that when several rows share a time stamp, which one
  // comes back is left to SQLite.
  @Override
  public Integer getIdByTimeStamp(final long shortcutTimeStamp) {
    final String _sql = "SELECT id FROM Shortcut WHERE time_stamp = (?) LIMIT 1";
    // The 1 is the number of bind arguments and must match the single placeholder in the SQL.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, shortcutTimeStamp);
    // The check runs after binding but before querying, so a call from a suspending transaction
    // fails without reading anything.
    __db.assertNotSuspendingTransaction();
    // The cursor is closed, and the query object released, in the finally block,
    // so both happen even if reading throws.
    final Cursor _cursor = QueryRunner.query(__db, _statement, false, null);
    try {
      final Integer _result;
      // moveToFirst is false on an empty result, giving null; a matched row whose id is NULL also
      // gives null through the isNull test, so the two cases look the same to the caller.
      if(_cursor.moveToFirst()) {
        final Integer _tmp;
        if (_cursor.isNull(0)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(0);
        }
        _result = _tmp;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Loads the full row for one id as a ShortcutEntity, or null when no row has that id.
  @Override
  public ShortcutEntity getById(final int id) {
    // SELECT * returns every table column; each is located by name below, so the physical column
    // order in the table does not matter to this method.
    final String _sql = "SELECT * FROM Shortcut WHERE id = (?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = QueryRunner.query(__db, _statement, false, null);
    try {
      // Column positions are looked up once, before the row is read, and reused for every read
      // that follows.
      final int _cursorIndexOfIcon = CursorColumns.columnIndex(_cursor, "icon");
      final int _cursorIndexOfIconColor = CursorColumns.columnIndex(_cursor, "icon_color");
      final int _cursorIndexOfId = CursorColumns.columnIndex(_cursor, "id");
      final int _cursorIndexOfPackageName = CursorColumns.columnIndex(_cursor, "package_name");
      final int _cursorIndexOfClassName = CursorColumns.columnIndex(_cursor, "class_name");
      final int _cursorIndexOfUser = CursorColumns.columnIndex(_cursor, "user");
      final int _cursorIndexOfShortcutId = CursorColumns.columnIndex(_cursor, "shortcut_id");
      final int _cursorIndexOfIntents = CursorColumns.columnIndex(_cursor, "launch_intents");
      final int _cursorIndexOfCategories = CursorColumns.columnIndex(_cursor, "categories");
      final int _cursorIndexOfLabel = CursorColumns.columnIndex(_cursor, "label");
      final int _cursorIndexOfOriginalLabel = CursorColumns.columnIndex(_cursor, "original_label");
      final int _cursorIndexOfNormalizedLabel = CursorColumns.columnIndex(_cursor, "normalized_label");
      final int _cursorIndexOfFlags = CursorColumns.columnIndex(_cursor, "flags");
      final int _cursorIndexOfOriginalIcon = CursorColumns.columnIndex(_cursor, "original_icon");
      final int _cursorIndexOfOriginalIconColor = CursorColumns.columnIndex(_cursor, "original_icon_color");
      final int _cursorIndexOfTimeStamp = CursorColumns.columnIndex(_cursor, "time_stamp");
      final int _cursorIndexOfType = CursorColumns.columnIndex(_cursor, "type");
      final int _cursorIndexOfFallbackAppId = CursorColumns.columnIndex(_cursor, "fallback_app_id");
      final int _cursorIndexOfAppId = CursorColumns.columnIndex(_cursor, "app_id");
      final int _cursorIndexOfUsage = CursorColumns.columnIndex(_cursor, "usage");
      final int _cursorIndexOfIconResName = CursorColumns.columnIndex(_cursor, "icon_res");
      final int _cursorIndexOfLongLabel = CursorColumns.columnIndex(_cursor, "long_label");
      final int _cursorIndexOfRank = CursorColumns.columnIndex(_cursor, "rank");
      final ShortcutEntity _result;
      // An empty cursor takes the else branch and gives null; otherwise only the first row is
      // turned into an entity.
      if(_cursor.moveToFirst()) {
        final int _tmpId;
        // Integer and long columns go straight into primitives, so the entity always holds a
        // number for them, never null.
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpPackageName;
        // Strings and blobs are passed on as the cursor returns them, with no conversion.
        _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
        final String _tmpClassName;
        _tmpClassName = _cursor.getString(_cursorIndexOfClassName);
        final long _tmpUser;
        _tmpUser = _cursor.getLong(_cursorIndexOfUser);
        final String _tmpShortcutId;
        _tmpShortcutId = _cursor.getString(_cursorIndexOfShortcutId);
        final String _tmpIntents;
        _tmpIntents = _cursor.getString(_cursorIndexOfIntents);
        final String _tmpCategories;
        _tmpCategories = _cursor.getString(_cursorIndexOfCategories);
        final String _tmpLabel;
        _tmpLabel = _cursor.getString(_cursorIndexOfLabel);
        final String _tmpOriginalLabel;
        _tmpOriginalLabel = _cursor.getString(_cursorIndexOfOriginalLabel);
        final String _tmpNormalizedLabel;
        _tmpNormalizedLabel = _cursor.getString(_cursorIndexOfNormalizedLabel);
        final int _tmpFlags;
        _tmpFlags = _cursor.getInt(_cursorIndexOfFlags);
        final byte[] _tmpOriginalIcon;
        _tmpOriginalIcon = _cursor.getBlob(_cursorIndexOfOriginalIcon);
        final int _tmpOriginalIconColor;
        _tmpOriginalIconColor = _cursor.getInt(_cursorIndexOfOriginalIconColor);
        final long _tmpTimeStamp;
        _tmpTimeStamp = _cursor.getLong(_cursorIndexOfTimeStamp);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        final int _tmpFallbackAppId;
        _tmpFallbackAppId = _cursor.getInt(_cursorIndexOfFallbackAppId);
        final int _tmpAppId;
        _tmpAppId = _cursor.getInt(_cursorIndexOfAppId);
        final int _tmpUsage;
        _tmpUsage = _cursor.getInt(_cursorIndexOfUsage);
        final String _tmpIconResName;
        _tmpIconResName = _cursor.getString(_cursorIndexOfIconResName);
        final String _tmpLongLabel;
        _tmpLongLabel = _cursor.getString(_cursorIndexOfLongLabel);
        final int _tmpRank;
        _tmpRank = _cursor.getInt(_cursorIndexOfRank);
        // The constructor takes 21 of the 23 columns, in this order; icon and icon color are not
        // among its parameters and are set just after.
        _result = new ShortcutEntity(_tmpId,_tmpPackageName,_tmpClassName,_tmpUser,_tmpShortcutId,_tmpIntents,_tmpCategories,_tmpLabel,_tmpOriginalLabel,_tmpNormalizedLabel,_tmpFlags,_tmpOriginalIcon,_tmpOriginalIconColor,_tmpTimeStamp,_tmpType,_tmpFallbackAppId,_tmpAppId,_tmpUsage,_tmpIconResName,_tmpLongLabel,_tmpRank);
        final byte[] _tmpIcon;
        _tmpIcon = _cursor.getBlob(_cursorIndexOfIcon);
        // Icon and icon color are set after construction because the constructor has no place for
        // them; without these two calls every entity read here would come back without its icon
        // data.
        _result.setIcon(_tmpIcon);
        final int _tmpIconColor;
        _tmpIconColor = _cursor.getInt(_cursorIndexOfIconColor);
        _result.setIconColor(_tmpIconColor);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Finds the full type-0 row for a package, shortcut id and user, or null. A null packageName or
  // shortcutIdString is bound as NULL, and since = NULL is never true in SQL, such a call always
  // returns null.
  @Override
  public ShortcutEntity getByShortcutId(final String packageName, final String shortcutIdString,
      final long user) {
    // type == 0 keeps only rows of type 0; == is SQLite's alias for =.
    final String _sql = "SELECT * FROM Shortcut WHERE type == 0 AND package_name = (?) AND shortcut_id = (?) AND user = (?)";
    // Three arguments, bound below in the order package, shortcut id, user to match the three
    // placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (packageName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, packageName);
    }
    _argIndex = 2;
    if (shortcutIdString == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, shortcutIdString);
    }
    _argIndex = 3;
    // The user is bound as a long to match how it was written.
    _statement.bindLong(_argIndex, user);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = QueryRunner.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfIcon = CursorColumns.columnIndex(_cursor, "icon");
      final int _cursorIndexOfIconColor = CursorColumns.columnIndex(_cursor, "icon_color");
      final int _cursorIndexOfId = CursorColumns.columnIndex(_cursor, "id");
      final int _cursorIndexOfPackageName = CursorColumns.columnIndex(_cursor, "package_name");
      final int _cursorIndexOfClassName = CursorColumns.columnIndex(_cursor, "class_name");
      final int _cursorIndexOfUser = CursorColumns.columnIndex(_cursor, "user");
      final int _cursorIndexOfShortcutId = CursorColumns.columnIndex(_cursor, "shortcut_id");
      final int _cursorIndexOfIntents = CursorColumns.columnIndex(_cursor, "launch_intents");
      final int _cursorIndexOfCategories = CursorColumns.columnIndex(_cursor, "categories");
      final int _cursorIndexOfLabel = CursorColumns.columnIndex(_cursor, "label");
      final int _cursorIndexOfOriginalLabel = CursorColumns.columnIndex(_cursor, "original_label");
      final int _cursorIndexOfNormalizedLabel = CursorColumns.columnIndex(_cursor, "normalized_label");
      final int _cursorIndexOfFlags = CursorColumns.columnIndex(_cursor, "flags");
      final int _cursorIndexOfOriginalIcon = CursorColumns.columnIndex(_cursor, "original_icon");
      final int _cursorIndexOfOriginalIconColor = CursorColumns.columnIndex(_cursor, "original_icon_color");
      final int _cursorIndexOfTimeStamp = CursorColumns.columnIndex(_cursor, "time_stamp");
      final int _cursorIndexOfType = CursorColumns.columnIndex(_cursor, "type");
      final int _cursorIndexOfFallbackAppId = CursorColumns.columnIndex(_cursor, "fallback_app_id");
      final int _cursorIndexOfAppId = CursorColumns.columnIndex(_cursor, "app_id");
      final int _cursorIndexOfUsage = CursorColumns.columnIndex(_cursor, "usage");
      final int _cursorIndexOfIconResName = CursorColumns.columnIndex(_cursor, "icon_res");
      final int _cursorIndexOfLongLabel = CursorColumns.columnIndex(_cursor, "long_label");
      final int _cursorIndexOfRank = CursorColumns.columnIndex(_cursor, "rank");
      final ShortcutEntity _result;
      // When more than one row matches, only the first one the cursor returns is used and the rest
      // are ignored.
      if(_cursor.moveToFirst()) {
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpPackageName;
        _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
        final String _tmpClassName;
        _tmpClassName = _cursor.getString(_cursorIndexOfClassName);
        final long _tmpUser;
        _tmpUser = _cursor.getLong(_cursorIndexOfUser);
        final String _tmpShortcutId;
        _tmpShortcutId = _cursor.getString(_cursorIndexOfShortcutId);
        final String _tmpIntents;
        _tmpIntents = _cursor.getString(_cursorIndexOfIntents);
        final String _tmpCategories;
        _tmpCategories = _cursor.getString(_cursorIndexOfCategories);
        final String _tmpLabel;
        _tmpLabel = _cursor.getString(_cursorIndexOfLabel);
        final String _tmpOriginalLabel;
        _tmpOriginalLabel = _cursor.getString(_cursorIndexOfOriginalLabel);
        final String _tmpNormalizedLabel;
        _tmpNormalizedLabel = _cursor.getString(_cursorIndexOfNormalizedLabel);
        final int _tmpFlags;
        _tmpFlags = _cursor.getInt(_cursorIndexOfFlags);
        final byte[] _tmpOriginalIcon;
        _tmpOriginalIcon = _cursor.getBlob(_cursorIndexOfOriginalIcon);
        final int _tmpOriginalIconColor;
        _tmpOriginalIconColor = _cursor.getInt(_cursorIndexOfOriginalIconColor);
        final long _tmpTimeStamp;
        _tmpTimeStamp = _cursor.getLong(_cursorIndexOfTimeStamp);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        final int _tmpFallbackAppId;
        _tmpFallbackAppId = _cursor.getInt(_cursorIndexOfFallbackAppId);
        final int _tmpAppId;
        _tmpAppId = _cursor.getInt(_cursorIndexOfAppId);
        final int _tmpUsage;
        _tmpUsage = _cursor.getInt(_cursorIndexOfUsage);
        final String _tmpIconResName;
        _tmpIconResName = _cursor.getString(_cursorIndexOfIconResName);
        final String _tmpLongLabel;
        _tmpLongLabel = _cursor.getString(_cursorIndexOfLongLabel);
        final int _tmpRank;
        _tmpRank = _cursor.getInt(_cursorIndexOfRank);
        // Same 21-value constructor order as getById; any change to the entity's constructor has
        // to be made in every full-row reader.
        _result = new ShortcutEntity(_tmpId,_tmpPackageName,_tmpClassName,_tmpUser,_tmpShortcutId,_tmpIntents,_tmpCategories,_tmpLabel,_tmpOriginalLabel,_tmpNormalizedLabel,_tmpFlags,_tmpOriginalIcon,_tmpOriginalIconColor,_tmpTimeStamp,_tmpType,_tmpFallbackAppId,_tmpAppId,_tmpUsage,_tmpIconResName,_tmpLongLabel,_tmpRank);
        final byte[] _tmpIcon;
        _tmpIcon = _cursor.getBlob(_cursorIndexOfIcon);
        // Icon and icon color again come from setters after construction.
        _result.setIcon(_tmpIcon);
        final int _tmpIconColor;
        _tmpIconColor = _cursor.getInt(_cursorIndexOfIconColor);
        _result.setIconColor(_tmpIconColor);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Same filter as getByShortcutId but fetches only the id column, so no blobs or strings are
  // read.
  @Override
  public Integer getIdByShortcutId(final String packageName, final String shortcutIdString,
      final long user) {
    // type == 0 here too, so rows of any other type with the same package and shortcut id are not
    // found.
    final String _sql = "SELECT id FROM Shortcut WHERE type == 0 AND package_name = (?) AND shortcut_id = (?) AND user = (?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (packageName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, packageName);
    }
    _argIndex = 2;
    if (shortcutIdString == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, shortcutIdString);
    }
    _argIndex = 3;
    _statement.bindLong(_argIndex, user);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = QueryRunner.query(__db, _statement, false, null);
    try {
      final Integer _result;
      // Returns null both when nothing matches and when the matched id is NULL; callers cannot
      // tell these apart.
      if(_cursor.moveToFirst()) {
        final Integer _tmp;
        if (_cursor.isNull(0)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(0);
        }
        _result = _tmp;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Collects the ids of every row for a package and user, of any type, since there is no type
  // condition. A null packageName matches nothing and yields an empty array, not null.
  @Override
  public int[] getIdsForPackage(final String packageName, final long user) {
    final String _sql = "SELECT id FROM Shortcut WHERE package_name = (?) AND user = (?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (packageName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, packageName);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, user);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = QueryRunner.query(__db, _statement, false, null);
    try {
      // The array is sized from getCount before reading, so it has one slot per row: with 3
      // matching rows it has length 3 and _index runs 0, 1, 2.
      final int[] _result = new int[_cursor.getCount()];
      int _index = 0;
      while(_cursor.moveToNext()) {
        final int _item;
        // Read as a primitive int with no null check.
        _item = _cursor.getInt(0);
        _result[_index] = _item;
        _index ++;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Deletes every row whose id appears in the array, with one statement built for exactly
  // ids.length arguments.
  @Override
  public void deleteByIdArray(final int[] ids) {
    __db.assertNotSuspendingTransaction();
    // The SQL text depends on the array length, so it cannot use one of the shared statements and
    // is compiled anew on each call.
    final StringBuilder _stringBuilder = SqlStrings.newStringBuilder();
    _stringBuilder.append("DELETE FROM Shortcut WHERE id IN (");
    final int _inputSize = ids.length;
    // The placeholder count comes from the array length, and the loop below binds exactly that
    // many values.
    SqlStrings.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // Compiled and bound before the transaction begins, as the shared writers also do.
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    // Positions start at 1 and follow array order: for ids {4, 9, 12} the values 4, 9 and 12 go to
    // positions 1, 2 and 3.
    for (int _item : ids) {
      _stmt.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    __db.beginTransaction();
    try {
      // Ids that are not in the table are simply not deleted; the count of deleted rows is not
      // used.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Reads six columns (id, shortcut id, time stamp, package, user, flags) of every type-0 row,
  // leaving out the icons and the other columns.
  @Override
  public List<ShortcutSnapshot> getSnapshots() {
    final String _sql = "SELECT id, shortcut_id, time_stamp, package_name, user, flags FROM Shortcut WHERE type = 0";
    // Zero bind arguments, since the SQL has no placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = QueryRunner.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorColumns.columnIndex(_cursor, "id");
      final int _cursorIndexOfShortcutId = CursorColumns.columnIndex(_cursor, "shortcut_id");
      final int _cursorIndexOfTimeStamp = CursorColumns.columnIndex(_cursor, "time_stamp");
      final int _cursorIndexOfPackageName = CursorColumns.columnIndex(_cursor, "package_name");
      final int _cursorIndexOfUser = CursorColumns.columnIndex(_cursor, "user");
      final int _cursorIndexOfFlags = CursorColumns.columnIndex(_cursor, "flags");
      // Capacity is preset from getCount; the list comes back empty, not null, when no row
      // matches.
      final List<ShortcutSnapshot> _result = new ArrayList<ShortcutSnapshot>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ShortcutSnapshot _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpShortcutId;
        _tmpShortcutId = _cursor.getString(_cursorIndexOfShortcutId);
        final long _tmpTimeStamp;
        _tmpTimeStamp = _cursor.getLong(_cursorIndexOfTimeStamp);
        final String _tmpPackageName;
        _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
        final long _tmpUser;
        _tmpUser = _cursor.getLong(_cursorIndexOfUser);
        final int _tmpFlags;
        _tmpFlags = _cursor.getInt(_cursorIndexOfFlags);
        // Each row becomes a ShortcutSnapshot2, which the list accepts as a ShortcutSnapshot; its
        // arguments follow the SELECT order of id, shortcut id, time stamp, package, user, flags.
        _item = new ShortcutSnapshot2(_tmpId,_tmpShortcutId,_tmpTimeStamp,_tmpPackageName,_tmpUser,_tmpFlags);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Same six columns as getSnapshots, narrowed to one package and user. A null packageName yields
  // an empty list, since package_name = NULL is never true.
  @Override
  public List<ShortcutSnapshot> getSnapshotsForPackage(final String packageName, final long user) {
    // The extra parentheses around the WHERE terms do not change the logic; all three conditions
    // must hold.
    final String _sql = "SELECT id, shortcut_id, time_stamp, package_name, user, flags FROM Shortcut WHERE (package_name = (?) AND user = (?) AND type = 0)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (packageName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, packageName);
    }
    _argIndex = 2;
    // The user is the second argument, after the package name.
    _statement.bindLong(_argIndex, user);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = QueryRunner.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorColumns.columnIndex(_cursor, "id");
      final int _cursorIndexOfShortcutId = CursorColumns.columnIndex(_cursor, "shortcut_id");
      final int _cursorIndexOfTimeStamp = CursorColumns.columnIndex(_cursor, "time_stamp");
      final int _cursorIndexOfPackageName = CursorColumns.columnIndex(_cursor, "package_name");
      final int _cursorIndexOfUser = CursorColumns.columnIndex(_cursor, "user");
      final int _cursorIndexOfFlags = CursorColumns.columnIndex(_cursor, "flags");
      final List<ShortcutSnapshot> _result = new ArrayList<ShortcutSnapshot>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ShortcutSnapshot _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpShortcutId;
        _tmpShortcutId = _cursor.getString(_cursorIndexOfShortcutId);
        final long _tmpTimeStamp;
        _tmpTimeStamp = _cursor.getLong(_cursorIndexOfTimeStamp);
        final String _tmpPackageName;
        _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
        final long _tmpUser;
        _tmpUser = _cursor.getLong(_cursorIndexOfUser);
        final int _tmpFlags;
        _tmpFlags = _cursor.getInt(_cursorIndexOfFlags);
        // Same construction and argument order as in getSnapshots.
        _item = new ShortcutSnapshot2(_tmpId,_tmpShortcutId,_tmpTimeStamp,_tmpPackageName,_tmpUser,_tmpFlags);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Full rows of type 1 for a package and user whose class_name equals className or is NULL, so
  // rows with no class_name are returned whatever className is passed. A null className matches
  // only those NULL-class rows.
  @Override
  public List<ShortcutEntity> getTypeOneForActivity(final String packageName, final String className,
      final long user) {
    // ORDER BY (flags & 16) DESC puts rows with bit 16 set first: flags 18 gives 16 and sorts
    // ahead of flags 2, which gives 0. Within each group higher rank comes first, and ties after
    // that are left to SQLite.
    final String _sql = "SELECT * FROM Shortcut WHERE type == 1 AND package_name = (?) AND (class_name = (?) OR class_name IS NULL) AND user = (?) ORDER BY  (flags & 16) DESC,rank DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (packageName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, packageName);
    }
    _argIndex = 2;
    if (className == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, className);
    }
    _argIndex = 3;
    // The user is bound as the third argument, after package and class.
    _statement.bindLong(_argIndex, user);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = QueryRunner.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfIcon = CursorColumns.columnIndex(_cursor, "icon");
      final int _cursorIndexOfIconColor = CursorColumns.columnIndex(_cursor, "icon_color");
      final int _cursorIndexOfId = CursorColumns.columnIndex(_cursor, "id");
      final int _cursorIndexOfPackageName = CursorColumns.columnIndex(_cursor, "package_name");
      final int _cursorIndexOfClassName = CursorColumns.columnIndex(_cursor, "class_name");
      final int _cursorIndexOfUser = CursorColumns.columnIndex(_cursor, "user");
      final int _cursorIndexOfShortcutId = CursorColumns.columnIndex(_cursor, "shortcut_id");
      final int _cursorIndexOfIntents = CursorColumns.columnIndex(_cursor, "launch_intents");
      final int _cursorIndexOfCategories = CursorColumns.columnIndex(_cursor, "categories");
      final int _cursorIndexOfLabel = CursorColumns.columnIndex(_cursor, "label");
      final int _cursorIndexOfOriginalLabel = CursorColumns.columnIndex(_cursor, "original_label");
      final int _cursorIndexOfNormalizedLabel = CursorColumns.columnIndex(_cursor, "normalized_label");
      final int _cursorIndexOfFlags = CursorColumns.columnIndex(_cursor, "flags");
      final int _cursorIndexOfOriginalIcon = CursorColumns.columnIndex(_cursor, "original_icon");
      final int _cursorIndexOfOriginalIconColor = CursorColumns.columnIndex(_cursor, "original_icon_color");
      final int _cursorIndexOfTimeStamp = CursorColumns.columnIndex(_cursor, "time_stamp");
      final int _cursorIndexOfType = CursorColumns.columnIndex(_cursor, "type");
      final int _cursorIndexOfFallbackAppId = CursorColumns.columnIndex(_cursor, "fallback_app_id");
      final int _cursorIndexOfAppId = CursorColumns.columnIndex(_cursor, "app_id");
      final int _cursorIndexOfUsage = CursorColumns.columnIndex(_cursor, "usage");
      final int _cursorIndexOfIconResName = CursorColumns.columnIndex(_cursor, "icon_res");
      final int _cursorIndexOfLongLabel = CursorColumns.columnIndex(_cursor, "long_label");
      final int _cursorIndexOfRank = CursorColumns.columnIndex(_cursor, "rank");
      // Capacity preset from getCount; an empty result gives an empty list.
      final List<ShortcutEntity> _result = new ArrayList<ShortcutEntity>(_cursor.getCount());
      // Rows are added in the cursor's order, so the list keeps the ORDER BY of the query.
      while(_cursor.moveToNext()) {
        final ShortcutEntity _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpPackageName;
        _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
        final String _tmpClassName;
        _tmpClassName = _cursor.getString(_cursorIndexOfClassName);
        final long _tmpUser;
        _tmpUser = _cursor.getLong(_cursorIndexOfUser);
        final String _tmpShortcutId;
        _tmpShortcutId = _cursor.getString(_cursorIndexOfShortcutId);
        final String _tmpIntents;
        _tmpIntents = _cursor.getString(_cursorIndexOfIntents);
        final String _tmpCategories;
        _tmpCategories = _cursor.getString(_cursorIndexOfCategories);
        final String _tmpLabel;
        _tmpLabel = _cursor.getString(_cursorIndexOfLabel);
        final String _tmpOriginalLabel;
        _tmpOriginalLabel = _cursor.getString(_cursorIndexOfOriginalLabel);
        final String _tmpNormalizedLabel;
        _tmpNormalizedLabel = _cursor.getString(_cursorIndexOfNormalizedLabel);
        final int _tmpFlags;
        _tmpFlags = _cursor.getInt(_cursorIndexOfFlags);
        final byte[] _tmpOriginalIcon;
        _tmpOriginalIcon = _cursor.getBlob(_cursorIndexOfOriginalIcon);
        final int _tmpOriginalIconColor;
        _tmpOriginalIconColor = _cursor.getInt(_cursorIndexOfOriginalIconColor);
        final long _tmpTimeStamp;
        _tmpTimeStamp = _cursor.getLong(_cursorIndexOfTimeStamp);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        final int _tmpFallbackAppId;
        _tmpFallbackAppId = _cursor.getInt(_cursorIndexOfFallbackAppId);
        final int _tmpAppId;
        _tmpAppId = _cursor.getInt(_cursorIndexOfAppId);
        final int _tmpUsage;
        _tmpUsage = _cursor.getInt(_cursorIndexOfUsage);
        final String _tmpIconResName;
        _tmpIconResName = _cursor.getString(_cursorIndexOfIconResName);
        final String _tmpLongLabel;
        _tmpLongLabel = _cursor.getString(_cursorIndexOfLongLabel);
        final int _tmpRank;
        _tmpRank = _cursor.getInt(_cursorIndexOfRank);
        // Same 21-value constructor order as the single-row readers.
        _item = new ShortcutEntity(_tmpId,_tmpPackageName,_tmpClassName,_tmpUser,_tmpShortcutId,_tmpIntents,_tmpCategories,_tmpLabel,_tmpOriginalLabel,_tmpNormalizedLabel,_tmpFlags,_tmpOriginalIcon,_tmpOriginalIconColor,_tmpTimeStamp,_tmpType,_tmpFallbackAppId,_tmpAppId,_tmpUsage,_tmpIconResName,_tmpLongLabel,_tmpRank);
        final byte[] _tmpIcon;
        _tmpIcon = _cursor.getBlob(_cursorIndexOfIcon);
        // Icon fields are set after construction, as in every full-row read here.
        _item.setIcon(_tmpIcon);
        final int _tmpIconColor;
        _tmpIconColor = _cursor.getInt(_cursorIndexOfIconColor);
        _item.setIconColor(_tmpIconColor);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Same filter and ordering as getTypeOneForActivity but with no type condition, so rows of every
  // type for the package, class and user are returned.
  @Override
  public List<ShortcutEntity> getForActivity(final String packageName,
      final String className, final long user) {
    // class_name = ? OR class_name IS NULL again lets NULL-class rows match any className.
    final String _sql = "SELECT * FROM Shortcut WHERE package_name = (?) AND (class_name = (?) OR class_name IS NULL) AND user = (?) ORDER BY  (flags & 16) DESC,rank DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (packageName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, packageName);
    }
    _argIndex = 2;
    if (className == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, className);
    }
    _argIndex = 3;
    _statement.bindLong(_argIndex, user);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = QueryRunner.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfIcon = CursorColumns.columnIndex(_cursor, "icon");
      final int _cursorIndexOfIconColor = CursorColumns.columnIndex(_cursor, "icon_color");
      final int _cursorIndexOfId = CursorColumns.columnIndex(_cursor, "id");
      final int _cursorIndexOfPackageName = CursorColumns.columnIndex(_cursor, "package_name");
      final int _cursorIndexOfClassName = CursorColumns.columnIndex(_cursor, "class_name");
      final int _cursorIndexOfUser = CursorColumns.columnIndex(_cursor, "user");
      final int _cursorIndexOfShortcutId = CursorColumns.columnIndex(_cursor, "shortcut_id");
      final int _cursorIndexOfIntents = CursorColumns.columnIndex(_cursor, "launch_intents");
      final int _cursorIndexOfCategories = CursorColumns.columnIndex(_cursor, "categories");
      final int _cursorIndexOfLabel = CursorColumns.columnIndex(_cursor, "label");
      final int _cursorIndexOfOriginalLabel = CursorColumns.columnIndex(_cursor, "original_label");
      final int _cursorIndexOfNormalizedLabel = CursorColumns.columnIndex(_cursor, "normalized_label");
      final int _cursorIndexOfFlags = CursorColumns.columnIndex(_cursor, "flags");
      final int _cursorIndexOfOriginalIcon = CursorColumns.columnIndex(_cursor, "original_icon");
      final int _cursorIndexOfOriginalIconColor = CursorColumns.columnIndex(_cursor, "original_icon_color");
      final int _cursorIndexOfTimeStamp = CursorColumns.columnIndex(_cursor, "time_stamp");
      final int _cursorIndexOfType = CursorColumns.columnIndex(_cursor, "type");
      final int _cursorIndexOfFallbackAppId = CursorColumns.columnIndex(_cursor, "fallback_app_id");
      final int _cursorIndexOfAppId = CursorColumns.columnIndex(_cursor, "app_id");
      final int _cursorIndexOfUsage = CursorColumns.columnIndex(_cursor, "usage");
      final int _cursorIndexOfIconResName = CursorColumns.columnIndex(_cursor, "icon_res");
      final int _cursorIndexOfLongLabel = CursorColumns.columnIndex(_cursor, "long_label");
      final int _cursorIndexOfRank = CursorColumns.columnIndex(_cursor, "rank");
      // Capacity preset from the row count; no matching rows gives an empty list.
      final List<ShortcutEntity> _result = new ArrayList<ShortcutEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ShortcutEntity _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpPackageName;
        _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
        final String _tmpClassName;
        _tmpClassName = _cursor.getString(_cursorIndexOfClassName);
        final long _tmpUser;
        _tmpUser = _cursor.getLong(_cursorIndexOfUser);
        final String _tmpShortcutId;
        _tmpShortcutId = _cursor.getString(_cursorIndexOfShortcutId);
        final String _tmpIntents;
        _tmpIntents = _cursor.getString(_cursorIndexOfIntents);
        final String _tmpCategories;
        _tmpCategories = _cursor.getString(_cursorIndexOfCategories);
        final String _tmpLabel;
        _tmpLabel = _cursor.getString(_cursorIndexOfLabel);
        final String _tmpOriginalLabel;
        _tmpOriginalLabel = _cursor.getString(_cursorIndexOfOriginalLabel);
        final String _tmpNormalizedLabel;
        _tmpNormalizedLabel = _cursor.getString(_cursorIndexOfNormalizedLabel);
        final int _tmpFlags;
        _tmpFlags = _cursor.getInt(_cursorIndexOfFlags);
        final byte[] _tmpOriginalIcon;
        _tmpOriginalIcon = _cursor.getBlob(_cursorIndexOfOriginalIcon);
        final int _tmpOriginalIconColor;
        _tmpOriginalIconColor = _cursor.getInt(_cursorIndexOfOriginalIconColor);
        final long _tmpTimeStamp;
        _tmpTimeStamp = _cursor.getLong(_cursorIndexOfTimeStamp);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        final int _tmpFallbackAppId;
        _tmpFallbackAppId = _cursor.getInt(_cursorIndexOfFallbackAppId);
        final int _tmpAppId;
        _tmpAppId = _cursor.getInt(_cursorIndexOfAppId);
        final int _tmpUsage;
        _tmpUsage = _cursor.getInt(_cursorIndexOfUsage);
        final String _tmpIconResName;
        _tmpIconResName = _cursor.getString(_cursorIndexOfIconResName);
        final String _tmpLongLabel;
        _tmpLongLabel = _cursor.getString(_cursorIndexOfLongLabel);
        final int _tmpRank;
        _tmpRank = _cursor.getInt(_cursorIndexOfRank);
        // Constructor values come in the same order as in the other full-row readers.
        _item = new ShortcutEntity(_tmpId,_tmpPackageName,_tmpClassName,_tmpUser,_tmpShortcutId,_tmpIntents,_tmpCategories,_tmpLabel,_tmpOriginalLabel,_tmpNormalizedLabel,_tmpFlags,_tmpOriginalIcon,_tmpOriginalIconColor,_tmpTimeStamp,_tmpType,_tmpFallbackAppId,_tmpAppId,_tmpUsage,_tmpIconResName,_tmpLongLabel,_tmpRank);
        final byte[] _tmpIcon;
        _tmpIcon = _cursor.getBlob(_cursorIndexOfIcon);
        _item.setIcon(_tmpIcon);
        final int _tmpIconColor;
        _tmpIconColor = _cursor.getInt(_cursorIndexOfIconColor);
        _item.setIconColor(_tmpIconColor);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Type-0 rows owned by any user other than myUserId whose flags lack bit 2, sorted with bit-16
  // rows first and then by rank descending.
  @Override
  public List<ShortcutEntity> getTypeZeroForOtherUsers(final long myUserId) {
    // In SQLite & binds tighter than =, so flags & 2 = 0 means (flags & 2) = 0: flags 3 gives 2
    // and is dropped, while flags 17 gives 0, is kept, and sorts ahead of rows without bit 16.
    final String _sql = "SELECT * FROM Shortcut WHERE type == 0 AND user != (?) AND  flags & 2 = 0 ORDER BY  (flags & 16) DESC,rank DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Rows whose user equals this value are the ones left out.
    _statement.bindLong(_argIndex, myUserId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = QueryRunner.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfIcon = CursorColumns.columnIndex(_cursor, "icon");
      final int _cursorIndexOfIconColor = CursorColumns.columnIndex(_cursor, "icon_color");
      final int _cursorIndexOfId = CursorColumns.columnIndex(_cursor, "id");
      final int _cursorIndexOfPackageName = CursorColumns.columnIndex(_cursor, "package_name");
      final int _cursorIndexOfClassName = CursorColumns.columnIndex(_cursor, "class_name");
      final int _cursorIndexOfUser = CursorColumns.columnIndex(_cursor, "user");
      final int _cursorIndexOfShortcutId = CursorColumns.columnIndex(_cursor, "shortcut_id");
      final int _cursorIndexOfIntents = CursorColumns.columnIndex(_cursor, "launch_intents");
      final int _cursorIndexOfCategories = CursorColumns.columnIndex(_cursor, "categories");
      final int _cursorIndexOfLabel = CursorColumns.columnIndex(_cursor, "label");
      final int _cursorIndexOfOriginalLabel = CursorColumns.columnIndex(_cursor, "original_label");
      final int _cursorIndexOfNormalizedLabel = CursorColumns.columnIndex(_cursor, "normalized_label");
      final int _cursorIndexOfFlags = CursorColumns.columnIndex(_cursor, "flags");
      final int _cursorIndexOfOriginalIcon = CursorColumns.columnIndex(_cursor, "original_icon");
      final int _cursorIndexOfOriginalIconColor = CursorColumns.columnIndex(_cursor, "original_icon_color");
      final int _cursorIndexOfTimeStamp = CursorColumns.columnIndex(_cursor, "time_stamp");
      final int _cursorIndexOfType = CursorColumns.columnIndex(_cursor, "type");
      final int _cursorIndexOfFallbackAppId = CursorColumns.columnIndex(_cursor, "fallback_app_id");
      final int _cursorIndexOfAppId = CursorColumns.columnIndex(_cursor, "app_id");
      final int _cursorIndexOfUsage = CursorColumns.columnIndex(_cursor, "usage");
      final int _cursorIndexOfIconResName = CursorColumns.columnIndex(_cursor, "icon_res");
      final int _cursorIndexOfLongLabel = CursorColumns.columnIndex(_cursor, "long_label");
      final int _cursorIndexOfRank = CursorColumns.columnIndex(_cursor, "rank");
      // An empty list, not null, when no row qualifies.
      final List<ShortcutEntity> _result = new ArrayList<ShortcutEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ShortcutEntity _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpPackageName;
        _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
        final String _tmpClassName;
        _tmpClassName = _cursor.getString(_cursorIndexOfClassName);
        final long _tmpUser;
        _tmpUser = _cursor.getLong(_cursorIndexOfUser);
        final String _tmpShortcutId;
        _tmpShortcutId = _cursor.getString(_cursorIndexOfShortcutId);
        final String _tmpIntents;
        _tmpIntents = _cursor.getString(_cursorIndexOfIntents);
        final String _tmpCategories;
        _tmpCategories = _cursor.getString(_cursorIndexOfCategories);
        final String _tmpLabel;
        _tmpLabel = _cursor.getString(_cursorIndexOfLabel);
        final String _tmpOriginalLabel;
        _tmpOriginalLabel = _cursor.getString(_cursorIndexOfOriginalLabel);
        final String _tmpNormalizedLabel;
        _tmpNormalizedLabel = _cursor.getString(_cursorIndexOfNormalizedLabel);
        final int _tmpFlags;
        _tmpFlags = _cursor.getInt(_cursorIndexOfFlags);
        final byte[] _tmpOriginalIcon;
        _tmpOriginalIcon = _cursor.getBlob(_cursorIndexOfOriginalIcon);
        final int _tmpOriginalIconColor;
        _tmpOriginalIconColor = _cursor.getInt(_cursorIndexOfOriginalIconColor);
        final long _tmpTimeStamp;
        _tmpTimeStamp = _cursor.getLong(_cursorIndexOfTimeStamp);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        final int _tmpFallbackAppId;
        _tmpFallbackAppId = _cursor.getInt(_cursorIndexOfFallbackAppId);
        final int _tmpAppId;
        _tmpAppId = _cursor.getInt(_cursorIndexOfAppId);
        final int _tmpUsage;
        _tmpUsage = _cursor.getInt(_cursorIndexOfUsage);
        final String _tmpIconResName;
        _tmpIconResName = _cursor.getString(_cursorIndexOfIconResName);
        final String _tmpLongLabel;
        _tmpLongLabel = _cursor.getString(_cursorIndexOfLongLabel);
        final int _tmpRank;
        _tmpRank = _cursor.getInt(_cursorIndexOfRank);
        // Built the same way as every other full entity here, with the icon fields set afterwards.
        _item = new ShortcutEntity(_tmpId,_tmpPackageName,_tmpClassName,_tmpUser,_tmpShortcutId,_tmpIntents,_tmpCategories,_tmpLabel,_tmpOriginalLabel,_tmpNormalizedLabel,_tmpFlags,_tmpOriginalIcon,_tmpOriginalIconColor,_tmpTimeStamp,_tmpType,_tmpFallbackAppId,_tmpAppId,_tmpUsage,_tmpIconResName,_tmpLongLabel,_tmpRank);
        final byte[] _tmpIcon;
        _tmpIcon = _cursor.getBlob(_cursorIndexOfIcon);
        _item.setIcon(_tmpIcon);
        final int _tmpIconColor;
        _tmpIconColor = _cursor.getInt(_cursorIndexOfIconColor);
        _item.setIconColor(_tmpIconColor);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Same as getTypeZeroForOtherUsers without the user condition: type-0 rows lacking bit 2, for
  // every user.
  @Override
  public List<ShortcutEntity> getTypeZeroUnpinned() {
    // Same flag test and sort keys as getTypeZeroForOtherUsers; flags 16 sorts ahead of flags 0,
    // and among equal bit-16 values higher rank comes first.
    final String _sql = "SELECT * FROM Shortcut WHERE type == 0 AND  flags & 2 = 0 ORDER BY  (flags & 16) DESC,rank DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = QueryRunner.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfIcon = CursorColumns.columnIndex(_cursor, "icon");
      final int _cursorIndexOfIconColor = CursorColumns.columnIndex(_cursor, "icon_color");
      final int _cursorIndexOfId = CursorColumns.columnIndex(_cursor, "id");
      final int _cursorIndexOfPackageName = CursorColumns.columnIndex(_cursor, "package_name");
      final int _cursorIndexOfClassName = CursorColumns.columnIndex(_cursor, "class_name");
      final int _cursorIndexOfUser = CursorColumns.columnIndex(_cursor, "user");
      final int _cursorIndexOfShortcutId = CursorColumns.columnIndex(_cursor, "shortcut_id");
      final int _cursorIndexOfIntents = CursorColumns.columnIndex(_cursor, "launch_intents");
      final int _cursorIndexOfCategories = CursorColumns.columnIndex(_cursor, "categories");
      final int _cursorIndexOfLabel = CursorColumns.columnIndex(_cursor, "label");
      final int _cursorIndexOfOriginalLabel = CursorColumns.columnIndex(_cursor, "original_label");
      final int _cursorIndexOfNormalizedLabel = CursorColumns.columnIndex(_cursor, "normalized_label");
      final int _cursorIndexOfFlags = CursorColumns.columnIndex(_cursor, "flags");
      final int _cursorIndexOfOriginalIcon = CursorColumns.columnIndex(_cursor, "original_icon");
      final int _cursorIndexOfOriginalIconColor = CursorColumns.columnIndex(_cursor, "original_icon_color");
      final int _cursorIndexOfTimeStamp = CursorColumns.columnIndex(_cursor, "time_stamp");
      final int _cursorIndexOfType = CursorColumns.columnIndex(_cursor, "type");
      final int _cursorIndexOfFallbackAppId = CursorColumns.columnIndex(_cursor, "fallback_app_id");
      final int _cursorIndexOfAppId = CursorColumns.columnIndex(_cursor, "app_id");
      final int _cursorIndexOfUsage = CursorColumns.columnIndex(_cursor, "usage");
      final int _cursorIndexOfIconResName = CursorColumns.columnIndex(_cursor, "icon_res");
      final int _cursorIndexOfLongLabel = CursorColumns.columnIndex(_cursor, "long_label");
      final int _cursorIndexOfRank = CursorColumns.columnIndex(_cursor, "rank");
      // Capacity preset from the row count; the list keeps the query's order.
      final List<ShortcutEntity> _result = new ArrayList<ShortcutEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ShortcutEntity _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpPackageName;
        _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
        final String _tmpClassName;
        _tmpClassName = _cursor.getString(_cursorIndexOfClassName);
        final long _tmpUser;
        _tmpUser = _cursor.getLong(_cursorIndexOfUser);
        final String _tmpShortcutId;
        _tmpShortcutId = _cursor.getString(_cursorIndexOfShortcutId);
        final String _tmpIntents;
        _tmpIntents = _cursor.getString(_cursorIndexOfIntents);
        final String _tmpCategories;
        _tmpCategories = _cursor.getString(_cursorIndexOfCategories);
        final String _tmpLabel;
        _tmpLabel = _cursor.getString(_cursorIndexOfLabel);
        final String _tmpOriginalLabel;
        _tmpOriginalLabel = _cursor.getString(_cursorIndexOfOriginalLabel);
        final String _tmpNormalizedLabel;
        _tmpNormalizedLabel = _cursor.getString(_cursorIndexOfNormalizedLabel);
        final int _tmpFlags;
        _tmpFlags = _cursor.getInt(_cursorIndexOfFlags);
        final byte[] _tmpOriginalIcon;
        _tmpOriginalIcon = _cursor.getBlob(_cursorIndexOfOriginalIcon);
        final int _tmpOriginalIconColor;
        _tmpOriginalIconColor = _cursor.getInt(_cursorIndexOfOriginalIconColor);
        final long _tmpTimeStamp;
        _tmpTimeStamp = _cursor.getLong(_cursorIndexOfTimeStamp);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        final int _tmpFallbackAppId;
        _tmpFallbackAppId = _cursor.getInt(_cursorIndexOfFallbackAppId);
        final int _tmpAppId;
        _tmpAppId = _cursor.getInt(_cursorIndexOfAppId);
        final int _tmpUsage;
        _tmpUsage = _cursor.getInt(_cursorIndexOfUsage);
        final String _tmpIconResName;
        _tmpIconResName = _cursor.getString(_cursorIndexOfIconResName);
        final String _tmpLongLabel;
        _tmpLongLabel = _cursor.getString(_cursorIndexOfLongLabel);
        final int _tmpRank;
        _tmpRank = _cursor.getInt(_cursorIndexOfRank);
        // Constructor order matches the other full-row readers.
        _item = new ShortcutEntity(_tmpId,_tmpPackageName,_tmpClassName,_tmpUser,_tmpShortcutId,_tmpIntents,_tmpCategories,_tmpLabel,_tmpOriginalLabel,_tmpNormalizedLabel,_tmpFlags,_tmpOriginalIcon,_tmpOriginalIconColor,_tmpTimeStamp,_tmpType,_tmpFallbackAppId,_tmpAppId,_tmpUsage,_tmpIconResName,_tmpLongLabel,_tmpRank);
        final byte[] _tmpIcon;
        _tmpIcon = _cursor.getBlob(_cursorIndexOfIcon);
        _item.setIcon(_tmpIcon);
        final int _tmpIconColor;
        _tmpIconColor = _cursor.getInt(_cursorIndexOfIconColor);
        _item.setIconColor(_tmpIconColor);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Rows of any type whose flags have bit 2 set, in ascending id order.
  @Override
  public List<ShortcutEntity> getPinned() {
    // A bare flags & 2 in WHERE is true for any nonzero result, so flags 2 and 6 qualify and flags
    // 4 does not.
    final String _sql = "SELECT * FROM Shortcut WHERE flags & 2 ORDER BY id ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = QueryRunner.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfIcon = CursorColumns.columnIndex(_cursor, "icon");
      final int _cursorIndexOfIconColor = CursorColumns.columnIndex(_cursor, "icon_color");
      final int _cursorIndexOfId = CursorColumns.columnIndex(_cursor, "id");
      final int _cursorIndexOfPackageName = CursorColumns.columnIndex(_cursor, "package_name");
      final int _cursorIndexOfClassName = CursorColumns.columnIndex(_cursor, "class_name");
      final int _cursorIndexOfUser = CursorColumns.columnIndex(_cursor, "user");
      final int _cursorIndexOfShortcutId = CursorColumns.columnIndex(_cursor, "shortcut_id");
      final int _cursorIndexOfIntents = CursorColumns.columnIndex(_cursor, "launch_intents");
      final int _cursorIndexOfCategories = CursorColumns.columnIndex(_cursor, "categories");
      final int _cursorIndexOfLabel = CursorColumns.columnIndex(_cursor, "label");
      final int _cursorIndexOfOriginalLabel = CursorColumns.columnIndex(_cursor, "original_label");
      final int _cursorIndexOfNormalizedLabel = CursorColumns.columnIndex(_cursor, "normalized_label");
      final int _cursorIndexOfFlags = CursorColumns.columnIndex(_cursor, "flags");
      final int _cursorIndexOfOriginalIcon = CursorColumns.columnIndex(_cursor, "original_icon");
      final int _cursorIndexOfOriginalIconColor = CursorColumns.columnIndex(_cursor, "original_icon_color");
      final int _cursorIndexOfTimeStamp = CursorColumns.columnIndex(_cursor, "time_stamp");
      final int _cursorIndexOfType = CursorColumns.columnIndex(_cursor, "type");
      final int _cursorIndexOfFallbackAppId = CursorColumns.columnIndex(_cursor, "fallback_app_id");
      final int _cursorIndexOfAppId = CursorColumns.columnIndex(_cursor, "app_id");
      final int _cursorIndexOfUsage = CursorColumns.columnIndex(_cursor, "usage");
      final int _cursorIndexOfIconResName = CursorColumns.columnIndex(_cursor, "icon_res");
      final int _cursorIndexOfLongLabel = CursorColumns.columnIndex(_cursor, "long_label");
      final int _cursorIndexOfRank = CursorColumns.columnIndex(_cursor, "rank");
      // Capacity preset from getCount; empty when no row has bit 2 set.
      final List<ShortcutEntity> _result = new ArrayList<ShortcutEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ShortcutEntity _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpPackageName;
        _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
        final String _tmpClassName;
        _tmpClassName = _cursor.getString(_cursorIndexOfClassName);
        final long _tmpUser;
        _tmpUser = _cursor.getLong(_cursorIndexOfUser);
        final String _tmpShortcutId;
        _tmpShortcutId = _cursor.getString(_cursorIndexOfShortcutId);
        final String _tmpIntents;
        _tmpIntents = _cursor.getString(_cursorIndexOfIntents);
        final String _tmpCategories;
        _tmpCategories = _cursor.getString(_cursorIndexOfCategories);
        final String _tmpLabel;
        _tmpLabel = _cursor.getString(_cursorIndexOfLabel);
        final String _tmpOriginalLabel;
        _tmpOriginalLabel = _cursor.getString(_cursorIndexOfOriginalLabel);
        final String _tmpNormalizedLabel;
        _tmpNormalizedLabel = _cursor.getString(_cursorIndexOfNormalizedLabel);
        final int _tmpFlags;
        _tmpFlags = _cursor.getInt(_cursorIndexOfFlags);
        final byte[] _tmpOriginalIcon;
        _tmpOriginalIcon = _cursor.getBlob(_cursorIndexOfOriginalIcon);
        final int _tmpOriginalIconColor;
        _tmpOriginalIconColor = _cursor.getInt(_cursorIndexOfOriginalIconColor);
        final long _tmpTimeStamp;
        _tmpTimeStamp = _cursor.getLong(_cursorIndexOfTimeStamp);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        final int _tmpFallbackAppId;
        _tmpFallbackAppId = _cursor.getInt(_cursorIndexOfFallbackAppId);
        final int _tmpAppId;
        _tmpAppId = _cursor.getInt(_cursorIndexOfAppId);
        final int _tmpUsage;
        _tmpUsage = _cursor.getInt(_cursorIndexOfUsage);
        final String _tmpIconResName;
        _tmpIconResName = _cursor.getString(_cursorIndexOfIconResName);
        final String _tmpLongLabel;
        _tmpLongLabel = _cursor.getString(_cursorIndexOfLongLabel);
        final int _tmpRank;
        _tmpRank = _cursor.getInt(_cursorIndexOfRank);
        // Same 21-value constructor order, with icon and icon color set after.
        _item = new ShortcutEntity(_tmpId,_tmpPackageName,_tmpClassName,_tmpUser,_tmpShortcutId,_tmpIntents,_tmpCategories,_tmpLabel,_tmpOriginalLabel,_tmpNormalizedLabel,_tmpFlags,_tmpOriginalIcon,_tmpOriginalIconColor,_tmpTimeStamp,_tmpType,_tmpFallbackAppId,_tmpAppId,_tmpUsage,_tmpIconResName,_tmpLongLabel,_tmpRank);
        final byte[] _tmpIcon;
        _tmpIcon = _cursor.getBlob(_cursorIndexOfIcon);
        _item.setIcon(_tmpIcon);
        final int _tmpIconColor;
        _tmpIconColor = _cursor.getInt(_cursorIndexOfIconColor);
        _item.setIconColor(_tmpIconColor);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Every row of the table as full entities, icons included. There is no ORDER BY, so the order is
  // whatever SQLite returns.
  @Override
  public List<ShortcutEntity> getAll() {
    final String _sql = "SELECT * FROM Shortcut";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = QueryRunner.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfIcon = CursorColumns.columnIndex(_cursor, "icon");
      final int _cursorIndexOfIconColor = CursorColumns.columnIndex(_cursor, "icon_color");
      final int _cursorIndexOfId = CursorColumns.columnIndex(_cursor, "id");
      final int _cursorIndexOfPackageName = CursorColumns.columnIndex(_cursor, "package_name");
      final int _cursorIndexOfClassName = CursorColumns.columnIndex(_cursor, "class_name");
      final int _cursorIndexOfUser = CursorColumns.columnIndex(_cursor, "user");
      final int _cursorIndexOfShortcutId = CursorColumns.columnIndex(_cursor, "shortcut_id");
      final int _cursorIndexOfIntents = CursorColumns.columnIndex(_cursor, "launch_intents");
      final int _cursorIndexOfCategories = CursorColumns.columnIndex(_cursor, "categories");
      final int _cursorIndexOfLabel = CursorColumns.columnIndex(_cursor, "label");
      final int _cursorIndexOfOriginalLabel = CursorColumns.columnIndex(_cursor, "original_label");
      final int _cursorIndexOfNormalizedLabel = CursorColumns.columnIndex(_cursor, "normalized_label");
      final int _cursorIndexOfFlags = CursorColumns.columnIndex(_cursor, "flags");
      final int _cursorIndexOfOriginalIcon = CursorColumns.columnIndex(_cursor, "original_icon");
      final int _cursorIndexOfOriginalIconColor = CursorColumns.columnIndex(_cursor, "original_icon_color");
      final int _cursorIndexOfTimeStamp = CursorColumns.columnIndex(_cursor, "time_stamp");
      final int _cursorIndexOfType = CursorColumns.columnIndex(_cursor, "type");
      final int _cursorIndexOfFallbackAppId = CursorColumns.columnIndex(_cursor, "fallback_app_id");
      final int _cursorIndexOfAppId = CursorColumns.columnIndex(_cursor, "app_id");
      final int _cursorIndexOfUsage = CursorColumns.columnIndex(_cursor, "usage");
      final int _cursorIndexOfIconResName = CursorColumns.columnIndex(_cursor, "icon_res");
      final int _cursorIndexOfLongLabel = CursorColumns.columnIndex(_cursor, "long_label");
      final int _cursorIndexOfRank = CursorColumns.columnIndex(_cursor, "rank");
      // The list is sized to the whole table's row count before the loop starts.
      final List<ShortcutEntity> _result = new ArrayList<ShortcutEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ShortcutEntity _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpPackageName;
        _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
        final String _tmpClassName;
        _tmpClassName = _cursor.getString(_cursorIndexOfClassName);
        final long _tmpUser;
        _tmpUser = _cursor.getLong(_cursorIndexOfUser);
        final String _tmpShortcutId;
        _tmpShortcutId = _cursor.getString(_cursorIndexOfShortcutId);
        final String _tmpIntents;
        _tmpIntents = _cursor.getString(_cursorIndexOfIntents);
        final String _tmpCategories;
        _tmpCategories = _cursor.getString(_cursorIndexOfCategories);
        final String _tmpLabel;
        _tmpLabel = _cursor.getString(_cursorIndexOfLabel);
        final String _tmpOriginalLabel;
        _tmpOriginalLabel = _cursor.getString(_cursorIndexOfOriginalLabel);
        final String _tmpNormalizedLabel;
        _tmpNormalizedLabel = _cursor.getString(_cursorIndexOfNormalizedLabel);
        final int _tmpFlags;
        _tmpFlags = _cursor.getInt(_cursorIndexOfFlags);
        final byte[] _tmpOriginalIcon;
        _tmpOriginalIcon = _cursor.getBlob(_cursorIndexOfOriginalIcon);
        final int _tmpOriginalIconColor;
        _tmpOriginalIconColor = _cursor.getInt(_cursorIndexOfOriginalIconColor);
        final long _tmpTimeStamp;
        _tmpTimeStamp = _cursor.getLong(_cursorIndexOfTimeStamp);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        final int _tmpFallbackAppId;
        _tmpFallbackAppId = _cursor.getInt(_cursorIndexOfFallbackAppId);
        final int _tmpAppId;
        _tmpAppId = _cursor.getInt(_cursorIndexOfAppId);
        final int _tmpUsage;
        _tmpUsage = _cursor.getInt(_cursorIndexOfUsage);
        final String _tmpIconResName;
        _tmpIconResName = _cursor.getString(_cursorIndexOfIconResName);
        final String _tmpLongLabel;
        _tmpLongLabel = _cursor.getString(_cursorIndexOfLongLabel);
        final int _tmpRank;
        _tmpRank = _cursor.getInt(_cursorIndexOfRank);
        // Same construction as the other full-row readers, so a new column must be added here too.
        _item = new ShortcutEntity(_tmpId,_tmpPackageName,_tmpClassName,_tmpUser,_tmpShortcutId,_tmpIntents,_tmpCategories,_tmpLabel,_tmpOriginalLabel,_tmpNormalizedLabel,_tmpFlags,_tmpOriginalIcon,_tmpOriginalIconColor,_tmpTimeStamp,_tmpType,_tmpFallbackAppId,_tmpAppId,_tmpUsage,_tmpIconResName,_tmpLongLabel,_tmpRank);
        final byte[] _tmpIcon;
        _tmpIcon = _cursor.getBlob(_cursorIndexOfIcon);
        _item.setIcon(_tmpIcon);
        final int _tmpIconColor;
        _tmpIconColor = _cursor.getInt(_cursorIndexOfIconColor);
        _item.setIconColor(_tmpIconColor);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Runs the interface's default applyChanges against this DAO between beginTransaction and
  // endTransaction. The DAO calls it makes all fall inside that span, and
  // setTransactionSuccessful is reached only if it returns normally.
  @Override
  public void applyChanges(final List<ChangeSet.Entry> added) {
    __db.beginTransaction();
    try {
      // Any writer of this DAO reached from here opens a nested begin/end inside this transaction;
      // under Android's SQLite transactions, a nested transaction that ends without being marked
      // successful makes the whole outer one roll back, even if this method then returns normally.
      ShortcutDao.DefaultImpls.applyChanges(this, added);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Like deleteByIdArray, but takes a List of Integer whose elements may be null.
  @Override
  public void deleteByIds(final List<Integer> ids) {
    __db.assertNotSuspendingTransaction();
    final StringBuilder _stringBuilder = SqlStrings.newStringBuilder();
    _stringBuilder.append("DELETE FROM Shortcut WHERE id IN (");
    // ids.size() fixes the placeholder count, and the loop below binds exactly that many values by
    // walking the same list.
    final int _inputSize = ids.size();
    SqlStrings.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    for (Integer _item : ids) {
      // A null element binds SQL NULL. id IN (5, NULL) deletes a row with id 5, but the NULL entry
      // never matches any row, so null elements delete nothing.
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item);
      }
      // The position advances for null elements too, so later ids still line up with their
      // placeholders.
      _argIndex ++;
    }
    __db.beginTransaction();
    try {
      // Run inside the transaction; the count of deleted rows is not used.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Returns the id of a row with this package whose time_stamp equals itemId, or null. There is no
  // LIMIT, but only the first row the cursor returns is read.
  @Override
  public Integer getIdByPackageAndTimeStamp(final String packageName, final long itemId) {
    final String _sql = "SELECT id FROM Shortcut WHERE package_name = (?) AND time_stamp = (?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // A null packageName is bound as NULL, which matches no row, so the result is then null.
    if (packageName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, packageName);
    }
    _argIndex = 2;
    // itemId is compared against the time_stamp column.
    _statement.bindLong(_argIndex, itemId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = QueryRunner.query(__db, _statement, false, null);
    try {
      final Integer _result;
      // An empty cursor gives null, and a NULL id in the first row also gives null.
      if(_cursor.moveToFirst()) {
        final Integer _tmp;
        if (_cursor.isNull(0)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(0);
        }
        _result = _tmp;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // All ids of rows with the given type number, in SQLite's order. Unlike getIdsForPackage, each
  // id goes through an isNull test, so a NULL id appears as a null element rather than as 0.
  @Override
  public List<Integer> getIdsByType(final int type) {
    final String _sql = "SELECT id FROM Shortcut WHERE type = (?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The type is bound as a long; calling with 0 returns the same rows the type == 0 queries
    // above work on.
    _statement.bindLong(_argIndex, type);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = QueryRunner.query(__db, _statement, false, null);
    try {
      // Capacity preset from getCount; an unknown type gives an empty list.
      final List<Integer> _result = new ArrayList<Integer>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Integer _item;
        if (_cursor.isNull(0)) {
          _item = null;
        } else {
          _item = _cursor.getInt(0);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
