package app.core;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import android.database.Cursor;
import android.graphics.Bitmap;

import de.daldazo.avacar.model.car.Trip;
import de.daldazo.avacar.model.car.Vehicle;

import androidx.room.RoomDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the TripDao queries on the trip table by running raw SQL through __db. Every method
 * binds its arguments, reads a Cursor, and closes the cursor and releases the statement in
 * finally, even when reading throws.
 */
public final class TripDaoImpl extends TripDao {
  private final RoomDatabase __db;

  @Override
  public List<Trip> getInactiveTrips(final Vehicle vehicle, final long startTime) {
    // Only rows with is_active = 0 are returned. The start_time bound is inclusive. Rows with the
    // same start_time come back ordered by end_time.
    final String _sql = "SELECT * FROM trip WHERE is_active = 0 AND vehicle = ? AND start_time <= ? ORDER BY start_time, end_time";
    // The 2 passed here must equal the number of ? placeholders in _sql. The statement comes from
    // a shared pool, which is why release() in finally is required.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    // SQLite bind indexes start at 1, not 0.
    int _argIndex = 1;
    // The vehicle is bound by the value from idOrNegative, not by the object itself.
    _statement.bindLong(_argIndex, VehicleDataUtil.idOrNegative(vehicle));
    _argIndex = 2;
    _statement.bindLong(_argIndex, startTime);
    // Room's check that this blocking query is not started from inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    // false asks for the live cursor rather than a copied one, and null means the query has no
    // cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up by name once, before the loop, so the column order of SELECT
      // * does not matter. A renamed or dropped column makes this throw before any row is read,
      // and finally still closes the cursor and releases the statement.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
      final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time");
      final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "end_time");
      final int _cursorIndexOfStartLon = CursorUtil.getColumnIndexOrThrow(_cursor, "start_lon");
      final int _cursorIndexOfStartLat = CursorUtil.getColumnIndexOrThrow(_cursor, "start_lat");
      final int _cursorIndexOfEndLon = CursorUtil.getColumnIndexOrThrow(_cursor, "end_lon");
      final int _cursorIndexOfEndLat = CursorUtil.getColumnIndexOrThrow(_cursor, "end_lat");
      final int _cursorIndexOfDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "distance");
      final int _cursorIndexOfEndOdometer = CursorUtil.getColumnIndexOrThrow(_cursor, "end_odometer");
      final int _cursorIndexOfTripType = CursorUtil.getColumnIndexOrThrow(_cursor, "trip_type");
      final int _cursorIndexOfPurpose = CursorUtil.getColumnIndexOrThrow(_cursor, "purpose");
      final int _cursorIndexOfVehicle = CursorUtil.getColumnIndexOrThrow(_cursor, "vehicle");
      final int _cursorIndexOfIsActive = CursorUtil.getColumnIndexOrThrow(_cursor, "is_active");
      final int _cursorIndexOfStartPoint = CursorUtil.getColumnIndexOrThrow(_cursor, "start_point");
      final int _cursorIndexOfEndPoint = CursorUtil.getColumnIndexOrThrow(_cursor, "end_point");
      final int _cursorIndexOfMap = CursorUtil.getColumnIndexOrThrow(_cursor, "map");
      final int _cursorIndexOfStartGspStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "start_gsp_status");
      final int _cursorIndexOfEndGspStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "end_gsp_status");
      final int _cursorIndexOfAdapterName = CursorUtil.getColumnIndexOrThrow(_cursor, "adapter_name");
      final int _cursorIndexOfStartFuelState = CursorUtil.getColumnIndexOrThrow(_cursor, "start_fuel_state");
      final int _cursorIndexOfEndFuelState = CursorUtil.getColumnIndexOrThrow(_cursor, "end_fuel_state");
      final int _cursorIndexOfStartAverageConsumption = CursorUtil.getColumnIndexOrThrow(_cursor, "start_average_consumption");
      final int _cursorIndexOfEndAverageConsumption = CursorUtil.getColumnIndexOrThrow(_cursor, "end_average_consumption");
      final int _cursorIndexOfStartNextServiceTime = CursorUtil.getColumnIndexOrThrow(_cursor, "start_next_service_time");
      final int _cursorIndexOfEndNextServiceTime = CursorUtil.getColumnIndexOrThrow(_cursor, "end_next_service_time");
      final int _cursorIndexOfStartNextServiceDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "start_next_service_distance");
      final int _cursorIndexOfEndNextServiceDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "end_next_service_distance");
      final int _cursorIndexOfStartOilChangeTime = CursorUtil.getColumnIndexOrThrow(_cursor, "start_oil_change_time");
      final int _cursorIndexOfEndOilChangeTime = CursorUtil.getColumnIndexOrThrow(_cursor, "end_oil_change_time");
      final int _cursorIndexOfStartOilChangeDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "start_oil_change_distance");
      final int _cursorIndexOfEndOilChangeDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "end_oil_change_distance");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfSnapped = CursorUtil.getColumnIndexOrThrow(_cursor, "snapped");
      final int _cursorIndexOfGapState = CursorUtil.getColumnIndexOrThrow(_cursor, "gap_state");
      final int _cursorIndexOfIsManually = CursorUtil.getColumnIndexOrThrow(_cursor, "is_manually");
      final int _cursorIndexOfSeen = CursorUtil.getColumnIndexOrThrow(_cursor, "seen");
      final int _cursorIndexOfSentToWxp = CursorUtil.getColumnIndexOrThrow(_cursor, "sentToWxp");
      final int _cursorIndexOfShow = CursorUtil.getColumnIndexOrThrow(_cursor, "show");
      final int _cursorIndexOfBoostPressureMin = CursorUtil.getColumnIndexOrThrow(_cursor, "boost_pressure_min");
      final int _cursorIndexOfBoostPressureMax = CursorUtil.getColumnIndexOrThrow(_cursor, "boost_pressure_max");
      final int _cursorIndexOfBoostSpeedMin = CursorUtil.getColumnIndexOrThrow(_cursor, "boost_speed_min");
      final int _cursorIndexOfBoostSpeedMax = CursorUtil.getColumnIndexOrThrow(_cursor, "boost_speed_max");
      final int _cursorIndexOfIntakeAirAvg = CursorUtil.getColumnIndexOrThrow(_cursor, "intake_air_avg");
      final int _cursorIndexOfOilTemperatureAvg = CursorUtil.getColumnIndexOrThrow(_cursor, "oil_temperature_avg");
      final int _cursorIndexOfThrottlePositionAbsMin = CursorUtil.getColumnIndexOrThrow(_cursor, "throttle_position_abs_min");
      final int _cursorIndexOfThrottlePositionAbsMax = CursorUtil.getColumnIndexOrThrow(_cursor, "throttle_position_abs_max");
      final int _cursorIndexOfExhaustTemperatureMax = CursorUtil.getColumnIndexOrThrow(_cursor, "exhaust_temperature_max");
      final int _cursorIndexOfTripCoolantTemperatureAvg = CursorUtil.getColumnIndexOrThrow(_cursor, "trip_coolant_temperature_avg");
      // The list is sized from the row count up front. An empty result returns an empty list,
      // never null.
      final List<Trip> _result = new ArrayList<Trip>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Trip _item;
        // The setters are not named after the columns they read. Each value goes to the setter
        // right below its read, for example server_id into setInterval and uuid into
        // setDescription. Keep each read paired with its setter when editing.
        _item = new Trip();
        final long _tmpId;
        // Numeric columns are read without an isNull check, so a NULL there arrives as 0 (or 0.0)
        // from the Android cursor. Only text and blob columns keep NULL as null.
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final long _tmpInterval;
        _tmpInterval = _cursor.getLong(_cursorIndexOfServerId);
        _item.setInterval(_tmpInterval);
        final String _tmpTitle;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpTitle = null;
        } else {
          _tmpTitle = _cursor.getString(_cursorIndexOfName);
        }
        _item.setTitle(_tmpTitle);
        final String _tmpDescription;
        if (_cursor.isNull(_cursorIndexOfUuid)) {
          _tmpDescription = null;
        } else {
          _tmpDescription = _cursor.getString(_cursorIndexOfUuid);
        }
        _item.setDescription(_tmpDescription);
        final long _tmpStartTime;
        _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
        _item.setStartTime(_tmpStartTime);
        final long _tmpEndTime;
        _tmpEndTime = _cursor.getLong(_cursorIndexOfEndTime);
        _item.setEndTime(_tmpEndTime);
        final double _tmpStartLon;
        _tmpStartLon = _cursor.getDouble(_cursorIndexOfStartLon);
        _item.setStartLon(_tmpStartLon);
        final double _tmpStartLat;
        _tmpStartLat = _cursor.getDouble(_cursorIndexOfStartLat);
        _item.setStartLat(_tmpStartLat);
        final double _tmpEndLon;
        _tmpEndLon = _cursor.getDouble(_cursorIndexOfEndLon);
        _item.setEndLon(_tmpEndLon);
        final double _tmpEndLat;
        _tmpEndLat = _cursor.getDouble(_cursorIndexOfEndLat);
        _item.setEndLat(_tmpEndLat);
        final double _tmpDistance;
        _tmpDistance = _cursor.getDouble(_cursorIndexOfDistance);
        _item.setDistance(_tmpDistance);
        final double _tmpEndOdometer;
        _tmpEndOdometer = _cursor.getDouble(_cursorIndexOfEndOdometer);
        _item.setEndOdometer(_tmpEndOdometer);
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfTripType)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfTripType);
        }
        // The raw trip_type text, which may be null, is handed to parseTripType rather than stored
        // directly.
        _item.setTripType(TripTypeConverter.parseTripType(_tmp));
        final String _tmpEndLocation;
        if (_cursor.isNull(_cursorIndexOfPurpose)) {
          _tmpEndLocation = null;
        } else {
          _tmpEndLocation = _cursor.getString(_cursorIndexOfPurpose);
        }
        _item.setEndLocation(_tmpEndLocation);
        final long _tmpVehicleId;
        _tmpVehicleId = _cursor.getLong(_cursorIndexOfVehicle);
        _item.setVehicleId(_tmpVehicleId);
        final boolean _tmpIsCalculated;
        final int _tmp_1;
        // is_active is read as an int and turned into a boolean by toBoolean. Given the WHERE
        // clause, every row here has 0 in this column.
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsActive);
        _tmpIsCalculated = ValueConverters.toBoolean(_tmp_1);
        _item.setCalculated(_tmpIsCalculated);
        final String _tmpStartLocation;
        if (_cursor.isNull(_cursorIndexOfStartPoint)) {
          _tmpStartLocation = null;
        } else {
          _tmpStartLocation = _cursor.getString(_cursorIndexOfStartPoint);
        }
        _item.setStartLocation(_tmpStartLocation);
        final String _tmpRouteName;
        if (_cursor.isNull(_cursorIndexOfEndPoint)) {
          _tmpRouteName = null;
        } else {
          _tmpRouteName = _cursor.getString(_cursorIndexOfEndPoint);
        }
        _item.setRouteName(_tmpRouteName);
        final Bitmap _tmpImage;
        final byte[] _tmp_2;
        // The map column is a blob and may be NULL. Either way it goes through toBitmap before
        // reaching the Trip.
        if (_cursor.isNull(_cursorIndexOfMap)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getBlob(_cursorIndexOfMap);
        }
        _tmpImage = ValueConverters.toBitmap(_tmp_2);
        _item.setImage(_tmpImage);
        final int _tmpTripCount;
        _tmpTripCount = _cursor.getInt(_cursorIndexOfStartGspStatus);
        _item.setTripCount(_tmpTripCount);
        final int _tmpPageNumber;
        _tmpPageNumber = _cursor.getInt(_cursorIndexOfEndGspStatus);
        _item.setPageNumber(_tmpPageNumber);
        final String _tmpNote;
        if (_cursor.isNull(_cursorIndexOfAdapterName)) {
          _tmpNote = null;
        } else {
          _tmpNote = _cursor.getString(_cursorIndexOfAdapterName);
        }
        _item.setNote(_tmpNote);
        final double _tmpStartFuelState;
        _tmpStartFuelState = _cursor.getDouble(_cursorIndexOfStartFuelState);
        _item.setStartFuelState(_tmpStartFuelState);
        final double _tmpEndFuelState;
        _tmpEndFuelState = _cursor.getDouble(_cursorIndexOfEndFuelState);
        _item.setEndFuelState(_tmpEndFuelState);
        final double _tmpStartAverageConsumption;
        _tmpStartAverageConsumption = _cursor.getDouble(_cursorIndexOfStartAverageConsumption);
        _item.setStartAverageConsumption(_tmpStartAverageConsumption);
        final double _tmpEndAverageConsumption;
        _tmpEndAverageConsumption = _cursor.getDouble(_cursorIndexOfEndAverageConsumption);
        _item.setEndAverageConsumption(_tmpEndAverageConsumption);
        final double _tmpStartNextServiceTime;
        _tmpStartNextServiceTime = _cursor.getDouble(_cursorIndexOfStartNextServiceTime);
        _item.setStartNextServiceTime(_tmpStartNextServiceTime);
        final double _tmpEndNextServiceTime;
        _tmpEndNextServiceTime = _cursor.getDouble(_cursorIndexOfEndNextServiceTime);
        _item.setEndNextServiceTime(_tmpEndNextServiceTime);
        final double _tmpStartNextServiceDistance;
        _tmpStartNextServiceDistance = _cursor.getDouble(_cursorIndexOfStartNextServiceDistance);
        _item.setStartNextServiceDistance(_tmpStartNextServiceDistance);
        final double _tmpEndNextServiceDistance;
        _tmpEndNextServiceDistance = _cursor.getDouble(_cursorIndexOfEndNextServiceDistance);
        _item.setEndNextServiceDistance(_tmpEndNextServiceDistance);
        final double _tmpStartOilChangeTime;
        _tmpStartOilChangeTime = _cursor.getDouble(_cursorIndexOfStartOilChangeTime);
        _item.setStartOilChangeTime(_tmpStartOilChangeTime);
        final double _tmpEndOilChangeTime;
        _tmpEndOilChangeTime = _cursor.getDouble(_cursorIndexOfEndOilChangeTime);
        _item.setEndOilChangeTime(_tmpEndOilChangeTime);
        final double _tmpStartOilChangeDistance;
        _tmpStartOilChangeDistance = _cursor.getDouble(_cursorIndexOfStartOilChangeDistance);
        _item.setStartOilChangeDistance(_tmpStartOilChangeDistance);
        final double _tmpEndOilChangeDistance;
        _tmpEndOilChangeDistance = _cursor.getDouble(_cursorIndexOfEndOilChangeDistance);
        _item.setEndOilChangeDistance(_tmpEndOilChangeDistance);
        final long _tmpPrivateId;
        _tmpPrivateId = _cursor.getLong(_cursorIndexOfDuration);
        _item.setPrivateId(_tmpPrivateId);
        final boolean _tmpValid;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfSnapped);
        _tmpValid = ValueConverters.toBoolean(_tmp_3);
        _item.setOdometerValid(_tmpValid);
        final int _tmpGapState;
        _tmpGapState = _cursor.getInt(_cursorIndexOfGapState);
        _item.setGapState(_tmpGapState);
        final boolean _tmpIsInitial;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfIsManually);
        _tmpIsInitial = ValueConverters.toBoolean(_tmp_4);
        _item.setInitial(_tmpIsInitial);
        final boolean _tmpIsSynced;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfSeen);
        _tmpIsSynced = ValueConverters.toBoolean(_tmp_5);
        _item.setSynced(_tmpIsSynced);
        final boolean _tmpClosed;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfSentToWxp);
        _tmpClosed = ValueConverters.toBoolean(_tmp_6);
        _item.setClosed(_tmpClosed);
        final boolean _tmpAutoCalc;
        final int _tmp_7;
        _tmp_7 = _cursor.getInt(_cursorIndexOfShow);
        _tmpAutoCalc = ValueConverters.toBoolean(_tmp_7);
        _item.setAutoCalc(_tmpAutoCalc);
        final double _tmpBoostPressureMin;
        _tmpBoostPressureMin = _cursor.getDouble(_cursorIndexOfBoostPressureMin);
        _item.setBoostPressureMin(_tmpBoostPressureMin);
        final double _tmpBoostPressureMax;
        _tmpBoostPressureMax = _cursor.getDouble(_cursorIndexOfBoostPressureMax);
        _item.setBoostPressureMax(_tmpBoostPressureMax);
        final double _tmpBoostSpeedMin;
        _tmpBoostSpeedMin = _cursor.getDouble(_cursorIndexOfBoostSpeedMin);
        _item.setBoostSpeedMin(_tmpBoostSpeedMin);
        final double _tmpBoostSpeedMax;
        _tmpBoostSpeedMax = _cursor.getDouble(_cursorIndexOfBoostSpeedMax);
        _item.setBoostSpeedMax(_tmpBoostSpeedMax);
        final double _tmpIntakeAirAvg;
        _tmpIntakeAirAvg = _cursor.getDouble(_cursorIndexOfIntakeAirAvg);
        _item.setIntakeAirAvg(_tmpIntakeAirAvg);
        final double _tmpOilTemperatureAvg;
        _tmpOilTemperatureAvg = _cursor.getDouble(_cursorIndexOfOilTemperatureAvg);
        _item.setOilTemperatureAvg(_tmpOilTemperatureAvg);
        final double _tmpThrottlePositionAbsMin;
        _tmpThrottlePositionAbsMin = _cursor.getDouble(_cursorIndexOfThrottlePositionAbsMin);
        _item.setThrottlePositionAbsMin(_tmpThrottlePositionAbsMin);
        final double _tmpThrottlePositionAbsMax;
        _tmpThrottlePositionAbsMax = _cursor.getDouble(_cursorIndexOfThrottlePositionAbsMax);
        _item.setThrottlePositionAbsMax(_tmpThrottlePositionAbsMax);
        final double _tmpExhaustTemperatureMax;
        _tmpExhaustTemperatureMax = _cursor.getDouble(_cursorIndexOfExhaustTemperatureMax);
        _item.setExhaustTemperatureMax(_tmpExhaustTemperatureMax);
        final double _tmpTripCoolantTemperatureAvg;
        _tmpTripCoolantTemperatureAvg = _cursor.getDouble(_cursorIndexOfTripCoolantTemperatureAvg);
        _item.setTripCoolantTemperatureAvg(_tmpTripCoolantTemperatureAvg);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the statement goes back to the pool, so the pooled statement
      // is not reused while this cursor is still open.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public double sumDistanceForVehicle(final Vehicle vehicle, final long startTime,
      final long endTime) {
    // BETWEEN includes both ends. Only start_time is tested, so a trip that starts inside the
    // range is counted in full even if it ends after endTime. If startTime is greater than
    // endTime, nothing matches.
    final String _sql = "SELECT SUM(distance) FROM trip WHERE is_active = 0 AND vehicle = ? AND start_time BETWEEN ? AND ?";
    // Three placeholders, so three bound arguments: vehicle, startTime, endTime.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, VehicleDataUtil.idOrNegative(vehicle));
    _argIndex = 2;
    _statement.bindLong(_argIndex, startTime);
    _argIndex = 3;
    _statement.bindLong(_argIndex, endTime);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final double _result;
      // An aggregate without GROUP BY always yields exactly one row, so the else branch is only a
      // guard. When no trip matches, SUM gives NULL, and getDouble reads that NULL as 0.0.
      if (_cursor.moveToFirst()) {
        // Example: matching distances of 12.5 and 7.5 return 20.0, and no matching rows return
        // 0.0.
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
  double sumDistanceBetween(final long startTime, final long endTime) {
    // Same sum as sumDistanceForVehicle, but with no vehicle filter. Inactive trips of every
    // vehicle that start within the inclusive range are added together.
    final String _sql = "SELECT SUM(distance) FROM trip WHERE is_active = 0 AND start_time BETWEEN ? AND ?";
    // The 2 must stay in step with the two placeholders, startTime and endTime.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, startTime);
    _argIndex = 2;
    _statement.bindLong(_argIndex, endTime);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final double _result;
      // As above, the single aggregate row is always present. A NULL sum, when nothing matches, is
      // read as 0.0.
      if (_cursor.moveToFirst()) {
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
}
