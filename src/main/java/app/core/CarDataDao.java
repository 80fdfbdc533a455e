/*
 * Stores and reads CarData rows in the carData table through a Room database, turning the item
 * list into a JSON string column and back with one shared converter. The constructor builds
 * reusable insert, update and delete statements tied to that database. Each write method runs one
 * statement inside its own transaction, and each read copies cursor rows into new CarData objects.
 * Every method first asserts it is not inside a suspending transaction, so callers must use
 * blocking code. Delete, update and lookup match a row on both id, which holds the request hash,
 * and vin.
 */
package app.core;

import de.daldazo.pdu.persistence.JsonConverter;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import android.database.Cursor;

import androidx.room.RoomDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class CarDataDao extends AbstractCarDataDao {
  private final RoomDatabase database;

  private final EntityInsertionAdapter<CarData> insertionAdapter;

  private final EntityDeletionOrUpdateAdapter<CarData> deletionAdapter;

  private final EntityDeletionOrUpdateAdapter<CarData> updateAdapter;

  private final SharedSQLiteStatement deleteByVinStatement;

  private final SharedSQLiteStatement deleteAllStatement;

  /**
   * One converter instance serves every adapter and read method for the carDataItemList column.
   * When it returns null JSON, the adapters bind SQL NULL.
   */
  private final JsonConverter itemConverter = new JsonConverter();

  public CarDataDao(RoomDatabase database) {
    this.database = database;
    // INSERT OR REPLACE overwrites a row that collides on a unique constraint instead of failing.
    this.insertionAdapter = new EntityInsertionAdapter<CarData>(database) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `carData` (`vin`,`carDataItemList`,`sentToBackend`,`id`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CarData value) {
        // Parameter positions follow the column order in createQuery: 1 is vin, 2 is
        // carDataItemList, 3 is sentToBackend and 4 is id.
        if (value.getVin() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getVin());
        }
        final String _tmp = itemConverter.toJsonCarDataItems(value.getCarDataItemList());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
        // The complete flag is stored in sentToBackend as 1 or 0, which getUnsent later filters
        // on.
        final int _tmp_1 = value.isComplete() ? 1 : 0;
        stmt.bindLong(3, _tmp_1);
        stmt.bindLong(4, value.getRequestHash());
      }
    };
    this.deletionAdapter = new EntityDeletionOrUpdateAdapter<CarData>(database) {
      @Override
      public String createQuery() {
        return "DELETE FROM `carData` WHERE `id` = ? AND `vin` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CarData value) {
        stmt.bindLong(1, value.getRequestHash());
        if (value.getVin() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getVin());
        }
      }
    };
    // UPDATE OR ABORT stops the statement on a constraint conflict. Parameters 1 to 4 carry the
    // new values and 5 to 6 locate the row.
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<CarData>(database) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `carData` SET `vin` = ?,`carDataItemList` = ?,`sentToBackend` = ?,`id` = ? WHERE `id` = ? AND `vin` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CarData value) {
        if (value.getVin() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getVin());
        }
        final String _tmp = itemConverter.toJsonCarDataItems(value.getCarDataItemList());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
        final int _tmp_1 = value.isComplete() ? 1 : 0;
        stmt.bindLong(3, _tmp_1);
        stmt.bindLong(4, value.getRequestHash());
        // The same request hash fills both the new id and the WHERE id, and vin is bound twice as
        // well, so this update never changes a row's id or vin.
        stmt.bindLong(5, value.getRequestHash());
        if (value.getVin() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getVin());
        }
      }
    };
    // Shared statements are compiled once and lent out through acquire and release, and the caller
    // binds arguments on each use.
    this.deleteByVinStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM carData WHERE vin=?";
        return _query;
      }
    };
    this.deleteAllStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM carData";
        return _query;
      }
    };
  }

  /**
   * No extra type converters are needed, because the JSON converter is created directly as a
   * field.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void delete(final CarData user) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // setTransactionSuccessful is reached only if handle returns. If it throws, endTransaction
      // in the finally block rolls the delete back.
      deletionAdapter.handle(user);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public List<CarData> getAll() {
    final String _sql = "SELECT * FROM carData";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfVin = CursorUtil.getColumnIndexOrThrow(_cursor, "vin");
      final int _cursorIndexOfCarDataItemList = CursorUtil.getColumnIndexOrThrow(_cursor, "carDataItemList");
      final int _cursorIndexOfSentToBackend = CursorUtil.getColumnIndexOrThrow(_cursor, "sentToBackend");
      final int _cursorIndexOfRequestHash = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      // The list is presized to the cursor's row count.
      final List<CarData> _result = new ArrayList<CarData>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final CarData _item;
        _item = new CarData();
        final String _tmpVin;
        if (_cursor.isNull(_cursorIndexOfVin)) {
          _tmpVin = null;
        } else {
          _tmpVin = _cursor.getString(_cursorIndexOfVin);
        }
        _item.setVin(_tmpVin);
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfCarDataItemList)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfCarDataItemList);
        }
        // A NULL column reaches parseCarDataItems as null.
        _item.setCarDataItemList(itemConverter.parseCarDataItems(_tmp));
        final boolean _tmpComplete;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfSentToBackend);
        // Any nonzero stored value reads back as complete, for example 1 gives true and 0 gives
        // false.
        _tmpComplete = _tmp_1 != 0;
        _item.setComplete(_tmpComplete);
        final int _tmpRequestHash;
        _tmpRequestHash = _cursor.getInt(_cursorIndexOfRequestHash);
        _item.setRequestHash(_tmpRequestHash);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor and the pooled query are released even when mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void deleteAll() {
    database.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction and released in the finally block after
    // endTransaction, so it returns to the pool on failure too.
    final SupportSQLiteStatement _stmt = deleteAllStatement.acquire();
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      deleteAllStatement.release(_stmt);
    }
  }

  @Override
  public void update(final CarData user) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // No row count is returned, so an update that matches no row looks the same to the caller as
      // one that changed it.
      updateAdapter.handle(user);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void insert(final CarData user) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      insertionAdapter.insert(user);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public int count() {
    final String _sql = "SELECT COUNT(*) FROM carData";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _result;
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public CarData findByIdAndVin(final int requestHash, final String vin) {
    final String _sql = "SELECT * FROM carData WHERE id=? AND vin=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, requestHash);
    _argIndex = 2;
    // A null vin binds NULL, and SQL equality never matches NULL, so the lookup then returns null.
    if (vin == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, vin);
    }
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfVin = CursorUtil.getColumnIndexOrThrow(_cursor, "vin");
      final int _cursorIndexOfCarDataItemList = CursorUtil.getColumnIndexOrThrow(_cursor, "carDataItemList");
      final int _cursorIndexOfSentToBackend = CursorUtil.getColumnIndexOrThrow(_cursor, "sentToBackend");
      final int _cursorIndexOfRequestHash = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final CarData _result;
      // Only the first matching row is mapped, and no match returns null.
      if(_cursor.moveToFirst()) {
        final CarData _item;
        _item = new CarData();
        final String _tmpVin;
        if (_cursor.isNull(_cursorIndexOfVin)) {
          _tmpVin = null;
        } else {
          _tmpVin = _cursor.getString(_cursorIndexOfVin);
        }
        _item.setVin(_tmpVin);
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfCarDataItemList)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfCarDataItemList);
        }
        _item.setCarDataItemList(itemConverter.parseCarDataItems(_tmp));
        final boolean _tmpComplete;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfSentToBackend);
        _tmpComplete = _tmp_1 != 0;
        _item.setComplete(_tmpComplete);
        final int _tmpRequestHash;
        _tmpRequestHash = _cursor.getInt(_cursorIndexOfRequestHash);
        _item.setRequestHash(_tmpRequestHash);
        _result = _item;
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
  public void deleteByVin(final String vin) {
    database.assertNotSuspendingTransaction();
    // The vin is bound on the shared statement before the transaction begins, and the statement is
    // released only after the transaction ends.
    final SupportSQLiteStatement _stmt = deleteByVinStatement.acquire();
    int _argIndex = 1;
    if (vin == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, vin);
    }
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      deleteByVinStatement.release(_stmt);
    }
  }

  @Override
  public List<CarData> getUnsent() {
    final String _sql = "SELECT * FROM carData WHERE sentToBackend=0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfVin = CursorUtil.getColumnIndexOrThrow(_cursor, "vin");
      final int _cursorIndexOfCarDataItemList = CursorUtil.getColumnIndexOrThrow(_cursor, "carDataItemList");
      final int _cursorIndexOfSentToBackend = CursorUtil.getColumnIndexOrThrow(_cursor, "sentToBackend");
      final int _cursorIndexOfRequestHash = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final List<CarData> _result = new ArrayList<CarData>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final CarData _item;
        _item = new CarData();
        final String _tmpVin;
        if (_cursor.isNull(_cursorIndexOfVin)) {
          _tmpVin = null;
        } else {
          _tmpVin = _cursor.getString(_cursorIndexOfVin);
        }
        _item.setVin(_tmpVin);
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfCarDataItemList)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfCarDataItemList);
        }
        _item.setCarDataItemList(itemConverter.parseCarDataItems(_tmp));
        final boolean _tmpComplete;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfSentToBackend);
        _tmpComplete = _tmp_1 != 0;
        _item.setComplete(_tmpComplete);
        final int _tmpRequestHash;
        _tmpRequestHash = _cursor.getInt(_cursorIndexOfRequestHash);
        _item.setRequestHash(_tmpRequestHash);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
