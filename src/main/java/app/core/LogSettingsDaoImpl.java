/*
 * Stores and reads log_settings rows for LogSettingsDao through Room. The constructor builds three
 * adapters holding the insert, delete-by-id and update statements. Each write method wraps one
 * adapter call in its own transaction. Every read acquires a RoomSQLiteQuery and hands it to the
 * shared query helper, which maps each row to a CachedRecord and releases the statement.
 * bindRecord is the one place that maps record fields to the six columns, so insert and update
 * bind them in the same order.
 */
package app.core;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Room implementation of LogSettingsDao for the log_settings table. A CachedRecord keeps the row
 * id in its timestamp, name in title, value in subtitle, timestamp in updatedAt, was_send_to_backend
 * in active and vehicle_id in createdAt.
 */
public final class LogSettingsDaoImpl extends LogSettingsDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<CachedRecord> __insertionAdapterOfCachedRecord;

  private final EntityDeletionOrUpdateAdapter<CachedRecord> __deletionAdapterOfCachedRecord;

  private final EntityDeletionOrUpdateAdapter<CachedRecord> __updateAdapterOfCachedRecord;

  public LogSettingsDaoImpl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCachedRecord = new EntityInsertionAdapter<CachedRecord>(__db) {
      @Override
      public String createQuery() {
        // nullif turns an id of 0 into NULL, so a new record whose timestamp field is still 0 gets
        // its id from the database, and doInsert returns that id. OR ABORT makes a clash with an
        // existing row fail the statement with an exception.
        return "INSERT OR ABORT INTO `log_settings` (`_id`,`name`,`value`,`timestamp`,`was_send_to_backend`,`vehicle_id`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt, final CachedRecord value) {
        bindRecord(stmt, value);
      }
    };
    this.__deletionAdapterOfCachedRecord = new EntityDeletionOrUpdateAdapter<CachedRecord>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `log_settings` WHERE `_id` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt, final CachedRecord value) {
        // Only the id picks the row; a record whose timestamp field matches no stored id deletes
        // nothing, and handle returns 0.
        stmt.bindLong(1, value.getTimestamp());
      }
    };
    this.__updateAdapterOfCachedRecord = new EntityDeletionOrUpdateAdapter<CachedRecord>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `log_settings` SET `_id` = ?,`name` = ?,`value` = ?,`timestamp` = ?,`was_send_to_backend` = ?,`vehicle_id` = ? WHERE `_id` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt, final CachedRecord value) {
        bindRecord(stmt, value);
        // Parameter 7 is the WHERE id and has the same value as parameter 1, so the row keeps its
        // id and every other column is overwritten from the record.
        stmt.bindLong(7, value.getTimestamp());
      }
    };
  }

  private static void bindRecord(final SupportSQLiteStatement stmt, final CachedRecord value) {
    // Parameter order follows the column list of the INSERT and the UPDATE: 1 _id, 2 name, 3
    // value, 4 timestamp, 5 was_send_to_backend, 6 vehicle_id.
    stmt.bindLong(1, value.getTimestamp());
    if (value.getTitle() == null) {
      stmt.bindNull(2);
    } else {
      stmt.bindString(2, value.getTitle());
    }
    if (value.getSubtitle() == null) {
      stmt.bindNull(3);
    } else {
      stmt.bindString(3, value.getSubtitle());
    }
    stmt.bindLong(4, value.getUpdatedAt());
    // The boolean is stored as a number and read back with ValueConverters.toBoolean in query.
    stmt.bindLong(5, ValueConverters.fromBoolean(value.getActive()));
    stmt.bindLong(6, value.getCreatedAt());
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  long doInsert(final CachedRecord record) {
    __db.assertNotSuspendingTransaction();
    // If the adapter throws, setTransactionSuccessful is skipped and endTransaction in finally
    // rolls the insert back; every write method below follows the same pattern.
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfCachedRecord.insertAndReturnId(record);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long[] insertAllReturnIds(final List<CachedRecord> records) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All records go in one transaction, so one failure rolls back the whole batch; the ids come
      // back in list order.
      long[] _result = __insertionAdapterOfCachedRecord.insertAndReturnIdsArray(records);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  int delete(final CachedRecord record) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns how many rows the delete removed: 1 for a stored id, 0 otherwise.
      int _total = __deletionAdapterOfCachedRecord.handle(record);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  int update(final CachedRecord record) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      int _total = __updateAdapterOfCachedRecord.handle(record);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int updateAll(final List<CachedRecord> records) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handleMultiple adds up the changed-row counts of all records; for example, three records
      // of which two exist give 2.
      int _total = __updateAdapterOfCachedRecord.handleMultiple(records);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  long computeTimestamp(final long id) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT timestamp FROM log_settings WHERE _id = ?", 1);
    _statement.bindLong(1, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Returns the timestamp column (the record's updatedAt) of that row, or 0 when no row has
      // the id, so a result of 0 cannot tell a missing row from a stored 0.
      return _cursor.moveToFirst() ? _cursor.getLong(0) : 0L;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<CachedRecord> getAll() {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM log_settings", 0);
    return query(_statement);
  }

  @Override
  public List<CachedRecord> findLogsSince(final long date) {
    // The comparison is inclusive: a row whose timestamp equals date is returned.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM log_settings WHERE timestamp >= ?", 1);
    _statement.bindLong(1, date);
    return query(_statement);
  }

  @Override
  public List<CachedRecord> findByVehicleId(final long vehicleId) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM log_settings WHERE vehicle_id = ?", 1);
    _statement.bindLong(1, vehicleId);
    return query(_statement);
  }

  @Override
  public CachedRecord findByNameAndTimestamp(final String name, final long timestamp) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM log_settings WHERE name = ? AND timestamp = ?", 2);
    // A null name binds NULL, and in SQL name = NULL matches no row, so the method then returns
    // null.
    if (name == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, name);
    }
    _statement.bindLong(2, timestamp);
    final List<CachedRecord> _result = query(_statement);
    // When several rows match, the first one the cursor yields is taken.
    return _result.isEmpty() ? null : _result.get(0);
  }

  private List<CachedRecord> query(final RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Each column index is looked up by name once, and a missing column throws before any row is
      // read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfWasSend = CursorUtil.getColumnIndexOrThrow(_cursor, "was_send_to_backend");
      final int _cursorIndexOfVehicleId = CursorUtil.getColumnIndexOrThrow(_cursor, "vehicle_id");
      final List<CachedRecord> _result = new ArrayList<CachedRecord>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final CachedRecord _item = new CachedRecord();
        _item.setTimestamp(_cursor.getLong(_cursorIndexOfId));
        _item.setTitle(_cursor.isNull(_cursorIndexOfName) ? null : _cursor.getString(_cursorIndexOfName));
        _item.setSubtitle(_cursor.isNull(_cursorIndexOfValue) ? null : _cursor.getString(_cursorIndexOfValue));
        _item.setUpdatedAt(_cursor.getLong(_cursorIndexOfTimestamp));
        _item.setActive(ValueConverters.toBoolean(_cursor.getInt(_cursorIndexOfWasSend)));
        _item.setCreatedAt(_cursor.getLong(_cursorIndexOfVehicleId));
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled statement released even when mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }
}
