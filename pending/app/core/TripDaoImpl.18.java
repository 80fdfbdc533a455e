package app.core;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import android.database.Cursor;

import de.daldazo.avacar.model.car.Trip;

import androidx.room.RoomDatabase;

import java.util.ArrayList;
import java.util.List;

// Reads the active trips from the database and maps each cursor row onto a Trip.
public final class TripDaoImpl extends TripDao {
  private final RoomDatabase __db;

  /**
   * Returns every trip whose is_active column equals 1, one Trip per row. It never returns null:
   * with no matching rows the list is empty. The call blocks the calling thread until all rows are
   * mapped.
   */
  @Override
  public List<Trip> getActiveTrips() {
    // SELECT * ties the mapping below to the table's column names. A new column is silently left
    // out of Trip until it gets an index lookup and a setter call here.
    final String _sql = "SELECT * FROM trip WHERE is_active = 1";
    // The query takes no bind arguments, so the count is 0. The statement is released in the
    // finally block, so it must not be used after this method returns.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Room rejects a blocking read made from inside a coroutine-based transaction. This check
    // makes that misuse fail before the query runs.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indices are resolved by name once, before the loop, so the column order of SELECT *
      // does not matter. A renamed or dropped column makes this block throw before any row is
      // read.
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
      // The list is sized to the row count up front, so adding rows never has to grow it.
      final List<Trip> _result = new ArrayList<Trip>(_cursor.getCount());
      // There is no ORDER BY, so the list's order is whatever order SQLite returns. Callers must
      // not rely on it.
      while (_cursor.moveToNext()) {
        final Trip _item = new Trip();
        final long _tmpId;
        // Numeric columns have no null check. A NULL stored in any long, int or double column
        // reaches Trip as 0 or 0.0 and cannot be told apart from a real zero.
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final long _tmpServerId;
        _tmpServerId = _cursor.getLong(_cursorIndexOfServerId);
        _item.setServerId(_tmpServerId);
        final String _tmpName;
        // Text columns do check for NULL, so a missing name, uuid, purpose, point or adapter name
        // reaches Trip as null rather than as a string.
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        _item.setName(_tmpName);
        final String _tmpUuid;
        if (_cursor.isNull(_cursorIndexOfUuid)) {
          _tmpUuid = null;
        } else {
          _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
        }
        _item.setUuid(_tmpUuid);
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
        // A NULL trip_type is passed on as null. What the parser makes of it is left to the
        // parser.
        _item.setTripType(EnumParsers.parseTripType(_cursor.isNull(_cursorIndexOfTripType) ? null : _cursor.getString(_cursorIndexOfTripType)));
        final String _tmpPurpose;
        if (_cursor.isNull(_cursorIndexOfPurpose)) {
          _tmpPurpose = null;
        } else {
          _tmpPurpose = _cursor.getString(_cursorIndexOfPurpose);
        }
        _item.setPurpose(_tmpPurpose);
        final long _tmpVehicle;
        _tmpVehicle = _cursor.getLong(_cursorIndexOfVehicle);
        _item.setVehicle(_tmpVehicle);
        final boolean _tmpIsActive;
        final int _tmpIsActiveInt;
        // Booleans are stored as integers and converted through ValueConverters. Every row here
        // matched is_active = 1, so this reads that stored 1.
        _tmpIsActiveInt = _cursor.getInt(_cursorIndexOfIsActive);
        _tmpIsActive = ValueConverters.intToBoolean(_tmpIsActiveInt);
        _item.setActive(_tmpIsActive);
        final String _tmpStartPoint;
        if (_cursor.isNull(_cursorIndexOfStartPoint)) {
          _tmpStartPoint = null;
        } else {
          _tmpStartPoint = _cursor.getString(_cursorIndexOfStartPoint);
        }
        _item.setStartPoint(_tmpStartPoint);
        final String _tmpEndPoint;
        if (_cursor.isNull(_cursorIndexOfEndPoint)) {
          _tmpEndPoint = null;
        } else {
          _tmpEndPoint = _cursor.getString(_cursorIndexOfEndPoint);
        }
        _item.setEndPoint(_tmpEndPoint);
        final byte[] _tmpMapBlob;
        // A NULL map blob is handed to blobToMap as null rather than as an empty array.
        if (_cursor.isNull(_cursorIndexOfMap)) {
          _tmpMapBlob = null;
        } else {
          _tmpMapBlob = _cursor.getBlob(_cursorIndexOfMap);
        }
        _item.setMap(ValueConverters.blobToMap(_tmpMapBlob));
        final int _tmpStartGspStatus;
        // This is a plain int with no null check, so a NULL status reads as 0.
        _tmpStartGspStatus = _cursor.getInt(_cursorIndexOfStartGspStatus);
        _item.setStartGspStatus(_tmpStartGspStatus);
        final int _tmpEndGspStatus;
        _tmpEndGspStatus = _cursor.getInt(_cursorIndexOfEndGspStatus);
        _item.setEndGspStatus(_tmpEndGspStatus);
        final String _tmpAdapterName;
        if (_cursor.isNull(_cursorIndexOfAdapterName)) {
          _tmpAdapterName = null;
        } else {
          _tmpAdapterName = _cursor.getString(_cursorIndexOfAdapterName);
        }
        _item.setAdapterName(_tmpAdapterName);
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
        final long _tmpDuration;
        _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
        _item.setDuration(_tmpDuration);
        final boolean _tmpSnapped;
        final int _tmpSnappedInt;
        // snapped, is_manually, seen, sentToWxp and show are all stored as integers and go through
        // the same int-to-boolean conversion as is_active.
        _tmpSnappedInt = _cursor.getInt(_cursorIndexOfSnapped);
        _tmpSnapped = ValueConverters.intToBoolean(_tmpSnappedInt);
        _item.setSnapped(_tmpSnapped);
        final int _tmpGapState;
        _tmpGapState = _cursor.getInt(_cursorIndexOfGapState);
        _item.setGapState(_tmpGapState);
        final boolean _tmpIsManually;
        final int _tmpIsManuallyInt;
        _tmpIsManuallyInt = _cursor.getInt(_cursorIndexOfIsManually);
        _tmpIsManually = ValueConverters.intToBoolean(_tmpIsManuallyInt);
        _item.setManually(_tmpIsManually);
        final boolean _tmpSeen;
        final int _tmpSeenInt;
        _tmpSeenInt = _cursor.getInt(_cursorIndexOfSeen);
        _tmpSeen = ValueConverters.intToBoolean(_tmpSeenInt);
        _item.setSeen(_tmpSeen);
        final boolean _tmpSentToWxp;
        final int _tmpSentToWxpInt;
        _tmpSentToWxpInt = _cursor.getInt(_cursorIndexOfSentToWxp);
        _tmpSentToWxp = ValueConverters.intToBoolean(_tmpSentToWxpInt);
        _item.setSentToWxp(_tmpSentToWxp);
        final boolean _tmpShow;
        final int _tmpShowInt;
        _tmpShowInt = _cursor.getInt(_cursorIndexOfShow);
        _tmpShow = ValueConverters.intToBoolean(_tmpShowInt);
        _item.setShow(_tmpShow);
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
        // Each row gets its own new Trip, so the list never holds the same instance twice.
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the statement released even when a lookup or converter throws
      // part-way through the rows. Any rows already mapped are then discarded along with the
      // exception.
      _cursor.close();
      _statement.release();
    }
  }
}
