package app.core;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import android.database.Cursor;
import android.graphics.Bitmap;

import androidx.room.RoomDatabase;

import de.daldazo.avacar.model.car.Trip;
import de.daldazo.avacar.model.car.Vehicle;

import java.util.ArrayList;
import java.util.List;

/**
 * Room DAO for trips. It reads trip rows into Trip objects and pairs each column with a setter by
 * name.
 */
public final class TripDaoImpl extends TripDao {
  /**
   * This database runs every query in this class. The DAO does not close it.
   */
  private final RoomDatabase __db;

  @Override
  public List<Trip> getInactiveTripsByVehicle(final Vehicle vehicle) {
    // Only rows with is_active = 0 for the one bound vehicle id are returned. Rows are ordered by
    // start_time, and rows with the same start_time are then ordered by end_time.
    final String _sql = "SELECT * FROM trip WHERE is_active = 0 AND vehicle = ? ORDER BY start_time, end_time";
    // The statement is acquired for exactly one bind argument, which must match the single
    // placeholder in the SQL. It is handed back in the finally block, so every path must reach
    // release().
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // SQLite bind positions start at 1, not 0.
    int _argIndex = 1;
    // The vehicle is bound as a long id, so the filter compares stored ids rather than vehicle
    // objects.
    final long _tmp = VehicleDataUtil.idOrNegative(vehicle);
    _statement.bindLong(_argIndex, _tmp);
    // Room rejects this blocking read while a suspending transaction is in progress on the calling
    // thread.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Each index is looked up by column name once, before the loop. SELECT * can therefore
      // change its column order without affecting the mapping, but a renamed column must be
      // renamed here too.
      final int _cursorIndexOfId = CursorUtil.getColumnIndex(_cursor, "_id");
      final int _cursorIndexOfIsActive = CursorUtil.getColumnIndex(_cursor, "is_active");
      final int _cursorIndexOfIsManually = CursorUtil.getColumnIndex(_cursor, "is_manually");
      final int _cursorIndexOfUuid = CursorUtil.getColumnIndex(_cursor, "uuid");
      final int _cursorIndexOfServerId = CursorUtil.getColumnIndex(_cursor, "server_id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndex(_cursor, "name");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndex(_cursor, "duration");
      final int _cursorIndexOfDistance = CursorUtil.getColumnIndex(_cursor, "distance");
      final int _cursorIndexOfSnapped = CursorUtil.getColumnIndex(_cursor, "snapped");
      final int _cursorIndexOfAdapterName = CursorUtil.getColumnIndex(_cursor, "adapter_name");
      final int _cursorIndexOfStartTime = CursorUtil.getColumnIndex(_cursor, "start_time");
      final int _cursorIndexOfStartLat = CursorUtil.getColumnIndex(_cursor, "start_lat");
      final int _cursorIndexOfStartLon = CursorUtil.getColumnIndex(_cursor, "start_lon");
      final int _cursorIndexOfStartPoint = CursorUtil.getColumnIndex(_cursor, "start_point");
      final int _cursorIndexOfEndTime = CursorUtil.getColumnIndex(_cursor, "end_time");
      final int _cursorIndexOfEndLat = CursorUtil.getColumnIndex(_cursor, "end_lat");
      final int _cursorIndexOfEndLon = CursorUtil.getColumnIndex(_cursor, "end_lon");
      final int _cursorIndexOfEndOdometer = CursorUtil.getColumnIndex(_cursor, "end_odometer");
      final int _cursorIndexOfEndPoint = CursorUtil.getColumnIndex(_cursor, "end_point");
      final int _cursorIndexOfVehicle = CursorUtil.getColumnIndex(_cursor, "vehicle");
      final int _cursorIndexOfShow = CursorUtil.getColumnIndex(_cursor, "show");
      final int _cursorIndexOfPurpose = CursorUtil.getColumnIndex(_cursor, "purpose");
      final int _cursorIndexOfMap = CursorUtil.getColumnIndex(_cursor, "map");
      final int _cursorIndexOfSeen = CursorUtil.getColumnIndex(_cursor, "seen");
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
      final int _cursorIndexOfTripType = CursorUtil.getColumnIndex(_cursor, "trip_type");
      final int _cursorIndexOfStartGspStatus = CursorUtil.getColumnIndex(_cursor, "start_gsp_status");
      final int _cursorIndexOfEndGspStatus = CursorUtil.getColumnIndex(_cursor, "end_gsp_status");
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
      final int _cursorIndexOfGapState = CursorUtil.getColumnIndex(_cursor, "gap_state");
      final int _cursorIndexOfSentToWxp = CursorUtil.getColumnIndex(_cursor, "sentToWxp");
      // The list is sized from the row count. When no rows match, the method returns an empty
      // list, never null.
      final List<Trip> _result = new ArrayList<Trip>(_cursor.getCount());
      // The cursor starts before the first row, so the first moveToNext lands on row one and the
      // loop ends after the last row.
      while (_cursor.moveToNext()) {
        final Trip _item;
        _item = new Trip();
        final long _tmpId;
        // Numeric and boolean columns are read without a null check. Only the text and blob
        // columns are tested with isNull and turned into null.
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final long _tmpInterval;
        // Columns feed setters whose names differ, such as server_id into interval and uuid into
        // description. A rename on either side must keep these pairs as they are, because nothing
        // else ties them together.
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
        final double _tmpStartLongitude;
        // The order of reads within a row does not matter, since each value comes from its own
        // named index. Longitude is read before latitude here.
        _tmpStartLongitude = _cursor.getDouble(_cursorIndexOfStartLon);
        _item.setStartLongitude(_tmpStartLongitude);
        final double _tmpStartLatitude;
        _tmpStartLatitude = _cursor.getDouble(_cursorIndexOfStartLat);
        _item.setStartLatitude(_tmpStartLatitude);
        final double _tmpEndLongitude;
        _tmpEndLongitude = _cursor.getDouble(_cursorIndexOfEndLon);
        _item.setEndLongitude(_tmpEndLongitude);
        final double _tmpEndLatitude;
        _tmpEndLatitude = _cursor.getDouble(_cursorIndexOfEndLat);
        _item.setEndLatitude(_tmpEndLatitude);
        final double _tmpDistance;
        _tmpDistance = _cursor.getDouble(_cursorIndexOfDistance);
        _item.setDistance(_tmpDistance);
        final double _tmpEndOdometer;
        _tmpEndOdometer = _cursor.getDouble(_cursorIndexOfEndOdometer);
        _item.setEndOdometer(_tmpEndOdometer);
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfTripType)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfTripType);
        }
        // A NULL trip_type is passed to the parser as null, so the parser alone decides the value
        // for a missing type.
        _item.setTripType(EnumParsers.parseTripType(_tmp_1));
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
        final boolean _tmpCalculated;
        final int _tmp_2;
        // Every row passes the is_active = 0 filter, so calculated always ends up as the boolean
        // for 0 here, never for a nonzero value.
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsActive);
        _tmpCalculated = ValueConverters.toBoolean(_tmp_2);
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
        final Bitmap _tmpImage;
        final byte[] _tmp_3;
        if (_cursor.isNull(_cursorIndexOfMap)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getBlob(_cursorIndexOfMap);
        }
        // The blob is decoded for every row, including NULL maps, which reach the converter as
        // null. Large map images make this loop correspondingly heavier.
        _tmpImage = ValueConverters.toBitmap(_tmp_3);
        _item.setImage(_tmpImage);
        final int _tmpTripCount;
        // start_gsp_status and end_gsp_status are stored as integers and go into tripCount and
        // pageNumber unchanged.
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
        // duration is read as a long and fills privateId.
        _tmpPrivateId = _cursor.getLong(_cursorIndexOfDuration);
        _item.setPrivateId(_tmpPrivateId);
        final boolean _tmpOdometerValid;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfSnapped);
        _tmpOdometerValid = ValueConverters.toBoolean(_tmp_4);
        _item.setOdometerValid(_tmpOdometerValid);
        final int _tmpGapState;
        _tmpGapState = _cursor.getInt(_cursorIndexOfGapState);
        _item.setGapState(_tmpGapState);
        final boolean _tmpInitial;
        final int _tmp_5;
        // Each 0/1 flag column goes through the same converter: is_manually to initial, seen to
        // synced, sentToWxp to closed, show to autoCalc.
        _tmp_5 = _cursor.getInt(_cursorIndexOfIsManually);
        _tmpInitial = ValueConverters.toBoolean(_tmp_5);
        _item.setInitial(_tmpInitial);
        final boolean _tmpSynced;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfSeen);
        _tmpSynced = ValueConverters.toBoolean(_tmp_6);
        _item.setSynced(_tmpSynced);
        final boolean _tmpClosed;
        final int _tmp_7;
        _tmp_7 = _cursor.getInt(_cursorIndexOfSentToWxp);
        _tmpClosed = ValueConverters.toBoolean(_tmp_7);
        _item.setClosed(_tmpClosed);
        final boolean _tmpAutoCalc;
        final int _tmp_8;
        _tmp_8 = _cursor.getInt(_cursorIndexOfShow);
        _tmpAutoCalc = ValueConverters.toBoolean(_tmp_8);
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
        // Items keep the cursor order, which is the ORDER BY of the query.
        _result.add(_item);
      }
      // The return value is fixed before the finally block runs, so the list is complete when the
      // cursor closes.
      return _result;
    } finally {
      // The cursor is closed before the statement is released. Both happen even when mapping a row
      // throws.
      _cursor.close();
      _statement.release();
    }
  }
}
