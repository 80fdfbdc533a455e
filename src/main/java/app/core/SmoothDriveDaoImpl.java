/*
 * Stores and reads per-trip measurement rows in the SQLite table smooth_drive through Room,
 * mapping the 19 columns of each row to a SmoothDriveMeasurement and back. The constructor builds,
 * once per instance, the insert, delete and update adapters and the shared delete statements that
 * the write methods reuse. Every write runs in its own transaction that commits only if
 * setTransactionSuccessful is reached, so a thrown exception rolls that whole call back. Each
 * blocking read binds a trip key into a pooled RoomSQLiteQuery, walks the cursor, and closes the
 * cursor and releases the query in a finally block. Aggregate readers return one value per trip,
 * several after filtering out zero, negative or out-of-range readings, and observeSamples returns
 * a LiveData that re-runs its query whenever the table changes. One reader queries the tires table
 * instead.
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

import de.daldazo.avacar.model.car.Trip;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Supplies the bodies of the queries declared by SmoothDriveMeasurementDao. Reads address columns
 * by name and writes address them by bind position, so the column list here must match the
 * smooth_drive table in both respects.
 */
public final class SmoothDriveDaoImpl extends SmoothDriveMeasurementDao {
  /**
   * Database that every adapter, shared statement and pooled query in this class is bound to; it
   * also provides the begin, mark-successful and end transaction calls that wrap each write.
   */
  private final RoomDatabase __db;

  /**
   * Insert adapter whose statement uses INSERT OR REPLACE: when the key or another unique
   * constraint clashes, SQLite removes the existing row and writes the new values in its place.
   */
  private final EntityInsertionAdapter<SmoothDriveMeasurement> __insertionAdapterOfSmoothDriveMeasurement;

  /**
   * Insert adapter with INSERT OR ABORT: any clash makes the statement fail with an exception,
   * which insertAllOrAbort lets escape so that its transaction rolls back.
   */
  private final EntityInsertionAdapter<SmoothDriveMeasurement> __insertionAdapterOfSmoothDriveMeasurement_1;

  /**
   * Insert adapter with INSERT OR IGNORE: a clashing row is dropped without error and the stored
   * row stays as it was; insertOrIgnore is the caller.
   */
  private final EntityInsertionAdapter<SmoothDriveMeasurement> __insertionAdapterOfSmoothDriveMeasurement_2;

  /**
   * Delete adapter keyed only on _id. The other fields of the measurement passed in play no part
   * in choosing the row.
   */
  private final EntityDeletionOrUpdateAdapter<SmoothDriveMeasurement> __deletionAdapterOfSmoothDriveMeasurement;

  /**
   * Update adapter that rewrites every column of the row whose _id matches the measurement, under
   * UPDATE OR ABORT.
   */
  private final EntityDeletionOrUpdateAdapter<SmoothDriveMeasurement> __updateAdapterOfSmoothDriveMeasurement;

  /**
   * Shared statement that removes the rows of one trip whose snapped column is 0; deleteUnsnapped
   * binds the trip key and runs it.
   */
  private final SharedSQLiteStatement __preparedStmtOfSmoothDriveMeasurement_1;

  /**
   * Shared statement without parameters that empties the whole table; only deleteAll uses it.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * Only stores the database and creates the statement holders; no SQL runs while the object is
   * constructed, and each holder supplies its SQL through createQuery when a statement is needed.
   */
  public SmoothDriveDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSmoothDriveMeasurement = new EntityInsertionAdapter<SmoothDriveMeasurement>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns a bound id of 0 into NULL, so an unsaved measurement with id 0 gets
        // its key from the table, while a nonzero id such as 42 is written as 42 and, under
        // REPLACE, overwrites the row with key 42.
        return "INSERT OR REPLACE INTO `smooth_drive` (`_id`,`trip`,`timestamp`,`latitude`,`longitude`,`rpm`,`acceleration`,`coolant`,`is_smooth`,`speed`,`altitude`,`snapped`,`oil_temp`,`turbo_boost_pressure`,`turbo_boost_speed`,`exhaust_temp`,`intake_air_temp`,`throttle_abs`,`throttle_rel`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SmoothDriveMeasurement entity) {
        // Bind positions follow the column list in the query text: 1 is _id, 2 is trip, 19 is
        // throttle_rel. Adding or reordering a column means changing the query text and these
        // positions together.
        stmt.bindLong(1, entity.getId());
        stmt.bindLong(2, entity.getTripId());
        stmt.bindLong(3, entity.getTimestamp());
        stmt.bindDouble(4, entity.getLatitude());
        stmt.bindDouble(5, entity.getLongitude());
        stmt.bindDouble(6, entity.getRpm());
        stmt.bindDouble(7, entity.getAcceleration());
        stmt.bindDouble(8, entity.getCoolant());
        final int _tmp;
        // Booleans are stored as integers, 1 for true and 0 for false. snapped below follows the
        // same rule, and the snapped = 0 filter used by deleteUnsnapped depends on it.
        _tmp = entity.isSmooth() ? 1 : 0;
        stmt.bindLong(9, _tmp);
        stmt.bindDouble(10, entity.getSpeed());
        stmt.bindDouble(11, entity.getAltitude());
        final int _tmp_1;
        _tmp_1 = entity.isSnapped() ? 1 : 0;
        stmt.bindLong(12, _tmp_1);
        stmt.bindDouble(13, entity.getOilTemp());
        stmt.bindDouble(14, entity.getTurboBoosterPressure());
        stmt.bindDouble(15, entity.getTurboBoosterSpeed());
        stmt.bindDouble(16, entity.getExhaustTemp());
        stmt.bindDouble(17, entity.getIntakeAirTemp());
        stmt.bindDouble(18, entity.getThrottleAbs());
        stmt.bindDouble(19, entity.getThrottleRel());
      }
    };
    this.__insertionAdapterOfSmoothDriveMeasurement_1 = new EntityInsertionAdapter<SmoothDriveMeasurement>(__db) {
      @Override
      public String createQuery() {
        // Same columns, order and nullif key handling as the REPLACE adapter; only the conflict
        // clause differs, so a clash raises an exception instead of overwriting.
        return "INSERT OR ABORT INTO `smooth_drive` (`_id`,`trip`,`timestamp`,`latitude`,`longitude`,`rpm`,`acceleration`,`coolant`,`is_smooth`,`speed`,`altitude`,`snapped`,`oil_temp`,`turbo_boost_pressure`,`turbo_boost_speed`,`exhaust_temp`,`intake_air_temp`,`throttle_abs`,`throttle_rel`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SmoothDriveMeasurement entity) {
        // Must stay position for position identical to the REPLACE adapter's bindings, since both
        // query texts list the columns in the same order.
        stmt.bindLong(1, entity.getId());
        stmt.bindLong(2, entity.getTripId());
        stmt.bindLong(3, entity.getTimestamp());
        stmt.bindDouble(4, entity.getLatitude());
        stmt.bindDouble(5, entity.getLongitude());
        stmt.bindDouble(6, entity.getRpm());
        stmt.bindDouble(7, entity.getAcceleration());
        stmt.bindDouble(8, entity.getCoolant());
        final int _tmp;
        _tmp = entity.isSmooth() ? 1 : 0;
        stmt.bindLong(9, _tmp);
        stmt.bindDouble(10, entity.getSpeed());
        stmt.bindDouble(11, entity.getAltitude());
        final int _tmp_1;
        _tmp_1 = entity.isSnapped() ? 1 : 0;
        stmt.bindLong(12, _tmp_1);
        stmt.bindDouble(13, entity.getOilTemp());
        stmt.bindDouble(14, entity.getTurboBoosterPressure());
        stmt.bindDouble(15, entity.getTurboBoosterSpeed());
        stmt.bindDouble(16, entity.getExhaustTemp());
        stmt.bindDouble(17, entity.getIntakeAirTemp());
        stmt.bindDouble(18, entity.getThrottleAbs());
        stmt.bindDouble(19, entity.getThrottleRel());
      }
    };
    this.__insertionAdapterOfSmoothDriveMeasurement_2 = new EntityInsertionAdapter<SmoothDriveMeasurement>(__db) {
      @Override
      public String createQuery() {
        // IGNORE variant: when the key or another constraint clashes, SQLite skips the row
        // silently and the insert reports rowid -1 instead of a new key.
        return "INSERT OR IGNORE INTO `smooth_drive` (`_id`,`trip`,`timestamp`,`latitude`,`longitude`,`rpm`,`acceleration`,`coolant`,`is_smooth`,`speed`,`altitude`,`snapped`,`oil_temp`,`turbo_boost_pressure`,`turbo_boost_speed`,`exhaust_temp`,`intake_air_temp`,`throttle_abs`,`throttle_rel`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SmoothDriveMeasurement entity) {
        // Same 19 bindings in the same order as the other two inserts; a column change has to be
        // copied into all three insert adapters and the update adapter.
        stmt.bindLong(1, entity.getId());
        stmt.bindLong(2, entity.getTripId());
        stmt.bindLong(3, entity.getTimestamp());
        stmt.bindDouble(4, entity.getLatitude());
        stmt.bindDouble(5, entity.getLongitude());
        stmt.bindDouble(6, entity.getRpm());
        stmt.bindDouble(7, entity.getAcceleration());
        stmt.bindDouble(8, entity.getCoolant());
        final int _tmp;
        _tmp = entity.isSmooth() ? 1 : 0;
        stmt.bindLong(9, _tmp);
        stmt.bindDouble(10, entity.getSpeed());
        stmt.bindDouble(11, entity.getAltitude());
        final int _tmp_1;
        _tmp_1 = entity.isSnapped() ? 1 : 0;
        stmt.bindLong(12, _tmp_1);
        stmt.bindDouble(13, entity.getOilTemp());
        stmt.bindDouble(14, entity.getTurboBoosterPressure());
        stmt.bindDouble(15, entity.getTurboBoosterSpeed());
        stmt.bindDouble(16, entity.getExhaustTemp());
        stmt.bindDouble(17, entity.getIntakeAirTemp());
        stmt.bindDouble(18, entity.getThrottleAbs());
        stmt.bindDouble(19, entity.getThrottleRel());
      }
    };
    // Delete adapter whose handle method reports how many rows the statement removed.
    this.__deletionAdapterOfSmoothDriveMeasurement = new EntityDeletionOrUpdateAdapter<SmoothDriveMeasurement>(__db) {
      @Override
      public String createQuery() {
        // Matches on _id alone, so deleting a measurement that was never stored (id 0) removes
        // nothing and reports 0.
        return "DELETE FROM `smooth_drive` WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SmoothDriveMeasurement entity) {
        // Only the key is bound, so stale values in the other fields of the object do not affect
        // which row goes.
        stmt.bindLong(1, entity.getId());
      }
    };
    // Update adapter whose handle method returns the number of rows the UPDATE changed.
    this.__updateAdapterOfSmoothDriveMeasurement = new EntityDeletionOrUpdateAdapter<SmoothDriveMeasurement>(__db) {
      @Override
      public String createQuery() {
        // _id appears twice, once in SET and once in WHERE, and both take the measurement's own
        // id, so the key keeps its value and the row chosen is the one with that id. ABORT turns a
        // constraint clash into an exception.
        return "UPDATE OR ABORT `smooth_drive` SET `_id` = ?,`trip` = ?,`timestamp` = ?,`latitude` = ?,`longitude` = ?,`rpm` = ?,`acceleration` = ?,`coolant` = ?,`is_smooth` = ?,`speed` = ?,`altitude` = ?,`snapped` = ?,`oil_temp` = ?,`turbo_boost_pressure` = ?,`turbo_boost_speed` = ?,`exhaust_temp` = ?,`intake_air_temp` = ?,`throttle_abs` = ?,`throttle_rel` = ? WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SmoothDriveMeasurement entity) {
        // Positions 1 to 19 repeat the insert bindings exactly; position 20 belongs to the WHERE
        // clause at the end of the query.
        stmt.bindLong(1, entity.getId());
        stmt.bindLong(2, entity.getTripId());
        stmt.bindLong(3, entity.getTimestamp());
        stmt.bindDouble(4, entity.getLatitude());
        stmt.bindDouble(5, entity.getLongitude());
        stmt.bindDouble(6, entity.getRpm());
        stmt.bindDouble(7, entity.getAcceleration());
        stmt.bindDouble(8, entity.getCoolant());
        final int _tmp;
        _tmp = entity.isSmooth() ? 1 : 0;
        stmt.bindLong(9, _tmp);
        stmt.bindDouble(10, entity.getSpeed());
        stmt.bindDouble(11, entity.getAltitude());
        final int _tmp_1;
        _tmp_1 = entity.isSnapped() ? 1 : 0;
        stmt.bindLong(12, _tmp_1);
        stmt.bindDouble(13, entity.getOilTemp());
        stmt.bindDouble(14, entity.getTurboBoosterPressure());
        stmt.bindDouble(15, entity.getTurboBoosterSpeed());
        stmt.bindDouble(16, entity.getExhaustTemp());
        stmt.bindDouble(17, entity.getIntakeAirTemp());
        stmt.bindDouble(18, entity.getThrottleAbs());
        stmt.bindDouble(19, entity.getThrottleRel());
        // Same id as position 1, selecting the row to overwrite; when no row has this id the
        // UPDATE changes nothing and handle reports 0.
        stmt.bindLong(20, entity.getId());
      }
    };
    // Created but never kept or used by any method
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM smooth_drive WHERE trip = ?";
        return _query;
      }
    };
    // Holder for the trip-scoped delete of unsnapped rows, acquired and released around each run
    // in deleteUnsnapped.
    this.__preparedStmtOfSmoothDriveMeasurement_1 = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // snapped = 0 compares against the stored integer, so only rows written while isSnapped()
        // was false qualify; rows stored with 1 survive.
        final String _query = "DELETE FROM smooth_drive WHERE trip = ? AND snapped = 0";
        return _query;
      }
    };
    // Holder for the table-wide delete used by deleteAll.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // No WHERE clause: the rows of every trip are removed, not only those of one trip.
        final String _query = "DELETE FROM smooth_drive";
        return _query;
      }
    };
  }

  /**
   * Returns the shared immutable empty list, so a caller that tries to add to the result gets
   * UnsupportedOperationException.
   */
  public static List<Class<?>> getDependencies() {
    return Collections.emptyList();
  }

  /**
   * Inserts the whole list in one transaction with the ABORT adapter. If any element clashes, the
   * exception skips setTransactionSuccessful and endTransaction rolls back the elements already
   * inserted from the same list, leaving the table as before. The returned array holds the new row
   * ids in list order; an empty list gives an empty array.
   */
  @Override
  public long[] insertAllOrAbort(final List<? extends SmoothDriveMeasurement> smoothDriveList) {
    // Room's check that this blocking call is not made from inside a suspending transaction on
    // another thread; it throws if it is, before any SQL runs.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // insertAndReturnIdsArray runs the insert once per element, so for three elements it returns
      // three ids at indices 0, 1 and 2 matching the list positions.
      final long[] _result = __insertionAdapterOfSmoothDriveMeasurement_1.insertAndReturnIdsArray(smoothDriveList);
      // Marks the transaction for commit; it is reached only when every insert returned, so a
      // single failure means nothing from this list is kept.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // Runs on success and on exception alike; without the earlier setTransactionSuccessful it
      // rolls the batch back.
      __db.endTransaction();
    }
  }

  @Override
  public List<SmoothDriveMeasurement> getSamplesByTripId(final long themTripId) {
    // Ascending timestamp order; samples sharing a timestamp come back in an order SQLite chooses.
    final String _sql = "SELECT * FROM smooth_drive WHERE trip = ? ORDER BY timestamp";
    // Pooled query object sized for one argument; it goes back to the pool only through release,
    // which the finally block calls after the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, themTripId);
    __db.assertNotSuspendingTransaction();
    // Opens the cursor on the bound query; the null argument means the query cannot be cancelled
    // partway through.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indices are looked up by name once, before the loop. A missing column throws
      // IllegalArgumentException, so renaming a table column without changing these strings breaks
      // this read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfTripId = CursorUtil.getColumnIndexOrThrow(_cursor, "trip");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfRpm = CursorUtil.getColumnIndexOrThrow(_cursor, "rpm");
      final int _cursorIndexOfAcceleration = CursorUtil.getColumnIndexOrThrow(_cursor, "acceleration");
      final int _cursorIndexOfCoolant = CursorUtil.getColumnIndexOrThrow(_cursor, "coolant");
      final int _cursorIndexOfIsSmooth = CursorUtil.getColumnIndexOrThrow(_cursor, "is_smooth");
      final int _cursorIndexOfSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "speed");
      final int _cursorIndexOfAltitude = CursorUtil.getColumnIndexOrThrow(_cursor, "altitude");
      final int _cursorIndexOfSnapped = CursorUtil.getColumnIndexOrThrow(_cursor, "snapped");
      final int _cursorIndexOfOilTemp = CursorUtil.getColumnIndexOrThrow(_cursor, "oil_temp");
      final int _cursorIndexOfTurboBoosterPressure = CursorUtil.getColumnIndexOrThrow(_cursor, "turbo_boost_pressure");
      final int _cursorIndexOfTurboBoosterSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "turbo_boost_speed");
      final int _cursorIndexOfExhaustTemp = CursorUtil.getColumnIndexOrThrow(_cursor, "exhaust_temp");
      final int _cursorIndexOfIntakeAirTemp = CursorUtil.getColumnIndexOrThrow(_cursor, "intake_air_temp");
      final int _cursorIndexOfThrottleAbs = CursorUtil.getColumnIndexOrThrow(_cursor, "throttle_abs");
      final int _cursorIndexOfThrottleRel = CursorUtil.getColumnIndexOrThrow(_cursor, "throttle_rel");
      // Capacity preset from the cursor's row count so the list does not grow repeatedly while
      // filling.
      final List<SmoothDriveMeasurement> _result = new ArrayList<SmoothDriveMeasurement>(_cursor.getCount());
      // Each row becomes a new SmoothDriveMeasurement filled through setters, so the entity needs
      // a no-argument constructor and a setter per column.
      while(_cursor.moveToNext()) {
        final SmoothDriveMeasurement _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final long _tmpTripId;
        _tmpTripId = _cursor.getLong(_cursorIndexOfTripId);
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        final double _tmpLatitude;
        _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
        final double _tmpLongitude;
        _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
        final double _tmpRpm;
        _tmpRpm = _cursor.getDouble(_cursorIndexOfRpm);
        final double _tmpAcceleration;
        _tmpAcceleration = _cursor.getDouble(_cursorIndexOfAcceleration);
        final double _tmpCoolant;
        _tmpCoolant = _cursor.getDouble(_cursorIndexOfCoolant);
        final boolean _tmpIsSmooth;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsSmooth);
        // Any nonzero stored value reads back as true, so both 1 and 2 give isSmooth true; only 0
        // gives false.
        _tmpIsSmooth = _tmp != 0;
        final double _tmpSpeed;
        _tmpSpeed = _cursor.getDouble(_cursorIndexOfSpeed);
        final double _tmpAltitude;
        _tmpAltitude = _cursor.getDouble(_cursorIndexOfAltitude);
        final boolean _tmpSnapped;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfSnapped);
        // Same integer-to-boolean rule for snapped, matching the 1/0 the insert adapters write.
        _tmpSnapped = _tmp_1 != 0;
        final double _tmpOilTemp;
        _tmpOilTemp = _cursor.getDouble(_cursorIndexOfOilTemp);
        final double _tmpTurboBoosterPressure;
        _tmpTurboBoosterPressure = _cursor.getDouble(_cursorIndexOfTurboBoosterPressure);
        final double _tmpTurboBoosterSpeed;
        _tmpTurboBoosterSpeed = _cursor.getDouble(_cursorIndexOfTurboBoosterSpeed);
        final double _tmpExhaustTemp;
        _tmpExhaustTemp = _cursor.getDouble(_cursorIndexOfExhaustTemp);
        final double _tmpIntakeAirTemp;
        _tmpIntakeAirTemp = _cursor.getDouble(_cursorIndexOfIntakeAirTemp);
        final double _tmpThrottleAbs;
        _tmpThrottleAbs = _cursor.getDouble(_cursorIndexOfThrottleAbs);
        final double _tmpThrottleRel;
        _tmpThrottleRel = _cursor.getDouble(_cursorIndexOfThrottleRel);
        // The object is built only after every column of the row has been read, so no half-filled
        // item is added if a getter throws.
        _item = new SmoothDriveMeasurement();
        _item.setId(_tmpId);
        _item.setTripId(_tmpTripId);
        _item.setTimestamp(_tmpTimestamp);
        _item.setLatitude(_tmpLatitude);
        _item.setLongitude(_tmpLongitude);
        _item.setRpm(_tmpRpm);
        _item.setAcceleration(_tmpAcceleration);
        _item.setCoolant(_tmpCoolant);
        _item.setSmooth(_tmpIsSmooth);
        _item.setSpeed(_tmpSpeed);
        _item.setAltitude(_tmpAltitude);
        _item.setSnapped(_tmpSnapped);
        _item.setOilTemp(_tmpOilTemp);
        _item.setTurboBoosterPressure(_tmpTurboBoosterPressure);
        _item.setTurboBoosterSpeed(_tmpTurboBoosterSpeed);
        _item.setExhaustTemp(_tmpExhaustTemp);
        _item.setIntakeAirTemp(_tmpIntakeAirTemp);
        _item.setThrottleAbs(_tmpThrottleAbs);
        _item.setThrottleRel(_tmpThrottleRel);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the query goes back to the pool; both steps run even if
      // mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public SmoothDriveMeasurement getLatestSample(final Trip trip) {
    final String _sql = "SELECT * FROM smooth_drive WHERE trip = ? ORDER BY timestamp DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final long _tmp;
    // The Trip is reduced to the bound key by VehicleDataUtil.idOrNegative; what key a trip
    // without an id produces is decided there, not here.
    _tmp = VehicleDataUtil.idOrNegative(trip);
    _statement.bindLong(_argIndex, _tmp);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfTripId = CursorUtil.getColumnIndexOrThrow(_cursor, "trip");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfRpm = CursorUtil.getColumnIndexOrThrow(_cursor, "rpm");
      final int _cursorIndexOfAcceleration = CursorUtil.getColumnIndexOrThrow(_cursor, "acceleration");
      final int _cursorIndexOfCoolant = CursorUtil.getColumnIndexOrThrow(_cursor, "coolant");
      final int _cursorIndexOfIsSmooth = CursorUtil.getColumnIndexOrThrow(_cursor, "is_smooth");
      final int _cursorIndexOfSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "speed");
      final int _cursorIndexOfAltitude = CursorUtil.getColumnIndexOrThrow(_cursor, "altitude");
      final int _cursorIndexOfSnapped = CursorUtil.getColumnIndexOrThrow(_cursor, "snapped");
      final int _cursorIndexOfOilTemp = CursorUtil.getColumnIndexOrThrow(_cursor, "oil_temp");
      final int _cursorIndexOfTurboBoosterPressure = CursorUtil.getColumnIndexOrThrow(_cursor, "turbo_boost_pressure");
      final int _cursorIndexOfTurboBoosterSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "turbo_boost_speed");
      final int _cursorIndexOfExhaustTemp = CursorUtil.getColumnIndexOrThrow(_cursor, "exhaust_temp");
      final int _cursorIndexOfIntakeAirTemp = CursorUtil.getColumnIndexOrThrow(_cursor, "intake_air_temp");
      final int _cursorIndexOfThrottleAbs = CursorUtil.getColumnIndexOrThrow(_cursor, "throttle_abs");
      final int _cursorIndexOfThrottleRel = CursorUtil.getColumnIndexOrThrow(_cursor, "throttle_rel");
      final SmoothDriveMeasurement _result;
      // moveToFirst returns false when no row matched, which leads to the null result below.
      if(_cursor.moveToFirst()) {
        _result = new SmoothDriveMeasurement();
        final long _tmpId;
        // Fields are copied straight from the cursor into the result, with no loop, since only the
        // first row of the descending order is used.
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result.setId(_tmpId);
        final long _tmpTripId;
        _tmpTripId = _cursor.getLong(_cursorIndexOfTripId);
        _result.setTripId(_tmpTripId);
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        _result.setTimestamp(_tmpTimestamp);
        final double _tmpLatitude;
        _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
        _result.setLatitude(_tmpLatitude);
        final double _tmpLongitude;
        _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
        _result.setLongitude(_tmpLongitude);
        final double _tmpRpm;
        _tmpRpm = _cursor.getDouble(_cursorIndexOfRpm);
        _result.setRpm(_tmpRpm);
        final double _tmpAcceleration;
        _tmpAcceleration = _cursor.getDouble(_cursorIndexOfAcceleration);
        _result.setAcceleration(_tmpAcceleration);
        final double _tmpCoolant;
        _tmpCoolant = _cursor.getDouble(_cursorIndexOfCoolant);
        _result.setCoolant(_tmpCoolant);
        final boolean _tmpIsSmooth;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsSmooth);
        // Nonzero means true, the same conversion the list readers apply.
        _tmpIsSmooth = _tmp_1 != 0;
        _result.setSmooth(_tmpIsSmooth);
        final double _tmpSpeed;
        _tmpSpeed = _cursor.getDouble(_cursorIndexOfSpeed);
        _result.setSpeed(_tmpSpeed);
        final double _tmpAltitude;
        _tmpAltitude = _cursor.getDouble(_cursorIndexOfAltitude);
        _result.setAltitude(_tmpAltitude);
        final boolean _tmpSnapped;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfSnapped);
        _tmpSnapped = _tmp_2 != 0;
        _result.setSnapped(_tmpSnapped);
        final double _tmpOilTemp;
        _tmpOilTemp = _cursor.getDouble(_cursorIndexOfOilTemp);
        _result.setOilTemp(_tmpOilTemp);
        final double _tmpTurboBoosterPressure;
        _tmpTurboBoosterPressure = _cursor.getDouble(_cursorIndexOfTurboBoosterPressure);
        _result.setTurboBoosterPressure(_tmpTurboBoosterPressure);
        final double _tmpTurboBoosterSpeed;
        _tmpTurboBoosterSpeed = _cursor.getDouble(_cursorIndexOfTurboBoosterSpeed);
        _result.setTurboBoosterSpeed(_tmpTurboBoosterSpeed);
        final double _tmpExhaustTemp;
        _tmpExhaustTemp = _cursor.getDouble(_cursorIndexOfExhaustTemp);
        _result.setExhaustTemp(_tmpExhaustTemp);
        final double _tmpIntakeAirTemp;
        _tmpIntakeAirTemp = _cursor.getDouble(_cursorIndexOfIntakeAirTemp);
        _result.setIntakeAirTemp(_tmpIntakeAirTemp);
        final double _tmpThrottleAbs;
        _tmpThrottleAbs = _cursor.getDouble(_cursorIndexOfThrottleAbs);
        _result.setThrottleAbs(_tmpThrottleAbs);
        final double _tmpThrottleRel;
        _tmpThrottleRel = _cursor.getDouble(_cursorIndexOfThrottleRel);
        _result.setThrottleRel(_tmpThrottleRel);
      } else {
        // Callers must handle null; an absent row is never turned into an empty measurement.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // Released even when reading a column throws, so the pooled query is not lost.
      _statement.release();
    }
  }

  @Override
  public LiveData<List<SmoothDriveMeasurement>> observeSamples(final Trip trip) {
    final String _sql = "SELECT * FROM smooth_drive WHERE trip = ? ORDER BY timestamp";
    // This one query object is reused by every recomputation, so call() does not release it;
    // release happens only in finalize below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final long _tmp;
    // The key is computed when observeSamples is called, not on each recomputation.
    _tmp = VehicleDataUtil.idOrNegative(trip);
    _statement.bindLong(_argIndex, _tmp);
    // Invalidation is watched for smooth_drive only; false means each computation runs without a
    // surrounding transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"smooth_drive"}, false, new Callable<List<SmoothDriveMeasurement>>() {
      @Override
      public List<SmoothDriveMeasurement> call() throws Exception {
        // Runs on each recomputation rather than inside observeSamples itself; a cursor is opened
        // and closed per run, which is why there is no thread check at this point.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
          final int _cursorIndexOfTripId = CursorUtil.getColumnIndexOrThrow(_cursor, "trip");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
          final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
          final int _cursorIndexOfRpm = CursorUtil.getColumnIndexOrThrow(_cursor, "rpm");
          final int _cursorIndexOfAcceleration = CursorUtil.getColumnIndexOrThrow(_cursor, "acceleration");
          final int _cursorIndexOfCoolant = CursorUtil.getColumnIndexOrThrow(_cursor, "coolant");
          final int _cursorIndexOfIsSmooth = CursorUtil.getColumnIndexOrThrow(_cursor, "is_smooth");
          final int _cursorIndexOfSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "speed");
          final int _cursorIndexOfAltitude = CursorUtil.getColumnIndexOrThrow(_cursor, "altitude");
          final int _cursorIndexOfSnapped = CursorUtil.getColumnIndexOrThrow(_cursor, "snapped");
          final int _cursorIndexOfOilTemp = CursorUtil.getColumnIndexOrThrow(_cursor, "oil_temp");
          final int _cursorIndexOfTurboBoosterPressure = CursorUtil.getColumnIndexOrThrow(_cursor, "turbo_boost_pressure");
          final int _cursorIndexOfTurboBoosterSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "turbo_boost_speed");
          final int _cursorIndexOfExhaustTemp = CursorUtil.getColumnIndexOrThrow(_cursor, "exhaust_temp");
          final int _cursorIndexOfIntakeAirTemp = CursorUtil.getColumnIndexOrThrow(_cursor, "intake_air_temp");
          final int _cursorIndexOfThrottleAbs = CursorUtil.getColumnIndexOrThrow(_cursor, "throttle_abs");
          final int _cursorIndexOfThrottleRel = CursorUtil.getColumnIndexOrThrow(_cursor, "throttle_rel");
          // A fresh list on every run, so observers receive a new list object after each table
          // change.
          final List<SmoothDriveMeasurement> _result = new ArrayList<SmoothDriveMeasurement>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final SmoothDriveMeasurement _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpTripId;
            _tmpTripId = _cursor.getLong(_cursorIndexOfTripId);
            final long _tmpTimestamp;
            _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            final double _tmpLatitude;
            _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
            final double _tmpLongitude;
            _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
            final double _tmpRpm;
            _tmpRpm = _cursor.getDouble(_cursorIndexOfRpm);
            final double _tmpAcceleration;
            _tmpAcceleration = _cursor.getDouble(_cursorIndexOfAcceleration);
            final double _tmpCoolant;
            _tmpCoolant = _cursor.getDouble(_cursorIndexOfCoolant);
            final boolean _tmpIsSmooth;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsSmooth);
            // Same nonzero-means-true conversion for is_smooth as in the other readers.
            _tmpIsSmooth = _tmp_1 != 0;
            final double _tmpSpeed;
            _tmpSpeed = _cursor.getDouble(_cursorIndexOfSpeed);
            final double _tmpAltitude;
            _tmpAltitude = _cursor.getDouble(_cursorIndexOfAltitude);
            final boolean _tmpSnapped;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfSnapped);
            _tmpSnapped = _tmp_2 != 0;
            final double _tmpOilTemp;
            _tmpOilTemp = _cursor.getDouble(_cursorIndexOfOilTemp);
            final double _tmpTurboBoosterPressure;
            _tmpTurboBoosterPressure = _cursor.getDouble(_cursorIndexOfTurboBoosterPressure);
            final double _tmpTurboBoosterSpeed;
            _tmpTurboBoosterSpeed = _cursor.getDouble(_cursorIndexOfTurboBoosterSpeed);
            final double _tmpExhaustTemp;
            _tmpExhaustTemp = _cursor.getDouble(_cursorIndexOfExhaustTemp);
            final double _tmpIntakeAirTemp;
            _tmpIntakeAirTemp = _cursor.getDouble(_cursorIndexOfIntakeAirTemp);
            final double _tmpThrottleAbs;
            _tmpThrottleAbs = _cursor.getDouble(_cursorIndexOfThrottleAbs);
            final double _tmpThrottleRel;
            _tmpThrottleRel = _cursor.getDouble(_cursorIndexOfThrottleRel);
            // Rows are mapped exactly as in getSamplesByTripId; a column change has to be made in
            // every reader.
            _item = new SmoothDriveMeasurement();
            _item.setId(_tmpId);
            _item.setTripId(_tmpTripId);
            _item.setTimestamp(_tmpTimestamp);
            _item.setLatitude(_tmpLatitude);
            _item.setLongitude(_tmpLongitude);
            _item.setRpm(_tmpRpm);
            _item.setAcceleration(_tmpAcceleration);
            _item.setCoolant(_tmpCoolant);
            _item.setSmooth(_tmpIsSmooth);
            _item.setSpeed(_tmpSpeed);
            _item.setAltitude(_tmpAltitude);
            _item.setSnapped(_tmpSnapped);
            _item.setOilTemp(_tmpOilTemp);
            _item.setTurboBoosterPressure(_tmpTurboBoosterPressure);
            _item.setTurboBoosterSpeed(_tmpTurboBoosterSpeed);
            _item.setExhaustTemp(_tmpExhaustTemp);
            _item.setIntakeAirTemp(_tmpIntakeAirTemp);
            _item.setThrottleAbs(_tmpThrottleAbs);
            _item.setThrottleRel(_tmpThrottleRel);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed here; the statement must stay bound for the next
          // recomputation.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Returns the shared query to the pool once the callable itself is finalized, which cannot
        // happen while the LiveData still references it.
        _statement.release();
      }
    });
  }

  @Override
  public SmoothDriveMeasurement getLatestSampleWithPosition(final Trip trip) {
    // Both coordinate tests must hold at once; the descending timestamp order then puts the latest
    // positioned row first.
    final String _sql = "SELECT * FROM smooth_drive WHERE trip = ? AND latitude != 0 AND longitude != 0 ORDER BY timestamp DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final long _tmp;
    // Same trip-to-key conversion as the other Trip-based readers.
    _tmp = VehicleDataUtil.idOrNegative(trip);
    _statement.bindLong(_argIndex, _tmp);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfTripId = CursorUtil.getColumnIndexOrThrow(_cursor, "trip");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfRpm = CursorUtil.getColumnIndexOrThrow(_cursor, "rpm");
      final int _cursorIndexOfAcceleration = CursorUtil.getColumnIndexOrThrow(_cursor, "acceleration");
      final int _cursorIndexOfCoolant = CursorUtil.getColumnIndexOrThrow(_cursor, "coolant");
      final int _cursorIndexOfIsSmooth = CursorUtil.getColumnIndexOrThrow(_cursor, "is_smooth");
      final int _cursorIndexOfSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "speed");
      final int _cursorIndexOfAltitude = CursorUtil.getColumnIndexOrThrow(_cursor, "altitude");
      final int _cursorIndexOfSnapped = CursorUtil.getColumnIndexOrThrow(_cursor, "snapped");
      final int _cursorIndexOfOilTemp = CursorUtil.getColumnIndexOrThrow(_cursor, "oil_temp");
      final int _cursorIndexOfTurboBoosterPressure = CursorUtil.getColumnIndexOrThrow(_cursor, "turbo_boost_pressure");
      final int _cursorIndexOfTurboBoosterSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "turbo_boost_speed");
      final int _cursorIndexOfExhaustTemp = CursorUtil.getColumnIndexOrThrow(_cursor, "exhaust_temp");
      final int _cursorIndexOfIntakeAirTemp = CursorUtil.getColumnIndexOrThrow(_cursor, "intake_air_temp");
      final int _cursorIndexOfThrottleAbs = CursorUtil.getColumnIndexOrThrow(_cursor, "throttle_abs");
      final int _cursorIndexOfThrottleRel = CursorUtil.getColumnIndexOrThrow(_cursor, "throttle_rel");
      final SmoothDriveMeasurement _result;
      // Only the first row of the descending order is read; older positioned rows stay unread.
      if(_cursor.moveToFirst()) {
        _result = new SmoothDriveMeasurement();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result.setId(_tmpId);
        final long _tmpTripId;
        _tmpTripId = _cursor.getLong(_cursorIndexOfTripId);
        _result.setTripId(_tmpTripId);
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        _result.setTimestamp(_tmpTimestamp);
        final double _tmpLatitude;
        _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
        _result.setLatitude(_tmpLatitude);
        final double _tmpLongitude;
        _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
        _result.setLongitude(_tmpLongitude);
        final double _tmpRpm;
        _tmpRpm = _cursor.getDouble(_cursorIndexOfRpm);
        _result.setRpm(_tmpRpm);
        final double _tmpAcceleration;
        _tmpAcceleration = _cursor.getDouble(_cursorIndexOfAcceleration);
        _result.setAcceleration(_tmpAcceleration);
        final double _tmpCoolant;
        _tmpCoolant = _cursor.getDouble(_cursorIndexOfCoolant);
        _result.setCoolant(_tmpCoolant);
        final boolean _tmpIsSmooth;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsSmooth);
        _tmpIsSmooth = _tmp_1 != 0;
        _result.setSmooth(_tmpIsSmooth);
        final double _tmpSpeed;
        _tmpSpeed = _cursor.getDouble(_cursorIndexOfSpeed);
        _result.setSpeed(_tmpSpeed);
        final double _tmpAltitude;
        _tmpAltitude = _cursor.getDouble(_cursorIndexOfAltitude);
        _result.setAltitude(_tmpAltitude);
        final boolean _tmpSnapped;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfSnapped);
        // Nonzero means true for snapped as well.
        _tmpSnapped = _tmp_2 != 0;
        _result.setSnapped(_tmpSnapped);
        final double _tmpOilTemp;
        _tmpOilTemp = _cursor.getDouble(_cursorIndexOfOilTemp);
        _result.setOilTemp(_tmpOilTemp);
        final double _tmpTurboBoosterPressure;
        _tmpTurboBoosterPressure = _cursor.getDouble(_cursorIndexOfTurboBoosterPressure);
        _result.setTurboBoosterPressure(_tmpTurboBoosterPressure);
        final double _tmpTurboBoosterSpeed;
        _tmpTurboBoosterSpeed = _cursor.getDouble(_cursorIndexOfTurboBoosterSpeed);
        _result.setTurboBoosterSpeed(_tmpTurboBoosterSpeed);
        final double _tmpExhaustTemp;
        _tmpExhaustTemp = _cursor.getDouble(_cursorIndexOfExhaustTemp);
        _result.setExhaustTemp(_tmpExhaustTemp);
        final double _tmpIntakeAirTemp;
        _tmpIntakeAirTemp = _cursor.getDouble(_cursorIndexOfIntakeAirTemp);
        _result.setIntakeAirTemp(_tmpIntakeAirTemp);
        final double _tmpThrottleAbs;
        _tmpThrottleAbs = _cursor.getDouble(_cursorIndexOfThrottleAbs);
        _result.setThrottleAbs(_tmpThrottleAbs);
        final double _tmpThrottleRel;
        _tmpThrottleRel = _cursor.getDouble(_cursorIndexOfThrottleRel);
        _result.setThrottleRel(_tmpThrottleRel);
      } else {
        // null also when the trip has samples but none with both coordinates set.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<SmoothDriveMeasurement> getAllSamples(final Trip trip) {
    final String _sql = "SELECT * FROM smooth_drive WHERE trip = ? ORDER BY timestamp";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final long _tmp;
    _tmp = VehicleDataUtil.idOrNegative(trip);
    _statement.bindLong(_argIndex, _tmp);
    __db.assertNotSuspendingTransaction();
    // Synchronous read on the calling thread, guarded by the suspending-transaction check just
    // above.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfTripId = CursorUtil.getColumnIndexOrThrow(_cursor, "trip");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfRpm = CursorUtil.getColumnIndexOrThrow(_cursor, "rpm");
      final int _cursorIndexOfAcceleration = CursorUtil.getColumnIndexOrThrow(_cursor, "acceleration");
      final int _cursorIndexOfCoolant = CursorUtil.getColumnIndexOrThrow(_cursor, "coolant");
      final int _cursorIndexOfIsSmooth = CursorUtil.getColumnIndexOrThrow(_cursor, "is_smooth");
      final int _cursorIndexOfSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "speed");
      final int _cursorIndexOfAltitude = CursorUtil.getColumnIndexOrThrow(_cursor, "altitude");
      final int _cursorIndexOfSnapped = CursorUtil.getColumnIndexOrThrow(_cursor, "snapped");
      final int _cursorIndexOfOilTemp = CursorUtil.getColumnIndexOrThrow(_cursor, "oil_temp");
      final int _cursorIndexOfTurboBoosterPressure = CursorUtil.getColumnIndexOrThrow(_cursor, "turbo_boost_pressure");
      final int _cursorIndexOfTurboBoosterSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "turbo_boost_speed");
      final int _cursorIndexOfExhaustTemp = CursorUtil.getColumnIndexOrThrow(_cursor, "exhaust_temp");
      final int _cursorIndexOfIntakeAirTemp = CursorUtil.getColumnIndexOrThrow(_cursor, "intake_air_temp");
      final int _cursorIndexOfThrottleAbs = CursorUtil.getColumnIndexOrThrow(_cursor, "throttle_abs");
      final int _cursorIndexOfThrottleRel = CursorUtil.getColumnIndexOrThrow(_cursor, "throttle_rel");
      // An empty result gives an empty list, never null.
      final List<SmoothDriveMeasurement> _result = new ArrayList<SmoothDriveMeasurement>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SmoothDriveMeasurement _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final long _tmpTripId;
        _tmpTripId = _cursor.getLong(_cursorIndexOfTripId);
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        final double _tmpLatitude;
        _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
        final double _tmpLongitude;
        _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
        final double _tmpRpm;
        _tmpRpm = _cursor.getDouble(_cursorIndexOfRpm);
        final double _tmpAcceleration;
        _tmpAcceleration = _cursor.getDouble(_cursorIndexOfAcceleration);
        final double _tmpCoolant;
        _tmpCoolant = _cursor.getDouble(_cursorIndexOfCoolant);
        final boolean _tmpIsSmooth;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsSmooth);
        _tmpIsSmooth = _tmp_1 != 0;
        final double _tmpSpeed;
        _tmpSpeed = _cursor.getDouble(_cursorIndexOfSpeed);
        final double _tmpAltitude;
        _tmpAltitude = _cursor.getDouble(_cursorIndexOfAltitude);
        final boolean _tmpSnapped;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfSnapped);
        _tmpSnapped = _tmp_2 != 0;
        final double _tmpOilTemp;
        _tmpOilTemp = _cursor.getDouble(_cursorIndexOfOilTemp);
        final double _tmpTurboBoosterPressure;
        _tmpTurboBoosterPressure = _cursor.getDouble(_cursorIndexOfTurboBoosterPressure);
        final double _tmpTurboBoosterSpeed;
        _tmpTurboBoosterSpeed = _cursor.getDouble(_cursorIndexOfTurboBoosterSpeed);
        final double _tmpExhaustTemp;
        _tmpExhaustTemp = _cursor.getDouble(_cursorIndexOfExhaustTemp);
        final double _tmpIntakeAirTemp;
        _tmpIntakeAirTemp = _cursor.getDouble(_cursorIndexOfIntakeAirTemp);
        final double _tmpThrottleAbs;
        _tmpThrottleAbs = _cursor.getDouble(_cursorIndexOfThrottleAbs);
        final double _tmpThrottleRel;
        _tmpThrottleRel = _cursor.getDouble(_cursorIndexOfThrottleRel);
        // One new object per row; the list holds no shared instances.
        _item = new SmoothDriveMeasurement();
        _item.setId(_tmpId);
        _item.setTripId(_tmpTripId);
        _item.setTimestamp(_tmpTimestamp);
        _item.setLatitude(_tmpLatitude);
        _item.setLongitude(_tmpLongitude);
        _item.setRpm(_tmpRpm);
        _item.setAcceleration(_tmpAcceleration);
        _item.setCoolant(_tmpCoolant);
        _item.setSmooth(_tmpIsSmooth);
        _item.setSpeed(_tmpSpeed);
        _item.setAltitude(_tmpAltitude);
        _item.setSnapped(_tmpSnapped);
        _item.setOilTemp(_tmpOilTemp);
        _item.setTurboBoosterPressure(_tmpTurboBoosterPressure);
        _item.setTurboBoosterSpeed(_tmpTurboBoosterSpeed);
        _item.setExhaustTemp(_tmpExhaustTemp);
        _item.setIntakeAirTemp(_tmpIntakeAirTemp);
        _item.setThrottleAbs(_tmpThrottleAbs);
        _item.setThrottleRel(_tmpThrottleRel);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Close and release happen whether or not the loop finished.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public long[] insertAllOrIgnore(final List<SmoothDriveMeasurement> samples) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final long[] _result = __insertionAdapterOfSmoothDriveMeasurement.insertAndReturnIdsArray(samples);
      // Reached only after all elements were handled, so the commit covers the whole list or
      // nothing.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long insertOrIgnore(final SmoothDriveMeasurement measurement) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // insertAndReturnId reports the rowid SQLite gives back; with id 0 bound, nullif lets the
      // table choose it.
      final long _result = __insertionAdapterOfSmoothDriveMeasurement_2.insertAndReturnId(measurement);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteRecordCount(final SmoothDriveMeasurement measurement) {
    __db.assertNotSuspendingTransaction();
    // _total accumulates the handle count; with one entity it is exactly that count.
    int _total = 0;
    __db.beginTransaction();
    try {
      // handle binds the id and runs the DELETE inside the surrounding transaction.
      _total +=__deletionAdapterOfSmoothDriveMeasurement.handle(measurement);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int updateRecordCount(final SmoothDriveMeasurement measurement) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      // handle binds all 20 parameters, including the id twice, before running the UPDATE.
      _total +=__updateAdapterOfSmoothDriveMeasurement.handle(measurement);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateRecord(final SmoothDriveMeasurement measurement) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The handle result is ignored; an exception from ABORT still escapes and rolls back.
      __updateAdapterOfSmoothDriveMeasurement.handle(measurement);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction begins and released in finally after it ends, so the shared
    // statement is handed back even on failure and the next acquire can reuse it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // executeUpdateDelete returns the number of deleted rows; this method drops it.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public void deleteUnsnapped(final Trip trip) {
    __db.assertNotSuspendingTransaction();
    // Acquiring the shared statement reuses the compiled DELETE when no other caller holds it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfSmoothDriveMeasurement_1.acquire();
    int _argIndex = 1;
    final long _tmp;
    _tmp = VehicleDataUtil.idOrNegative(trip);
    // The trip key is bound on the acquired statement before beginTransaction; that same instance
    // is run and then released in finally.
    _stmt.bindLong(_argIndex, _tmp);
    __db.beginTransaction();
    try {
      // execute rather than executeUpdateDelete, so the number of deleted rows is not available to
      // the caller.
      _stmt.execute();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfSmoothDriveMeasurement_1.release(_stmt);
    }
  }

  @Override
  public double getAverageSpeed(final Trip trip) {
    final String _sql = "SELECT AVG(speed) FROM smooth_drive WHERE trip = ? AND speed <> 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final long _tmp;
    // Trip key from VehicleDataUtil.idOrNegative, bound as the single argument.
    _tmp = VehicleDataUtil.idOrNegative(trip);
    _statement.bindLong(_argIndex, _tmp);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final double _result;
      // An aggregate without GROUP BY always yields exactly one row, so the value is read from
      // column 0 of that row; when no sample matched, that column holds SQL NULL.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getDouble(0);
      } else {
        _result = 0.0;
      }
      return _result;
    } finally {
      _cursor.close();
      // The query object returns to the pool after the cursor is closed, as in every blocking
      // reader here.
      _statement.release();
    }
  }

  @Override
  public double getMaxSpeed(final Trip trip) {
    // No filter beyond the trip key, unlike the average above.
    final String _sql = "SELECT MAX(speed) FROM smooth_drive WHERE trip = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final long _tmp;
    _tmp = VehicleDataUtil.idOrNegative(trip);
    _statement.bindLong(_argIndex, _tmp);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final double _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getDouble(0);
      } else {
        _result = 0.0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public double getMinSpeed(final Trip trip) {
    final String _sql = "SELECT MIN(speed) FROM smooth_drive WHERE trip = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final long _tmp;
    _tmp = VehicleDataUtil.idOrNegative(trip);
    _statement.bindLong(_argIndex, _tmp);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final double _result;
      // Reads the single aggregate row; for a trip without samples that row carries NULL.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getDouble(0);
      } else {
        _result = 0.0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public double getMaxRpm(final Trip trip) {
    final String _sql = "SELECT MAX(rpm) FROM smooth_drive WHERE trip = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final long _tmp;
    _tmp = VehicleDataUtil.idOrNegative(trip);
    _statement.bindLong(_argIndex, _tmp);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final double _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getDouble(0);
      } else {
        _result = 0.0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public double getMinRpm(final Trip trip) {
    final String _sql = "SELECT MIN(rpm) FROM smooth_drive WHERE trip = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final long _tmp;
    _tmp = VehicleDataUtil.idOrNegative(trip);
    _statement.bindLong(_argIndex, _tmp);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final double _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getDouble(0);
      } else {
        _result = 0.0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Double getAverageCoolant(final Trip trip) {
    // Zero coolant readings are excluded from the average only. getMinCoolant and getMaxCoolant
    // still see them. Without readings the average is null.
    final String _sql = "SELECT AVG(coolant) FROM smooth_drive WHERE trip = ? AND coolant <> 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final long _tmp;
    _tmp = VehicleDataUtil.idOrNegative(trip);
    _statement.bindLong(_argIndex, _tmp);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final Double _result;
      // isNull(0) separates an average over no rows (SQL NULL) from a real value, so a trip whose
      // coolant readings are all 0 also yields null rather than a number.
      if(_cursor.moveToFirst() && !_cursor.isNull(0)) {
        _result = _cursor.getDouble(0);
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
  public double getMaxCoolant(final Trip trip) {
    final String _sql = "SELECT MAX(coolant) FROM smooth_drive WHERE trip = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final long _tmp;
    _tmp = VehicleDataUtil.idOrNegative(trip);
    _statement.bindLong(_argIndex, _tmp);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final double _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getDouble(0);
      } else {
        _result = 0.0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public double getMinCoolant(final Trip trip) {
    final String _sql = "SELECT MIN(coolant) FROM smooth_drive WHERE trip = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final long _tmp;
    _tmp = VehicleDataUtil.idOrNegative(trip);
    _statement.bindLong(_argIndex, _tmp);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final double _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getDouble(0);
      } else {
        _result = 0.0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public double getMaxAltitude(final Trip trip) {
    final String _sql = "SELECT MAX(altitude) FROM smooth_drive WHERE trip = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final long _tmp;
    _tmp = VehicleDataUtil.idOrNegative(trip);
    _statement.bindLong(_argIndex, _tmp);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final double _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getDouble(0);
      } else {
        _result = 0.0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public double getMinAltitude(final Trip trip) {
    final String _sql = "SELECT MIN(altitude) FROM smooth_drive WHERE trip = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final long _tmp;
    _tmp = VehicleDataUtil.idOrNegative(trip);
    _statement.bindLong(_argIndex, _tmp);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final double _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getDouble(0);
      } else {
        _result = 0.0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<SmoothDriveMeasurement> getSamplesAccelerationAbove(final Trip trip,
      final double threshold) {
    final String _sql = "SELECT * FROM smooth_drive WHERE trip = ? AND acceleration > ?";
    // Two arguments: the trip key at index 1 and the threshold at index 2, in the order of the ?
    // marks in the SQL.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    final long _tmp;
    _tmp = VehicleDataUtil.idOrNegative(trip);
    _statement.bindLong(_argIndex, _tmp);
    _argIndex = 2;
    // Bound as a double so the comparison against acceleration is numeric.
    _statement.bindDouble(_argIndex, threshold);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfTripId = CursorUtil.getColumnIndexOrThrow(_cursor, "trip");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfRpm = CursorUtil.getColumnIndexOrThrow(_cursor, "rpm");
      final int _cursorIndexOfAcceleration = CursorUtil.getColumnIndexOrThrow(_cursor, "acceleration");
      final int _cursorIndexOfCoolant = CursorUtil.getColumnIndexOrThrow(_cursor, "coolant");
      final int _cursorIndexOfIsSmooth = CursorUtil.getColumnIndexOrThrow(_cursor, "is_smooth");
      final int _cursorIndexOfSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "speed");
      final int _cursorIndexOfAltitude = CursorUtil.getColumnIndexOrThrow(_cursor, "altitude");
      final int _cursorIndexOfSnapped = CursorUtil.getColumnIndexOrThrow(_cursor, "snapped");
      final int _cursorIndexOfOilTemp = CursorUtil.getColumnIndexOrThrow(_cursor, "oil_temp");
      final int _cursorIndexOfTurboBoosterPressure = CursorUtil.getColumnIndexOrThrow(_cursor, "turbo_boost_pressure");
      final int _cursorIndexOfTurboBoosterSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "turbo_boost_speed");
      final int _cursorIndexOfExhaustTemp = CursorUtil.getColumnIndexOrThrow(_cursor, "exhaust_temp");
      final int _cursorIndexOfIntakeAirTemp = CursorUtil.getColumnIndexOrThrow(_cursor, "intake_air_temp");
      final int _cursorIndexOfThrottleAbs = CursorUtil.getColumnIndexOrThrow(_cursor, "throttle_abs");
      final int _cursorIndexOfThrottleRel = CursorUtil.getColumnIndexOrThrow(_cursor, "throttle_rel");
      // Empty when no sample exceeds the threshold; never null.
      final List<SmoothDriveMeasurement> _result = new ArrayList<SmoothDriveMeasurement>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SmoothDriveMeasurement _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final long _tmpTripId;
        _tmpTripId = _cursor.getLong(_cursorIndexOfTripId);
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        final double _tmpLatitude;
        _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
        final double _tmpLongitude;
        _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
        final double _tmpRpm;
        _tmpRpm = _cursor.getDouble(_cursorIndexOfRpm);
        final double _tmpAcceleration;
        _tmpAcceleration = _cursor.getDouble(_cursorIndexOfAcceleration);
        final double _tmpCoolant;
        _tmpCoolant = _cursor.getDouble(_cursorIndexOfCoolant);
        final boolean _tmpIsSmooth;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsSmooth);
        _tmpIsSmooth = _tmp_1 != 0;
        final double _tmpSpeed;
        _tmpSpeed = _cursor.getDouble(_cursorIndexOfSpeed);
        final double _tmpAltitude;
        _tmpAltitude = _cursor.getDouble(_cursorIndexOfAltitude);
        final boolean _tmpSnapped;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfSnapped);
        _tmpSnapped = _tmp_2 != 0;
        final double _tmpOilTemp;
        _tmpOilTemp = _cursor.getDouble(_cursorIndexOfOilTemp);
        final double _tmpTurboBoosterPressure;
        _tmpTurboBoosterPressure = _cursor.getDouble(_cursorIndexOfTurboBoosterPressure);
        final double _tmpTurboBoosterSpeed;
        _tmpTurboBoosterSpeed = _cursor.getDouble(_cursorIndexOfTurboBoosterSpeed);
        final double _tmpExhaustTemp;
        _tmpExhaustTemp = _cursor.getDouble(_cursorIndexOfExhaustTemp);
        final double _tmpIntakeAirTemp;
        _tmpIntakeAirTemp = _cursor.getDouble(_cursorIndexOfIntakeAirTemp);
        final double _tmpThrottleAbs;
        _tmpThrottleAbs = _cursor.getDouble(_cursorIndexOfThrottleAbs);
        final double _tmpThrottleRel;
        _tmpThrottleRel = _cursor.getDouble(_cursorIndexOfThrottleRel);
        _item = new SmoothDriveMeasurement();
        _item.setId(_tmpId);
        _item.setTripId(_tmpTripId);
        _item.setTimestamp(_tmpTimestamp);
        _item.setLatitude(_tmpLatitude);
        _item.setLongitude(_tmpLongitude);
        _item.setRpm(_tmpRpm);
        _item.setAcceleration(_tmpAcceleration);
        _item.setCoolant(_tmpCoolant);
        _item.setSmooth(_tmpIsSmooth);
        _item.setSpeed(_tmpSpeed);
        _item.setAltitude(_tmpAltitude);
        _item.setSnapped(_tmpSnapped);
        _item.setOilTemp(_tmpOilTemp);
        _item.setTurboBoosterPressure(_tmpTurboBoosterPressure);
        _item.setTurboBoosterSpeed(_tmpTurboBoosterSpeed);
        _item.setExhaustTemp(_tmpExhaustTemp);
        _item.setIntakeAirTemp(_tmpIntakeAirTemp);
        _item.setThrottleAbs(_tmpThrottleAbs);
        _item.setThrottleRel(_tmpThrottleRel);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<SmoothDriveMeasurement> getSamplesDecelerationBelow(final Trip trip,
      final double threshold) {
    final String _sql = "SELECT * FROM smooth_drive WHERE trip = ? AND acceleration < 0 AND acceleration < ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    final long _tmp;
    _tmp = VehicleDataUtil.idOrNegative(trip);
    _statement.bindLong(_argIndex, _tmp);
    _argIndex = 2;
    // Second argument of the query; the first is the trip key bound just above.
    _statement.bindDouble(_argIndex, threshold);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfTripId = CursorUtil.getColumnIndexOrThrow(_cursor, "trip");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfRpm = CursorUtil.getColumnIndexOrThrow(_cursor, "rpm");
      final int _cursorIndexOfAcceleration = CursorUtil.getColumnIndexOrThrow(_cursor, "acceleration");
      final int _cursorIndexOfCoolant = CursorUtil.getColumnIndexOrThrow(_cursor, "coolant");
      final int _cursorIndexOfIsSmooth = CursorUtil.getColumnIndexOrThrow(_cursor, "is_smooth");
      final int _cursorIndexOfSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "speed");
      final int _cursorIndexOfAltitude = CursorUtil.getColumnIndexOrThrow(_cursor, "altitude");
      final int _cursorIndexOfSnapped = CursorUtil.getColumnIndexOrThrow(_cursor, "snapped");
      final int _cursorIndexOfOilTemp = CursorUtil.getColumnIndexOrThrow(_cursor, "oil_temp");
      final int _cursorIndexOfTurboBoosterPressure = CursorUtil.getColumnIndexOrThrow(_cursor, "turbo_boost_pressure");
      final int _cursorIndexOfTurboBoosterSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "turbo_boost_speed");
      final int _cursorIndexOfExhaustTemp = CursorUtil.getColumnIndexOrThrow(_cursor, "exhaust_temp");
      final int _cursorIndexOfIntakeAirTemp = CursorUtil.getColumnIndexOrThrow(_cursor, "intake_air_temp");
      final int _cursorIndexOfThrottleAbs = CursorUtil.getColumnIndexOrThrow(_cursor, "throttle_abs");
      final int _cursorIndexOfThrottleRel = CursorUtil.getColumnIndexOrThrow(_cursor, "throttle_rel");
      // Rows are mapped into fresh objects exactly as in the other list readers.
      final List<SmoothDriveMeasurement> _result = new ArrayList<SmoothDriveMeasurement>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SmoothDriveMeasurement _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final long _tmpTripId;
        _tmpTripId = _cursor.getLong(_cursorIndexOfTripId);
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        final double _tmpLatitude;
        _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
        final double _tmpLongitude;
        _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
        final double _tmpRpm;
        _tmpRpm = _cursor.getDouble(_cursorIndexOfRpm);
        final double _tmpAcceleration;
        _tmpAcceleration = _cursor.getDouble(_cursorIndexOfAcceleration);
        final double _tmpCoolant;
        _tmpCoolant = _cursor.getDouble(_cursorIndexOfCoolant);
        final boolean _tmpIsSmooth;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsSmooth);
        _tmpIsSmooth = _tmp_1 != 0;
        final double _tmpSpeed;
        _tmpSpeed = _cursor.getDouble(_cursorIndexOfSpeed);
        final double _tmpAltitude;
        _tmpAltitude = _cursor.getDouble(_cursorIndexOfAltitude);
        final boolean _tmpSnapped;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfSnapped);
        _tmpSnapped = _tmp_2 != 0;
        final double _tmpOilTemp;
        _tmpOilTemp = _cursor.getDouble(_cursorIndexOfOilTemp);
        final double _tmpTurboBoosterPressure;
        _tmpTurboBoosterPressure = _cursor.getDouble(_cursorIndexOfTurboBoosterPressure);
        final double _tmpTurboBoosterSpeed;
        _tmpTurboBoosterSpeed = _cursor.getDouble(_cursorIndexOfTurboBoosterSpeed);
        final double _tmpExhaustTemp;
        _tmpExhaustTemp = _cursor.getDouble(_cursorIndexOfExhaustTemp);
        final double _tmpIntakeAirTemp;
        _tmpIntakeAirTemp = _cursor.getDouble(_cursorIndexOfIntakeAirTemp);
        final double _tmpThrottleAbs;
        _tmpThrottleAbs = _cursor.getDouble(_cursorIndexOfThrottleAbs);
        final double _tmpThrottleRel;
        _tmpThrottleRel = _cursor.getDouble(_cursorIndexOfThrottleRel);
        _item = new SmoothDriveMeasurement();
        _item.setId(_tmpId);
        _item.setTripId(_tmpTripId);
        _item.setTimestamp(_tmpTimestamp);
        _item.setLatitude(_tmpLatitude);
        _item.setLongitude(_tmpLongitude);
        _item.setRpm(_tmpRpm);
        _item.setAcceleration(_tmpAcceleration);
        _item.setCoolant(_tmpCoolant);
        _item.setSmooth(_tmpIsSmooth);
        _item.setSpeed(_tmpSpeed);
        _item.setAltitude(_tmpAltitude);
        _item.setSnapped(_tmpSnapped);
        _item.setOilTemp(_tmpOilTemp);
        _item.setTurboBoosterPressure(_tmpTurboBoosterPressure);
        _item.setTurboBoosterSpeed(_tmpTurboBoosterSpeed);
        _item.setExhaustTemp(_tmpExhaustTemp);
        _item.setIntakeAirTemp(_tmpIntakeAirTemp);
        _item.setThrottleAbs(_tmpThrottleAbs);
        _item.setThrottleRel(_tmpThrottleRel);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<SmoothDriveMeasurement> getSamplesDecelerationBetween(final Trip trip,
      final double nearThreshold) {
    final String _sql = "SELECT * FROM smooth_drive WHERE trip = ? AND acceleration < 0 AND acceleration > ? ORDER BY timestamp";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    final long _tmp;
    _tmp = VehicleDataUtil.idOrNegative(trip);
    _statement.bindLong(_argIndex, _tmp);
    _argIndex = 2;
    // nearThreshold fills the lower bound; the upper bound 0 is fixed in the SQL.
    _statement.bindDouble(_argIndex, nearThreshold);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfTripId = CursorUtil.getColumnIndexOrThrow(_cursor, "trip");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfRpm = CursorUtil.getColumnIndexOrThrow(_cursor, "rpm");
      final int _cursorIndexOfAcceleration = CursorUtil.getColumnIndexOrThrow(_cursor, "acceleration");
      final int _cursorIndexOfCoolant = CursorUtil.getColumnIndexOrThrow(_cursor, "coolant");
      final int _cursorIndexOfIsSmooth = CursorUtil.getColumnIndexOrThrow(_cursor, "is_smooth");
      final int _cursorIndexOfSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "speed");
      final int _cursorIndexOfAltitude = CursorUtil.getColumnIndexOrThrow(_cursor, "altitude");
      final int _cursorIndexOfSnapped = CursorUtil.getColumnIndexOrThrow(_cursor, "snapped");
      final int _cursorIndexOfOilTemp = CursorUtil.getColumnIndexOrThrow(_cursor, "oil_temp");
      final int _cursorIndexOfTurboBoosterPressure = CursorUtil.getColumnIndexOrThrow(_cursor, "turbo_boost_pressure");
      final int _cursorIndexOfTurboBoosterSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "turbo_boost_speed");
      final int _cursorIndexOfExhaustTemp = CursorUtil.getColumnIndexOrThrow(_cursor, "exhaust_temp");
      final int _cursorIndexOfIntakeAirTemp = CursorUtil.getColumnIndexOrThrow(_cursor, "intake_air_temp");
      final int _cursorIndexOfThrottleAbs = CursorUtil.getColumnIndexOrThrow(_cursor, "throttle_abs");
      final int _cursorIndexOfThrottleRel = CursorUtil.getColumnIndexOrThrow(_cursor, "throttle_rel");
      // Sized from the cursor count, which is already limited to the band of values.
      final List<SmoothDriveMeasurement> _result = new ArrayList<SmoothDriveMeasurement>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SmoothDriveMeasurement _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final long _tmpTripId;
        _tmpTripId = _cursor.getLong(_cursorIndexOfTripId);
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        final double _tmpLatitude;
        _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
        final double _tmpLongitude;
        _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
        final double _tmpRpm;
        _tmpRpm = _cursor.getDouble(_cursorIndexOfRpm);
        final double _tmpAcceleration;
        _tmpAcceleration = _cursor.getDouble(_cursorIndexOfAcceleration);
        final double _tmpCoolant;
        _tmpCoolant = _cursor.getDouble(_cursorIndexOfCoolant);
        final boolean _tmpIsSmooth;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsSmooth);
        _tmpIsSmooth = _tmp_1 != 0;
        final double _tmpSpeed;
        _tmpSpeed = _cursor.getDouble(_cursorIndexOfSpeed);
        final double _tmpAltitude;
        _tmpAltitude = _cursor.getDouble(_cursorIndexOfAltitude);
        final boolean _tmpSnapped;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfSnapped);
        _tmpSnapped = _tmp_2 != 0;
        final double _tmpOilTemp;
        _tmpOilTemp = _cursor.getDouble(_cursorIndexOfOilTemp);
        final double _tmpTurboBoosterPressure;
        _tmpTurboBoosterPressure = _cursor.getDouble(_cursorIndexOfTurboBoosterPressure);
        final double _tmpTurboBoosterSpeed;
        _tmpTurboBoosterSpeed = _cursor.getDouble(_cursorIndexOfTurboBoosterSpeed);
        final double _tmpExhaustTemp;
        _tmpExhaustTemp = _cursor.getDouble(_cursorIndexOfExhaustTemp);
        final double _tmpIntakeAirTemp;
        _tmpIntakeAirTemp = _cursor.getDouble(_cursorIndexOfIntakeAirTemp);
        final double _tmpThrottleAbs;
        _tmpThrottleAbs = _cursor.getDouble(_cursorIndexOfThrottleAbs);
        final double _tmpThrottleRel;
        _tmpThrottleRel = _cursor.getDouble(_cursorIndexOfThrottleRel);
        _item = new SmoothDriveMeasurement();
        _item.setId(_tmpId);
        _item.setTripId(_tmpTripId);
        _item.setTimestamp(_tmpTimestamp);
        _item.setLatitude(_tmpLatitude);
        _item.setLongitude(_tmpLongitude);
        _item.setRpm(_tmpRpm);
        _item.setAcceleration(_tmpAcceleration);
        _item.setCoolant(_tmpCoolant);
        _item.setSmooth(_tmpIsSmooth);
        _item.setSpeed(_tmpSpeed);
        _item.setAltitude(_tmpAltitude);
        _item.setSnapped(_tmpSnapped);
        _item.setOilTemp(_tmpOilTemp);
        _item.setTurboBoosterPressure(_tmpTurboBoosterPressure);
        _item.setTurboBoosterSpeed(_tmpTurboBoosterSpeed);
        _item.setExhaustTemp(_tmpExhaustTemp);
        _item.setIntakeAirTemp(_tmpIntakeAirTemp);
        _item.setThrottleAbs(_tmpThrottleAbs);
        _item.setThrottleRel(_tmpThrottleRel);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<SmoothDriveMeasurement> getSamplesAccelerationBetween(final Trip trip,
      final double nearThreshold) {
    final String _sql = "SELECT * FROM smooth_drive WHERE trip = ? AND acceleration > 0 AND acceleration < ? ORDER BY timestamp";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    final long _tmp;
    _tmp = VehicleDataUtil.idOrNegative(trip);
    _statement.bindLong(_argIndex, _tmp);
    _argIndex = 2;
    // nearThreshold fills the upper bound; the lower bound 0 is fixed in the SQL.
    _statement.bindDouble(_argIndex, nearThreshold);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfTripId = CursorUtil.getColumnIndexOrThrow(_cursor, "trip");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfRpm = CursorUtil.getColumnIndexOrThrow(_cursor, "rpm");
      final int _cursorIndexOfAcceleration = CursorUtil.getColumnIndexOrThrow(_cursor, "acceleration");
      final int _cursorIndexOfCoolant = CursorUtil.getColumnIndexOrThrow(_cursor, "coolant");
      final int _cursorIndexOfIsSmooth = CursorUtil.getColumnIndexOrThrow(_cursor, "is_smooth");
      final int _cursorIndexOfSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "speed");
      final int _cursorIndexOfAltitude = CursorUtil.getColumnIndexOrThrow(_cursor, "altitude");
      final int _cursorIndexOfSnapped = CursorUtil.getColumnIndexOrThrow(_cursor, "snapped");
      final int _cursorIndexOfOilTemp = CursorUtil.getColumnIndexOrThrow(_cursor, "oil_temp");
      final int _cursorIndexOfTurboBoosterPressure = CursorUtil.getColumnIndexOrThrow(_cursor, "turbo_boost_pressure");
      final int _cursorIndexOfTurboBoosterSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "turbo_boost_speed");
      final int _cursorIndexOfExhaustTemp = CursorUtil.getColumnIndexOrThrow(_cursor, "exhaust_temp");
      final int _cursorIndexOfIntakeAirTemp = CursorUtil.getColumnIndexOrThrow(_cursor, "intake_air_temp");
      final int _cursorIndexOfThrottleAbs = CursorUtil.getColumnIndexOrThrow(_cursor, "throttle_abs");
      final int _cursorIndexOfThrottleRel = CursorUtil.getColumnIndexOrThrow(_cursor, "throttle_rel");
      final List<SmoothDriveMeasurement> _result = new ArrayList<SmoothDriveMeasurement>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SmoothDriveMeasurement _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final long _tmpTripId;
        _tmpTripId = _cursor.getLong(_cursorIndexOfTripId);
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        final double _tmpLatitude;
        _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
        final double _tmpLongitude;
        _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
        final double _tmpRpm;
        _tmpRpm = _cursor.getDouble(_cursorIndexOfRpm);
        final double _tmpAcceleration;
        _tmpAcceleration = _cursor.getDouble(_cursorIndexOfAcceleration);
        final double _tmpCoolant;
        _tmpCoolant = _cursor.getDouble(_cursorIndexOfCoolant);
        final boolean _tmpIsSmooth;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsSmooth);
        _tmpIsSmooth = _tmp_1 != 0;
        final double _tmpSpeed;
        _tmpSpeed = _cursor.getDouble(_cursorIndexOfSpeed);
        final double _tmpAltitude;
        _tmpAltitude = _cursor.getDouble(_cursorIndexOfAltitude);
        final boolean _tmpSnapped;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfSnapped);
        _tmpSnapped = _tmp_2 != 0;
        final double _tmpOilTemp;
        _tmpOilTemp = _cursor.getDouble(_cursorIndexOfOilTemp);
        final double _tmpTurboBoosterPressure;
        _tmpTurboBoosterPressure = _cursor.getDouble(_cursorIndexOfTurboBoosterPressure);
        final double _tmpTurboBoosterSpeed;
        _tmpTurboBoosterSpeed = _cursor.getDouble(_cursorIndexOfTurboBoosterSpeed);
        final double _tmpExhaustTemp;
        _tmpExhaustTemp = _cursor.getDouble(_cursorIndexOfExhaustTemp);
        final double _tmpIntakeAirTemp;
        _tmpIntakeAirTemp = _cursor.getDouble(_cursorIndexOfIntakeAirTemp);
        final double _tmpThrottleAbs;
        _tmpThrottleAbs = _cursor.getDouble(_cursorIndexOfThrottleAbs);
        final double _tmpThrottleRel;
        _tmpThrottleRel = _cursor.getDouble(_cursorIndexOfThrottleRel);
        _item = new SmoothDriveMeasurement();
        _item.setId(_tmpId);
        _item.setTripId(_tmpTripId);
        _item.setTimestamp(_tmpTimestamp);
        _item.setLatitude(_tmpLatitude);
        _item.setLongitude(_tmpLongitude);
        _item.setRpm(_tmpRpm);
        _item.setAcceleration(_tmpAcceleration);
        _item.setCoolant(_tmpCoolant);
        _item.setSmooth(_tmpIsSmooth);
        _item.setSpeed(_tmpSpeed);
        _item.setAltitude(_tmpAltitude);
        _item.setSnapped(_tmpSnapped);
        _item.setOilTemp(_tmpOilTemp);
        _item.setTurboBoosterPressure(_tmpTurboBoosterPressure);
        _item.setTurboBoosterSpeed(_tmpTurboBoosterSpeed);
        _item.setExhaustTemp(_tmpExhaustTemp);
        _item.setIntakeAirTemp(_tmpIntakeAirTemp);
        _item.setThrottleAbs(_tmpThrottleAbs);
        _item.setThrottleRel(_tmpThrottleRel);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public double getMaxTurboBoostPressure(final Trip trip) {
    final String _sql = "SELECT MAX(turbo_boost_pressure) FROM smooth_drive WHERE trip = ? and turbo_boost_pressure >= 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final long _tmp;
    _tmp = VehicleDataUtil.idOrNegative(trip);
    _statement.bindLong(_argIndex, _tmp);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final double _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getDouble(0);
      } else {
        _result = 0.0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public double getMinTurboBoostPressure(final Trip trip) {
    final String _sql = "SELECT MIN(turbo_boost_pressure) FROM smooth_drive WHERE trip = ? and turbo_boost_pressure >= 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final long _tmp;
    _tmp = VehicleDataUtil.idOrNegative(trip);
    _statement.bindLong(_argIndex, _tmp);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final double _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getDouble(0);
      } else {
        _result = 0.0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public double getAverageOilTemp(final Trip trip) {
    final String _sql = "SELECT AVG(oil_temp) FROM smooth_drive WHERE trip = ? and oil_temp != -1000";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final long _tmp;
    _tmp = VehicleDataUtil.idOrNegative(trip);
    _statement.bindLong(_argIndex, _tmp);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final double _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getDouble(0);
      } else {
        _result = 0.0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public double getMaxTurboBoostSpeed(final Trip trip) {
    final String _sql = "SELECT MAX(turbo_boost_speed) FROM smooth_drive WHERE trip = ? and turbo_boost_speed >= 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final long _tmp;
    _tmp = VehicleDataUtil.idOrNegative(trip);
    _statement.bindLong(_argIndex, _tmp);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final double _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getDouble(0);
      } else {
        _result = 0.0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public double getMinTurboBoostSpeed(final Trip trip) {
    final String _sql = "SELECT MIN(turbo_boost_speed) FROM smooth_drive WHERE trip = ?  and turbo_boost_speed >= 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final long _tmp;
    _tmp = VehicleDataUtil.idOrNegative(trip);
    _statement.bindLong(_argIndex, _tmp);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final double _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getDouble(0);
      } else {
        _result = 0.0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public double getMaxExhaustTemp(final Trip trip) {
    final String _sql = "SELECT MAX(exhaust_temp) FROM smooth_drive WHERE trip = ? and exhaust_temp >= 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final long _tmp;
    _tmp = VehicleDataUtil.idOrNegative(trip);
    _statement.bindLong(_argIndex, _tmp);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final double _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getDouble(0);
      } else {
        _result = 0.0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public double getAverageIntakeAirTemp(final Trip trip) {
    final String _sql = "SELECT AVG(intake_air_temp) FROM smooth_drive WHERE trip = ? and intake_air_temp != -1000";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final long _tmp;
    _tmp = VehicleDataUtil.idOrNegative(trip);
    _statement.bindLong(_argIndex, _tmp);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final double _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getDouble(0);
      } else {
        _result = 0.0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public double getMinThrottle(final Trip trip) {
    final String _sql = "SELECT MIN(throttle_abs) FROM smooth_drive WHERE trip = ? and throttle_abs >= 0 and throttle_abs <= 90";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final long _tmp;
    _tmp = VehicleDataUtil.idOrNegative(trip);
    _statement.bindLong(_argIndex, _tmp);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final double _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getDouble(0);
      } else {
        _result = 0.0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public double getMaxThrottle(final Trip trip) {
    final String _sql = "SELECT MAX(throttle_abs) FROM smooth_drive WHERE trip = ? and throttle_abs >= 0 and throttle_abs <= 90";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final long _tmp;
    _tmp = VehicleDataUtil.idOrNegative(trip);
    _statement.bindLong(_argIndex, _tmp);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final double _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getDouble(0);
      } else {
        _result = 0.0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public long countByTrip(final long themTripId) {
    final String _sql = "SELECT COUNT(*) FROM smooth_drive WHERE trip = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, themTripId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final long _result;
      if(_cursor.moveToFirst()) {
        // Read as a long, matching the method's return type.
        _result = _cursor.getLong(0);
      } else {
        _result = 0L;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public long getTireServerId(final long tireId) {
    final String _sql = "SELECT server_id FROM tires WHERE _id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The tire's local key is bound directly, with no conversion step as for trips.
    _statement.bindLong(_argIndex, tireId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final long _result;
      // moveToFirst fails when no tire row matches, and the method then returns 0L.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      } else {
        _result = 0L;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
