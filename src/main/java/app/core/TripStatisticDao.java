/*
 * Maps rows of the `trip_statistic` table to `TripStatistic` objects and back over Room's SQLite
 * layer. Writes go through four entity adapters built once in the constructor; each write runs
 * inside its own begin/commit/end transaction. Reads acquire a pooled `RoomSQLiteQuery`, bind
 * arguments, walk a `Cursor` and copy columns into setters by looked-up index, then close the
 * cursor and release the query. `observeStatistic` instead hands its query to the invalidation
 * tracker, so it re-runs whenever the table changes. The `compute*` methods each average one
 * result column over the finished trips of a vehicle within a start-time window.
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

import androidx.lifecycle.LiveData;
import androidx.room.RoomDatabase;

import de.daldazo.avacar.model.car.Trip;
import de.daldazo.avacar.model.car.Vehicle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;


/**
 * Each blocking override runs on the caller's thread and returns only after the database work is
 * done; `observeStatistic` is the one method whose query runs later, off the caller's thread.
 */
public final class TripStatisticDao extends TripStatisticRepository {
  /**
   * The one database handle shared by every adapter, query and transaction in this class; all
   * adapters are bound to it in the constructor.
   */
  private final RoomDatabase database;

  /**
   * Adapter for plain inserts that abort on a constraint conflict; `insertRecords` uses it for
   * batch writes.
   */
  private final EntityInsertionAdapter<TripStatistic> insertAdapter;

  /**
   * Adapter for single inserts where a conflicting row is silently skipped instead of raising an
   * error; `insert` uses it.
   */
  private final EntityInsertionAdapter<TripStatistic> insertOrIgnoreAdapter;

  /**
   * Adapter that removes one row by primary key; `delete` drives it.
   */
  private final EntityDeletionOrUpdateAdapter<TripStatistic> deleteAdapter;

  /**
   * Adapter that rewrites every column of the row whose `_id` matches the entity; `update` drives
   * it.
   */
  private final EntityDeletionOrUpdateAdapter<TripStatistic> updateAdapter;

  public TripStatisticDao(RoomDatabase database) {
    this.database = database;
    // Each adapter's SQL is compiled into a statement that Room reuses across calls, so
    // `createQuery` and `bind` must stay in step: placeholder N in the query is filled by the bind
    // call at index N.
    this.insertAdapter = new EntityInsertionAdapter<TripStatistic>(database) {
      @Override
      public String createQuery() {
        // `nullif(?, 0)` turns an id of 0 into NULL, so an entity that still has the default id
        // lets the key column pick a value, while any nonzero id is written as given. The column
        // list order here fixes the bind indices below.
        return "INSERT OR ABORT INTO `trip_statistic` (`_id`,`trip`,`rpm_count`,`rpm_negative_count`,`rpm_percentage_sum`,`coolant_positive_count`,`coolant_negative_count`,`acceleration_positive_count`,`acceleration_negative_count`,`brake_positive_count`,`brake_negative_count`,`speed_positive_count`,`speed_negative_count`,`consumption`,`rpm_result`,`acceleration_result`,`coolant_result`,`aggregated_result`,`brake_result`,`speed_result`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TripStatistic value) {
        // Indices 1 to 20 follow the column list above one for one. Adding or reordering a column
        // means changing the query string and every bind index in all three write adapters
        // together.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getTripId());
        stmt.bindLong(3, value.getRpmCount());
        stmt.bindLong(4, value.getRpmNegativeCount());
        // Only `rpm_percentage_sum` (index 5) and `consumption` (index 14) are bound as doubles;
        // every other column, the result scores included, is bound as a long.
        stmt.bindDouble(5, value.getRpmPercentageSum());
        stmt.bindLong(6, value.getCoolantPositiveCount());
        stmt.bindLong(7, value.getCoolantNegativeCount());
        stmt.bindLong(8, value.getAccelerationPositiveCount());
        stmt.bindLong(9, value.getAccelerationNegativeCount());
        stmt.bindLong(10, value.getBrakePositiveCount());
        stmt.bindLong(11, value.getBrakeNegativeCount());
        stmt.bindLong(12, value.getSpeedPositiveCount());
        stmt.bindLong(13, value.getSpeedNegativeCount());
        stmt.bindDouble(14, value.getConsumption());
        stmt.bindLong(15, value.getRpmResult());
        stmt.bindLong(16, value.getAccelerationResult());
        stmt.bindLong(17, value.getCoolantResult());
        stmt.bindLong(18, value.getAggregatedResult());
        stmt.bindLong(19, value.getBrakeResult());
        stmt.bindLong(20, value.getSpeedResult());
      }
    };
    // Same column list and bindings as the insert adapter. The only difference is the conflict
    // clause, so keep the two bind bodies identical when the table changes.
    this.insertOrIgnoreAdapter = new EntityInsertionAdapter<TripStatistic>(database) {
      @Override
      public String createQuery() {
        // Under OR IGNORE a row that would break a uniqueness or key constraint is dropped without
        // an exception, and the statement reports no new row id.
        return "INSERT OR IGNORE INTO `trip_statistic` (`_id`,`trip`,`rpm_count`,`rpm_negative_count`,`rpm_percentage_sum`,`coolant_positive_count`,`coolant_negative_count`,`acceleration_positive_count`,`acceleration_negative_count`,`brake_positive_count`,`brake_negative_count`,`speed_positive_count`,`speed_negative_count`,`consumption`,`rpm_result`,`acceleration_result`,`coolant_result`,`aggregated_result`,`brake_result`,`speed_result`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TripStatistic value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getTripId());
        stmt.bindLong(3, value.getRpmCount());
        stmt.bindLong(4, value.getRpmNegativeCount());
        stmt.bindDouble(5, value.getRpmPercentageSum());
        stmt.bindLong(6, value.getCoolantPositiveCount());
        stmt.bindLong(7, value.getCoolantNegativeCount());
        stmt.bindLong(8, value.getAccelerationPositiveCount());
        stmt.bindLong(9, value.getAccelerationNegativeCount());
        stmt.bindLong(10, value.getBrakePositiveCount());
        stmt.bindLong(11, value.getBrakeNegativeCount());
        stmt.bindLong(12, value.getSpeedPositiveCount());
        stmt.bindLong(13, value.getSpeedNegativeCount());
        stmt.bindDouble(14, value.getConsumption());
        stmt.bindLong(15, value.getRpmResult());
        stmt.bindLong(16, value.getAccelerationResult());
        stmt.bindLong(17, value.getCoolantResult());
        stmt.bindLong(18, value.getAggregatedResult());
        stmt.bindLong(19, value.getBrakeResult());
        stmt.bindLong(20, value.getSpeedResult());
      }
    };
    // Matches on the primary key alone, so the other fields of the passed entity play no part in
    // which row is removed.
    this.deleteAdapter = new EntityDeletionOrUpdateAdapter<TripStatistic>(database) {
      @Override
      public String createQuery() {
        return "DELETE FROM `trip_statistic` WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TripStatistic value) {
        // The single placeholder is the `_id` in the WHERE clause.
        stmt.bindLong(1, value.getId());
      }
    };
    // Full-row update. It needs the entity's id to already exist in the table; otherwise no row
    // matches and nothing changes.
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<TripStatistic>(database) {
      @Override
      public String createQuery() {
        // `_id` is set to the same value that the WHERE clause matches on, so the key itself stays
        // put. Twenty SET placeholders plus one WHERE placeholder make 21 in all.
        return "UPDATE OR ABORT `trip_statistic` SET `_id` = ?,`trip` = ?,`rpm_count` = ?,`rpm_negative_count` = ?,`rpm_percentage_sum` = ?,`coolant_positive_count` = ?,`coolant_negative_count` = ?,`acceleration_positive_count` = ?,`acceleration_negative_count` = ?,`brake_positive_count` = ?,`brake_negative_count` = ?,`speed_positive_count` = ?,`speed_negative_count` = ?,`consumption` = ?,`rpm_result` = ?,`acceleration_result` = ?,`coolant_result` = ?,`aggregated_result` = ?,`brake_result` = ?,`speed_result` = ? WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TripStatistic value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getTripId());
        stmt.bindLong(3, value.getRpmCount());
        stmt.bindLong(4, value.getRpmNegativeCount());
        stmt.bindDouble(5, value.getRpmPercentageSum());
        stmt.bindLong(6, value.getCoolantPositiveCount());
        stmt.bindLong(7, value.getCoolantNegativeCount());
        stmt.bindLong(8, value.getAccelerationPositiveCount());
        stmt.bindLong(9, value.getAccelerationNegativeCount());
        stmt.bindLong(10, value.getBrakePositiveCount());
        stmt.bindLong(11, value.getBrakeNegativeCount());
        stmt.bindLong(12, value.getSpeedPositiveCount());
        stmt.bindLong(13, value.getSpeedNegativeCount());
        stmt.bindDouble(14, value.getConsumption());
        stmt.bindLong(15, value.getRpmResult());
        stmt.bindLong(16, value.getAccelerationResult());
        stmt.bindLong(17, value.getCoolantResult());
        stmt.bindLong(18, value.getAggregatedResult());
        stmt.bindLong(19, value.getBrakeResult());
        stmt.bindLong(20, value.getSpeedResult());
        // Index 21 binds the id again, this time for `WHERE _id = ?`; dropping it would leave that
        // placeholder unbound and match no row.
        stmt.bindLong(21, value.getId());
      }
    };
    // Statement clearing the whole table; it is created but never kept
    new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String query = "DELETE FROM trip_statistic";
        return query;
      }
    };
  }

  /**
   * Empty list: no column in this table needs a type converter, since every value maps straight to
   * a long, double or int.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public TripStatistic findStatistic(Trip trip) {
    // Looks up the statistic row belonging to one trip. If several rows share that trip only the
    // first one the cursor returns is used, and with none the method returns null.
    final String _sql = "SELECT * FROM trip_statistic WHERE trip = ?";
    // `acquire` takes a query object from Room's shared pool sized for one argument; it must be
    // released exactly once, after the cursor is closed, and not touched afterwards.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The trip is not bound directly; its key comes from `VehicleDataUtil.idOrNegative`, and that
    // long is what the `trip` column is compared against.
    _statement.bindLong(_argIndex, VehicleDataUtil.idOrNegative(trip));
    // Room's check that this blocking call is not made from inside a coroutine-based transaction;
    // it fails fast there instead of deadlocking.
    database.assertNotSuspendingTransaction();
    // `false` keeps the live cursor rather than copying it into memory first, and `null` means the
    // query cannot be cancelled.
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      // Column positions are resolved by name once per query rather than assumed from `SELECT *`
      // order; a renamed or missing column throws here before any row is read.
      final int _columnIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _columnIndexOfTripId = CursorUtil.getColumnIndexOrThrow(_cursor, "trip");
      final int _columnIndexOfRPMCount = CursorUtil.getColumnIndexOrThrow(_cursor, "rpm_count");
      final int _columnIndexOfRPMNegativeCount = CursorUtil.getColumnIndexOrThrow(_cursor, "rpm_negative_count");
      final int _columnIndexOfRPMPercentageSum = CursorUtil.getColumnIndexOrThrow(_cursor, "rpm_percentage_sum");
      final int _columnIndexOfCoolantPositiveCount = CursorUtil.getColumnIndexOrThrow(_cursor, "coolant_positive_count");
      final int _columnIndexOfCoolantNegativeCount = CursorUtil.getColumnIndexOrThrow(_cursor, "coolant_negative_count");
      final int _columnIndexOfAccelerationPositiveCount = CursorUtil.getColumnIndexOrThrow(_cursor, "acceleration_positive_count");
      final int _columnIndexOfAccelerationNegativeCount = CursorUtil.getColumnIndexOrThrow(_cursor, "acceleration_negative_count");
      final int _columnIndexOfBrakePositiveCount = CursorUtil.getColumnIndexOrThrow(_cursor, "brake_positive_count");
      final int _columnIndexOfBrakeNegativeCount = CursorUtil.getColumnIndexOrThrow(_cursor, "brake_negative_count");
      final int _columnIndexOfSpeedPositiveCount = CursorUtil.getColumnIndexOrThrow(_cursor, "speed_positive_count");
      final int _columnIndexOfSpeedNegativeCount = CursorUtil.getColumnIndexOrThrow(_cursor, "speed_negative_count");
      final int _columnIndexOfConsumption = CursorUtil.getColumnIndexOrThrow(_cursor, "consumption");
      final int _columnIndexOfRpmResult = CursorUtil.getColumnIndexOrThrow(_cursor, "rpm_result");
      final int _columnIndexOfAccelerationResult = CursorUtil.getColumnIndexOrThrow(_cursor, "acceleration_result");
      final int _columnIndexOfCoolantResult = CursorUtil.getColumnIndexOrThrow(_cursor, "coolant_result");
      final int _columnIndexOfAggregatedResult = CursorUtil.getColumnIndexOrThrow(_cursor, "aggregated_result");
      final int _columnIndexOfBrakeResult = CursorUtil.getColumnIndexOrThrow(_cursor, "brake_result");
      final int _columnIndexOfSpeedResult = CursorUtil.getColumnIndexOrThrow(_cursor, "speed_result");
      final TripStatistic _result;
      // `moveToFirst` returns false on an empty result, which sends control to the null branch
      // below; on success only this one row is copied.
      if (_cursor.moveToFirst()) {
        _result = new TripStatistic();
        final long _tmpId;
        _tmpId = _cursor.getLong(_columnIndexOfId);
        _result.setId(_tmpId);
        final long _tmpTripId;
        _tmpTripId = _cursor.getLong(_columnIndexOfTripId);
        _result.setTripId(_tmpTripId);
        final long _tmpRPMCount;
        _tmpRPMCount = _cursor.getLong(_columnIndexOfRPMCount);
        _result.setRpmCount(_tmpRPMCount);
        final long _tmpRpmNegativeCount;
        _tmpRpmNegativeCount = _cursor.getLong(_columnIndexOfRPMNegativeCount);
        _result.setRpmNegativeCount(_tmpRpmNegativeCount);
        final float _tmpRpmPercentageSum;
        // Read back as a float even though the insert side binds a double.
        _tmpRpmPercentageSum = _cursor.getFloat(_columnIndexOfRPMPercentageSum);
        _result.setRpmPercentageSum(_tmpRpmPercentageSum);
        final long _tmpCoolantPositiveCount;
        _tmpCoolantPositiveCount = _cursor.getLong(_columnIndexOfCoolantPositiveCount);
        _result.setCoolantPositiveCount(_tmpCoolantPositiveCount);
        final long _tmpCoolantNegativeCount;
        _tmpCoolantNegativeCount = _cursor.getLong(_columnIndexOfCoolantNegativeCount);
        _result.setCoolantNegativeCount(_tmpCoolantNegativeCount);
        final long _tmpAccelerationPositiveCount;
        _tmpAccelerationPositiveCount = _cursor.getLong(_columnIndexOfAccelerationPositiveCount);
        _result.setAccelerationPositiveCount(_tmpAccelerationPositiveCount);
        final long _tmpAccelerationNegativeCount;
        _tmpAccelerationNegativeCount = _cursor.getLong(_columnIndexOfAccelerationNegativeCount);
        _result.setAccelerationNegativeCount(_tmpAccelerationNegativeCount);
        final long _tmpBrakePositiveCount;
        _tmpBrakePositiveCount = _cursor.getLong(_columnIndexOfBrakePositiveCount);
        _result.setBrakePositiveCount(_tmpBrakePositiveCount);
        final long _tmpBrakeNegativeCount;
        _tmpBrakeNegativeCount = _cursor.getLong(_columnIndexOfBrakeNegativeCount);
        _result.setBrakeNegativeCount(_tmpBrakeNegativeCount);
        final long _tmpSpeedPositiveCount;
        _tmpSpeedPositiveCount = _cursor.getLong(_columnIndexOfSpeedPositiveCount);
        _result.setSpeedPositiveCount(_tmpSpeedPositiveCount);
        final long _tmpSpeedNegativeCount;
        _tmpSpeedNegativeCount = _cursor.getLong(_columnIndexOfSpeedNegativeCount);
        _result.setSpeedNegativeCount(_tmpSpeedNegativeCount);
        final double _tmpConsumption;
        _tmpConsumption = _cursor.getDouble(_columnIndexOfConsumption);
        _result.setConsumption(_tmpConsumption);
        // The six result scores are read with `getInt`, so they are narrowed to 32 bits on the way
        // out even though they were bound as longs.
        _result.setRpmResult(_cursor.getInt(_columnIndexOfRpmResult));
        _result.setAccelerationResult(_cursor.getInt(_columnIndexOfAccelerationResult));
        _result.setCoolantResult(_cursor.getInt(_columnIndexOfCoolantResult));
        _result.setAggregatedResult(_cursor.getInt(_columnIndexOfAggregatedResult));
        _result.setBrakeResult(_cursor.getInt(_columnIndexOfBrakeResult));
        _result.setSpeedResult(_cursor.getInt(_columnIndexOfSpeedResult));
      } else {
        // No row for this trip: callers get null rather than an empty object, so they must
        // null-check.
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed before the query goes back to the pool; this runs on every path,
      // including when a column lookup throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int delete(TripStatistic action) {
    // Returns the number of rows deleted: 1 when the id exists and 0 when it does not. A missing
    // row therefore reports 0 rather than throwing.
    int _result = 0;
    database.assertNotSuspendingTransaction();
    // beginTransaction and endTransaction bracket the delete. endTransaction sits in finally so it runs even
    // when handle throws. setTransactionSuccessful is reached only when handle returns normally.
    database.beginTransaction();
    try {
      // `handle` binds the id, executes the statement and returns the affected row count, which is
      // added to the running total.
      _result += deleteAdapter.handle(action);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
    return _result;
  }

  @Override
  public int update(TripStatistic action) {
    // Returns the number of rows changed, 0 when no row has the entity's id. If the update breaks
    // a constraint, OR ABORT throws, the transaction is not marked successful and nothing is kept.
    int _result = 0;
    database.assertNotSuspendingTransaction();
    // This uses the same bracketing as delete: setTransactionSuccessful only on success, endTransaction always.
    database.beginTransaction();
    try {
      // Same count semantics as the delete: 1 for a matched id, 0 otherwise.
      _result += updateAdapter.handle(action);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
    return _result;
  }

  @Override
  public List<TripStatistic> getAllStatistics() {
    // Loads every statistic row with no filter, in whatever order SQLite returns them, since the
    // query has no ORDER BY.
    final String _sql = "SELECT * FROM trip_statistic";
    // Zero arguments, since the query has no placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _columnIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _columnIndexOfTripId = CursorUtil.getColumnIndexOrThrow(_cursor, "trip");
      final int _columnIndexOfRPMCount = CursorUtil.getColumnIndexOrThrow(_cursor, "rpm_count");
      final int _columnIndexOfRPMNegativeCount = CursorUtil.getColumnIndexOrThrow(_cursor, "rpm_negative_count");
      final int _columnIndexOfRPMPercentageSum = CursorUtil.getColumnIndexOrThrow(_cursor, "rpm_percentage_sum");
      final int _columnIndexOfCoolantPositiveCount = CursorUtil.getColumnIndexOrThrow(_cursor, "coolant_positive_count");
      final int _columnIndexOfCoolantNegativeCount = CursorUtil.getColumnIndexOrThrow(_cursor, "coolant_negative_count");
      final int _columnIndexOfAccelerationPositiveCount = CursorUtil.getColumnIndexOrThrow(_cursor, "acceleration_positive_count");
      final int _columnIndexOfAccelerationNegativeCount = CursorUtil.getColumnIndexOrThrow(_cursor, "acceleration_negative_count");
      final int _columnIndexOfBrakePositiveCount = CursorUtil.getColumnIndexOrThrow(_cursor, "brake_positive_count");
      final int _columnIndexOfBrakeNegativeCount = CursorUtil.getColumnIndexOrThrow(_cursor, "brake_negative_count");
      final int _columnIndexOfSpeedPositiveCount = CursorUtil.getColumnIndexOrThrow(_cursor, "speed_positive_count");
      final int _columnIndexOfSpeedNegativeCount = CursorUtil.getColumnIndexOrThrow(_cursor, "speed_negative_count");
      final int _columnIndexOfConsumption = CursorUtil.getColumnIndexOrThrow(_cursor, "consumption");
      final int _columnIndexOfRpmResult = CursorUtil.getColumnIndexOrThrow(_cursor, "rpm_result");
      final int _columnIndexOfAccelerationResult = CursorUtil.getColumnIndexOrThrow(_cursor, "acceleration_result");
      final int _columnIndexOfCoolantResult = CursorUtil.getColumnIndexOrThrow(_cursor, "coolant_result");
      final int _columnIndexOfAggregatedResult = CursorUtil.getColumnIndexOrThrow(_cursor, "aggregated_result");
      final int _columnIndexOfBrakeResult = CursorUtil.getColumnIndexOrThrow(_cursor, "brake_result");
      final int _columnIndexOfSpeedResult = CursorUtil.getColumnIndexOrThrow(_cursor, "speed_result");
      // The list is pre-sized to the cursor's row count; for an empty table that is 0 and the loop
      // below never runs.
      final List<TripStatistic> _result = new ArrayList<TripStatistic>(_cursor.getCount());
      // `moveToNext` starts from before the first row, so the first call lands on row 0 and the
      // loop ends once the last row has been read.
      while(_cursor.moveToNext()) {
        final TripStatistic _item;
        _item = new TripStatistic();
        final long _tmpId;
        _tmpId = _cursor.getLong(_columnIndexOfId);
        _item.setId(_tmpId);
        final long _tmpTripId;
        _tmpTripId = _cursor.getLong(_columnIndexOfTripId);
        _item.setTripId(_tmpTripId);
        final long _tmpRPMCount;
        _tmpRPMCount = _cursor.getLong(_columnIndexOfRPMCount);
        _item.setRpmCount(_tmpRPMCount);
        final long _tmpRpmNegativeCount;
        _tmpRpmNegativeCount = _cursor.getLong(_columnIndexOfRPMNegativeCount);
        _item.setRpmNegativeCount(_tmpRpmNegativeCount);
        final float _tmpRpmPercentageSum;
        _tmpRpmPercentageSum = _cursor.getFloat(_columnIndexOfRPMPercentageSum);
        _item.setRpmPercentageSum(_tmpRpmPercentageSum);
        final long _tmpCoolantPositiveCount;
        _tmpCoolantPositiveCount = _cursor.getLong(_columnIndexOfCoolantPositiveCount);
        _item.setCoolantPositiveCount(_tmpCoolantPositiveCount);
        final long _tmpCoolantNegativeCount;
        _tmpCoolantNegativeCount = _cursor.getLong(_columnIndexOfCoolantNegativeCount);
        _item.setCoolantNegativeCount(_tmpCoolantNegativeCount);
        final long _tmpAccelerationPositiveCount;
        _tmpAccelerationPositiveCount = _cursor.getLong(_columnIndexOfAccelerationPositiveCount);
        _item.setAccelerationPositiveCount(_tmpAccelerationPositiveCount);
        final long _tmpAccelerationNegativeCount;
        _tmpAccelerationNegativeCount = _cursor.getLong(_columnIndexOfAccelerationNegativeCount);
        _item.setAccelerationNegativeCount(_tmpAccelerationNegativeCount);
        final long _tmpBrakePositiveCount;
        _tmpBrakePositiveCount = _cursor.getLong(_columnIndexOfBrakePositiveCount);
        _item.setBrakePositiveCount(_tmpBrakePositiveCount);
        final long _tmpBrakeNegativeCount;
        _tmpBrakeNegativeCount = _cursor.getLong(_columnIndexOfBrakeNegativeCount);
        _item.setBrakeNegativeCount(_tmpBrakeNegativeCount);
        final long _tmpSpeedPositiveCount;
        _tmpSpeedPositiveCount = _cursor.getLong(_columnIndexOfSpeedPositiveCount);
        _item.setSpeedPositiveCount(_tmpSpeedPositiveCount);
        final long _tmpSpeedNegativeCount;
        _tmpSpeedNegativeCount = _cursor.getLong(_columnIndexOfSpeedNegativeCount);
        _item.setSpeedNegativeCount(_tmpSpeedNegativeCount);
        final double _tmpConsumption;
        _tmpConsumption = _cursor.getDouble(_columnIndexOfConsumption);
        _item.setConsumption(_tmpConsumption);
        _item.setRpmResult(_cursor.getInt(_columnIndexOfRpmResult));
        _item.setAccelerationResult(_cursor.getInt(_columnIndexOfAccelerationResult));
        _item.setCoolantResult(_cursor.getInt(_columnIndexOfCoolantResult));
        _item.setAggregatedResult(_cursor.getInt(_columnIndexOfAggregatedResult));
        _item.setBrakeResult(_cursor.getInt(_columnIndexOfBrakeResult));
        _item.setSpeedResult(_cursor.getInt(_columnIndexOfSpeedResult));
        _result.add(_item);
      }
      // An empty table yields an empty list, never null.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<TripStatistic> observeStatistic(Trip trip) {
    // Same trip lookup as `findStatistic`, but wrapped so observers get a fresh result each time
    // the table is written.
    final String _sql = "SELECT * FROM trip_statistic WHERE trip = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The argument is bound once, when the LiveData is built, so later changes to the `Trip`
    // object do not change which row is watched.
    _statement.bindLong(_argIndex, VehicleDataUtil.idOrNegative(trip));
    // `createLiveData` registers interest in the `trip_statistic` table only; any insert, update
    // or delete there re-runs `call()`. `false` means the query runs outside a transaction. Writes
    // to other tables, such as `trip`, do not trigger a refresh.
    return database.getInvalidationTracker().createLiveData(new String[]{"trip_statistic"}, false, new Callable<TripStatistic>() {
      @Override
      public TripStatistic call() throws Exception {
        // This runs on Room's background executor, not the caller's thread, which is why the
        // blocking-call assertion used elsewhere is absent here. The same bound statement is
        // reused on every re-run.
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _columnIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
          final int _columnIndexOfTripId = CursorUtil.getColumnIndexOrThrow(_cursor, "trip");
          final int _columnIndexOfRPMCount = CursorUtil.getColumnIndexOrThrow(_cursor, "rpm_count");
          final int _columnIndexOfRPMNegativeCount = CursorUtil.getColumnIndexOrThrow(_cursor, "rpm_negative_count");
          final int _columnIndexOfRPMPercentageSum = CursorUtil.getColumnIndexOrThrow(_cursor, "rpm_percentage_sum");
          final int _columnIndexOfCoolantPositiveCount = CursorUtil.getColumnIndexOrThrow(_cursor, "coolant_positive_count");
          final int _columnIndexOfCoolantNegativeCount = CursorUtil.getColumnIndexOrThrow(_cursor, "coolant_negative_count");
          final int _columnIndexOfAccelerationPositiveCount = CursorUtil.getColumnIndexOrThrow(_cursor, "acceleration_positive_count");
          final int _columnIndexOfAccelerationNegativeCount = CursorUtil.getColumnIndexOrThrow(_cursor, "acceleration_negative_count");
          final int _columnIndexOfBrakePositiveCount = CursorUtil.getColumnIndexOrThrow(_cursor, "brake_positive_count");
          final int _columnIndexOfBrakeNegativeCount = CursorUtil.getColumnIndexOrThrow(_cursor, "brake_negative_count");
          final int _columnIndexOfSpeedPositiveCount = CursorUtil.getColumnIndexOrThrow(_cursor, "speed_positive_count");
          final int _columnIndexOfSpeedNegativeCount = CursorUtil.getColumnIndexOrThrow(_cursor, "speed_negative_count");
          final int _columnIndexOfConsumption = CursorUtil.getColumnIndexOrThrow(_cursor, "consumption");
          final int _columnIndexOfRpmResult = CursorUtil.getColumnIndexOrThrow(_cursor, "rpm_result");
          final int _columnIndexOfAccelerationResult = CursorUtil.getColumnIndexOrThrow(_cursor, "acceleration_result");
          final int _columnIndexOfCoolantResult = CursorUtil.getColumnIndexOrThrow(_cursor, "coolant_result");
          final int _columnIndexOfAggregatedResult = CursorUtil.getColumnIndexOrThrow(_cursor, "aggregated_result");
          final int _columnIndexOfBrakeResult = CursorUtil.getColumnIndexOrThrow(_cursor, "brake_result");
          final int _columnIndexOfSpeedResult = CursorUtil.getColumnIndexOrThrow(_cursor, "speed_result");
          final TripStatistic _result;
          // An empty result delivers null to observers, for example before the statistic for this
          // trip has been inserted or after it has been deleted.
          if(_cursor.moveToFirst()) {
            _result = new TripStatistic();
            final long _tmpId;
            _tmpId = _cursor.getLong(_columnIndexOfId);
            _result.setId(_tmpId);
            final long _tmpTripId;
            _tmpTripId = _cursor.getLong(_columnIndexOfTripId);
            _result.setTripId(_tmpTripId);
            final long _tmpRPMCount;
            _tmpRPMCount = _cursor.getLong(_columnIndexOfRPMCount);
            _result.setRpmCount(_tmpRPMCount);
            final long _tmpRpmNegativeCount;
            _tmpRpmNegativeCount = _cursor.getLong(_columnIndexOfRPMNegativeCount);
            _result.setRpmNegativeCount(_tmpRpmNegativeCount);
            final float _tmpRpmPercentageSum;
            _tmpRpmPercentageSum = _cursor.getFloat(_columnIndexOfRPMPercentageSum);
            _result.setRpmPercentageSum(_tmpRpmPercentageSum);
            final long _tmpCoolantPositiveCount;
            _tmpCoolantPositiveCount = _cursor.getLong(_columnIndexOfCoolantPositiveCount);
            _result.setCoolantPositiveCount(_tmpCoolantPositiveCount);
            final long _tmpCoolantNegativeCount;
            _tmpCoolantNegativeCount = _cursor.getLong(_columnIndexOfCoolantNegativeCount);
            _result.setCoolantNegativeCount(_tmpCoolantNegativeCount);
            final long _tmpAccelerationPositiveCount;
            _tmpAccelerationPositiveCount = _cursor.getLong(_columnIndexOfAccelerationPositiveCount);
            _result.setAccelerationPositiveCount(_tmpAccelerationPositiveCount);
            final long _tmpAccelerationNegativeCount;
            _tmpAccelerationNegativeCount = _cursor.getLong(_columnIndexOfAccelerationNegativeCount);
            _result.setAccelerationNegativeCount(_tmpAccelerationNegativeCount);
            final long _tmpBrakePositiveCount;
            _tmpBrakePositiveCount = _cursor.getLong(_columnIndexOfBrakePositiveCount);
            _result.setBrakePositiveCount(_tmpBrakePositiveCount);
            final long _tmpBrakeNegativeCount;
            _tmpBrakeNegativeCount = _cursor.getLong(_columnIndexOfBrakeNegativeCount);
            _result.setBrakeNegativeCount(_tmpBrakeNegativeCount);
            final long _tmpSpeedPositiveCount;
            _tmpSpeedPositiveCount = _cursor.getLong(_columnIndexOfSpeedPositiveCount);
            _result.setSpeedPositiveCount(_tmpSpeedPositiveCount);
            final long _tmpSpeedNegativeCount;
            _tmpSpeedNegativeCount = _cursor.getLong(_columnIndexOfSpeedNegativeCount);
            _result.setSpeedNegativeCount(_tmpSpeedNegativeCount);
            final double _tmpConsumption;
            _tmpConsumption = _cursor.getDouble(_columnIndexOfConsumption);
            _result.setConsumption(_tmpConsumption);
            _result.setRpmResult(_cursor.getInt(_columnIndexOfRpmResult));
            _result.setAccelerationResult(_cursor.getInt(_columnIndexOfAccelerationResult));
            _result.setCoolantResult(_cursor.getInt(_columnIndexOfCoolantResult));
            _result.setAggregatedResult(_cursor.getInt(_columnIndexOfAggregatedResult));
            _result.setBrakeResult(_cursor.getInt(_columnIndexOfBrakeResult));
            _result.setSpeedResult(_cursor.getInt(_columnIndexOfSpeedResult));
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // Only the cursor is closed here, because the statement has to stay alive for later
          // re-runs of this query.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The pooled statement goes back to the pool only when this callable is garbage-collected,
        // since the query can run any number of times before then.
        _statement.release();
      }
    });
  }

  @Override
  public long[] insertRecords(List<? extends TripStatistic> actions) {
    // Inserts the whole list in one transaction and returns the new row ids in list order. If any
    // row breaks a constraint the whole batch is rolled back, not only that row.
    database.assertNotSuspendingTransaction();
    // If any row in the list breaks a constraint under OR ABORT, the exception skips setTransactionSuccessful
    // and goes straight to endTransaction in finally.
    database.beginTransaction();
    try {
      // One id per element; for an empty list no statement runs and the array is empty.
      long[] _result = insertAdapter.insertAndReturnIdsArray(actions);
      database.setTransactionSuccessful();
      return _result;
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public long getRevisionForId(long id) {
    // Reads `server_id` from the `tires` table for the row whose `_id` matches, and returns it as
    // a long.
    final String _sql = "SELECT server_id FROM tires WHERE _id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final long _result;
      if(_cursor.moveToFirst()) {
        // Column 0 is the only selected column. A NULL `server_id` reads back as 0, because
        // Android's SQLite cursor maps NULL to 0 for `getLong`.
        _result = _cursor.getLong(0);
      } else {
        // No matching row also yields 0, so callers cannot tell a missing row from a stored 0 or
        // NULL.
        _result = 0L;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public long insert(TripStatistic action) {
    // Single-row insert through the OR IGNORE adapter. It returns the new row id, or -1 when a
    // conflicting row already exists and this one is skipped, rather than throwing.
    long _result;
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // `insertAndReturnId` binds the entity, executes the statement and passes on the row id that
      // SQLite reports.
      _result = insertOrIgnoreAdapter.insertAndReturnId(action);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
    return _result;
  }

  @Override
  public List<TripStatistic> getStatisticsBetween(Vehicle vehicle, long fromMse,
      long toMse) {
    // Keeps only statistics whose trip belongs to the vehicle, is not active, and is not marked
    // manual. A trip whose `is_manually` is NULL is also excluded, because `NULL <> 1` is not true
    // in SQL.
    final String _sql = "SELECT * FROM trip_statistic WHERE trip IN ( SELECT _id FROM trip WHERE vehicle = ? AND is_active = 0 AND is_manually <> 1 AND start_time BETWEEN ? AND ?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    // Placeholder 1 is the vehicle key, placeholders 2 and 3 are the window bounds; the index
    // order must match the order of the `?` marks in the SQL.
    _statement.bindLong(_argIndex, VehicleDataUtil.idOrNegative(vehicle));
    _argIndex = 2;
    // BETWEEN is inclusive at both ends: with from=1000 and to=2000, trips starting at 1000 or at
    // 2000 are included and one starting at 2001 is not. If from is greater than to, nothing
    // matches.
    _statement.bindLong(_argIndex, fromMse);
    _argIndex = 3;
    _statement.bindLong(_argIndex, toMse);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _columnIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _columnIndexOfTripId = CursorUtil.getColumnIndexOrThrow(_cursor, "trip");
      final int _columnIndexOfRPMCount = CursorUtil.getColumnIndexOrThrow(_cursor, "rpm_count");
      final int _columnIndexOfRPMNegativeCount = CursorUtil.getColumnIndexOrThrow(_cursor, "rpm_negative_count");
      final int _columnIndexOfRPMPercentageSum = CursorUtil.getColumnIndexOrThrow(_cursor, "rpm_percentage_sum");
      final int _columnIndexOfCoolantPositiveCount = CursorUtil.getColumnIndexOrThrow(_cursor, "coolant_positive_count");
      final int _columnIndexOfCoolantNegativeCount = CursorUtil.getColumnIndexOrThrow(_cursor, "coolant_negative_count");
      final int _columnIndexOfAccelerationPositiveCount = CursorUtil.getColumnIndexOrThrow(_cursor, "acceleration_positive_count");
      final int _columnIndexOfAccelerationNegativeCount = CursorUtil.getColumnIndexOrThrow(_cursor, "acceleration_negative_count");
      final int _columnIndexOfBrakePositiveCount = CursorUtil.getColumnIndexOrThrow(_cursor, "brake_positive_count");
      final int _columnIndexOfBrakeNegativeCount = CursorUtil.getColumnIndexOrThrow(_cursor, "brake_negative_count");
      final int _columnIndexOfSpeedPositiveCount = CursorUtil.getColumnIndexOrThrow(_cursor, "speed_positive_count");
      final int _columnIndexOfSpeedNegativeCount = CursorUtil.getColumnIndexOrThrow(_cursor, "speed_negative_count");
      final int _columnIndexOfConsumption = CursorUtil.getColumnIndexOrThrow(_cursor, "consumption");
      final int _columnIndexOfRpmResult = CursorUtil.getColumnIndexOrThrow(_cursor, "rpm_result");
      final int _columnIndexOfAccelerationResult = CursorUtil.getColumnIndexOrThrow(_cursor, "acceleration_result");
      final int _columnIndexOfCoolantResult = CursorUtil.getColumnIndexOrThrow(_cursor, "coolant_result");
      final int _columnIndexOfAggregatedResult = CursorUtil.getColumnIndexOrThrow(_cursor, "aggregated_result");
      final int _columnIndexOfBrakeResult = CursorUtil.getColumnIndexOrThrow(_cursor, "brake_result");
      final int _columnIndexOfSpeedResult = CursorUtil.getColumnIndexOrThrow(_cursor, "speed_result");
      // No qualifying trips, or trips without a statistic row, yield an empty list.
      final List<TripStatistic> _result = new ArrayList<TripStatistic>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final TripStatistic _item;
        _item = new TripStatistic();
        final long _tmpId;
        _tmpId = _cursor.getLong(_columnIndexOfId);
        _item.setId(_tmpId);
        final long _tmpTripId;
        _tmpTripId = _cursor.getLong(_columnIndexOfTripId);
        _item.setTripId(_tmpTripId);
        final long _tmpRPMCount;
        _tmpRPMCount = _cursor.getLong(_columnIndexOfRPMCount);
        _item.setRpmCount(_tmpRPMCount);
        final long _tmpRpmNegativeCount;
        _tmpRpmNegativeCount = _cursor.getLong(_columnIndexOfRPMNegativeCount);
        _item.setRpmNegativeCount(_tmpRpmNegativeCount);
        final float _tmpRpmPercentageSum;
        _tmpRpmPercentageSum = _cursor.getFloat(_columnIndexOfRPMPercentageSum);
        _item.setRpmPercentageSum(_tmpRpmPercentageSum);
        final long _tmpCoolantPositiveCount;
        _tmpCoolantPositiveCount = _cursor.getLong(_columnIndexOfCoolantPositiveCount);
        _item.setCoolantPositiveCount(_tmpCoolantPositiveCount);
        final long _tmpCoolantNegativeCount;
        _tmpCoolantNegativeCount = _cursor.getLong(_columnIndexOfCoolantNegativeCount);
        _item.setCoolantNegativeCount(_tmpCoolantNegativeCount);
        final long _tmpAccelerationPositiveCount;
        _tmpAccelerationPositiveCount = _cursor.getLong(_columnIndexOfAccelerationPositiveCount);
        _item.setAccelerationPositiveCount(_tmpAccelerationPositiveCount);
        final long _tmpAccelerationNegativeCount;
        _tmpAccelerationNegativeCount = _cursor.getLong(_columnIndexOfAccelerationNegativeCount);
        _item.setAccelerationNegativeCount(_tmpAccelerationNegativeCount);
        final long _tmpBrakePositiveCount;
        _tmpBrakePositiveCount = _cursor.getLong(_columnIndexOfBrakePositiveCount);
        _item.setBrakePositiveCount(_tmpBrakePositiveCount);
        final long _tmpBrakeNegativeCount;
        _tmpBrakeNegativeCount = _cursor.getLong(_columnIndexOfBrakeNegativeCount);
        _item.setBrakeNegativeCount(_tmpBrakeNegativeCount);
        final long _tmpSpeedPositiveCount;
        _tmpSpeedPositiveCount = _cursor.getLong(_columnIndexOfSpeedPositiveCount);
        _item.setSpeedPositiveCount(_tmpSpeedPositiveCount);
        final long _tmpSpeedNegativeCount;
        _tmpSpeedNegativeCount = _cursor.getLong(_columnIndexOfSpeedNegativeCount);
        _item.setSpeedNegativeCount(_tmpSpeedNegativeCount);
        final double _tmpConsumption;
        _tmpConsumption = _cursor.getDouble(_columnIndexOfConsumption);
        _item.setConsumption(_tmpConsumption);
        _item.setRpmResult(_cursor.getInt(_columnIndexOfRpmResult));
        _item.setAccelerationResult(_cursor.getInt(_columnIndexOfAccelerationResult));
        _item.setCoolantResult(_cursor.getInt(_columnIndexOfCoolantResult));
        _item.setAggregatedResult(_cursor.getInt(_columnIndexOfAggregatedResult));
        _item.setBrakeResult(_cursor.getInt(_columnIndexOfBrakeResult));
        _item.setSpeedResult(_cursor.getInt(_columnIndexOfSpeedResult));
        _result.add(_item);
      }
      // Rows come back in SQLite's own order, since the query has no ORDER BY.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  int computeEnergy(Vehicle vehicle, long fromMse, long toMse) {
    // Averages `coolant_result` over the statistics of the same filtered trips that
    // `getStatisticsBetween` selects: same vehicle, inactive, non-manual and start-time window.
    final String _sql = "SELECT AVG(coolant_result) FROM trip_statistic WHERE trip IN ( SELECT _id FROM trip WHERE vehicle = ? AND is_active = 0 AND is_manually <> 1 AND start_time BETWEEN ? AND ?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, VehicleDataUtil.idOrNegative(vehicle));
    _argIndex = 2;
    _statement.bindLong(_argIndex, fromMse);
    _argIndex = 3;
    _statement.bindLong(_argIndex, toMse);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _result;
      // An aggregate query with no GROUP BY always returns exactly one row, so this branch is
      // taken even when no trip matches. In that case AVG is NULL and `getInt` on Android's SQLite
      // cursor reads it as 0, so the else branch is not what covers the empty case.
      if(_cursor.moveToFirst()) {
        // AVG yields a real number, and `getInt` drops the fraction: scores of 3 and 4 average to
        // 3.5 and come back as 3.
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
  int computeCost(Vehicle vehicle, long fromMse, long toMse) {
    // Same filter, row handling and integer truncation as `computeEnergy`, but this one averages
    // `rpm_result`. No matching trips again gives 0.
    final String _sql = "SELECT AVG(rpm_result) FROM trip_statistic WHERE trip IN ( SELECT _id FROM trip WHERE vehicle = ? AND is_active = 0 AND is_manually <> 1 AND start_time BETWEEN ? AND ?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, VehicleDataUtil.idOrNegative(vehicle));
    _argIndex = 2;
    _statement.bindLong(_argIndex, fromMse);
    _argIndex = 3;
    _statement.bindLong(_argIndex, toMse);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _result;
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
  int computeDistance(Vehicle vehicle, long fromMse, long toMse) {
    // Averages `brake_result` over the filtered trips. A NULL average becomes 0 and fractions are
    // dropped: scores 1, 2 and 2 give 1.67, returned as 1.
    final String _sql = "SELECT AVG(brake_result) FROM trip_statistic WHERE trip IN ( SELECT _id FROM trip WHERE vehicle = ? AND is_active = 0 AND is_manually <> 1 AND start_time BETWEEN ? AND ?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, VehicleDataUtil.idOrNegative(vehicle));
    _argIndex = 2;
    _statement.bindLong(_argIndex, fromMse);
    _argIndex = 3;
    _statement.bindLong(_argIndex, toMse);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _result;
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
  int computeDuration(Vehicle vehicle, long fromMse, long toMse) {
    // Averages `speed_result` with the same trip filter and the same truncating `getInt` read.
    final String _sql = "SELECT AVG(speed_result) FROM trip_statistic WHERE trip IN ( SELECT _id FROM trip WHERE vehicle = ? AND is_active = 0 AND is_manually <> 1 AND start_time BETWEEN ? AND ?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, VehicleDataUtil.idOrNegative(vehicle));
    _argIndex = 2;
    _statement.bindLong(_argIndex, fromMse);
    _argIndex = 3;
    _statement.bindLong(_argIndex, toMse);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _result;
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
  int computeMaxSpeed(Vehicle vehicle, long fromMse, long toMse) {
    // Averages `acceleration_result` over the filtered trips. Like the others, it returns 0 both
    // for an empty window and for a true average of 0.
    final String _sql = "SELECT AVG(acceleration_result) FROM trip_statistic WHERE trip IN ( SELECT _id FROM trip WHERE vehicle = ? AND is_active = 0 AND is_manually <> 1 AND start_time BETWEEN ? AND ?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, VehicleDataUtil.idOrNegative(vehicle));
    _argIndex = 2;
    _statement.bindLong(_argIndex, fromMse);
    _argIndex = 3;
    _statement.bindLong(_argIndex, toMse);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _result;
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
  int computeSpeed(Vehicle vehicle, long fromMse, long toMse) {
    // Averages `aggregated_result` over the filtered trips. A window holding results 5 and 2
    // yields 3.5, returned as 3.
    final String _sql = "SELECT AVG(aggregated_result) FROM trip_statistic WHERE trip IN ( SELECT _id FROM trip WHERE vehicle = ? AND is_active = 0 AND is_manually <> 1 AND start_time BETWEEN ? AND ?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, VehicleDataUtil.idOrNegative(vehicle));
    _argIndex = 2;
    _statement.bindLong(_argIndex, fromMse);
    _argIndex = 3;
    _statement.bindLong(_argIndex, toMse);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _result;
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
}
