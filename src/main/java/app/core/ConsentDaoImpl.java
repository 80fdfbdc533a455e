/*
 * Stores ServiceEntry objects as rows of the consent table through Room, mapping label to vin,
 * type to its backend name, processed to the integer given, expiresAt to timestamp and interval to
 * server_id. The constructor builds two insert adapters, a delete adapter, an update adapter and
 * two shared bulk statements once per database. The write methods run these inside a transaction
 * that commits only after setTransactionSuccessful. Read methods bind parameters into pooled
 * queries, rebuild entities through EnumParsers and ValueConverters, and release cursor and query
 * in finally. The server_id value -1 links clearAll to findUnsynced: after clearAll, findUnsynced
 * returns every row.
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

import androidx.room.RoomDatabase;

import de.daldazo.avacar.model.backend.ServiceEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;


public final class ConsentDaoImpl extends ConsentRepository {
  /**
   * Database that every adapter and statement below is bound to; all reads and writes go through
   * it.
   */
  private final RoomDatabase __db;

  /**
   * Used by insertRecords; its OR ABORT clause makes a key conflict throw, which inside the
   * caller's transaction undoes the whole batch.
   */
  private final EntityInsertionAdapter<ServiceEntry> __insertionAdapterOfServiceEntry;

  /**
   * Used by insert; its OR IGNORE clause skips a conflicting row instead of failing.
   */
  private final EntityInsertionAdapter<ServiceEntry> __insertionAdapterOfServiceEntry_1;

  private final EntityDeletionOrUpdateAdapter<ServiceEntry> __deletionAdapterOfServiceEntry;

  /**
   * Used by update; the row is matched by the entity's current id.
   */
  private final EntityDeletionOrUpdateAdapter<ServiceEntry> __updateAdapterOfServiceEntry;

  /**
   * Deletes every row; backs reset.
   */
  private final SharedSQLiteStatement __preparedStmtOfReset;

  /**
   * Sets server_id to -1 on every row; backs clearAll.
   */
  private final SharedSQLiteStatement __preparedStmtOfClear;

  public ConsentDaoImpl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfServiceEntry = new EntityInsertionAdapter<ServiceEntry>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) binds NULL instead of an id of 0, so an entity that has not been saved yet
        // gets a key assigned by the database rather than 0.
        return "INSERT OR ABORT INTO `consent` (`_id`,`vin`,`type`,`given`,`timestamp`,`server_id`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement, final ServiceEntry entity) {
        statement.bindLong(1, entity.getId());
        // label may be null and is then stored as NULL in vin.
        if (entity.getLabel() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getLabel());
        }
        // The type is stored as the string from EnumParsers.backendTypeName; a null name becomes
        // NULL, and reads turn it back with parseBackendType.
        final String _tmp = EnumParsers.backendTypeName(entity.getType());
        if (_tmp == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, _tmp);
        }
        // SQLite has no boolean column type, so processed is stored as the integer from
        // ValueConverters.booleanToInt.
        final int _tmp_1 = ValueConverters.booleanToInt(entity.isProcessed());
        statement.bindLong(4, _tmp_1);
        statement.bindLong(5, entity.getExpiresAt());
        // interval is written to the server_id column; reads put it back with setInterval.
        statement.bindLong(6, entity.getInterval());
      }
    };
    this.__insertionAdapterOfServiceEntry_1 = new EntityInsertionAdapter<ServiceEntry>(__db) {
      @Override
      public String createQuery() {
        // Same column binding as the OR ABORT adapter; only the conflict policy differs.
        return "INSERT OR IGNORE INTO `consent` (`_id`,`vin`,`type`,`given`,`timestamp`,`server_id`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement, final ServiceEntry entity) {
        statement.bindLong(1, entity.getId());
        if (entity.getLabel() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getLabel());
        }
        final String _tmp = EnumParsers.backendTypeName(entity.getType());
        if (_tmp == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, _tmp);
        }
        final int _tmp_1 = ValueConverters.booleanToInt(entity.isProcessed());
        statement.bindLong(4, _tmp_1);
        statement.bindLong(5, entity.getExpiresAt());
        statement.bindLong(6, entity.getInterval());
      }
    };
    this.__deletionAdapterOfServiceEntry = new EntityDeletionOrUpdateAdapter<ServiceEntry>(__db) {
      @Override
      public String createQuery() {
        // Only the id is bound, so the entity's other fields play no part in which row is deleted.
        return "DELETE FROM `consent` WHERE `_id` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement, final ServiceEntry entity) {
        statement.bindLong(1, entity.getId());
      }
    };
    this.__updateAdapterOfServiceEntry = new EntityDeletionOrUpdateAdapter<ServiceEntry>(__db) {
      @Override
      public String createQuery() {
        // The first six placeholders carry the new values and the seventh the id that selects the
        // row, so an entity whose id matches no row updates nothing.
        return "UPDATE OR ABORT `consent` SET `_id` = ?,`vin` = ?,`type` = ?,`given` = ?,`timestamp` = ?,`server_id` = ? WHERE `_id` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement, final ServiceEntry entity) {
        statement.bindLong(1, entity.getId());
        if (entity.getLabel() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getLabel());
        }
        final String _tmp = EnumParsers.backendTypeName(entity.getType());
        if (_tmp == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, _tmp);
        }
        final int _tmp_1 = ValueConverters.booleanToInt(entity.isProcessed());
        statement.bindLong(4, _tmp_1);
        statement.bindLong(5, entity.getExpiresAt());
        statement.bindLong(6, entity.getInterval());
        // Bound to the WHERE clause; since _id is also set from this same value, the statement
        // never changes a row's key.
        statement.bindLong(7, entity.getId());
      }
    };
    this.__preparedStmtOfReset = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM consent";
        return _query;
      }
    };
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // -1 is the value findUnsynced selects on, so this marks every row for it.
        final String _query = "UPDATE consent SET server_id = -1";
        return _query;
      }
    };
  }

  /**
   * No extra type converters are declared; conversions go through the static helpers called in the
   * binds.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public ServiceEntry findByKeyAndLocale(final String key, final String locale) {
    // locale is bound to the first placeholder and compared with type; key is bound to the second
    // and compared with vin.
    final String _sql = "SELECT * FROM consent WHERE type = ? AND vin = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (locale == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, locale);
    }
    _argIndex = 2;
    if (key == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, key);
    }
    // Room check that throws if this blocking call is made inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    // false means the cursor is not copied into memory first; null means no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are looked up by name, so the column order of SELECT * does not matter; a missing
      // column throws.
      final int _cursorIndexOfIdX = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "vin");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfProcessed = CursorUtil.getColumnIndexOrThrow(_cursor, "given");
      final int _cursorIndexOfExpiresAt = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
      final ServiceEntry _result;
      // Only the first matching row is read; further matches are ignored, and no match returns
      // null.
      if (_cursor.moveToFirst()) {
        final String _tmpLabel;
        if (_cursor.isNull(_cursorIndexOfLabel)) {
          _tmpLabel = null;
        } else {
          _tmpLabel = _cursor.getString(_cursorIndexOfLabel);
        }
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfType);
        }
        final ServiceEntry.ServiceType _tmpType = EnumParsers.parseBackendType(_tmp);
        // Type and label go through the constructor; the remaining fields are set afterwards.
        _result = new ServiceEntry(_tmpType,_tmpLabel);
        _result.setId(_cursor.getLong(_cursorIndexOfIdX));
        final boolean _tmpProcessed;
        final int _tmp_1;
        // given is read as an int and turned back into a boolean, the reverse of the write-side
        // booleanToInt.
        _tmp_1 = _cursor.getInt(_cursorIndexOfProcessed);
        _tmpProcessed = ValueConverters.intToBoolean(_tmp_1);
        _result.setProcessed(_tmpProcessed);
        final long _tmpExpiresAt;
        _tmpExpiresAt = _cursor.getLong(_cursorIndexOfExpiresAt);
        _result.setExpiresAt(_tmpExpiresAt);
        final long _tmpServerId;
        _tmpServerId = _cursor.getLong(_cursorIndexOfServerId);
        // server_id is read into interval, matching the write side.
        _result.setInterval(_tmpServerId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Cursor close and query release sit in finally so an exception while reading leaks neither.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int update(final ServiceEntry entity) {
    // Runs the update adapter in its own transaction; handle returns the number of rows changed, 0
    // when no row has the entity's id, and if it throws, endTransaction without
    // setTransactionSuccessful rolls back.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final int _total = __updateAdapterOfServiceEntry.handle(entity);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public ServiceEntry findByKey(final String key) {
    // key is compared with the type column; the first matching row is returned, null if none.
    final String _sql = "SELECT * FROM consent WHERE type = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (key == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, key);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfIdX = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "vin");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfProcessed = CursorUtil.getColumnIndexOrThrow(_cursor, "given");
      final int _cursorIndexOfExpiresAt = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
      final ServiceEntry _result;
      if (_cursor.moveToFirst()) {
        final String _tmpLabel;
        if (_cursor.isNull(_cursorIndexOfLabel)) {
          _tmpLabel = null;
        } else {
          _tmpLabel = _cursor.getString(_cursorIndexOfLabel);
        }
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfType);
        }
        final ServiceEntry.ServiceType _tmpType = EnumParsers.parseBackendType(_tmp);
        _result = new ServiceEntry(_tmpType,_tmpLabel);
        _result.setId(_cursor.getLong(_cursorIndexOfIdX));
        final boolean _tmpProcessed;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfProcessed);
        _tmpProcessed = ValueConverters.intToBoolean(_tmp_1);
        _result.setProcessed(_tmpProcessed);
        final long _tmpExpiresAt;
        _tmpExpiresAt = _cursor.getLong(_cursorIndexOfExpiresAt);
        _result.setExpiresAt(_tmpExpiresAt);
        final long _tmpServerId;
        _tmpServerId = _cursor.getLong(_cursorIndexOfServerId);
        _result.setInterval(_tmpServerId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<ServiceEntry> findUnsynced() {
    // Selects rows whose server_id is -1, the value clearAll writes into every row.
    final String _sql = "SELECT * FROM consent WHERE server_id = -1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfIdX = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "vin");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfProcessed = CursorUtil.getColumnIndexOrThrow(_cursor, "given");
      final int _cursorIndexOfExpiresAt = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
      // getCount presizes the list; an empty result gives an empty list, never null.
      final List<ServiceEntry> _result = new ArrayList<ServiceEntry>(_cursor.getCount());
      // Starting before the first row, moveToNext visits every row in order.
      while (_cursor.moveToNext()) {
        final ServiceEntry _item;
        final String _tmpLabel;
        if (_cursor.isNull(_cursorIndexOfLabel)) {
          _tmpLabel = null;
        } else {
          _tmpLabel = _cursor.getString(_cursorIndexOfLabel);
        }
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfType);
        }
        final ServiceEntry.ServiceType _tmpType = EnumParsers.parseBackendType(_tmp);
        _item = new ServiceEntry(_tmpType,_tmpLabel);
        _item.setId(_cursor.getLong(_cursorIndexOfIdX));
        final boolean _tmpProcessed;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfProcessed);
        _tmpProcessed = ValueConverters.intToBoolean(_tmp_1);
        _item.setProcessed(_tmpProcessed);
        final long _tmpExpiresAt;
        _tmpExpiresAt = _cursor.getLong(_cursorIndexOfExpiresAt);
        _item.setExpiresAt(_tmpExpiresAt);
        final long _tmpServerId;
        _tmpServerId = _cursor.getLong(_cursorIndexOfServerId);
        _item.setInterval(_tmpServerId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public ServiceEntry findById(final long id) {
    // Returns null when no row has this id.
    final String _sql = "SELECT * FROM consent WHERE _id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfIdX = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "vin");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfProcessed = CursorUtil.getColumnIndexOrThrow(_cursor, "given");
      final int _cursorIndexOfExpiresAt = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
      final ServiceEntry _result;
      if (_cursor.moveToFirst()) {
        final String _tmpLabel;
        if (_cursor.isNull(_cursorIndexOfLabel)) {
          _tmpLabel = null;
        } else {
          _tmpLabel = _cursor.getString(_cursorIndexOfLabel);
        }
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfType);
        }
        final ServiceEntry.ServiceType _tmpType = EnumParsers.parseBackendType(_tmp);
        _result = new ServiceEntry(_tmpType,_tmpLabel);
        _result.setId(_cursor.getLong(_cursorIndexOfIdX));
        final boolean _tmpProcessed;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfProcessed);
        _tmpProcessed = ValueConverters.intToBoolean(_tmp_1);
        _result.setProcessed(_tmpProcessed);
        final long _tmpExpiresAt;
        _tmpExpiresAt = _cursor.getLong(_cursorIndexOfExpiresAt);
        _result.setExpiresAt(_tmpExpiresAt);
        final long _tmpServerId;
        _tmpServerId = _cursor.getLong(_cursorIndexOfServerId);
        _result.setInterval(_tmpServerId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int delete(final ServiceEntry entity) {
    // Returns the number of rows removed, 0 if no row has the entity's id; a failure rolls back
    // through the finally block.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final int _total = __deletionAdapterOfServiceEntry.handle(entity);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void reset() {
    __db.assertNotSuspendingTransaction();
    // The shared statement is compiled once and reused; it is acquired before the transaction and
    // released in finally so the next call can reuse it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfReset.acquire();
    __db.beginTransaction();
    try {
      // Removes every row of consent.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfReset.release(_stmt);
    }
  }

  @Override
  public void clearAll() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClear.acquire();
    __db.beginTransaction();
    try {
      // Rewrites server_id to -1 in all rows; no other column changes.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClear.release(_stmt);
    }
  }

  @Override
  public long[] insertRecords(final List<? extends ServiceEntry> list) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the new row ids in list order; with OR ABORT a conflicting row throws, and because
      // the transaction is then never marked successful, rows already inserted from the same list
      // are rolled back.
      final long[] _result = __insertionAdapterOfServiceEntry.insertAndReturnIdsArray(list);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long getRevisionForId(final long id) {
    // Reads only server_id, so getLong(0) below takes that single column.
    final String _sql = "SELECT server_id FROM consent WHERE _id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final long _result;
      if (_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      } else {
        // 0 is returned when no row has this id, so the caller cannot tell that case from a stored
        // 0.
        _result = 0L;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public long insert(final ServiceEntry record) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // With OR IGNORE a conflicting row is skipped and the returned id is -1 instead of an
      // exception.
      final long _result = __insertionAdapterOfServiceEntry_1.insertAndReturnId(record);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }
}
