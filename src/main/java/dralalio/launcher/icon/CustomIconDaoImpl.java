/*
 * Stores and reads custom icon rows in the CustomIcon table through Room, carrying out the
 * IconStore operations. The constructor builds three reusable statements once: an
 * insert-or-replace adapter, a delete and a flag update. Each write method binds its arguments,
 * runs inside a transaction and then releases the shared statement. Rows count as present only
 * while bit 1 of flags is set. deleteByKey does not remove rows but ORs in 3, which hides them
 * from getAllItems while getItem and removeItem still match them. All queries run on the calling
 * thread and map cursor columns by name.
 */
package dralalio.launcher.icon;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import storage.CursorColumns;
import app.widget.IconInfo;
import common.QueryRunner;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * Every method first asserts that it is not inside a suspending transaction, so callers must not
 * invoke these methods from within one.
 */
public final class CustomIconDaoImpl extends IconStore {
    private final RoomDatabase __db;
    private final EntityInsertionAdapter<CustomIconEntity> __insertionAdapterOfCustomIconEntity;
    private final SharedSQLiteStatement __deleteAdapterOfCustomIconEntity;
    private final SharedSQLiteStatement __updateAdapterOfCustomIconEntity;

    public CustomIconDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        // Binds the ten placeholders in the column order of the INSERT. Because it is INSERT OR
        // REPLACE, a row that clashes with an existing unique key replaces the old row rather than
        // being rejected.
        this.__insertionAdapterOfCustomIconEntity = new EntityInsertionAdapter<CustomIconEntity>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `CustomIcon` (`icon`,`icon_color`,`flags`,`icon_icon_pack_package_name`,`icon_resource_name`,`launcher_icon_pack_package_name`,`suggestion_index`,`version`,`item_id`,`item_type`) VALUES (?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, CustomIconEntity value) {
                // Nullable fields bind SQL NULL explicitly, because the typed bind calls take
                // non-null values.
                if (value.getData() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindBlob(1, value.getData());
                }

                statement.bindLong(2, value.getIconColor());
                statement.bindLong(3, value.getFlags());
                if (value.getIconIPPN() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, value.getIconIPPN());
                }

                if (value.getIconResourceName() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, value.getIconResourceName());
                }

                if (value.getLauncherIPPN() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, value.getLauncherIPPN());
                }

                statement.bindLong(7, value.getSuggestionIndex());
                statement.bindLong(8, value.getVersion());
                // item_id and item_type both come from one IconInfo, so a null info leaves both
                // key columns NULL.
                IconInfo _tmp = value.getInfoId();
                if (_tmp != null) {
                    statement.bindLong(9, _tmp.getPackageId());
                    statement.bindLong(10, _tmp.getResourceId());
                } else {
                    statement.bindNull(9);
                    statement.bindNull(10);
                }

            }
        };
        // Removes a row only while bit 1 of flags is set, so a row already marked by the update
        // statement, which keeps bit 1, still matches.
        this.__deleteAdapterOfCustomIconEntity = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM CustomIcon WHERE item_id = (?) AND item_type = (?) AND launcher_icon_pack_package_name = (?) AND flags & 1 != 0";
            }
        };
        // Sets bits 1 and 2 on item_type 0 rows that have bit 1. For example, flags 1 becomes 3,
        // which getAllItems then skips because flags & 3 equals 3.
        this.__updateAdapterOfCustomIconEntity = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "UPDATE CustomIcon SET flags = flags | 3 WHERE item_id = (?) AND item_type = 0 AND launcher_icon_pack_package_name = (?) AND flags & 1 != 0";
            }
        };
    }

    @Override
    public void addItem(CustomIconEntity customIconEntity) {
        // The insert and setTransactionSuccessful must both run before endTransaction. If the
        // insert throws, the success mark is never set and the insert is rolled back.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();

        try {
            __insertionAdapterOfCustomIconEntity.insert(customIconEntity);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }

    }

    @Override
    public void removeItem(int id, int type, String launcherPPN) {
        __db.assertNotSuspendingTransaction();
        SupportSQLiteStatement _stmt = __deleteAdapterOfCustomIconEntity.acquire();
        _stmt.bindLong(1, id);
        _stmt.bindLong(2, type);
        // A null launcherPPN binds NULL, and since an SQL equality with NULL is never true, the
        // delete then matches no row.
        if (launcherPPN == null) {
            _stmt.bindNull(3);
        } else {
            _stmt.bindString(3, launcherPPN);
        }

        // The statement is bound before the transaction begins. It is released in finally so the
        // shared statement is returned for the next call even if execution throws.
        __db.beginTransaction();

        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __deleteAdapterOfCustomIconEntity.release(_stmt);
        }

    }

    @Override
    public List<CustomIconEntity.Uploadable> getAllItems() {
        // Lists only item_type 0 rows whose bit 1 is set and that deleteByKey has not marked:
        // flags 1 passes, flags 3 fails.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT item_id, icon_icon_pack_package_name, icon_resource_name, launcher_icon_pack_package_name FROM CustomIcon WHERE item_type = 0 AND flags & 1 == 1 AND flags & 3 != 3", 0);
        this.__db.assertNotSuspendingTransaction();
        Cursor _cursor = QueryRunner.query(this.__db, _statement, false, null);

        List<CustomIconEntity.Uploadable> items;
        try {
            int _cursorIndexOfItemId = CursorColumns.getColumnIndex(_cursor, "item_id");
            int _cursorIndexOfIconIPPN = CursorColumns.getColumnIndex(_cursor, "icon_icon_pack_package_name");
            int _cursorIndexOfIconResourceName = CursorColumns.getColumnIndex(_cursor, "icon_resource_name");
            int _cursorIndexOfLauncherIPPN = CursorColumns.getColumnIndex(_cursor, "launcher_icon_pack_package_name");
            // The list is sized from getCount. An empty result yields an empty list, never null.
            List<CustomIconEntity.Uploadable> _result = new ArrayList<>(_cursor.getCount());

            while (_cursor.moveToNext()) {
                int _item_id = _cursor.getInt(_cursorIndexOfItemId);
                String _item_iconIPPN = _cursor.getString(_cursorIndexOfIconIPPN);
                String _item_iconResourceName = _cursor.getString(_cursorIndexOfIconResourceName);
                String _item_launcherIPPN = _cursor.getString(_cursorIndexOfLauncherIPPN);
                _result.add(new CustomIconEntity.Uploadable(_item_id, _item_iconIPPN, _item_iconResourceName, _item_launcherIPPN));
            }

            items = _result;
        } finally {
            // The cursor and the pooled query are both freed even if reading a row throws.
            _cursor.close();
            _statement.release();
        }

        return items;
    }

    @Override
    public CustomIconEntity.IconPayload getItem(int id, int type, String launcherPPN) {
        // Three arguments are bound. As in removeItem, a null launcherPPN matches nothing.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT icon, icon_color FROM CustomIcon WHERE item_id = (?) AND item_type = (?) AND launcher_icon_pack_package_name = (?) AND flags & 1 != 0", 3);
        _statement.bindLong(1, id);
        _statement.bindLong(2, type);
        if (launcherPPN == null) {
            _statement.bindNull(3);
        } else {
            _statement.bindString(3, launcherPPN);
        }

        this.__db.assertNotSuspendingTransaction();
        Cursor _cursor = QueryRunner.query(this.__db, _statement, false, null);

        CustomIconEntity.IconPayload payload;
        try {
            int _cursorIndexOfIcon = CursorColumns.getColumnIndex(_cursor, "icon");
            int _cursorIndexOfIconColor = CursorColumns.getColumnIndex(_cursor, "icon_color");
            CustomIconEntity.IconPayload _result = null;
            // Returns null when no row matches. If several rows match, only the first is read.
            if (_cursor.moveToFirst()) {
                byte[] _tmpData = _cursor.getBlob(_cursorIndexOfIcon);
                int _tmpIconDominantColor = _cursor.getInt(_cursorIndexOfIconColor);
                _result = new CustomIconEntity.IconPayload(_tmpData, _tmpIconDominantColor);
            }

            payload = _result;
        } finally {
            _cursor.close();
            _statement.release();
        }

        return payload;
    }

    @Override
    public void deleteByKey(int id, String launcherPPN) {
        __db.assertNotSuspendingTransaction();
        // Marks rows instead of deleting them. item_type is fixed to 0 in the SQL, so only id and
        // launcherPPN are bound.
        SupportSQLiteStatement _stmt = __updateAdapterOfCustomIconEntity.acquire();
        _stmt.bindLong(1, id);
        if (launcherPPN == null) {
            _stmt.bindNull(2);
        } else {
            _stmt.bindString(2, launcherPPN);
        }

        __db.beginTransaction();

        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __updateAdapterOfCustomIconEntity.release(_stmt);
        }

    }
}
