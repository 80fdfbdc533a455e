package app.core;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

// Queries on the trip table that map each row of the result to a Trip.
public class TripDao extends AbstractTripDao {
    private final RoomDatabase database;

    /**
     * Returns every trip whose start or end time falls in [start, end]. The SQL has no ORDER BY,
     * so the list comes back in whatever order the database yields.
     */
    @Override
    public List<Trip> getTripsBetween(long start, long end) {
    try {
    // The condition reads as (start_time BETWEEN ? AND ?) OR (end_time BETWEEN ? AND ?), and both
    // bounds are inclusive. A trip is returned when it starts or ends inside the window. So one
    // that starts before start and ends after end matches neither test and is left out. With start
    // greater than end, both tests are false and the list is empty.
    final String _sql = "SELECT * FROM trip WHERE start_time BETWEEN ? AND ? OR end_time BETWEEN ? AND ?";
    // The count of 4 must match the four placeholders in the SQL above.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    // Placeholders are numbered from 1 in the order they appear in the SQL, so start and end are
    // each bound twice. Slots 1 and 3 carry start, and slots 2 and 4 carry end. Reordering the
    // conditions in the SQL means rebinding these.
    _statement.bindLong(_argIndex, start);
    _argIndex = 2;
    _statement.bindLong(_argIndex, end);
    _argIndex = 3;
    _statement.bindLong(_argIndex, start);
    _argIndex = 4;
    _statement.bindLong(_argIndex, end);
    final Cursor _cursor = database.query(_statement);
    try {
      // Column positions are looked up once by name before the loop, so the order of columns in
      // SELECT * does not matter. If any named column is missing from the table, the call throws
      // before a single row is read and no trip is returned.
      final int _cursorIndexOfLocalId = _cursor.getColumnIndexOrThrow("_id");
      final int _cursorIndexOfServerId = _cursor.getColumnIndexOrThrow("server_id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfUuid = _cursor.getColumnIndexOrThrow("uuid");
      final int _cursorIndexOfStartTime = _cursor.getColumnIndexOrThrow("start_time");
      final int _cursorIndexOfEndTime = _cursor.getColumnIndexOrThrow("end_time");
      final int _cursorIndexOfStartLon = _cursor.getColumnIndexOrThrow("start_lon");
      final int _cursorIndexOfStartLat = _cursor.getColumnIndexOrThrow("start_lat");
      final int _cursorIndexOfEndLon = _cursor.getColumnIndexOrThrow("end_lon");
      final int _cursorIndexOfEndLat = _cursor.getColumnIndexOrThrow("end_lat");
      final int _cursorIndexOfDistance = _cursor.getColumnIndexOrThrow("distance");
      final int _cursorIndexOfEndOdometer = _cursor.getColumnIndexOrThrow("end_odometer");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("trip_type");
      final int _cursorIndexOfPurpose = _cursor.getColumnIndexOrThrow("purpose");
      final int _cursorIndexOfVehicle = _cursor.getColumnIndexOrThrow("vehicle");
      final int _cursorIndexOfActive = _cursor.getColumnIndexOrThrow("is_active");
      final int _cursorIndexOfStartPoint = _cursor.getColumnIndexOrThrow("start_point");
      final int _cursorIndexOfEndPoint = _cursor.getColumnIndexOrThrow("end_point");
      final int _cursorIndexOfMap = _cursor.getColumnIndexOrThrow("map");
      final int _cursorIndexOfStartGspStatus = _cursor.getColumnIndexOrThrow("start_gsp_status");
      final int _cursorIndexOfEndGspStatus = _cursor.getColumnIndexOrThrow("end_gsp_status");
      final int _cursorIndexOfAdapterName = _cursor.getColumnIndexOrThrow("adapter_name");
      final int _cursorIndexOfStartFuelState = _cursor.getColumnIndexOrThrow("start_fuel_state");
      final int _cursorIndexOfEndFuelState = _cursor.getColumnIndexOrThrow("end_fuel_state");
      final int _cursorIndexOfStartAverageConsumption = _cursor.getColumnIndexOrThrow("start_average_consumption");
      final int _cursorIndexOfEndAverageConsumption = _cursor.getColumnIndexOrThrow("end_average_consumption");
      final int _cursorIndexOfStartNextServiceTime = _cursor.getColumnIndexOrThrow("start_next_service_time");
      final int _cursorIndexOfEndNextServiceTime = _cursor.getColumnIndexOrThrow("end_next_service_time");
      final int _cursorIndexOfStartNextServiceDistance = _cursor.getColumnIndexOrThrow("start_next_service_distance");
      final int _cursorIndexOfEndNextServiceDistance = _cursor.getColumnIndexOrThrow("end_next_service_distance");
      final int _cursorIndexOfStartOilChangeTime = _cursor.getColumnIndexOrThrow("start_oil_change_time");
      final int _cursorIndexOfEndOilChangeTime = _cursor.getColumnIndexOrThrow("end_oil_change_time");
      final int _cursorIndexOfStartOilChangeDistance = _cursor.getColumnIndexOrThrow("start_oil_change_distance");
      final int _cursorIndexOfEndOilChangeDistance = _cursor.getColumnIndexOrThrow("end_oil_change_distance");
      final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("duration");
      final int _cursorIndexOfSnapped = _cursor.getColumnIndexOrThrow("snapped");
      final int _cursorIndexOfGapState = _cursor.getColumnIndexOrThrow("gap_state");
      final int _cursorIndexOfManually = _cursor.getColumnIndexOrThrow("is_manually");
      final int _cursorIndexOfSeen = _cursor.getColumnIndexOrThrow("seen");
      // Sized to the row count so the list does not grow while it fills. An empty result gives an
      // empty list, never null.
      final List<Trip> _result = new ArrayList<Trip>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Trip _item;
        // A new Trip is built for every row, and each call returns a new list.
        _item = new Trip();
        final long _tmpLocalId;
        _tmpLocalId = _cursor.getLong(_cursorIndexOfLocalId);
        _item.setLocalId(_tmpLocalId);
        final long _tmpServerId;
        _tmpServerId = _cursor.getLong(_cursorIndexOfServerId);
        _item.setServerId(_tmpServerId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final String _tmpUuid;
        _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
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
        // trip_type is stored as text and reaches the Trip only through EnumConverter.fromString.
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfType);
        _item.setType(EnumConverter.fromString(_tmp));
        final String _tmpPurpose;
        _tmpPurpose = _cursor.getString(_cursorIndexOfPurpose);
        _item.setPurpose(_tmpPurpose);
        final long _tmpVehicle;
        _tmpVehicle = _cursor.getLong(_cursorIndexOfVehicle);
        _item.setVehicle(_tmpVehicle);
        final boolean _tmpActive;
        // Flags are kept in integer columns and turned into booleans by
        // ValueConverters.toBoolean. The same holds for snapped, is_manually and seen below.
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfActive);
        _tmpActive = ValueConverters.toBoolean(_tmp_1);
        _item.setActive(_tmpActive);
        final String _tmpStartPoint;
        _tmpStartPoint = _cursor.getString(_cursorIndexOfStartPoint);
        _item.setStartPoint(_tmpStartPoint);
        final String _tmpEndPoint;
        _tmpEndPoint = _cursor.getString(_cursorIndexOfEndPoint);
        _item.setEndPoint(_tmpEndPoint);
        final byte[] _tmp_2;
        // The map column is read as raw bytes and passed through ValueConverters.fromBlob before
        // it is set on the Trip.
        _tmp_2 = _cursor.getBlob(_cursorIndexOfMap);
        _item.setMap(ValueConverters.fromBlob(_tmp_2));
        final int _tmpStartGspStatus;
        _tmpStartGspStatus = _cursor.getInt(_cursorIndexOfStartGspStatus);
        _item.setStartGspStatus(_tmpStartGspStatus);
        final int _tmpEndGspStatus;
        _tmpEndGspStatus = _cursor.getInt(_cursorIndexOfEndGspStatus);
        _item.setEndGspStatus(_tmpEndGspStatus);
        final String _tmpAdapterName;
        _tmpAdapterName = _cursor.getString(_cursorIndexOfAdapterName);
        _item.setAdapterName(_tmpAdapterName);
        final double _tmpStartFuel;
        _tmpStartFuel = _cursor.getDouble(_cursorIndexOfStartFuelState);
        _item.setStartFuel(_tmpStartFuel);
        final double _tmpEndFuel;
        _tmpEndFuel = _cursor.getDouble(_cursorIndexOfEndFuelState);
        _item.setEndFuel(_tmpEndFuel);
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
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfSnapped);
        _tmpSnapped = ValueConverters.toBoolean(_tmp_4);
        _item.setSnapped(_tmpSnapped);
        final int _tmpGapState;
        _tmpGapState = _cursor.getInt(_cursorIndexOfGapState);
        _item.setGapState(_tmpGapState);
        final boolean _tmpManually;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfManually);
        _tmpManually = ValueConverters.toBoolean(_tmp_5);
        _item.setManually(_tmpManually);
        final boolean _tmpSeen;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfSeen);
        _tmpSeen = ValueConverters.toBoolean(_tmp_6);
        _item.setSeen(_tmpSeen);
        _result.add(_item);
      }
      // The list is fully built before the finally block closes the cursor.
      return _result;
    } finally {
      // Runs on return and on any exception while reading, so the cursor is closed and the
      // statement released even when a column lookup throws. The cursor is closed first, then the
      // statement.
      _cursor.close();
      _statement.release();
    }
    } catch (Throwable thrown) {
      // Every failure, checked or not, leaves through sneakyThrow. Writing throw here tells the
      // compiler this path ends the method, so no return value is needed after the catch.
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Returns the vehicle's trips with is_active = 0 whose start time lies in [startTime, endTime],
   * earliest start first. End time plays no part, so a trip that starts before startTime is left
   * out even if it ends inside the window.
   */
  @Override
  List<Trip> getInactiveTripsForVehicle(long startTime, long endTime, long vehicleId) {
    try {
    // is_active is compared with the stored 0 directly, not through ValueConverters. A trip shows
    // up here only if its inactive state was written as exactly 0.
    final String _sql = "SELECT * FROM trip WHERE vehicle = ? AND is_active = 0 AND start_time BETWEEN ? AND ? ORDER BY start_time";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    // Slot 1 is the vehicle and slots 2 and 3 are the start-time bounds. This differs from the
    // order of the method's parameters, so binding by signature order would mix them up.
    int _argIndex = 1;
    _statement.bindLong(_argIndex, vehicleId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, startTime);
    _argIndex = 3;
    _statement.bindLong(_argIndex, endTime);
    final Cursor _cursor = database.query(_statement);
    try {
      // Same name-based lookup as in getTripsBetween. Both methods map the full trip row field by
      // field, so a column added to or renamed in the table has to be changed in both.
      final int _cursorIndexOfLocalId = _cursor.getColumnIndexOrThrow("_id");
      final int _cursorIndexOfServerId = _cursor.getColumnIndexOrThrow("server_id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfUuid = _cursor.getColumnIndexOrThrow("uuid");
      final int _cursorIndexOfStartTime = _cursor.getColumnIndexOrThrow("start_time");
      final int _cursorIndexOfEndTime = _cursor.getColumnIndexOrThrow("end_time");
      final int _cursorIndexOfStartLon = _cursor.getColumnIndexOrThrow("start_lon");
      final int _cursorIndexOfStartLat = _cursor.getColumnIndexOrThrow("start_lat");
      final int _cursorIndexOfEndLon = _cursor.getColumnIndexOrThrow("end_lon");
      final int _cursorIndexOfEndLat = _cursor.getColumnIndexOrThrow("end_lat");
      final int _cursorIndexOfDistance = _cursor.getColumnIndexOrThrow("distance");
      final int _cursorIndexOfEndOdometer = _cursor.getColumnIndexOrThrow("end_odometer");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("trip_type");
      final int _cursorIndexOfPurpose = _cursor.getColumnIndexOrThrow("purpose");
      final int _cursorIndexOfVehicle = _cursor.getColumnIndexOrThrow("vehicle");
      final int _cursorIndexOfActive = _cursor.getColumnIndexOrThrow("is_active");
      final int _cursorIndexOfStartPoint = _cursor.getColumnIndexOrThrow("start_point");
      final int _cursorIndexOfEndPoint = _cursor.getColumnIndexOrThrow("end_point");
      final int _cursorIndexOfMap = _cursor.getColumnIndexOrThrow("map");
      final int _cursorIndexOfStartGspStatus = _cursor.getColumnIndexOrThrow("start_gsp_status");
      final int _cursorIndexOfEndGspStatus = _cursor.getColumnIndexOrThrow("end_gsp_status");
      final int _cursorIndexOfAdapterName = _cursor.getColumnIndexOrThrow("adapter_name");
      final int _cursorIndexOfStartFuelState = _cursor.getColumnIndexOrThrow("start_fuel_state");
      final int _cursorIndexOfEndFuelState = _cursor.getColumnIndexOrThrow("end_fuel_state");
      final int _cursorIndexOfStartAverageConsumption = _cursor.getColumnIndexOrThrow("start_average_consumption");
      final int _cursorIndexOfEndAverageConsumption = _cursor.getColumnIndexOrThrow("end_average_consumption");
      final int _cursorIndexOfStartNextServiceTime = _cursor.getColumnIndexOrThrow("start_next_service_time");
      final int _cursorIndexOfEndNextServiceTime = _cursor.getColumnIndexOrThrow("end_next_service_time");
      final int _cursorIndexOfStartNextServiceDistance = _cursor.getColumnIndexOrThrow("start_next_service_distance");
      final int _cursorIndexOfEndNextServiceDistance = _cursor.getColumnIndexOrThrow("end_next_service_distance");
      final int _cursorIndexOfStartOilChangeTime = _cursor.getColumnIndexOrThrow("start_oil_change_time");
      final int _cursorIndexOfEndOilChangeTime = _cursor.getColumnIndexOrThrow("end_oil_change_time");
      final int _cursorIndexOfStartOilChangeDistance = _cursor.getColumnIndexOrThrow("start_oil_change_distance");
      final int _cursorIndexOfEndOilChangeDistance = _cursor.getColumnIndexOrThrow("end_oil_change_distance");
      final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("duration");
      final int _cursorIndexOfSnapped = _cursor.getColumnIndexOrThrow("snapped");
      final int _cursorIndexOfGapState = _cursor.getColumnIndexOrThrow("gap_state");
      final int _cursorIndexOfManually = _cursor.getColumnIndexOrThrow("is_manually");
      final int _cursorIndexOfSeen = _cursor.getColumnIndexOrThrow("seen");
      final List<Trip> _result = new ArrayList<Trip>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Trip _item;
        _item = new Trip();
        final long _tmpLocalId;
        _tmpLocalId = _cursor.getLong(_cursorIndexOfLocalId);
        _item.setLocalId(_tmpLocalId);
        final long _tmpServerId;
        _tmpServerId = _cursor.getLong(_cursorIndexOfServerId);
        _item.setServerId(_tmpServerId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final String _tmpUuid;
        _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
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
        // As in getTripsBetween, the type text goes through EnumConverter and the integer flags
        // through ValueConverters.
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfType);
        _item.setType(EnumConverter.fromString(_tmp));
        final String _tmpPurpose;
        _tmpPurpose = _cursor.getString(_cursorIndexOfPurpose);
        _item.setPurpose(_tmpPurpose);
        final long _tmpVehicle;
        _tmpVehicle = _cursor.getLong(_cursorIndexOfVehicle);
        _item.setVehicle(_tmpVehicle);
        final boolean _tmpActive;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfActive);
        _tmpActive = ValueConverters.toBoolean(_tmp_1);
        _item.setActive(_tmpActive);
        final String _tmpStartPoint;
        _tmpStartPoint = _cursor.getString(_cursorIndexOfStartPoint);
        _item.setStartPoint(_tmpStartPoint);
        final String _tmpEndPoint;
        _tmpEndPoint = _cursor.getString(_cursorIndexOfEndPoint);
        _item.setEndPoint(_tmpEndPoint);
        final byte[] _tmp_2;
        _tmp_2 = _cursor.getBlob(_cursorIndexOfMap);
        _item.setMap(ValueConverters.fromBlob(_tmp_2));
        final int _tmpStartGspStatus;
        _tmpStartGspStatus = _cursor.getInt(_cursorIndexOfStartGspStatus);
        _item.setStartGspStatus(_tmpStartGspStatus);
        final int _tmpEndGspStatus;
        _tmpEndGspStatus = _cursor.getInt(_cursorIndexOfEndGspStatus);
        _item.setEndGspStatus(_tmpEndGspStatus);
        final String _tmpAdapterName;
        _tmpAdapterName = _cursor.getString(_cursorIndexOfAdapterName);
        _item.setAdapterName(_tmpAdapterName);
        final double _tmpStartFuel;
        _tmpStartFuel = _cursor.getDouble(_cursorIndexOfStartFuelState);
        _item.setStartFuel(_tmpStartFuel);
        final double _tmpEndFuel;
        _tmpEndFuel = _cursor.getDouble(_cursorIndexOfEndFuelState);
        _item.setEndFuel(_tmpEndFuel);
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
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfSnapped);
        _tmpSnapped = ValueConverters.toBoolean(_tmp_4);
        _item.setSnapped(_tmpSnapped);
        final int _tmpGapState;
        _tmpGapState = _cursor.getInt(_cursorIndexOfGapState);
        _item.setGapState(_tmpGapState);
        final boolean _tmpManually;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfManually);
        _tmpManually = ValueConverters.toBoolean(_tmp_5);
        _item.setManually(_tmpManually);
        final boolean _tmpSeen;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfSeen);
        _tmpSeen = ValueConverters.toBoolean(_tmp_6);
        _item.setSeen(_tmpSeen);
        _result.add(_item);
      }
      return _result;
    } finally {
      // As above, the cursor is closed and the statement released on both the normal and the
      // failing path.
      _cursor.close();
      _statement.release();
    }
    } catch (Throwable thrown) {
      // Same rethrow as in getTripsBetween. Any failure ends the method here without a return
      // value.
      throw sneakyThrow(thrown);
    }
  }
}
