/*
 * Reads and writes BackUp rows in the back_up table through a Room database, plus one lookup of
 * server_id in the tires table. The constructor builds four entity adapters and one shared
 * delete-all statement once, and the write methods reuse them inside a begin, mark-successful, end
 * transaction sequence, so a failing statement rolls back its whole call. Read methods acquire a
 * pooled query, bind its arguments, map each cursor row onto a new BackUp by column name, and
 * release the cursor and query in finally. mobile_flag goes through ValueConverters on both write
 * and read.
 */
package app.core;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import androidx.room.RoomDatabase;

public final class BackUpDao extends BackUpDaoBase {
    /**
     * Shared by every query and adapter. Each method first calls assertNotSuspendingTransaction,
     * which is Room's guard against running these blocking calls inside a suspending transaction.
     */
    private final RoomDatabase database;
    /**
     * Used only by insertAll. With OR ABORT, a constraint conflict makes the batch insert throw,
     * so setTransactionSuccessful is skipped and every row of that call is rolled back.
     */
    private final EntityInsertionAdapter<BackUp> insertOrAbortAdapter;
    /**
     * Used only by insert. With OR IGNORE, a conflicting row is skipped rather than thrown, and
     * the returned row id is then -1 instead of a new key.
     */
    private final EntityInsertionAdapter<BackUp> insertOrIgnoreAdapter;
    /**
     * Matches rows by _id alone, so only the id of the BackUp passed in matters for a delete.
     */
    private final EntityDeletionOrUpdateAdapter<BackUp> deleteAdapter;
    /**
     * Rewrites all eight columns of the row whose _id equals the entity's id.
     */
    private final EntityDeletionOrUpdateAdapter<BackUp> updateAdapter;
    /**
     * One reusable statement; deleteAll must pair each acquire with a release.
     */
    private final SharedSQLiteStatement deleteAllAdapter;

    public BackUpDao(RoomDatabase database) {
        this.database = database;
        insertOrAbortAdapter = new EntityInsertionAdapter<BackUp>(database) {
            @Override
            public String createQuery() {
                // Placeholders 1 to 8 follow the column list exactly, and bind below must keep
                // that order. nullif(?, 0) turns an id of 0 into NULL, so a new BackUp with id 0
                // is written with a NULL _id, while an id of 7 is written as 7.
                return "INSERT OR ABORT INTO `back_up` (`_id`,`table_name`,`ref_id`,`mobile_flag`,`time`,`server_id`,`vin`,`extra`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, BackUp value) {
                stmt.bindLong(1, value.getId());
                // Nullable text fields go through bindNull, because bindString is not given a null
                // value. The same pattern covers vin and extra.
                if (value.getTableName() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getTableName());
                }
                stmt.bindLong(3, value.getRefId());
                // The boolean is stored as an integer from ValueConverters.fromBoolean and read
                // back with toBoolean. countMobileFlagged matches the stored value 1, so it
                // depends on how this converter encodes true.
                stmt.bindLong(4, ValueConverters.fromBoolean(value.isMobileFlag()));
                stmt.bindLong(5, value.getTime());
                stmt.bindLong(6, value.getServerId());
                if (value.getVin() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getVin());
                }
                if (value.getExtra() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getExtra());
                }
            }
        };
        insertOrIgnoreAdapter = new EntityInsertionAdapter<BackUp>(database) {
            @Override
            public String createQuery() {
                // The binding matches the abort adapter field for field. Only the conflict clause
                // differs, so both bind bodies must change together.
                return "INSERT OR IGNORE INTO `back_up` (`_id`,`table_name`,`ref_id`,`mobile_flag`,`time`,`server_id`,`vin`,`extra`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, BackUp value) {
                stmt.bindLong(1, value.getId());
                if (value.getTableName() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getTableName());
                }
                stmt.bindLong(3, value.getRefId());
                stmt.bindLong(4, ValueConverters.fromBoolean(value.isMobileFlag()));
                stmt.bindLong(5, value.getTime());
                stmt.bindLong(6, value.getServerId());
                if (value.getVin() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getVin());
                }
                if (value.getExtra() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getExtra());
                }
            }
        };
        deleteAdapter = new EntityDeletionOrUpdateAdapter<BackUp>(database) {
            @Override
            public String createQuery() {
                // No other field of the entity is read.
                return "DELETE FROM `back_up` WHERE `_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, BackUp value) {
                stmt.bindLong(1, value.getId());
            }
        };
        updateAdapter = new EntityDeletionOrUpdateAdapter<BackUp>(database) {
            @Override
            public String createQuery() {
                // There are nine placeholders: the first eight set the columns in insert order,
                // and the ninth selects the row by its current id. Because the same id fills both
                // the first and the last slot, the row keeps its key.
                return "UPDATE OR ABORT `back_up` SET `_id` = ?,`table_name` = ?,`ref_id` = ?,`mobile_flag` = ?,`time` = ?,`server_id` = ?,`vin` = ?,`extra` = ? WHERE `_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, BackUp value) {
                stmt.bindLong(1, value.getId());
                if (value.getTableName() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getTableName());
                }
                stmt.bindLong(3, value.getRefId());
                stmt.bindLong(4, ValueConverters.fromBoolean(value.isMobileFlag()));
                stmt.bindLong(5, value.getTime());
                stmt.bindLong(6, value.getServerId());
                if (value.getVin() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getVin());
                }
                if (value.getExtra() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getExtra());
                }
                // Slot 9 feeds the WHERE clause. If no row has this id, nothing is updated and
                // handle returns 0.
                stmt.bindLong(9, value.getId());
            }
        };
        deleteAllAdapter = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Has no WHERE clause and no parameters, so it clears the whole table.
                return "DELETE FROM back_up";
            }
        };
    }

    /**
     * Declares no type converter classes. The boolean conversion is done by calling
     * ValueConverters directly.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public long count() {
        String _sql = "SELECT COUNT(*) FROM back_up";
        // A pooled query with zero arguments. It must be released in finally, as done below, so it
        // returns to the pool.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        this.database.assertNotSuspendingTransaction();
        // false means the cursor is not copied into memory first, and null means no cancellation
        // signal is used.
        Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            long j;
            if (_cursor.moveToFirst()) {
                j = _cursor.getLong(0);
            } else {
                // COUNT(*) always yields one row, so this fallback to 0 guards only against an
                // empty cursor.
                j = 0;
            }
            return j;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public int update(BackUp backup) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        int updateAdapterResult = 0;
        try {
            // handle returns the number of rows changed, so this is 1 when the id existed and 0
            // otherwise; adding 0 leaves it unchanged.
            int updateAdapterResult2 = this.updateAdapter.handle(backup) + 0;
            this.database.setTransactionSuccessful();
            updateAdapterResult = updateAdapterResult2;
        } finally {
            this.database.endTransaction();
        }
        return updateAdapterResult;
    }

    @Override
    public long countMobileFlagged() {
        // Counts only rows whose stored flag is exactly 1.
        String _sql = "SELECT COUNT(*) FROM back_up WHERE mobile_flag = 1";
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        this.database.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            long j;
            if (_cursor.moveToFirst()) {
                j = _cursor.getLong(0);
            } else {
                j = 0;
            }
            return j;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<BackUp> findByTableName(String tableName) {
        String _sql = "SELECT * FROM back_up WHERE table_name = ?";
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        // A null name is bound as NULL. In SQL, table_name = NULL is never true, so a null
        // argument returns an empty list rather than the rows with a null name.
        if (tableName == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, tableName);
        }
        this.database.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            // Columns are found by name rather than position, because the query is SELECT *. A
            // missing column throws before any row is read.
            int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            int _cursorIndexOfTableName = CursorUtil.getColumnIndexOrThrow(_cursor, "table_name");
            int _cursorIndexOfRefId = CursorUtil.getColumnIndexOrThrow(_cursor, "ref_id");
            int _cursorIndexOfMobileFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "mobile_flag");
            int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
            int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
            int _cursorIndexOfVin = CursorUtil.getColumnIndexOrThrow(_cursor, "vin");
            int _cursorIndexOfExtra = CursorUtil.getColumnIndexOrThrow(_cursor, "extra");
            // The list is presized to the row count and filled in cursor order.
            ArrayList<BackUp> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                BackUp _item = new BackUp();
                _item.setId(_cursor.getLong(_cursorIndexOfId));
                // Nullable text columns are checked with isNull before getString, while integer
                // columns are read directly.
                _item.setTableName(_cursor.isNull(_cursorIndexOfTableName) ? null : _cursor.getString(_cursorIndexOfTableName));
                _item.setRefId(_cursor.getLong(_cursorIndexOfRefId));
                _item.setMobileFlag(ValueConverters.toBoolean(_cursor.getInt(_cursorIndexOfMobileFlag)));
                _item.setTime(_cursor.getLong(_cursorIndexOfTime));
                _item.setServerId(_cursor.getLong(_cursorIndexOfServerId));
                _item.setVin(_cursor.isNull(_cursorIndexOfVin) ? null : _cursor.getString(_cursorIndexOfVin));
                _item.setExtra(_cursor.isNull(_cursorIndexOfExtra) ? null : _cursor.getString(_cursorIndexOfExtra));
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public BackUp findByRefIdAndTableName(String table_name, long ref_id) {
        BackUp _result;
        // Only the first matching row is mapped. There is no ORDER BY, so if several rows share
        // ref_id and table_name, which one is returned is not fixed by the query.
        String _sql = "SELECT * FROM back_up WHERE ref_id = ? and table_name = ?";
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        _statement.bindLong(1, ref_id);
        if (table_name == null) {
            _statement.bindNull(2);
        } else {
            _statement.bindString(2, table_name);
        }
        this.database.assertNotSuspendingTransaction();
        RoomDatabase roomDatabase = this.database;
        // extra stays null unless the row's extra column holds a value, and that null is then
        // stored on the result.
        String extra = null;
        Cursor _cursor = DBUtil.query(roomDatabase, _statement, false, null);
        try {
            int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            int _cursorIndexOfTableName = CursorUtil.getColumnIndexOrThrow(_cursor, "table_name");
            int _cursorIndexOfRefId = CursorUtil.getColumnIndexOrThrow(_cursor, "ref_id");
            int _cursorIndexOfMobileFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "mobile_flag");
            int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
            int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
            int _cursorIndexOfVin = CursorUtil.getColumnIndexOrThrow(_cursor, "vin");
            int _cursorIndexOfExtra = CursorUtil.getColumnIndexOrThrow(_cursor, "extra");
            if (_cursor.moveToFirst()) {
                _result = new BackUp();
                _result.setId(_cursor.getLong(_cursorIndexOfId));
                _result.setTableName(_cursor.isNull(_cursorIndexOfTableName) ? null : _cursor.getString(_cursorIndexOfTableName));
                _result.setRefId(_cursor.getLong(_cursorIndexOfRefId));
                _result.setMobileFlag(ValueConverters.toBoolean(_cursor.getInt(_cursorIndexOfMobileFlag)));
                _result.setTime(_cursor.getLong(_cursorIndexOfTime));
                _result.setServerId(_cursor.getLong(_cursorIndexOfServerId));
                _result.setVin(_cursor.isNull(_cursorIndexOfVin) ? null : _cursor.getString(_cursorIndexOfVin));
                if (!_cursor.isNull(_cursorIndexOfExtra)) {
                    extra = _cursor.getString(_cursorIndexOfExtra);
                }
                _result.setExtra(extra);
            } else {
                // No matching row gives null, not an empty BackUp, so callers must check for null.
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<BackUp> getAll() {
        // Maps rows exactly as findByTableName does, but without a filter. An empty table gives an
        // empty list.
        String _sql = "SELECT * FROM back_up";
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        this.database.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            int _cursorIndexOfTableName = CursorUtil.getColumnIndexOrThrow(_cursor, "table_name");
            int _cursorIndexOfRefId = CursorUtil.getColumnIndexOrThrow(_cursor, "ref_id");
            int _cursorIndexOfMobileFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "mobile_flag");
            int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
            int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
            int _cursorIndexOfVin = CursorUtil.getColumnIndexOrThrow(_cursor, "vin");
            int _cursorIndexOfExtra = CursorUtil.getColumnIndexOrThrow(_cursor, "extra");
            ArrayList<BackUp> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                BackUp _item = new BackUp();
                _item.setId(_cursor.getLong(_cursorIndexOfId));
                _item.setTableName(_cursor.isNull(_cursorIndexOfTableName) ? null : _cursor.getString(_cursorIndexOfTableName));
                _item.setRefId(_cursor.getLong(_cursorIndexOfRefId));
                _item.setMobileFlag(ValueConverters.toBoolean(_cursor.getInt(_cursorIndexOfMobileFlag)));
                _item.setTime(_cursor.getLong(_cursorIndexOfTime));
                _item.setServerId(_cursor.getLong(_cursorIndexOfServerId));
                _item.setVin(_cursor.isNull(_cursorIndexOfVin) ? null : _cursor.getString(_cursorIndexOfVin));
                _item.setExtra(_cursor.isNull(_cursorIndexOfExtra) ? null : _cursor.getString(_cursorIndexOfExtra));
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public int delete(BackUp backup) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        int deleteAdapterResult = 0;
        try {
            // The result is the number of rows removed: 0 when no row has the entity's id.
            int deleteAdapterResult2 = this.deleteAdapter.handle(backup) + 0;
            this.database.setTransactionSuccessful();
            deleteAdapterResult = deleteAdapterResult2;
        } finally {
            this.database.endTransaction();
        }
        return deleteAdapterResult;
    }

    @Override
    public void deleteAll() {
        this.database.assertNotSuspendingTransaction();
        // The statement is acquired before the transaction and released in finally after
        // endTransaction, even if the delete throws.
        SupportSQLiteStatement _stmt = this.deleteAllAdapter.acquire();
        this.database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.deleteAllAdapter.release(_stmt);
        }
    }

    @Override
    public long[] insertAll(List<? extends BackUp> backup) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // Returns one row id per input element, in list order. An empty list gives an empty
            // array.
            long[] _result = this.insertOrAbortAdapter.insertAndReturnIdsArray(backup);
            this.database.setTransactionSuccessful();
            return _result;
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public long getServerId(long id) {
        // This queries the tires table, not back_up, by _id, and returns 0 when no row matches.
        String _sql = "SELECT server_id FROM tires WHERE _id = ?";
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        _statement.bindLong(1, id);
        this.database.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            long j;
            if (_cursor.moveToFirst()) {
                j = _cursor.getLong(0);
            } else {
                j = 0;
            }
            return j;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public long insert(BackUp backup) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // The new row id, or -1 when OR IGNORE skipped the row because of a conflict.
            long insertAdapterResult = this.insertOrIgnoreAdapter.insertAndReturnId(backup);
            this.database.setTransactionSuccessful();
            return insertAdapterResult;
        } finally {
            this.database.endTransaction();
        }
    }
}
