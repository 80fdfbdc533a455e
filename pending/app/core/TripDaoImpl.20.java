package app.core;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import android.database.Cursor;
import android.graphics.Bitmap;

import androidx.room.RoomDatabase;

import de.daldazo.avacar.model.car.Trip;
import de.daldazo.avacar.model.car.Vehicle;

import java.util.ArrayList;
import java.util.List;

// Room DAO implementation for the trip table.
public final class TripDaoImpl extends TripDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Trip> __insertionAdapterOfTrip;

  private final EntityInsertionAdapter<Trip> __insertionAdapterOfTrip_1;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllTrips;

  private final SharedSQLiteStatement __preparedStmtOfDeleteTrips;

  private final SharedSQLiteStatement __preparedStmtOfUpdate;

  // Trips that have no server id yet are stored with server_id = -1.
  @Override
  public List<Trip> getUnsentTrips() {
    final String _sql = "SELECT * FROM trip WHERE server_id = -1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Room throws here if called on the main thread, so callers must run this on a background
    // thread.
    __db.assertNotMainThread();
    // The cursor and the pooled statement are both released in the finally block below, even when
    // mapping a row throws.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column names and setter names do not match one to one. For example server_id is read into
      // setInterval and uuid into setDescription. Keep each index paired with its column rather
      // than its field name.
      final int _cursorIndexOfId = CursorUtil.getColumnIndex(_cursor,"_id");
      final int _cursorIndexOfInterval = CursorUtil.getColumnIndex(_cursor,"server_id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndex(_cursor,"name");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndex(_cursor,"uuid");
      final int _cursorIndexOfStartTime = CursorUtil.getColumnIndex(_cursor,"start_time");
      final int _cursorIndexOfEndTime = CursorUtil.getColumnIndex(_cursor,"end_time");
      final int _cursorIndexOfStartLon = CursorUtil.getColumnIndex(_cursor,"start_lon");
      final int _cursorIndexOfStartLat = CursorUtil.getColumnIndex(_cursor,"start_lat");
      final int _cursorIndexOfEndLon = CursorUtil.getColumnIndex(_cursor,"end_lon");
      final int _cursorIndexOfEndLat = CursorUtil.getColumnIndex(_cursor,"end_lat");
      final int _cursorIndexOfDistance = CursorUtil.getColumnIndex(_cursor,"distance");
      final int _cursorIndexOfEndOdometer = CursorUtil.getColumnIndex(_cursor,"end_odometer");
      final int _cursorIndexOfTripType = CursorUtil.getColumnIndex(_cursor,"trip_type");
      final int _cursorIndexOfEndLocation = CursorUtil.getColumnIndex(_cursor,"purpose");
      final int _cursorIndexOfVehicleId = CursorUtil.getColumnIndex(_cursor,"vehicle");
      final int _cursorIndexOfCalculated = CursorUtil.getColumnIndex(_cursor,"is_active");
      final int _cursorIndexOfStartLocation = CursorUtil.getColumnIndex(_cursor,"start_point");
      final int _cursorIndexOfRouteName = CursorUtil.getColumnIndex(_cursor,"end_point");
      final int _cursorIndexOfImage = CursorUtil.getColumnIndex(_cursor,"map");
      final int _cursorIndexOfTripCount = CursorUtil.getColumnIndex(_cursor,"start_gsp_status");
      final int _cursorIndexOfPageNumber = CursorUtil.getColumnIndex(_cursor,"end_gsp_status");
      final int _cursorIndexOfNote = CursorUtil.getColumnIndex(_cursor,"adapter_name");
      final int _cursorIndexOfStartFuelState = CursorUtil.getColumnIndex(_cursor,"start_fuel_state");
      final int _cursorIndexOfEndFuelState = CursorUtil.getColumnIndex(_cursor,"end_fuel_state");
      final int _cursorIndexOfStartAverageConsumption = CursorUtil.getColumnIndex(_cursor,"start_average_consumption");
      final int _cursorIndexOfEndAverageConsumption = CursorUtil.getColumnIndex(_cursor,"end_average_consumption");
      final int _cursorIndexOfStartNextServiceTime = CursorUtil.getColumnIndex(_cursor,"start_next_service_time");
      final int _cursorIndexOfEndNextServiceTime = CursorUtil.getColumnIndex(_cursor,"end_next_service_time");
      final int _cursorIndexOfStartNextServiceDistance = CursorUtil.getColumnIndex(_cursor,"start_next_service_distance");
      final int _cursorIndexOfEndNextServiceDistance = CursorUtil.getColumnIndex(_cursor,"end_next_service_distance");
      final int _cursorIndexOfStartOilChangeTime = CursorUtil.getColumnIndex(_cursor,"start_oil_change_time");
      final int _cursorIndexOfEndOilChangeTime = CursorUtil.getColumnIndex(_cursor,"end_oil_change_time");
      final int _cursorIndexOfStartOilChangeDistance = CursorUtil.getColumnIndex(_cursor,"start_oil_change_distance");
      final int _cursorIndexOfEndOilChangeDistance = CursorUtil.getColumnIndex(_cursor,"end_oil_change_distance");
      final int _cursorIndexOfPrivateId = CursorUtil.getColumnIndex(_cursor,"duration");
      final int _cursorIndexOfOdometerValid = CursorUtil.getColumnIndex(_cursor,"snapped");
      final int _cursorIndexOfGapState = CursorUtil.getColumnIndex(_cursor,"gap_state");
      final int _cursorIndexOfInitial = CursorUtil.getColumnIndex(_cursor,"is_manually");
      final int _cursorIndexOfSynced = CursorUtil.getColumnIndex(_cursor,"seen");
      final int _cursorIndexOfClosed = CursorUtil.getColumnIndex(_cursor,"sentToWxp");
      final int _cursorIndexOfAutoCalc = CursorUtil.getColumnIndex(_cursor,"show");
      final int _cursorIndexOfBoostPressureMin = CursorUtil.getColumnIndex(_cursor,"boost_pressure_min");
      final int _cursorIndexOfBoostPressureMax = CursorUtil.getColumnIndex(_cursor,"boost_pressure_max");
      final int _cursorIndexOfBoostSpeedMin = CursorUtil.getColumnIndex(_cursor,"boost_speed_min");
      final int _cursorIndexOfBoostSpeedMax = CursorUtil.getColumnIndex(_cursor,"boost_speed_max");
      final int _cursorIndexOfIntakeAirAvg = CursorUtil.getColumnIndex(_cursor,"intake_air_avg");
      final int _cursorIndexOfOilTemperatureAvg = CursorUtil.getColumnIndex(_cursor,"oil_temperature_avg");
      final int _cursorIndexOfThrottlePositionAbsMin = CursorUtil.getColumnIndex(_cursor,"throttle_position_abs_min");
      final int _cursorIndexOfThrottlePositionAbsMax = CursorUtil.getColumnIndex(_cursor,"throttle_position_abs_max");
      final int _cursorIndexOfExhaustTemperatureMax = CursorUtil.getColumnIndex(_cursor,"exhaust_temperature_max");
      final int _cursorIndexOfTripCoolantTemperatureAvg = CursorUtil.getColumnIndex(_cursor,"trip_coolant_temperature_avg");
      // Sized from the row count so the list does not grow while rows are added.
      final List<Trip> _result = new ArrayList<Trip>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Trip _item;
        _item = new Trip();
        // Numeric columns are read without a null check. Android returns 0 for a NULL value, so a
        // NULL long or double becomes 0 on the Trip.
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final long _tmpInterval;
        _tmpInterval = _cursor.getLong(_cursorIndexOfInterval);
        _item.setInterval(_tmpInterval);
        // Text columns are checked for NULL first so the Trip gets null rather than a converted
        // value.
        final String _tmpTitle;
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
        final TripType _tmpTripType;
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfTripType)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfTripType);
        }
        // A NULL trip_type is passed on as null. What becomes of it is up to the parser.
        _tmpTripType = EnumParsers.parseTripType(_tmp_1);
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
        final int _tmp_2;
        // Flags are stored as integers and turned into booleans through the converter, so every
        // flag column must be written with the matching converter.
        _tmp_2 = _cursor.getInt(_cursorIndexOfCalculated);
        _tmpCalculated = ValueConverters.toBoolean(_tmp_2);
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
        final Bitmap _tmpImage;
        final byte[] _tmp_3;
        if (_cursor.isNull(_cursorIndexOfImage)) {
          _tmp_3 = null;
        } else {
          // The map column holds image bytes, and null is handed to the converter unchanged when
          // the column is NULL.
          _tmp_3 = _cursor.getBlob(_cursorIndexOfImage);
        }
        _tmpImage = ValueConverters.toBitmap(_tmp_3);
        _item.setImage(_tmpImage);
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
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfOdometerValid);
        _tmpOdometerValid = ValueConverters.toBoolean(_tmp_4);
        _item.setOdometerValid(_tmpOdometerValid);
        final int _tmpGapState;
        _tmpGapState = _cursor.getInt(_cursorIndexOfGapState);
        _item.setGapState(_tmpGapState);
        final boolean _tmpInitial;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfInitial);
        _tmpInitial = ValueConverters.toBoolean(_tmp_5);
        _item.setInitial(_tmpInitial);
        final boolean _tmpSynced;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfSynced);
        _tmpSynced = ValueConverters.toBoolean(_tmp_6);
        _item.setSynced(_tmpSynced);
        final boolean _tmpClosed;
        final int _tmp_7;
        _tmp_7 = _cursor.getInt(_cursorIndexOfClosed);
        _tmpClosed = ValueConverters.toBoolean(_tmp_7);
        _item.setClosed(_tmpClosed);
        final boolean _tmpAutoCalc;
        final int _tmp_8;
        _tmp_8 = _cursor.getInt(_cursorIndexOfAutoCalc);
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
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Sums duration over trips of one vehicle whose is_active is 0 and whose start_time lies in the
   * range. BETWEEN includes both ends, so with from = 1000 and to = 2000 a trip starting at
   * exactly 1000 or 2000 is counted.
   */
  @Override
  public long sumDurationByVehicle(final Vehicle vehicle, final long from, final long to) {
    final String _sql = "SELECT SUM(duration) FROM trip WHERE is_active = 0 AND vehicle = ? AND start_time BETWEEN ? AND ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    // Placeholders are numbered from 1 in the order they appear in the SQL: vehicle, then from,
    // then to.
    int _argIndex = 1;
    final long _tmp;
    // The vehicle is bound by id through idOrNegative rather than directly.
    _tmp = VehicleDataUtil.idOrNegative(vehicle);
    _statement.bindLong(_argIndex, _tmp);
    _argIndex = 2;
    _statement.bindLong(_argIndex, from);
    _argIndex = 3;
    _statement.bindLong(_argIndex, to);
    __db.assertNotMainThread();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final long _result;
      // SUM over no matching rows yields a single NULL row, and getLong reads that as 0. The
      // result is therefore 0 both for "no trips" and for trips whose durations add to 0.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * All trips are inserted in one transaction, so either every row is written or none is. Ids come
   * back in the same order as the list.
   */
  @Override
  public long[] insertTrips(final List<? extends Trip> trips) {
    __db.assertNotMainThread();
    __db.beginTransaction();
    try {
      long[] _result = __insertionAdapterOfTrip.insertAndReturnIdsArray(trips);
      // The transaction must be marked successful before endTransaction runs in finally. If the
      // insert throws, this line is skipped and the inserts are rolled back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns 0 when no row has this _id, and also when server_id is NULL. A caller cannot tell
   * these apart from a stored 0. An unsent trip reads as -1.
   */
  @Override
  public long getServerId(final long id) {
    final String _sql = "SELECT server_id FROM trip WHERE _id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotMainThread();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final long _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void deleteTrips() {
    __db.assertNotMainThread();
    // The shared statement is taken from the pool before the transaction starts and handed back in
    // finally, after the transaction ends, so the next caller can reuse it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteTrips.acquire();
    __db.beginTransaction();
    try {
      // The delete runs inside its own transaction, so a failure leaves the table unchanged.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteTrips.release(_stmt);
    }
  }

  @Override
  public void deleteAllTrips() {
    __db.assertNotMainThread();
    // Same acquire, transaction and release order as deleteTrips, on a separate pooled statement.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllTrips.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllTrips.release(_stmt);
    }
  }
}
