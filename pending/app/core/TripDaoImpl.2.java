package app.core;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import android.database.Cursor;

import androidx.room.RoomDatabase;

import de.daldazo.avacar.model.car.Trip;
import de.daldazo.avacar.model.car.Vehicle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Maps rows of the trip table onto Trip objects by column name. Each query binds its own
 * parameters and frees its cursor and statement before returning.
 */
public final class TripDaoImpl extends TripDao {
  private final RoomDatabase database;

  /**
   * Returns an empty list because no type converters are registered here. Trip types, booleans and
   * blobs are converted by direct static calls in the read code below.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public List<Trip> getTripsBetween(final long from, final long to) {
    // AND binds tighter than OR, so a trip matches when its start or its end falls inside [from,
    // to], with both bounds inclusive. A trip that starts before from and ends after to matches
    // neither test and is left out. If from > to, nothing matches and the list is empty. Rows come
    // newest end_time first.
    final String _sql = "SELECT * FROM trip WHERE start_time BETWEEN ? AND ? OR end_time BETWEEN ? AND ? ORDER BY end_time DESC";
    final int _argCount = 4;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Each BETWEEN takes its own pair of placeholders, so from and to are bound twice. Indices 1
    // to 4 must follow the order of the ? marks in the SQL.
    _statement.bindLong(_argIndex, from);
    _argIndex = 2;
    _statement.bindLong(_argIndex, to);
    _argIndex = 3;
    _statement.bindLong(_argIndex, from);
    _argIndex = 4;
    _statement.bindLong(_argIndex, to);
    // Room's guard against running this blocking query inside a suspending transaction. It runs
    // before the cursor is opened so the failure comes early.
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      // Column indices are looked up by name once, before the loop, so the column order of SELECT
      // * does not matter. The lookup throws if the table lacks any of these columns.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      // Column and setter names do not always match, for example server_id feeds setInterval and
      // duration feeds setPrivateId. Renaming a column means changing its lookup here.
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
      final int _cursorIndexOfStartFuelLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "start_fuel_state");
      final int _cursorIndexOfEndFuelLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "end_fuel_state");
      final int _cursorIndexOfStartAvgConsumption = CursorUtil.getColumnIndexOrThrow(_cursor, "start_average_consumption");
      final int _cursorIndexOfEndAvgConsumption = CursorUtil.getColumnIndexOrThrow(_cursor, "end_average_consumption");
      final int _cursorIndexOfStartServiceTime = CursorUtil.getColumnIndexOrThrow(_cursor, "start_next_service_time");
      final int _cursorIndexOfEndServiceTime = CursorUtil.getColumnIndexOrThrow(_cursor, "end_next_service_time");
      final int _cursorIndexOfStartServiceDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "start_next_service_distance");
      final int _cursorIndexOfEndServiceDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "end_next_service_distance");
      final int _cursorIndexOfStartOilTime = CursorUtil.getColumnIndexOrThrow(_cursor, "start_oil_change_time");
      final int _cursorIndexOfEndOilTime = CursorUtil.getColumnIndexOrThrow(_cursor, "end_oil_change_time");
      final int _cursorIndexOfStartOilDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "start_oil_change_distance");
      final int _cursorIndexOfEndOilDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "end_oil_change_distance");
      final int _cursorIndexOfPrivateId = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfOdometerValid = CursorUtil.getColumnIndexOrThrow(_cursor, "snapped");
      final int _cursorIndexOfSentinel = CursorUtil.getColumnIndexOrThrow(_cursor, "gap_state");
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
      final int _cursorIndexOfThrottlePositionMin = CursorUtil.getColumnIndexOrThrow(_cursor, "throttle_position_abs_min");
      final int _cursorIndexOfThrottlePositionMax = CursorUtil.getColumnIndexOrThrow(_cursor, "throttle_position_abs_max");
      final int _cursorIndexOfExhaustTemperatureMax = CursorUtil.getColumnIndexOrThrow(_cursor, "exhaust_temperature_max");
      final int _cursorIndexOfTripCoolantTemperatureAvg = CursorUtil.getColumnIndexOrThrow(_cursor, "trip_coolant_temperature_avg");
      // Sized to the row count so the list does not grow while rows are added.
      final List<Trip> _result = new ArrayList<Trip>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Trip _item;
        _item = new Trip();
        final long _tmpId;
        // Numeric columns are read without a NULL check. On an SQLite cursor a NULL here reads as
        // 0 rather than failing.
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final long _tmpInterval;
        _tmpInterval = _cursor.getLong(_cursorIndexOfInterval);
        _item.setInterval(_tmpInterval);
        final String _tmpTitle;
        // Text columns are checked for NULL so the Trip field stays null instead of holding a
        // value.
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _tmpTitle = null;
        } else {
          _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        }
        _item.setTitle(_tmpTitle);
        final String _tmpDescription;
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _tmpDescription = null;
        } else {
          _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        }
        _item.setDescription(_tmpDescription);
        final long _tmpStartTime;
        _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
        _item.setStartTime(_tmpStartTime);
        final long _tmpEndTime;
        _tmpEndTime = _cursor.getLong(_cursorIndexOfEndTime);
        _item.setEndTime(_tmpEndTime);
        final double _tmpStartLongitude;
        _tmpStartLongitude = _cursor.getDouble(_cursorIndexOfStartLongitude);
        _item.setStartLongitude(_tmpStartLongitude);
        final double _tmpStartLatitude;
        _tmpStartLatitude = _cursor.getDouble(_cursorIndexOfStartLatitude);
        _item.setStartLatitude(_tmpStartLatitude);
        final double _tmpEndLongitude;
        _tmpEndLongitude = _cursor.getDouble(_cursorIndexOfEndLongitude);
        _item.setEndLongitude(_tmpEndLongitude);
        final double _tmpEndLatitude;
        _tmpEndLatitude = _cursor.getDouble(_cursorIndexOfEndLatitude);
        _item.setEndLatitude(_tmpEndLatitude);
        final double _tmpDistance;
        _tmpDistance = _cursor.getDouble(_cursorIndexOfDistance);
        _item.setDistance(_tmpDistance);
        final double _tmpEndOdometer;
        _tmpEndOdometer = _cursor.getDouble(_cursorIndexOfEndOdometer);
        _item.setEndOdometer(_tmpEndOdometer);
        final Trip.TripType _tmpTripType;
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfTripType)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfTripType);
        }
        // When trip_type is NULL, the converter receives null.
        _tmpTripType = TripTypeConverter.parseTripType(_tmp);
        _item.setTripType(_tmpTripType);
        final String _tmpEndLocation;
        if (_cursor.isNull(_cursorIndexOfEndLocation)) {
          _tmpEndLocation = null;
        } else {
          _tmpEndLocation = _cursor.getString(_cursorIndexOfEndLocation);
        }
        _item.setEndLocation(_tmpEndLocation);
        final long _tmpVehicleId;
        _tmpVehicleId = _cursor.getLong(_cursorIndexOfVehicleId);
        _item.setVehicleId(_tmpVehicleId);
        final boolean _tmpCalculated;
        final int _tmp_1;
        // Flags are stored as integers and turned into booleans by ValueConverters.toBoolean. A NULL
        // reaches the converter as 0.
        _tmp_1 = _cursor.getInt(_cursorIndexOfCalculated);
        _tmpCalculated = ValueConverters.toBoolean(_tmp_1);
        _item.setCalculated(_tmpCalculated);
        final String _tmpStartLocation;
        if (_cursor.isNull(_cursorIndexOfStartLocation)) {
          _tmpStartLocation = null;
        } else {
          _tmpStartLocation = _cursor.getString(_cursorIndexOfStartLocation);
        }
        _item.setStartLocation(_tmpStartLocation);
        final String _tmpRouteName;
        if (_cursor.isNull(_cursorIndexOfRouteName)) {
          _tmpRouteName = null;
        } else {
          _tmpRouteName = _cursor.getString(_cursorIndexOfRouteName);
        }
        _item.setRouteName(_tmpRouteName);
        final byte[] _tmp_2;
        if (_cursor.isNull(_cursorIndexOfImage)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getBlob(_cursorIndexOfImage);
        }
        // A NULL map column reaches ValueConverters.fromBlob as null.
        _item.setImage(ValueConverters.fromBlob(_tmp_2));
        final int _tmpTripCount;
        _tmpTripCount = _cursor.getInt(_cursorIndexOfTripCount);
        _item.setTripCount(_tmpTripCount);
        final int _tmpPageNumber;
        _tmpPageNumber = _cursor.getInt(_cursorIndexOfPageNumber);
        _item.setPageNumber(_tmpPageNumber);
        final String _tmpNote;
        if (_cursor.isNull(_cursorIndexOfNote)) {
          _tmpNote = null;
        } else {
          _tmpNote = _cursor.getString(_cursorIndexOfNote);
        }
        _item.setNote(_tmpNote);
        final double _tmpStartFuelLevel;
        _tmpStartFuelLevel = _cursor.getDouble(_cursorIndexOfStartFuelLevel);
        _item.setStartFuelState(_tmpStartFuelLevel);
        final double _tmpEndFuelLevel;
        _tmpEndFuelLevel = _cursor.getDouble(_cursorIndexOfEndFuelLevel);
        _item.setEndFuelState(_tmpEndFuelLevel);
        final double _tmpStartAvgConsumption;
        _tmpStartAvgConsumption = _cursor.getDouble(_cursorIndexOfStartAvgConsumption);
        _item.setStartAverageConsumption(_tmpStartAvgConsumption);
        final double _tmpEndAvgConsumption;
        _tmpEndAvgConsumption = _cursor.getDouble(_cursorIndexOfEndAvgConsumption);
        _item.setEndAverageConsumption(_tmpEndAvgConsumption);
        final double _tmpStartServiceTime;
        _tmpStartServiceTime = _cursor.getDouble(_cursorIndexOfStartServiceTime);
        _item.setStartNextServiceTime(_tmpStartServiceTime);
        final double _tmpEndServiceTime;
        _tmpEndServiceTime = _cursor.getDouble(_cursorIndexOfEndServiceTime);
        _item.setEndNextServiceTime(_tmpEndServiceTime);
        final double _tmpStartServiceDistance;
        _tmpStartServiceDistance = _cursor.getDouble(_cursorIndexOfStartServiceDistance);
        _item.setStartNextServiceDistance(_tmpStartServiceDistance);
        final double _tmpEndServiceDistance;
        _tmpEndServiceDistance = _cursor.getDouble(_cursorIndexOfEndServiceDistance);
        _item.setEndNextServiceDistance(_tmpEndServiceDistance);
        final double _tmpStartOilTime;
        _tmpStartOilTime = _cursor.getDouble(_cursorIndexOfStartOilTime);
        _item.setStartOilChangeTime(_tmpStartOilTime);
        final double _tmpEndOilTime;
        _tmpEndOilTime = _cursor.getDouble(_cursorIndexOfEndOilTime);
        _item.setEndOilChangeTime(_tmpEndOilTime);
        final double _tmpStartOilDistance;
        _tmpStartOilDistance = _cursor.getDouble(_cursorIndexOfStartOilDistance);
        _item.setStartOilChangeDistance(_tmpStartOilDistance);
        final double _tmpEndOilDistance;
        _tmpEndOilDistance = _cursor.getDouble(_cursorIndexOfEndOilDistance);
        _item.setEndOilChangeDistance(_tmpEndOilDistance);
        final long _tmpPrivateId;
        _tmpPrivateId = _cursor.getLong(_cursorIndexOfPrivateId);
        _item.setPrivateId(_tmpPrivateId);
        final boolean _tmpOdometerValid;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfOdometerValid);
        _tmpOdometerValid = ValueConverters.toBoolean(_tmp_3);
        _item.setOdometerValid(_tmpOdometerValid);
        final int _tmpSentinel;
        _tmpSentinel = _cursor.getInt(_cursorIndexOfSentinel);
        _item.setGapState(_tmpSentinel);
        final boolean _tmpInitial;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfInitial);
        _tmpInitial = ValueConverters.toBoolean(_tmp_4);
        _item.setInitial(_tmpInitial);
        final boolean _tmpSynced;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfSynced);
        _tmpSynced = ValueConverters.toBoolean(_tmp_5);
        _item.setSynced(_tmpSynced);
        final boolean _tmpClosed;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfClosed);
        _tmpClosed = ValueConverters.toBoolean(_tmp_6);
        _item.setClosed(_tmpClosed);
        final boolean _tmpAutoCalc;
        final int _tmp_7;
        _tmp_7 = _cursor.getInt(_cursorIndexOfAutoCalc);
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
        final double _tmpThrottlePositionMin;
        _tmpThrottlePositionMin = _cursor.getDouble(_cursorIndexOfThrottlePositionMin);
        _item.setThrottlePositionAbsMin(_tmpThrottlePositionMin);
        final double _tmpThrottlePositionMax;
        _tmpThrottlePositionMax = _cursor.getDouble(_cursorIndexOfThrottlePositionMax);
        _item.setThrottlePositionAbsMax(_tmpThrottlePositionMax);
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
      // Runs even if a getter or converter throws part-way through the loop. The cursor is closed
      // before the statement it came from is released, pairing the release with the earlier
      // acquire.
      _cursor.close();
      _statement.release();
    }
  }

  // Counts the vehicle's trips of the given type that started within [from, to]; null if no row or a NULL count.
  @Override
  Integer countTrips(final Vehicle vehicle, final long from, final long to,
      final Trip.TripType type) {
    // Only start_time is tested here, unlike getTripsBetween, so a trip that began before from but
    // ended inside the window is not counted.
    final String _sql = "SELECT COUNT(*) FROM trip WHERE trip_type = ? AND vehicle = ? AND start_time BETWEEN ? AND ?";
    final int _argCount = 4;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    final String _tmp;
    // If the converter returns null, NULL is bound. The test trip_type = NULL is never true in
    // SQL, so such a call counts 0 rows.
    _tmp = TripTypeConverter.convertTripType(type);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    _argIndex = 2;
    // The vehicle is bound as a long taken from VehicleDataUtil.idOrNegative, not read off the
    // object here.
    _statement.bindLong(_argIndex, VehicleDataUtil.idOrNegative(vehicle));
    _argIndex = 3;
    _statement.bindLong(_argIndex, from);
    _argIndex = 4;
    _statement.bindLong(_argIndex, to);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      // COUNT(*) without GROUP BY always yields exactly one non-NULL row. When nothing matches,
      // the result is therefore 0, not null.
      if (_cursor.moveToFirst()) {
        final Integer _tmpResult;
        if (_cursor.isNull(0)) {
          _tmpResult = null;
        } else {
          _tmpResult = _cursor.getInt(0);
        }
        return _tmpResult;
      } else {
        return null;
      }
    } finally {
      // Same cleanup order as in getTripsBetween. It also runs on the early return paths above.
      _cursor.close();
      _statement.release();
    }
  }
}
