package app.core;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import android.database.Cursor;

import androidx.room.RoomDatabase;

import de.daldazo.avacar.model.car.Trip;
import de.daldazo.avacar.model.car.Vehicle;

public final class TripDaoImpl extends TripDao {
  private final RoomDatabase database;
  private final EntityDeletionOrUpdateAdapter<Trip> insertAdapter;

  @Override
  public Trip findTripEndedAfter(Vehicle vehicle, final long timestamp) {
    // ORDER BY end_time with no LIMIT, of which only the first row is read, gives the earliest
    // trip ending strictly after timestamp. A trip ending exactly at timestamp is excluded.
    final String sql = "SELECT * FROM trip WHERE end_time > ? AND vehicle = ? ORDER BY end_time";
    // The argument count passed to acquire must match the number of ? placeholders in sql, here 2.
    final RoomSQLiteQuery query = RoomSQLiteQuery.acquire(sql, 2);
    // Bind indexes are 1-based and follow placeholder order: 1 is end_time, 2 is vehicle.
    int increment = 1;
    query.bindLong(increment, timestamp);
    increment = 2;
    query.bindLong(increment, VehicleDataUtil.idOrNegative(vehicle));
    database.assertNotSuspendingTransaction();
    Trip trip = null;
    Cursor cursor = DBUtil.query(database, query, false, null);
    try {
      // Indexes are looked up by column name once, before any row is read, so the column order of
      // SELECT * does not matter. The variable names do not always match the columns they look up.
      // The column string decides which value reaches which setter, e.g. start_gsp_status feeds
      // setTripCount and duration feeds setPrivateId.
      int rowid = CursorUtil.getColumnIndex(cursor, "_id");
      int server_id = CursorUtil.getColumnIndex(cursor, "server_id");
      int name = CursorUtil.getColumnIndex(cursor, "name");
      int uuid = CursorUtil.getColumnIndex(cursor, "uuid");
      int start_time = CursorUtil.getColumnIndex(cursor, "start_time");
      int end_time = CursorUtil.getColumnIndex(cursor, "end_time");
      int start_lng = CursorUtil.getColumnIndex(cursor, "start_lon");
      int start_lat = CursorUtil.getColumnIndex(cursor, "start_lat");
      int end_lng = CursorUtil.getColumnIndex(cursor, "end_lon");
      int end_lat = CursorUtil.getColumnIndex(cursor, "end_lat");
      int distance = CursorUtil.getColumnIndex(cursor, "distance");
      int end_odometer = CursorUtil.getColumnIndex(cursor, "end_odometer");
      int trip_type = CursorUtil.getColumnIndex(cursor, "trip_type");
      int purpose = CursorUtil.getColumnIndex(cursor, "purpose");
      int vehicle_= CursorUtil.getColumnIndex(cursor, "vehicle");
      int is_active = CursorUtil.getColumnIndex(cursor, "is_active");
      int start_point = CursorUtil.getColumnIndex(cursor, "start_point");
      int end_point = CursorUtil.getColumnIndex(cursor, "end_point");
      int map = CursorUtil.getColumnIndex(cursor, "map");
      int trip_count = CursorUtil.getColumnIndex(cursor, "start_gsp_status");
      int page_number = CursorUtil.getColumnIndex(cursor, "end_gsp_status");
      int note = CursorUtil.getColumnIndex(cursor, "adapter_name");
      int start_fuel_state = CursorUtil.getColumnIndex(cursor, "start_fuel_state");
      int end_fuel_state = CursorUtil.getColumnIndex(cursor, "end_fuel_state");
      int start_average_consumption = CursorUtil.getColumnIndex(cursor, "start_average_consumption");
      int end_average_consumption = CursorUtil.getColumnIndex(cursor, "end_average_consumption");
      int start_next_service_time = CursorUtil.getColumnIndex(cursor, "start_next_service_time");
      int end_next_service_time = CursorUtil.getColumnIndex(cursor, "end_next_service_time");
      int start_next_service_distance = CursorUtil.getColumnIndex(cursor, "start_next_service_distance");
      int end_next_service_distance = CursorUtil.getColumnIndex(cursor, "end_next_service_distance");
      int start_oil_change_time = CursorUtil.getColumnIndex(cursor, "start_oil_change_time");
      int end_oil_change_time = CursorUtil.getColumnIndex(cursor, "end_oil_change_time");
      int start_oil_change_distance = CursorUtil.getColumnIndex(cursor, "start_oil_change_distance");
      int end_oil_change_distance = CursorUtil.getColumnIndex(cursor, "end_oil_change_distance");
      int duration = CursorUtil.getColumnIndex(cursor, "duration");
      int odometer_valid = CursorUtil.getColumnIndex(cursor, "snapped");
      int gap_state = CursorUtil.getColumnIndex(cursor, "gap_state");
      int isManually = CursorUtil.getColumnIndex(cursor, "is_manually");
      int synced = CursorUtil.getColumnIndex(cursor, "seen");
      int isClosed = CursorUtil.getColumnIndex(cursor, "sentToWxp");
      int auto_calc = CursorUtil.getColumnIndex(cursor, "show");
      int boost_pressure_min = CursorUtil.getColumnIndex(cursor, "boost_pressure_min");
      int boost_pressure_max = CursorUtil.getColumnIndex(cursor, "boost_pressure_max");
      int boost_speed_min = CursorUtil.getColumnIndex(cursor, "boost_speed_min");
      int boost_speed_max = CursorUtil.getColumnIndex(cursor, "boost_speed_max");
      int intake_air_avg = CursorUtil.getColumnIndex(cursor, "intake_air_avg");
      int oil_temperature_avg = CursorUtil.getColumnIndex(cursor, "oil_temperature_avg");
      int throttle_position_abs_min = CursorUtil.getColumnIndex(cursor, "throttle_position_abs_min");
      int throttle_position_abs_max = CursorUtil.getColumnIndex(cursor, "throttle_position_abs_max");
      int exhaust_temperature_max = CursorUtil.getColumnIndex(cursor, "exhaust_temperature_max");
      int trip_coolant_temperature_avg = CursorUtil.getColumnIndex(cursor, "trip_coolant_temperature_avg");
      // An empty result, meaning no matching trip, makes this method return null, so callers must
      // handle null.
      if (cursor.moveToFirst()) {
        trip = new Trip();
        final long _tmpId;
        // Numeric columns are read into primitives without an isNull check. Unlike the string and
        // blob columns, a NULL in them cannot come back as null.
        _tmpId = cursor.getLong(rowid);
        trip.setId(_tmpId);
        final long _tmpInterval;
        _tmpInterval = cursor.getLong(server_id);
        trip.setInterval(_tmpInterval);
        final String _tmpTitle;
        if (cursor.isNull(name)) {
          _tmpTitle = null;
        } else {
          _tmpTitle = cursor.getString(name);
        }
        trip.setTitle(_tmpTitle);
        final String _tmpDescription;
        if (cursor.isNull(uuid)) {
          _tmpDescription = null;
        } else {
          _tmpDescription = cursor.getString(uuid);
        }
        trip.setDescription(_tmpDescription);
        final long _tmpStartTime;
        _tmpStartTime = cursor.getLong(start_time);
        trip.setStartTime(_tmpStartTime);
        final long _tmpEndTime;
        _tmpEndTime = cursor.getLong(end_time);
        trip.setEndTime(_tmpEndTime);
        final double _tmpStartLon;
        _tmpStartLon = cursor.getDouble(start_lng);
        trip.setStartLon(_tmpStartLon);
        final double _tmpStartLat;
        _tmpStartLat = cursor.getDouble(start_lat);
        trip.setStartLat(_tmpStartLat);
        final double _tmpEndLon;
        _tmpEndLon = cursor.getDouble(end_lng);
        trip.setEndLon(_tmpEndLon);
        final double _tmpEndLat;
        _tmpEndLat = cursor.getDouble(end_lat);
        trip.setEndLat(_tmpEndLat);
        final double _tmpDistance;
        _tmpDistance = cursor.getDouble(distance);
        trip.setDistance(_tmpDistance);
        final double _tmpEndOdometer;
        _tmpEndOdometer = cursor.getDouble(end_odometer);
        trip.setEndOdometer(_tmpEndOdometer);
        final String _tmp;
        if (cursor.isNull(trip_type)) {
          _tmp = null;
        } else {
          _tmp = cursor.getString(trip_type);
        }
        trip.setTripType(EnumParsers.parseTripType(_tmp));
        final String _tmpEndLocation;
        if (cursor.isNull(purpose)) {
          _tmpEndLocation = null;
        } else {
          _tmpEndLocation = cursor.getString(purpose);
        }
        trip.setEndLocation(_tmpEndLocation);
        final long _tmpVehicleId;
        _tmpVehicleId = cursor.getLong(vehicle_);
        trip.setVehicleId(_tmpVehicleId);
        final boolean _tmpCalculated;
        final int _tmp_1;
        // The integer column is turned into a boolean by ValueConverters.toBoolean. The same is
        // done for every flag column below.
        _tmp_1 = cursor.getInt(is_active);
        _tmpCalculated = ValueConverters.toBoolean(_tmp_1);
        trip.setCalculated(_tmpCalculated);
        final String _tmpStartLocation;
        if (cursor.isNull(start_point)) {
          _tmpStartLocation = null;
        } else {
          _tmpStartLocation = cursor.getString(start_point);
        }
        trip.setStartLocation(_tmpStartLocation);
        final String _tmpRouteName;
        if (cursor.isNull(end_point)) {
          _tmpRouteName = null;
        } else {
          _tmpRouteName = cursor.getString(end_point);
        }
        trip.setRouteName(_tmpRouteName);
        final byte[] _tmp_2;
        // A NULL blob is passed on as null to ValueConverters.toBitmap rather than skipped.
        if (cursor.isNull(map)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = cursor.getBlob(map);
        }
        trip.setImage(ValueConverters.toBitmap(_tmp_2));
        final int _tmpTripCount;
        _tmpTripCount = cursor.getInt(trip_count);
        trip.setTripCount(_tmpTripCount);
        final int _tmpPageNumber;
        _tmpPageNumber = cursor.getInt(page_number);
        trip.setPageNumber(_tmpPageNumber);
        final String _tmpNote;
        if (cursor.isNull(note)) {
          _tmpNote = null;
        } else {
          _tmpNote = cursor.getString(note);
        }
        trip.setNote(_tmpNote);
        final double _tmpStartFuelState;
        _tmpStartFuelState = cursor.getDouble(start_fuel_state);
        trip.setStartFuelState(_tmpStartFuelState);
        final double _tmpEndFuelState;
        _tmpEndFuelState = cursor.getDouble(end_fuel_state);
        trip.setEndFuelState(_tmpEndFuelState);
        final double _tmpStartAverageConsumption;
        _tmpStartAverageConsumption = cursor.getDouble(start_average_consumption);
        trip.setStartAverageConsumption(_tmpStartAverageConsumption);
        final double _tmpEndAverageConsumption;
        _tmpEndAverageConsumption = cursor.getDouble(end_average_consumption);
        trip.setEndAverageConsumption(_tmpEndAverageConsumption);
        final double _tmpStartNextServiceTime;
        _tmpStartNextServiceTime = cursor.getDouble(start_next_service_time);
        trip.setStartNextServiceTime(_tmpStartNextServiceTime);
        final double _tmpEndNextServiceTime;
        _tmpEndNextServiceTime = cursor.getDouble(end_next_service_time);
        trip.setEndNextServiceTime(_tmpEndNextServiceTime);
        final double _tmpStartNextServiceDistance;
        _tmpStartNextServiceDistance = cursor.getDouble(start_next_service_distance);
        trip.setStartNextServiceDistance(_tmpStartNextServiceDistance);
        final double _tmpEndNextServiceDistance;
        _tmpEndNextServiceDistance = cursor.getDouble(end_next_service_distance);
        trip.setEndNextServiceDistance(_tmpEndNextServiceDistance);
        final double _tmpStartOilChangeTime;
        _tmpStartOilChangeTime = cursor.getDouble(start_oil_change_time);
        trip.setStartOilChangeTime(_tmpStartOilChangeTime);
        final double _tmpEndOilChangeTime;
        _tmpEndOilChangeTime = cursor.getDouble(end_oil_change_time);
        trip.setEndOilChangeTime(_tmpEndOilChangeTime);
        final double _tmpStartOilChangeDistance;
        _tmpStartOilChangeDistance = cursor.getDouble(start_oil_change_distance);
        trip.setStartOilChangeDistance(_tmpStartOilChangeDistance);
        final double _tmpEndOilChangeDistance;
        _tmpEndOilChangeDistance = cursor.getDouble(end_oil_change_distance);
        trip.setEndOilChangeDistance(_tmpEndOilChangeDistance);
        final long _tmpPrivateId;
        _tmpPrivateId = cursor.getLong(duration);
        trip.setPrivateId(_tmpPrivateId);
        final boolean _tmpOdometerValid;
        final int _tmp_3;
        _tmp_3 = cursor.getInt(odometer_valid);
        _tmpOdometerValid = ValueConverters.toBoolean(_tmp_3);
        trip.setOdometerValid(_tmpOdometerValid);
        final int _tmpGapState;
        _tmpGapState = cursor.getInt(gap_state);
        trip.setGapState(_tmpGapState);
        final boolean _tmpIsInitial;
        final int _tmp_4;
        _tmp_4 = cursor.getInt(isManually);
        _tmpIsInitial = ValueConverters.toBoolean(_tmp_4);
        trip.setInitial(_tmpIsInitial);
        final boolean _tmpIsSynced;
        final int _tmp_5;
        _tmp_5 = cursor.getInt(synced);
        _tmpIsSynced = ValueConverters.toBoolean(_tmp_5);
        trip.setSynced(_tmpIsSynced);
        final boolean _tmpClosed;
        final int _tmp_6;
        _tmp_6 = cursor.getInt(isClosed);
        _tmpClosed = ValueConverters.toBoolean(_tmp_6);
        trip.setClosed(_tmpClosed);
        final boolean _tmpAutoCalc;
        final int _tmp_7;
        _tmp_7 = cursor.getInt(auto_calc);
        _tmpAutoCalc = ValueConverters.toBoolean(_tmp_7);
        trip.setAutoCalc(_tmpAutoCalc);
        final double _tmpBoostPressureMin;
        _tmpBoostPressureMin = cursor.getDouble(boost_pressure_min);
        trip.setBoostPressureMin(_tmpBoostPressureMin);
        final double _tmpBoostPressureMax;
        _tmpBoostPressureMax = cursor.getDouble(boost_pressure_max);
        trip.setBoostPressureMax(_tmpBoostPressureMax);
        final double _tmpBoostSpeedMin;
        _tmpBoostSpeedMin = cursor.getDouble(boost_speed_min);
        trip.setBoostSpeedMin(_tmpBoostSpeedMin);
        final double _tmpBoostSpeedMax;
        _tmpBoostSpeedMax = cursor.getDouble(boost_speed_max);
        trip.setBoostSpeedMax(_tmpBoostSpeedMax);
        final double _tmpIntakeAirAvg;
        _tmpIntakeAirAvg = cursor.getDouble(intake_air_avg);
        trip.setIntakeAirAvg(_tmpIntakeAirAvg);
        final double _tmpOilTemperatureAvg;
        _tmpOilTemperatureAvg = cursor.getDouble(oil_temperature_avg);
        trip.setOilTemperatureAvg(_tmpOilTemperatureAvg);
        final double _tmpThrottlePositionAbsMin;
        _tmpThrottlePositionAbsMin = cursor.getDouble(throttle_position_abs_min);
        trip.setThrottlePositionAbsMin(_tmpThrottlePositionAbsMin);
        final double _tmpThrottlePositionAbsMax;
        _tmpThrottlePositionAbsMax = cursor.getDouble(throttle_position_abs_max);
        trip.setThrottlePositionAbsMax(_tmpThrottlePositionAbsMax);
        final double _tmpExhaustTemperatureMax;
        _tmpExhaustTemperatureMax = cursor.getDouble(exhaust_temperature_max);
        trip.setExhaustTemperatureMax(_tmpExhaustTemperatureMax);
        final double _tmpTripCoolantTemperatureAvg;
        _tmpTripCoolantTemperatureAvg = cursor.getDouble(trip_coolant_temperature_avg);
        trip.setTripCoolantTemperatureAvg(_tmpTripCoolantTemperatureAvg);
      } else {
        trip = null;
      }
    } finally {
      // The finally block closes the cursor and releases the query even when a read throws. The
      // query must not be used after release.
      cursor.close();
      query.release();
    }
    return trip;
  }

  @Override
  public long getTripCount() {
    // COUNT(*) always yields exactly one row, even on an empty table, so the 0 default is only a
    // fallback.
    final String sql = "SELECT COUNT(*) FROM trip";
    final RoomSQLiteQuery query = RoomSQLiteQuery.acquire(sql, 0);
    database.assertNotSuspendingTransaction();
    long result = 0L;
    Cursor cursor = DBUtil.query(database, query, false, null);
    try {
      if (cursor.moveToFirst()) {
        final long _tmp;
        _tmp = cursor.getLong(0);
        result = _tmp;
      }
    } finally {
      cursor.close();
      query.release();
    }
    return result;
  }

  @Override
  public int insertTrip2(Trip trip) {
    // handle's row count becomes the return value. If handle throws, the exception propagates and
    // nothing is returned.
    int increment = 0;
    database.assertNotSuspendingTransaction();
    // Tk84vCYOIp sits in finally, so it always follows ofb3ZUVsCX, even when handle throws.
    // Rx2kTxWlTJ is reached only after handle returns.
    database.beginTransaction();
    try {
      // number of rows affected
      increment += insertAdapter.handle(trip);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
    return increment;
  }

  @Override
  long sumInactiveDurationBetween(long startTime, long endTime) {
    // BETWEEN includes both bounds, so a trip starting exactly at startTime or endTime counts. If
    // startTime is greater than endTime, nothing matches. Only start_time is tested, so a trip
    // starting inside the range counts in full even if it ends after endTime.
    final String sql = "SELECT SUM(duration) FROM trip WHERE is_active = 0 AND start_time BETWEEN ? AND ?";
    final RoomSQLiteQuery query = RoomSQLiteQuery.acquire(sql, 2);
    int increment = 1;
    query.bindLong(increment, startTime);
    increment = 2;
    query.bindLong(increment, endTime);
    database.assertNotSuspendingTransaction();
    long result = 0L;
    Cursor cursor = DBUtil.query(database, query, false, null);
    try {
      // SUM over no matching rows still returns one row, holding NULL. This branch therefore runs,
      // and the value comes from getLong on a NULL column rather than from the 0 default.
      if (cursor.moveToFirst()) {
        final long _tmp;
        _tmp = cursor.getLong(0);
        result = _tmp;
      }
    } finally {
      cursor.close();
      query.release();
    }
    return result;
  }
}
