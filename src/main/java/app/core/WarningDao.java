/*
 * Reads and writes Warning entities in the uds_vehicle_data table of a Room database, turning each
 * Warning into a row and each row back into a Warning. Every write opens its own transaction, runs
 * one statement, marks the transaction successful only if nothing threw, then ends it, so a failed
 * statement is rolled back. Reads bind their arguments into a pooled RoomSQLiteQuery, map the
 * cursor by column name and release both the cursor and the query in a finally block. Fixed,
 * argument-free or fixed-shape writes reuse SharedSQLiteStatement instances that are acquired and
 * released around each call. One method returns LiveData that reruns its query whenever the table
 * changes.
 */
package app.core;

import android.database.Cursor;

import androidx.lifecycle.LiveData;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import de.daldazo.avacar.model.car.Vehicle;
import de.daldazo.avacar.model.car.Warning;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Implements the WarningRepository operations with SQL against a single table, and keeps no state
 * besides the database handle and the prepared statement holders built once in the constructor.
 */
public final class WarningDao extends WarningRepository {
  /**
   * Every query, transaction and statement holder in this class runs through this one database
   * handle.
   */
  private final RoomDatabase database;

  /**
   * Used only by insertRecords, so a key conflict there throws instead of being skipped.
   */
  private final EntityInsertionAdapter<Warning> insertAbortAdapter;

  /**
   * Used only by insert, so a key conflict there skips the row rather than throwing.
   */
  private final EntityInsertionAdapter<Warning> insertIgnoreAdapter;

  /**
   * Deletes by primary key alone, so only the Warning's id matters for delete.
   */
  private final EntityDeletionOrUpdateAdapter<Warning> deleteAdapter;

  /**
   * Rewrites every mapped column of the row whose _id equals the Warning's id.
   */
  private final EntityDeletionOrUpdateAdapter<Warning> updateAdapter;

  /**
   * Backs insertWarningRow; despite the field name it is an UPDATE keyed by name and vehicle.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateVehicle;

  /**
   * Backs deleteAll; the statement has no arguments, so it can be reused as is.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * Backs refresh, which writes -1 into server_id on every row.
   */
  private final SharedSQLiteStatement __preparedStmtOfRefresh;

  /**
   * Builds all adapters and shared statements up front; their SQL text is fixed here, so later
   * calls only bind values and execute.
   */
  public WarningDao(RoomDatabase __db) {
    this.database = __db;
    this.insertAbortAdapter = new EntityInsertionAdapter<Warning>(__db) {
      @Override
      public String createQuery() {
        // Binding 0 as the id becomes NULL through nullif, so a Warning whose id is still 0 is not
        // written with key 0 and the key is left to the table definition.
        return "INSERT OR ABORT INTO `uds_vehicle_data` (`_id`,`vehicle`,`name`,`timestamp`,`double_value`,`url`,`attribute_url`,`server_id`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Warning value) {
        stmt.bindLong(1, value.getId());
        // The vehicle column stores a number derived from the Warning's action by
        // VehicleDataUtil.idOrNegative, not the Vehicle object itself.
        stmt.bindLong(2, VehicleDataUtil.idOrNegative(value.getAction()));
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
        stmt.bindLong(4, value.getLastUpdate());
        stmt.bindDouble(5, ValueConverters.toDouble(value.getValue()));
        // Rank, sort order and interval land in the url, attribute_url and server_id columns, in
        // that order; every query below reads them back from the same columns.
        stmt.bindLong(6, value.getRank());
        stmt.bindLong(7, value.getSortOrder());
        stmt.bindLong(8, value.getInterval());
      }
    };
    this.insertIgnoreAdapter = new EntityInsertionAdapter<Warning>(__db) {
      @Override
      public String createQuery() {
        // Same column list and bindings as the abort adapter; only the conflict clause differs.
        return "INSERT OR IGNORE INTO `uds_vehicle_data` (`_id`,`vehicle`,`name`,`timestamp`,`double_value`,`url`,`attribute_url`,`server_id`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Warning value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, VehicleDataUtil.idOrNegative(value.getAction()));
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
        stmt.bindLong(4, value.getLastUpdate());
        stmt.bindDouble(5, ValueConverters.toDouble(value.getValue()));
        stmt.bindLong(6, value.getRank());
        stmt.bindLong(7, value.getSortOrder());
        stmt.bindLong(8, value.getInterval());
      }
    };
    this.deleteAdapter = new EntityDeletionOrUpdateAdapter<Warning>(__db) {
      @Override
      public String createQuery() {
        // Rows are matched by _id only, so a Warning with an id that is not stored deletes nothing
        // and handle returns 0.
        return "DELETE FROM `uds_vehicle_data` WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Warning value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<Warning>(__db) {
      @Override
      public String createQuery() {
        // The id is both set and matched: for a Warning with id 42, positions 1 and 9 both bind
        // 42, giving SET _id = 42 ... WHERE _id = 42, so the key stays the same.
        return "UPDATE OR ABORT `uds_vehicle_data` SET `_id` = ?,`vehicle` = ?,`name` = ?,`timestamp` = ?,`double_value` = ?,`url` = ?,`attribute_url` = ?,`server_id` = ? WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Warning value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, VehicleDataUtil.idOrNegative(value.getAction()));
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
        stmt.bindLong(4, value.getLastUpdate());
        stmt.bindDouble(5, ValueConverters.toDouble(value.getValue()));
        stmt.bindLong(6, value.getRank());
        stmt.bindLong(7, value.getSortOrder());
        stmt.bindLong(8, value.getInterval());
        // Position 9 feeds the WHERE clause; without it the UPDATE would have an unbound parameter
        // and match no row.
        stmt.bindLong(9, value.getId());
      }
    };
    this.__preparedStmtOfUpdateVehicle = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Changes the value, name, url, attribute_url and timestamp columns of rows matching a
        // name and vehicle pair, but leaves _id and server_id alone.
        final String _query = "UPDATE uds_vehicle_data SET double_value = ?, vehicle = ?, name = ?, url = ?, attribute_url = ?, timestamp = ? WHERE name = ? AND vehicle = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM uds_vehicle_data";
        return _query;
      }
    };
    this.__preparedStmtOfRefresh = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Has no WHERE clause, so it touches every row of the table at once.
        final String _query = "UPDATE uds_vehicle_data SET server_id = -1";
        return _query;
      }
    };
  }

  /**
   * Returns an immutable empty list, so this DAO declares no extra classes it depends on.
   */
  public static List<Class<?>> getDependencies() {
    return Collections.emptyList();
  }

  @Override
  public List<Warning> getWarnings(Vehicle action) {
    final String _sql = "SELECT * FROM uds_vehicle_data WHERE double_value = 1.0 AND vehicle = ?";
    // The pooled query must be released after use, which the finally block below does even when
    // mapping throws.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, VehicleDataUtil.idOrNegative(action));
    // Lets Room reject this blocking read when it is called inside a suspending transaction.
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      // Columns are looked up by name, so the mapping does not depend on the column order of
      // SELECT *; a missing column throws.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfAction = CursorUtil.getColumnIndexOrThrow(_cursor, "vehicle");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "double_value");
      final int _cursorIndexOfRank = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfSortOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "attribute_url");
      final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
      // Pre-sizes the list to the row count; with no matching rows the loop never runs and an
      // empty list is returned, never null.
      final List<Warning> _result = new ArrayList<Warning>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Warning _item;
        _item = new Warning();
        _item.setId(_cursor.getLong(_cursorIndexOfId));
        // The stored vehicle number is turned back into a Vehicle by VehicleDataUtil.loadCar, so
        // each mapped row may trigger that lookup.
        _item.setAction(VehicleDataUtil.loadCar(_cursor.getLong(_cursorIndexOfAction)));
        _item.setName(_cursor.isNull(_cursorIndexOfName) ? null : _cursor.getString(_cursorIndexOfName));
        _item.setLastUpdate(_cursor.getLong(_cursorIndexOfTimestamp));
        _item.setValue(ValueConverters.toBoolean(_cursor.getDouble(_cursorIndexOfValue)));
        _item.setRank(_cursor.getInt(_cursorIndexOfRank));
        _item.setSortOrder(_cursor.getInt(_cursorIndexOfSortOrder));
        _item.setInterval(_cursor.getLong(_cursorIndexOfServerId));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // The cursor is closed before the query goes back to the pool, so the pooled query is never
      // reused while the cursor still holds it.
      _statement.release();
    }
  }

  @Override
  protected List<Warning> getWarningsByType(Vehicle action, int rank) {
    // The rank argument is compared with the url column, where the adapters store getRank; for
    // example rank 3 returns the vehicle's rows whose url is 3.
    final String _sql = "SELECT * FROM uds_vehicle_data WHERE vehicle = ? and url = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, VehicleDataUtil.idOrNegative(action));
    _argIndex = 2;
    _statement.bindLong(_argIndex, rank);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfAction = CursorUtil.getColumnIndexOrThrow(_cursor, "vehicle");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "double_value");
      final int _cursorIndexOfRank = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfSortOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "attribute_url");
      final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
      final List<Warning> _result = new ArrayList<Warning>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Warning _item;
        _item = new Warning();
        _item.setId(_cursor.getLong(_cursorIndexOfId));
        _item.setAction(VehicleDataUtil.loadCar(_cursor.getLong(_cursorIndexOfAction)));
        _item.setName(_cursor.isNull(_cursorIndexOfName) ? null : _cursor.getString(_cursorIndexOfName));
        _item.setLastUpdate(_cursor.getLong(_cursorIndexOfTimestamp));
        _item.setValue(ValueConverters.toBoolean(_cursor.getDouble(_cursorIndexOfValue)));
        _item.setRank(_cursor.getInt(_cursorIndexOfRank));
        _item.setSortOrder(_cursor.getInt(_cursorIndexOfSortOrder));
        _item.setInterval(_cursor.getLong(_cursorIndexOfServerId));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<List<Warning>> getWarningsLive(Vehicle action) {
    final String _sql = "SELECT * FROM uds_vehicle_data WHERE vehicle = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, VehicleDataUtil.idOrNegative(action));
    // Room reruns the callable whenever uds_vehicle_data is invalidated while the LiveData is
    // observed; false means the query runs outside a transaction.
    return database.getInvalidationTracker().createLiveData(new String[]{"uds_vehicle_data"}, false, new Callable<List<Warning>>() {
      @Override
      public List<Warning> call() throws Exception {
        // The same bound query is executed on every rerun, which is why it is not released here.
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
          final int _cursorIndexOfAction = CursorUtil.getColumnIndexOrThrow(_cursor, "vehicle");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "double_value");
          final int _cursorIndexOfRank = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
          final int _cursorIndexOfSortOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "attribute_url");
          final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
          final List<Warning> _result = new ArrayList<Warning>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Warning _item;
            _item = new Warning();
            _item.setId(_cursor.getLong(_cursorIndexOfId));
            _item.setAction(VehicleDataUtil.loadCar(_cursor.getLong(_cursorIndexOfAction)));
            _item.setName(_cursor.isNull(_cursorIndexOfName) ? null : _cursor.getString(_cursorIndexOfName));
            _item.setLastUpdate(_cursor.getLong(_cursorIndexOfTimestamp));
            _item.setValue(ValueConverters.toBoolean(_cursor.getDouble(_cursorIndexOfValue)));
            _item.setRank(_cursor.getInt(_cursorIndexOfRank));
            _item.setSortOrder(_cursor.getInt(_cursorIndexOfSortOrder));
            _item.setInterval(_cursor.getLong(_cursorIndexOfServerId));
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed per run; the query stays alive for later reruns.
          _cursor.close();
        }
      }

      // The pooled query is released only when the callable is finalized, because any invalidation
      // may rerun it until then.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public int countWarnings(Vehicle action) {
    // Counts the same rows getWarnings would return, without building any Warning.
    final String _sql = "SELECT COUNT(*) FROM uds_vehicle_data WHERE double_value = 1.0 AND vehicle = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, VehicleDataUtil.idOrNegative(action));
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _result;
      // COUNT(*) yields one row, so the 0 fallback only guards a cursor that unexpectedly has
      // none.
      if(_cursor.moveToFirst()) {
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
  public void deleteAll() {
    // The statement is acquired outside the transaction and released in finally after
    // endTransaction, so it is always returned even if the delete throws.
    database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    database.beginTransaction();
    try {
      // Removes every row for every vehicle; the affected count is discarded.
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public int update(Warning warning) {
    int _total = 0;
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // handle returns the number of changed rows, so the result is 0 when no row has the
      // Warning's id and 1 when one does.
      _total +=updateAdapter.handle(warning);
      database.setTransactionSuccessful();
      return _total;
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public long insert(Warning warning) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // Returns the new row id, or -1 when OR IGNORE skipped the row because of a conflict.
      long _result = insertIgnoreAdapter.insertAndReturnId(warning);
      database.setTransactionSuccessful();
      return _result;
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public Warning getWarningById(long id) {
    // Looks up one row by primary key; the result is null when no row has that id.
    final String _sql = "SELECT * FROM uds_vehicle_data WHERE _id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfAction = CursorUtil.getColumnIndexOrThrow(_cursor, "vehicle");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "double_value");
      final int _cursorIndexOfRank = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfSortOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "attribute_url");
      final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
      final Warning _result;
      // Only the first row is mapped; since _id is the lookup key at most one row is expected.
      if(_cursor.moveToFirst()) {
        _result = new Warning();
        _result.setId(_cursor.getLong(_cursorIndexOfId));
        _result.setAction(VehicleDataUtil.loadCar(_cursor.getLong(_cursorIndexOfAction)));
        _result.setName(_cursor.isNull(_cursorIndexOfName) ? null : _cursor.getString(_cursorIndexOfName));
        _result.setLastUpdate(_cursor.getLong(_cursorIndexOfTimestamp));
        _result.setValue(ValueConverters.toBoolean(_cursor.getDouble(_cursorIndexOfValue)));
        _result.setRank(_cursor.getInt(_cursorIndexOfRank));
        _result.setSortOrder(_cursor.getInt(_cursorIndexOfSortOrder));
        _result.setInterval(_cursor.getLong(_cursorIndexOfServerId));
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
  public List<Warning> queryWarnings(int test, long action) {
    // The test argument is matched against attribute_url, where the adapters store the sort order,
    // and action is compared with the raw vehicle number with no idOrNegative conversion.
    final String _sql = "SELECT * FROM uds_vehicle_data WHERE attribute_url = ? AND vehicle = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, test);
    _argIndex = 2;
    _statement.bindLong(_argIndex, action);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfAction = CursorUtil.getColumnIndexOrThrow(_cursor, "vehicle");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "double_value");
      final int _cursorIndexOfRank = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfSortOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "attribute_url");
      final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
      final List<Warning> _result = new ArrayList<Warning>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Warning _item;
        _item = new Warning();
        _item.setId(_cursor.getLong(_cursorIndexOfId));
        _item.setAction(VehicleDataUtil.loadCar(_cursor.getLong(_cursorIndexOfAction)));
        _item.setName(_cursor.isNull(_cursorIndexOfName) ? null : _cursor.getString(_cursorIndexOfName));
        _item.setLastUpdate(_cursor.getLong(_cursorIndexOfTimestamp));
        _item.setValue(ValueConverters.toBoolean(_cursor.getDouble(_cursorIndexOfValue)));
        _item.setRank(_cursor.getInt(_cursorIndexOfRank));
        _item.setSortOrder(_cursor.getInt(_cursorIndexOfSortOrder));
        _item.setInterval(_cursor.getLong(_cursorIndexOfServerId));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  protected int insertWarningRow(double value, long action, String name, int rank, int sortOder,
      long lastUpdate) {
    // Binds name and vehicle twice: positions 2 and 3 set the new values and positions 7 and 8
    // match the old ones, so the name and vehicle of a matched row are written back unchanged.
    database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateVehicle.acquire();
    int _argIndex = 1;
    _stmt.bindDouble(_argIndex, value);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, action);
    _argIndex = 3;
    if (name == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, name);
    }
    _argIndex = 4;
    _stmt.bindLong(_argIndex, rank);
    _argIndex = 5;
    _stmt.bindLong(_argIndex, sortOder);
    _argIndex = 6;
    _stmt.bindLong(_argIndex, lastUpdate);
    _argIndex = 7;
    // A null name is bound as NULL, and name = NULL is never true in SQL, so with a null name no
    // row matches and 0 is returned.
    if (name == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, name);
    }
    _argIndex = 8;
    _stmt.bindLong(_argIndex, action);
    // Returns the number of rows changed; when no row has this name and vehicle nothing is written
    // and the result is 0, so no new row is created.
    database.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
      return _result;
    } finally {
      database.endTransaction();
      __preparedStmtOfUpdateVehicle.release(_stmt);
    }
  }

  @Override
  public int delete(Warning warning) {
    int _total = 0;
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // As with update, the result is the number of rows removed, 0 or 1 for one id.
      _total +=deleteAdapter.handle(warning);
      database.setTransactionSuccessful();
      return _total;
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public Warning queryWarningByKey(Long action, String name) {
    // Finds a row by vehicle and name; unlike the other vehicle queries it takes the vehicle
    // number directly as a Long.
    final String _sql = "SELECT * FROM uds_vehicle_data WHERE vehicle = ? AND name = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // A null vehicle or name is bound as NULL, which never equals a column value in SQL, so such a
    // call returns null.
    if (action == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, action);
    }
    _argIndex = 2;
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfAction = CursorUtil.getColumnIndexOrThrow(_cursor, "vehicle");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "double_value");
      final int _cursorIndexOfRank = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfSortOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "attribute_url");
      final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
      final Warning _result;
      // When several rows share this vehicle and name, only the first one the cursor returns is
      // mapped.
      if(_cursor.moveToFirst()) {
        _result = new Warning();
        _result.setId(_cursor.getLong(_cursorIndexOfId));
        _result.setAction(VehicleDataUtil.loadCar(_cursor.getLong(_cursorIndexOfAction)));
        _result.setName(_cursor.isNull(_cursorIndexOfName) ? null : _cursor.getString(_cursorIndexOfName));
        _result.setLastUpdate(_cursor.getLong(_cursorIndexOfTimestamp));
        _result.setValue(ValueConverters.toBoolean(_cursor.getDouble(_cursorIndexOfValue)));
        _result.setRank(_cursor.getInt(_cursorIndexOfRank));
        _result.setSortOrder(_cursor.getInt(_cursorIndexOfSortOrder));
        _result.setInterval(_cursor.getLong(_cursorIndexOfServerId));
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
  public long[] insertRecords(List<? extends Warning> warning) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // Uses the abort adapter, so one conflicting Warning throws before setTransactionSuccessful
      // and the whole batch is rolled back; otherwise the ids come back in list order.
      long[] _result = insertAbortAdapter.insertAndReturnIdsArray(warning);
      database.setTransactionSuccessful();
      return _result;
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public long getRevisionForId(long id) {
    // Reads just the server_id column, where the adapters store getInterval.
    final String _sql = "SELECT server_id FROM uds_vehicle_data WHERE _id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final long _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      } else {
        // A missing id yields 0, the same as a stored 0, so callers cannot tell the two apart from
        // this value alone.
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void refresh() {
    database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfRefresh.acquire();
    database.beginTransaction();
    try {
      // Sets server_id to -1 on every row in one transaction; rows read afterwards therefore get
      // an interval of -1.
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      __preparedStmtOfRefresh.release(_stmt);
    }
  }
}
