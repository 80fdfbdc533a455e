package app.core;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import android.database.Cursor;

import androidx.room.RoomDatabase;

import de.daldazo.avacar.model.car.Trip;
import de.daldazo.avacar.model.car.Vehicle;


/**
 * Implements TripDao's queries against the database held in __db. Each query binds its arguments,
 * maps the cursor onto model objects and releases both the cursor and the statement before
 * returning.
 */
public final class TripDaoImpl extends TripDao {
  private final RoomDatabase __db;

  /**
   * Reads the most recent trip of a vehicle from the database and maps its columns onto a Trip.
   * Returns null when the vehicle has no trip.
   */
  @Override
  public Trip getLastTripForVehicle(Vehicle vehicle) {
    // The subquery yields NULL when the vehicle has no trip, and "start_time = NULL" matches no
    // row, so the cursor comes back empty. The outer WHERE tests start_time alone, so every trip
    // row whose start_time equals that maximum is returned.
    final String _sql = "SELECT * FROM trip WHERE start_time = (SELECT MAX(start_time) FROM trip WHERE vehicle = ?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // SQLite parameter indexes start at 1, and this fills the single placeholder that RoomSQLiteQuery was
    // sized for on the line above. Whatever idOrNegative returns for this vehicle is the value
    // compared against the vehicle column.
    _statement.bindLong(_argIndex, VehicleConverters.idOrNegative(vehicle));
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Each column position is looked up once by name before any row is read. The reads below
      // therefore do not depend on the column order that SELECT * produces, but every name listed
      // here must exist in the trip table.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
      final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time");
      final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "end_time");
      final int _cursorIndexOfStartLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "start_lon");
      final int _cursorIndexOfStartLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "start_lat");
      final int _cursorIndexOfEndLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "end_lon");
      final int _cursorIndexOfEndLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "end_lat");
      final int _cursorIndexOfDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "distance");
      final int _cursorIndexOfEndOdometer = CursorUtil.getColumnIndexOrThrow(_cursor, "end_odometer");
      final int _cursorIndexOfTripType = CursorUtil.getColumnIndexOrThrow(_cursor, "trip_type");
      final int _cursorIndexOfEndLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "purpose");
      final int _cursorIndexOfVehicleId = CursorUtil.getColumnIndexOrThrow(_cursor, "vehicle");
      final int _cursorIndexOfCalculated = CursorUtil.getColumnIndexOrThrow(_cursor, "is_active");
      final int _cursorIndexOfStartLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "start_point");
      final int _cursorIndexOfRouteName = CursorUtil.getColumnIndexOrThrow(_cursor, "end_point");
      final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "map");
      final int _cursorIndexOfTripCount = CursorUtil.getColumnIndexOrThrow(_cursor, "start_gsp_status");
      final int _cursorIndexOfPageNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "end_gsp_status");
      final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "adapter_name");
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
      final int _cursorIndexOfPrivateId = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfOdometerValid = CursorUtil.getColumnIndexOrThrow(_cursor, "snapped");
      final int _cursorIndexOfGapState = CursorUtil.getColumnIndexOrThrow(_cursor, "gap_state");
      final int _cursorIndexOfInitial = CursorUtil.getColumnIndexOrThrow(_cursor, "is_manually");
      final int _cursorIndexOfSynced = CursorUtil.getColumnIndexOrThrow(_cursor, "seen");
      final int _cursorIndexOfClosed = CursorUtil.getColumnIndexOrThrow(_cursor, "sentToWxp");
      final int _cursorIndexOfAutoCalc = CursorUtil.getColumnIndexOrThrow(_cursor, "show");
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
      // _result is assigned exactly once on each branch, so a new branch must also assign it
      // before the return.
      final Trip _result;
      // Only the first row is mapped. If several rows share the maximum start_time, the rest are
      // ignored and the one chosen depends on the order SQLite returns them in. An empty cursor
      // leaves _result null.
      if (_cursor.moveToFirst()) {
        _result = new Trip();
        final long _tmpId;
        // Numeric columns are read without an isNull check. A NULL stored in any of them cannot be
        // told apart from 0 once it reaches the Trip.
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result.setId(_tmpId);
        final long _tmpServerId;
        _tmpServerId = _cursor.getLong(_cursorIndexOfServerId);
        _result.setInterval(_tmpServerId);
        final String _tmpTitle;
        // Text, blob and converter-backed columns are checked with isNull first, so a NULL reaches
        // the setter or converter as Java null rather than as a cursor default.
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _tmpTitle = null;
        } else {
          _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        }
        _result.setTitle(_tmpTitle);
        final String _tmpDescription;
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _tmpDescription = null;
        } else {
          _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        }
        _result.setDescription(_tmpDescription);
        final long _tmpStartTime;
        _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
        _result.setStartTime(_tmpStartTime);
        final long _tmpEndTime;
        _tmpEndTime = _cursor.getLong(_cursorIndexOfEndTime);
        _result.setEndTime(_tmpEndTime);
        final double _tmpStartLongitude;
        _tmpStartLongitude = _cursor.getDouble(_cursorIndexOfStartLongitude);
        _result.setStartLongitude(_tmpStartLongitude);
        final double _tmpStartLatitude;
        _tmpStartLatitude = _cursor.getDouble(_cursorIndexOfStartLatitude);
        _result.setStartLatitude(_tmpStartLatitude);
        final double _tmpEndLongitude;
        _tmpEndLongitude = _cursor.getDouble(_cursorIndexOfEndLongitude);
        _result.setEndLongitude(_tmpEndLongitude);
        final double _tmpEndLatitude;
        _tmpEndLatitude = _cursor.getDouble(_cursorIndexOfEndLatitude);
        _result.setEndLatitude(_tmpEndLatitude);
        final double _tmpDistance;
        _tmpDistance = _cursor.getDouble(_cursorIndexOfDistance);
        _result.setDistance(_tmpDistance);
        final double _tmpEndOdometer;
        _tmpEndOdometer = _cursor.getDouble(_cursorIndexOfEndOdometer);
        _result.setEndOdometer(_tmpEndOdometer);
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfTripType)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfTripType);
        }
        // parseTripType is called even when trip_type is NULL, so it must accept a null argument.
        _result.setTripType(Parsers.parseTripType(_tmp_1));
        final String _tmpEndLocation;
        if (_cursor.isNull(_cursorIndexOfEndLocation)) {
          _tmpEndLocation = null;
        } else {
          _tmpEndLocation = _cursor.getString(_cursorIndexOfEndLocation);
        }
        _result.setEndLocation(_tmpEndLocation);
        final long _tmpVehicleId;
        _tmpVehicleId = _cursor.getLong(_cursorIndexOfVehicleId);
        _result.setVehicleId(_tmpVehicleId);
        final boolean _tmpCalculated;
        final int _tmp_2;
        // Boolean fields are stored as integers and converted through ValueConverters.toBoolean. Any
        // change to how they are written must stay in step with that conversion.
        _tmp_2 = _cursor.getInt(_cursorIndexOfCalculated);
        _tmpCalculated = ValueConverters.toBoolean(_tmp_2);
        _result.setCalculated(_tmpCalculated);
        final String _tmpStartLocation;
        if (_cursor.isNull(_cursorIndexOfStartLocation)) {
          _tmpStartLocation = null;
        } else {
          _tmpStartLocation = _cursor.getString(_cursorIndexOfStartLocation);
        }
        _result.setStartLocation(_tmpStartLocation);
        final String _tmpRouteName;
        if (_cursor.isNull(_cursorIndexOfRouteName)) {
          _tmpRouteName = null;
        } else {
          _tmpRouteName = _cursor.getString(_cursorIndexOfRouteName);
        }
        _result.setRouteName(_tmpRouteName);
        final byte[] _tmp_3;
        // The map blob is read whole into memory before conversion, and toBitmap receives null
        // when the column is NULL.
        if (_cursor.isNull(_cursorIndexOfImage)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getBlob(_cursorIndexOfImage);
        }
        _result.setImage(ValueConverters.toBitmap(_tmp_3));
        final int _tmpTripCount;
        _tmpTripCount = _cursor.getInt(_cursorIndexOfTripCount);
        _result.setTripCount(_tmpTripCount);
        final int _tmpPageNumber;
        _tmpPageNumber = _cursor.getInt(_cursorIndexOfPageNumber);
        _result.setPageNumber(_tmpPageNumber);
        final String _tmpNote;
        if (_cursor.isNull(_cursorIndexOfNote)) {
          _tmpNote = null;
        } else {
          _tmpNote = _cursor.getString(_cursorIndexOfNote);
        }
        _result.setNote(_tmpNote);
        final double _tmpStartFuelState;
        _tmpStartFuelState = _cursor.getDouble(_cursorIndexOfStartFuelState);
        _result.setStartFuelState(_tmpStartFuelState);
        final double _tmpEndFuelState;
        _tmpEndFuelState = _cursor.getDouble(_cursorIndexOfEndFuelState);
        _result.setEndFuelState(_tmpEndFuelState);
        final double _tmpStartAverageConsumption;
        _tmpStartAverageConsumption = _cursor.getDouble(_cursorIndexOfStartAverageConsumption);
        _result.setStartAverageConsumption(_tmpStartAverageConsumption);
        final double _tmpEndAverageConsumption;
        _tmpEndAverageConsumption = _cursor.getDouble(_cursorIndexOfEndAverageConsumption);
        _result.setEndAverageConsumption(_tmpEndAverageConsumption);
        final double _tmpStartNextServiceTime;
        _tmpStartNextServiceTime = _cursor.getDouble(_cursorIndexOfStartNextServiceTime);
        _result.setStartNextServiceTime(_tmpStartNextServiceTime);
        final double _tmpEndNextServiceTime;
        _tmpEndNextServiceTime = _cursor.getDouble(_cursorIndexOfEndNextServiceTime);
        _result.setEndNextServiceTime(_tmpEndNextServiceTime);
        final double _tmpStartNextServiceDistance;
        _tmpStartNextServiceDistance = _cursor.getDouble(_cursorIndexOfStartNextServiceDistance);
        _result.setStartNextServiceDistance(_tmpStartNextServiceDistance);
        final double _tmpEndNextServiceDistance;
        _tmpEndNextServiceDistance = _cursor.getDouble(_cursorIndexOfEndNextServiceDistance);
        _result.setEndNextServiceDistance(_tmpEndNextServiceDistance);
        final double _tmpStartOilChangeTime;
        _tmpStartOilChangeTime = _cursor.getDouble(_cursorIndexOfStartOilChangeTime);
        _result.setStartOilChangeTime(_tmpStartOilChangeTime);
        final double _tmpEndOilChangeTime;
        _tmpEndOilChangeTime = _cursor.getDouble(_cursorIndexOfEndOilChangeTime);
        _result.setEndOilChangeTime(_tmpEndOilChangeTime);
        final double _tmpStartOilChangeDistance;
        _tmpStartOilChangeDistance = _cursor.getDouble(_cursorIndexOfStartOilChangeDistance);
        _result.setStartOilChangeDistance(_tmpStartOilChangeDistance);
        final double _tmpEndOilChangeDistance;
        _tmpEndOilChangeDistance = _cursor.getDouble(_cursorIndexOfEndOilChangeDistance);
        _result.setEndOilChangeDistance(_tmpEndOilChangeDistance);
        final long _tmpPrivateId;
        _tmpPrivateId = _cursor.getLong(_cursorIndexOfPrivateId);
        _result.setPrivateId(_tmpPrivateId);
        final boolean _tmpOdometerValid;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfOdometerValid);
        _tmpOdometerValid = ValueConverters.toBoolean(_tmp_4);
        _result.setOdometerValid(_tmpOdometerValid);
        final int _tmpGapState;
        _tmpGapState = _cursor.getInt(_cursorIndexOfGapState);
        _result.setGapState(_tmpGapState);
        final boolean _tmpInitial;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfInitial);
        _tmpInitial = ValueConverters.toBoolean(_tmp_5);
        _result.setInitial(_tmpInitial);
        final boolean _tmpSynced;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfSynced);
        _tmpSynced = ValueConverters.toBoolean(_tmp_6);
        _result.setSynced(_tmpSynced);
        final boolean _tmpClosed;
        final int _tmp_7;
        _tmp_7 = _cursor.getInt(_cursorIndexOfClosed);
        _tmpClosed = ValueConverters.toBoolean(_tmp_7);
        _result.setClosed(_tmpClosed);
        final boolean _tmpAutoCalc;
        final int _tmp_8;
        _tmp_8 = _cursor.getInt(_cursorIndexOfAutoCalc);
        _tmpAutoCalc = ValueConverters.toBoolean(_tmp_8);
        _result.setAutoCalc(_tmpAutoCalc);
        final double _tmpBoostPressureMin;
        _tmpBoostPressureMin = _cursor.getDouble(_cursorIndexOfBoostPressureMin);
        _result.setBoostPressureMin(_tmpBoostPressureMin);
        final double _tmpBoostPressureMax;
        _tmpBoostPressureMax = _cursor.getDouble(_cursorIndexOfBoostPressureMax);
        _result.setBoostPressureMax(_tmpBoostPressureMax);
        final double _tmpBoostSpeedMin;
        _tmpBoostSpeedMin = _cursor.getDouble(_cursorIndexOfBoostSpeedMin);
        _result.setBoostSpeedMin(_tmpBoostSpeedMin);
        final double _tmpBoostSpeedMax;
        _tmpBoostSpeedMax = _cursor.getDouble(_cursorIndexOfBoostSpeedMax);
        _result.setBoostSpeedMax(_tmpBoostSpeedMax);
        final double _tmpIntakeAirAvg;
        _tmpIntakeAirAvg = _cursor.getDouble(_cursorIndexOfIntakeAirAvg);
        _result.setIntakeAirAvg(_tmpIntakeAirAvg);
        final double _tmpOilTemperatureAvg;
        _tmpOilTemperatureAvg = _cursor.getDouble(_cursorIndexOfOilTemperatureAvg);
        _result.setOilTemperatureAvg(_tmpOilTemperatureAvg);
        final double _tmpThrottlePositionAbsMin;
        _tmpThrottlePositionAbsMin = _cursor.getDouble(_cursorIndexOfThrottlePositionAbsMin);
        _result.setThrottlePositionAbsMin(_tmpThrottlePositionAbsMin);
        final double _tmpThrottlePositionAbsMax;
        _tmpThrottlePositionAbsMax = _cursor.getDouble(_cursorIndexOfThrottlePositionAbsMax);
        _result.setThrottlePositionAbsMax(_tmpThrottlePositionAbsMax);
        final double _tmpExhaustTemperatureMax;
        _tmpExhaustTemperatureMax = _cursor.getDouble(_cursorIndexOfExhaustTemperatureMax);
        _result.setExhaustTemperatureMax(_tmpExhaustTemperatureMax);
        final double _tmpTripCoolantTemperatureAvg;
        _tmpTripCoolantTemperatureAvg = _cursor.getDouble(_cursorIndexOfTripCoolantTemperatureAvg);
        _result.setTripCoolantTemperatureAvg(_tmpTripCoolantTemperatureAvg);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Both clean-up steps run on every exit path, including when a getter or converter throws
      // partway through the mapping. The cursor is closed before Rx2kTxWlTJ is called on the
      // statement it was opened from.
      _cursor.close();
      _statement.release();
    }
  }
}
