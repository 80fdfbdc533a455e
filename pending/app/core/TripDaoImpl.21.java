package app.core;

import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.RoomDatabase;

import de.daldazo.avacar.model.car.Trip;
import de.daldazo.avacar.model.car.Vehicle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Room-style implementation of TripDao that runs its queries through the RoomDatabase held in
 * __db.
 */
public final class TripDaoImpl extends TripDao {
  private final RoomDatabase __db;
  private final EntityAdapter<Trip> __insertionAdapterOfTrip;
  private final SharedSQLiteStatement __firstSharedStatement;
  private final SharedSQLiteStatement __secondSharedStatement;
  private final SharedSQLiteStatement __thirdSharedStatement;

  // Observes the inactive trips of a vehicle whose start time lies within the given range,
  // mapping each cursor row to a Trip.
  @Override
  public LiveData<List<Trip>> getInactiveTripsBetween(final Vehicle vehicle, long fromTime,
      long toTime) {
    // BETWEEN includes both ends, so trips starting exactly at fromTime or toTime are included. If
    // fromTime is greater than toTime, no row matches and the list is empty.
    final String _sql = "SELECT * FROM trip WHERE is_active = 0 AND vehicle = ? AND start_time BETWEEN ? AND ?";
    // The argument count must match the three placeholders in _sql, and each bind index below must
    // follow their order.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    // Binding indices are 1-based: 1 is the vehicle, 2 is the lower bound and 3 is the upper bound
    // of start_time.
    _statement.bindLong(_argIndex, VehicleDataUtil.idOrNegative(vehicle));
    _argIndex = 2;
    _statement.bindLong(_argIndex, fromTime);
    _argIndex = 3;
    _statement.bindLong(_argIndex, toTime);
    // The callable is re-run whenever the invalidation tracker reports a change to the "trip"
    // table. Writes to any other table do not refresh this list, so a query that joins more tables
    // must list them here too.
    return __db.getInvalidationTracker().createLiveData(new String[]{"trip"}, false, new Callable<List<Trip>>() {
      @Override
      protected void finalize() {
        // The same statement is re-run on every refresh of the LiveData, so it is returned to the
        // pool only when the callable itself is collected, not after each query.
        _statement.release();
      }

      @Override
      public List<Trip> call() throws Exception {
        // The query runs inside call(), so each refresh reads current rows rather than a snapshot
        // taken when the LiveData was created.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are resolved by name once per query, so the column order that SELECT * returns
          // does not affect the mapping below.
          final int _cursorIndexOfId = CursorUtil.getColumnIndex(_cursor, "_id");
          final int _cursorIndexOfServerId = CursorUtil.getColumnIndex(_cursor, "server_id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndex(_cursor, "name");
          final int _cursorIndexOfUuid = CursorUtil.getColumnIndex(_cursor, "uuid");
          final int _cursorIndexOfStartTime = CursorUtil.getColumnIndex(_cursor, "start_time");
          final int _cursorIndexOfEndTime = CursorUtil.getColumnIndex(_cursor, "end_time");
          final int _cursorIndexOfStartLon = CursorUtil.getColumnIndex(_cursor, "start_lon");
          final int _cursorIndexOfStartLat = CursorUtil.getColumnIndex(_cursor, "start_lat");
          final int _cursorIndexOfEndLon = CursorUtil.getColumnIndex(_cursor, "end_lon");
          final int _cursorIndexOfEndLat = CursorUtil.getColumnIndex(_cursor, "end_lat");
          final int _cursorIndexOfDistance = CursorUtil.getColumnIndex(_cursor, "distance");
          final int _cursorIndexOfEndOdometer = CursorUtil.getColumnIndex(_cursor, "end_odometer");
          final int _cursorIndexOfTripType = CursorUtil.getColumnIndex(_cursor, "trip_type");
          final int _cursorIndexOfPurpose = CursorUtil.getColumnIndex(_cursor, "purpose");
          final int _cursorIndexOfVehicleId = CursorUtil.getColumnIndex(_cursor, "vehicle");
          final int _cursorIndexOfIsActive = CursorUtil.getColumnIndex(_cursor, "is_active");
          final int _cursorIndexOfStartPoint = CursorUtil.getColumnIndex(_cursor, "start_point");
          final int _cursorIndexOfEndPoint = CursorUtil.getColumnIndex(_cursor, "end_point");
          final int _cursorIndexOfMap = CursorUtil.getColumnIndex(_cursor, "map");
          final int _cursorIndexOfStartGspStatus = CursorUtil.getColumnIndex(_cursor, "start_gsp_status");
          final int _cursorIndexOfEndGspStatus = CursorUtil.getColumnIndex(_cursor, "end_gsp_status");
          final int _cursorIndexOfAdapterName = CursorUtil.getColumnIndex(_cursor, "adapter_name");
          final int _cursorIndexOfStartFuelState = CursorUtil.getColumnIndex(_cursor, "start_fuel_state");
          final int _cursorIndexOfEndFuelState = CursorUtil.getColumnIndex(_cursor, "end_fuel_state");
          final int _cursorIndexOfStartAverageConsumption = CursorUtil.getColumnIndex(_cursor, "start_average_consumption");
          final int _cursorIndexOfEndAverageConsumption = CursorUtil.getColumnIndex(_cursor, "end_average_consumption");
          final int _cursorIndexOfStartNextServiceTime = CursorUtil.getColumnIndex(_cursor, "start_next_service_time");
          final int _cursorIndexOfEndNextServiceTime = CursorUtil.getColumnIndex(_cursor, "end_next_service_time");
          final int _cursorIndexOfStartNextServiceDistance = CursorUtil.getColumnIndex(_cursor, "start_next_service_distance");
          final int _cursorIndexOfEndNextServiceDistance = CursorUtil.getColumnIndex(_cursor, "end_next_service_distance");
          final int _cursorIndexOfStartOilChangeTime = CursorUtil.getColumnIndex(_cursor, "start_oil_change_time");
          final int _cursorIndexOfEndOilChangeTime = CursorUtil.getColumnIndex(_cursor, "end_oil_change_time");
          final int _cursorIndexOfStartOilChangeDistance = CursorUtil.getColumnIndex(_cursor, "start_oil_change_distance");
          final int _cursorIndexOfEndOilChangeDistance = CursorUtil.getColumnIndex(_cursor, "end_oil_change_distance");
          final int _cursorIndexOfPrivateId = CursorUtil.getColumnIndex(_cursor, "duration");
          final int _cursorIndexOfOdometerValid = CursorUtil.getColumnIndex(_cursor, "snapped");
          final int _cursorIndexOfGapState = CursorUtil.getColumnIndex(_cursor, "gap_state");
          final int _cursorIndexOfInitial = CursorUtil.getColumnIndex(_cursor, "is_manually");
          final int _cursorIndexOfSynced = CursorUtil.getColumnIndex(_cursor, "seen");
          final int _cursorIndexOfClosed = CursorUtil.getColumnIndex(_cursor, "sentToWxp");
          final int _cursorIndexOfAutoCalc = CursorUtil.getColumnIndex(_cursor, "show");
          final int _cursorIndexOfBoostPressureMin = CursorUtil.getColumnIndex(_cursor, "boost_pressure_min");
          final int _cursorIndexOfBoostPressureMax = CursorUtil.getColumnIndex(_cursor, "boost_pressure_max");
          final int _cursorIndexOfBoostSpeedMin = CursorUtil.getColumnIndex(_cursor, "boost_speed_min");
          final int _cursorIndexOfBoostSpeedMax = CursorUtil.getColumnIndex(_cursor, "boost_speed_max");
          final int _cursorIndexOfIntakeAirAvg = CursorUtil.getColumnIndex(_cursor, "intake_air_avg");
          final int _cursorIndexOfOilTemperatureAvg = CursorUtil.getColumnIndex(_cursor, "oil_temperature_avg");
          final int _cursorIndexOfThrottlePositionAbsMin = CursorUtil.getColumnIndex(_cursor, "throttle_position_abs_min");
          final int _cursorIndexOfThrottlePositionAbsMax = CursorUtil.getColumnIndex(_cursor, "throttle_position_abs_max");
          final int _cursorIndexOfExhaustTemperatureMax = CursorUtil.getColumnIndex(_cursor, "exhaust_temperature_max");
          final int _cursorIndexOfTripCoolantTemperatureAvg = CursorUtil.getColumnIndex(_cursor, "trip_coolant_temperature_avg");
          // The list is sized to the row count up front. With no matching rows it stays empty and
          // is returned as an empty list, never null.
          final List<Trip> _result = new ArrayList<Trip>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Trip _item;
            _item = new Trip();
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _item.setId(_tmpId);
            final long _tmpInterval;
            _tmpInterval = _cursor.getLong(_cursorIndexOfServerId);
            _item.setInterval(_tmpInterval);
            final String _tmpTitle;
            // Nullable text columns are checked with isNull first, so a missing value reaches the
            // setter as null rather than as a converted default.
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
            // Primitive setters cannot hold null, so these numeric columns are read directly with
            // no isNull check.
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
            // The trip type is stored as text and converted by EnumParsers. A null column value is
            // passed to the parser unchanged.
            _item.setTripType(EnumParsers.parseTripType(_tmp));
            final String _tmpEndLocation;
            if (_cursor.isNull(_cursorIndexOfPurpose)) {
              _tmpEndLocation = null;
            } else {
              _tmpEndLocation = _cursor.getString(_cursorIndexOfPurpose);
            }
            _item.setEndLocation(_tmpEndLocation);
            final long _tmpVehicleId;
            // The WHERE clause matches on the vehicle column, so every row read here carries the
            // bound vehicle id.
            _tmpVehicleId = _cursor.getLong(_cursorIndexOfVehicleId);
            _item.setVehicleId(_tmpVehicleId);
            final boolean _tmpCalculated;
            final int _tmp_1;
            // is_active is stored as an integer and converted with ValueConverters. Because the
            // query keeps only is_active = 0, every row here holds 0 in this column.
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsActive);
            _tmpCalculated = ValueConverters.toBoolean(_tmp_1);
            _item.setCalculated(_tmpCalculated);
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
            final byte[] _tmp_2;
            if (_cursor.isNull(_cursorIndexOfMap)) {
              _tmp_2 = null;
            } else {
              // The map column holds raw bytes, which ValueConverters turns into the image. A null
              // blob is passed on as null.
              _tmp_2 = _cursor.getBlob(_cursorIndexOfMap);
            }
            _item.setImage(ValueConverters.toBitmap(_tmp_2));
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
            _tmpPrivateId = _cursor.getLong(_cursorIndexOfPrivateId);
            _item.setPrivateId(_tmpPrivateId);
            final boolean _tmpOdometerValid;
            final int _tmp_3;
            // Flag columns are stored as integers and converted the same way as is_active above.
            _tmp_3 = _cursor.getInt(_cursorIndexOfOdometerValid);
            _tmpOdometerValid = ValueConverters.toBoolean(_tmp_3);
            _item.setOdometerValid(_tmpOdometerValid);
            final int _tmpGapState;
            _tmpGapState = _cursor.getInt(_cursorIndexOfGapState);
            _item.setGapState(_tmpGapState);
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
            // Rows are added in cursor order. The SQL has no ORDER BY, so callers should not rely
            // on the order of the list.
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed in finally, so it is released even when a column read or a
          // converter throws partway through the rows.
          _cursor.close();
        }
      }
    });
  }
}
