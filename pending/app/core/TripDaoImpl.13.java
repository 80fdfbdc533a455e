package app.core;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import android.database.Cursor;
import android.graphics.Bitmap;

import androidx.room.RoomDatabase;

import de.daldazo.avacar.model.car.Trip;
import de.daldazo.avacar.model.car.Vehicle;

/**
 * Room DAO implementation that reads rows of the trip table into Trip objects, mapping each column
 * through a fixed setter.
 */
public final class TripDaoImpl extends TripDao {
  /**
   * The database every query here runs through and checks its threading rules against.
   */
  private final RoomDatabase __db;

  /**
   * Loads the trip whose start time equals the latest start time among the vehicle's
   * inactive trips, or null if there is none.
   */
  @Override
  public Trip findLastInactiveTrip(final Vehicle vehicle) {
    // When the vehicle has no inactive trip, MAX yields NULL and "start_time = NULL" matches no
    // row, so the method returns null. The outer query filters on start_time alone, and when
    // several rows share that time, only the one the cursor yields first is mapped.
    final String _sql = "SELECT * FROM trip WHERE start_time = ( SELECT MAX(start_time) FROM trip WHERE is_active = 0 AND vehicle = ?)";
    // The argument count of 1 must match the single "?" in the SQL. The acquired statement is
    // pooled and is released in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // SQLite bind indexes start at 1, not 0.
    int _argIndex = 1;
    // The bound value is whatever VehicleDataUtil.idOrNegative returns for the vehicle, so the
    // subquery compares it against the vehicle column as a long.
    _statement.bindLong(_argIndex, VehicleDataUtil.idOrNegative(vehicle));
    // Room throws here if this blocking call runs inside a suspending transaction, before any
    // query is issued.
    __db.assertNotSuspendingTransaction();
    // The false argument asks for no copied cursor, and null means there is no cancellation
    // signal, so the caller's thread blocks until rows are available.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // All column indexes are resolved by name once, before any row is read. A renamed or dropped
      // column throws here, and the finally block still closes the cursor and releases the
      // statement. Several column names differ from the setter they feed, such as server_id to
      // setInterval, name to setTitle, duration to setPrivateId and seen to setSynced. Renaming
      // either side must keep these pairs intact.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfInterval = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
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
      final Trip _result;
      // An empty result leaves moveToFirst false and the method returns null rather than an empty
      // Trip.
      if(_cursor.moveToFirst()) {
        _result = new Trip();
        final long _tmpId;
        // Numeric columns are read without an isNull check. A NULL stored in any of them reads
        // back as 0 from the SQLite cursor, so a missing value cannot be told apart from a real
        // zero.
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result.setId(_tmpId);
        final long _tmpInterval;
        _tmpInterval = _cursor.getLong(_cursorIndexOfInterval);
        _result.setInterval(_tmpInterval);
        final String _tmpTitle;
        // Text columns are checked with isNull first so that a NULL stays null on the Trip instead
        // of being read as a string.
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
        final TripType _tmpTripType;
        // The raw trip_type text, possibly null, is handed to EnumConverter.parseTripType
        // unchanged. Any unknown or missing value is handled there.
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfTripType)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfTripType);
        }
        _tmpTripType = EnumConverter.parseTripType(_tmp);
        _result.setTripType(_tmpTripType);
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
        final int _tmp_1;
        // is_active is stored as an integer and turned into a boolean by
        // ValueConverters.toBoolean. For rows matched by the subquery it is 0.
        _tmp_1 = _cursor.getInt(_cursorIndexOfCalculated);
        _tmpCalculated = ValueConverters.toBoolean(_tmp_1);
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
        final Bitmap _tmpImage;
        final byte[] _tmp_2;
        // The map blob is passed as null when the column is NULL, so ValueConverters.toBitmap
        // decides what a missing image becomes.
        if (_cursor.isNull(_cursorIndexOfImage)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getBlob(_cursorIndexOfImage);
        }
        _tmpImage = ValueConverters.toBitmap(_tmp_2);
        _result.setImage(_tmpImage);
        final int _tmpTripCount;
        // start_gsp_status and end_gsp_status are read as ints into the trip-count and page-number
        // setters.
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
        // duration is read as a long and stored through setPrivateId.
        _tmpPrivateId = _cursor.getLong(_cursorIndexOfPrivateId);
        _result.setPrivateId(_tmpPrivateId);
        final boolean _tmpOdometerValid;
        final int _tmp_3;
        // The flags from here through the show column are integer columns turned into booleans by
        // ValueConverters.toBoolean, each under the setter name paired in the index lookups above.
        _tmp_3 = _cursor.getInt(_cursorIndexOfOdometerValid);
        _tmpOdometerValid = ValueConverters.toBoolean(_tmp_3);
        _result.setOdometerValid(_tmpOdometerValid);
        final int _tmpGapState;
        _tmpGapState = _cursor.getInt(_cursorIndexOfGapState);
        _result.setGapState(_tmpGapState);
        final boolean _tmpInitial;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfInitial);
        _tmpInitial = ValueConverters.toBoolean(_tmp_4);
        _result.setInitial(_tmpInitial);
        final boolean _tmpSynced;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfSynced);
        _tmpSynced = ValueConverters.toBoolean(_tmp_5);
        _result.setSynced(_tmpSynced);
        final boolean _tmpClosed;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfClosed);
        _tmpClosed = ValueConverters.toBoolean(_tmp_6);
        _result.setClosed(_tmpClosed);
        final boolean _tmpAutoCalc;
        final int _tmp_7;
        _tmp_7 = _cursor.getInt(_cursorIndexOfAutoCalc);
        _tmpAutoCalc = ValueConverters.toBoolean(_tmp_7);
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
      // This runs on every exit, including exceptions, so the cursor never leaks. The statement
      // goes back to the pool only after its cursor is closed.
      _cursor.close();
      _statement.release();
    }
  }
}
