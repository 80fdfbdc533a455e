package app.core;

import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import android.database.Cursor;

import androidx.room.RoomDatabase;

import de.daldazo.avacar.model.car.Trip;
import de.daldazo.avacar.model.car.Vehicle;

import java.util.ArrayList;


/**
 * Room DAO implementation that maps trip rows to Trip objects and runs writes against __db.
 */
public final class TripDaoImpl extends TripDao {
  private final RoomDatabase __db;

  /**
   * This is one statement holder shared by every call to runInTransaction. Each call takes the
   * statement and gives it back when done.
   */
  private final SharedSQLiteStatement __preparedStmtOfClearPoints;

  @Override
  public java.util.List<Trip> getInactiveTrips(final Vehicle vehicle, final int limit) {
    // Only trips with is_active = 0 for one vehicle are returned, oldest start_time first. With
    // limit 5 and eight such trips, the five earliest come back.
    final String _sql = "SELECT * FROM trip WHERE is_active = 0 AND vehicle = ? order by start_time limit ?";
    // The 2 here must match the two "?" placeholders. Index 1 takes the vehicle id and index 2
    // takes the limit, so adding a placeholder means raising this count and rebinding in SQL
    // order.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // The vehicle is stored by id, so the Vehicle object is turned into the long the vehicle
    // column holds.
    final long _tmp = VehicleDataUtil.toVehicleId(vehicle);
    _statement.bindLong(_argIndex, _tmp);
    _argIndex = 2;
    // The limit is bound as a value. In SQLite a limit of 0 yields an empty list and a negative
    // limit yields every matching row.
    _statement.bindLong(_argIndex, limit);
    // This fails fast when called from inside a suspending transaction, because the query below
    // blocks.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are located by name, so the column order produced by SELECT * does not matter.
      // Renaming a column needs the matching string changed here.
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
      // The list is sized from the row count, so it holds exactly the rows the loop adds.
      final java.util.List<Trip> _result = new ArrayList<Trip>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Trip _item;
        _item = new Trip();
        final long _tmpId;
        // The integer and real columns are read with no null check and stored in primitive fields,
        // so a NULL here cannot come back as null.
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final long _tmpServerId;
        _tmpServerId = _cursor.getLong(_cursorIndexOfServerId);
        _item.setServerId(_tmpServerId);
        final String _tmpName;
        // Text columns keep NULL as null instead of reading an empty or default string.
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
        final String _tmp_1;
        // A NULL trip_type reaches EnumParsers.toTripType as null, so the parser decides how a
        // missing type maps.
        if (_cursor.isNull(_cursorIndexOfTripType)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfTripType);
        }
        _item.setTripType(EnumParsers.toTripType(_tmp_1));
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
        // Booleans are stored as integers and converted through ValueConverters.toBoolean. The
        // same applies to snapped, is_manually, seen, sentToWxp and show.
        _tmpIsActive = ValueConverters.toBoolean(_cursor.getInt(_cursorIndexOfIsActive));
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
        final byte[] _tmp_3;
        // A NULL map is passed on to ValueConverters.fromBlob as null, not as an empty array.
        if (_cursor.isNull(_cursorIndexOfMap)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getBlob(_cursorIndexOfMap);
        }
        _item.setMap(ValueConverters.fromBlob(_tmp_3));
        final int _tmpStartGspStatus;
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
        _tmpSnapped = ValueConverters.toBoolean(_cursor.getInt(_cursorIndexOfSnapped));
        _item.setSnapped(_tmpSnapped);
        final int _tmpGapState;
        _tmpGapState = _cursor.getInt(_cursorIndexOfGapState);
        _item.setGapState(_tmpGapState);
        final boolean _tmpIsManually;
        _tmpIsManually = ValueConverters.toBoolean(_cursor.getInt(_cursorIndexOfIsManually));
        _item.setManually(_tmpIsManually);
        final boolean _tmpSeen;
        _tmpSeen = ValueConverters.toBoolean(_cursor.getInt(_cursorIndexOfSeen));
        _item.setSeen(_tmpSeen);
        final boolean _tmpSentToWxp;
        _tmpSentToWxp = ValueConverters.toBoolean(_cursor.getInt(_cursorIndexOfSentToWxp));
        _item.setSentToWxp(_tmpSentToWxp);
        final boolean _tmpShow;
        _tmpShow = ValueConverters.toBoolean(_cursor.getInt(_cursorIndexOfShow));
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
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed on every path, including an exception thrown while mapping a row.
      _cursor.close();
      // This sits in finally, after the cursor is closed, so it runs whether the loop finished or
      // threw.
      _statement.release();
    }
  }

  // Executes the shared prepared statement inside a transaction and hands it back afterwards.
  @Override
  public void runInTransaction() {
    // This fails fast when called from inside a suspending transaction, because this method blocks
    // the calling thread.
    __db.assertNotSuspendingTransaction();
    // The statement is taken before the transaction opens. The finally below assumes it is held.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearPoints.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      // This is reached only if Je0Xz3nj5b returns normally. If it throws, endTransaction rolls
      // back instead of committing.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // The statement is handed back in finally, after endTransaction, so it goes back even when
      // execution or commit throws.
      __preparedStmtOfClearPoints.release(_stmt);
    }
  }
}
