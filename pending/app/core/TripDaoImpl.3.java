package app.core;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import android.database.Cursor;

import androidx.room.RoomDatabase;

import de.daldazo.avacar.model.car.Trip;
import de.daldazo.avacar.model.car.Vehicle;

// Room-backed implementation of TripDao.
public final class TripDaoImpl extends TripDao {
  private final RoomDatabase __db;

  // Returns the trip of the vehicle with the earliest end time before the given time, or null if there is none.
  @Override
  public Trip findLastTripBefore(final Vehicle vehicle, final long time) {
    // Rows are sorted by end_time ascending, so the first row is the trip that ended earliest.
    // With trips ending at 100, 200 and 300 and time 300, the one ending at 100 is returned. The
    // comparison is strict, so a trip ending exactly at time is excluded. There is no LIMIT, so
    // every matching row is fetched even though only the first is read.
    final String _sql = "SELECT * FROM trip WHERE vehicle = ? AND end_time < ? ORDER BY end_time";
    // The argument count of 2 matches the two placeholders in _sql. Change both together if the
    // query changes.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // Bind indices are 1-based and follow placeholder order: vehicle id first, then the time
    // bound.
    _statement.bindLong(_argIndex, VehicleDataUtil.toVehicleId(vehicle));
    _argIndex = 2;
    _statement.bindLong(_argIndex, time);
    // This query runs synchronously on the calling thread, so it is checked against an active
    // suspending transaction before executing.
    __db.assertNotSuspendingTransaction();
    // The cursor and statement opened here are owned by this method and are released only in the
    // finally block below.
    final Cursor _tmp = DBUtil.query(__db, _statement, false, null);
    try {
      // Because the query uses SELECT *, every column looked up below must exist in the trip
      // table. A missing or renamed column throws here, before any row is read.
      final int _pk_id = CursorUtil.getColumnIndexOrThrow(_tmp, "_id");
      final int _pk_server_id = CursorUtil.getColumnIndexOrThrow(_tmp, "server_id");
      final int _pk_name = CursorUtil.getColumnIndexOrThrow(_tmp, "name");
      final int _pk_uuid = CursorUtil.getColumnIndexOrThrow(_tmp, "uuid");
      final int _pk_start_time = CursorUtil.getColumnIndexOrThrow(_tmp, "start_time");
      final int _pk_end_time = CursorUtil.getColumnIndexOrThrow(_tmp, "end_time");
      final int _pk_start_lon = CursorUtil.getColumnIndexOrThrow(_tmp, "start_lon");
      final int _pk_start_lat = CursorUtil.getColumnIndexOrThrow(_tmp, "start_lat");
      final int _pk_end_lon = CursorUtil.getColumnIndexOrThrow(_tmp, "end_lon");
      final int _pk_end_lat = CursorUtil.getColumnIndexOrThrow(_tmp, "end_lat");
      final int _pk_distance = CursorUtil.getColumnIndexOrThrow(_tmp, "distance");
      final int _pk_end_odometer = CursorUtil.getColumnIndexOrThrow(_tmp, "end_odometer");
      final int _pk_trip_type = CursorUtil.getColumnIndexOrThrow(_tmp, "trip_type");
      final int _pk_purpose = CursorUtil.getColumnIndexOrThrow(_tmp, "purpose");
      final int _pk_vehicle = CursorUtil.getColumnIndexOrThrow(_tmp, "vehicle");
      final int _pk_is_active = CursorUtil.getColumnIndexOrThrow(_tmp, "is_active");
      final int _pk_start_point = CursorUtil.getColumnIndexOrThrow(_tmp, "start_point");
      final int _pk_end_point = CursorUtil.getColumnIndexOrThrow(_tmp, "end_point");
      final int _pk_map = CursorUtil.getColumnIndexOrThrow(_tmp, "map");
      final int _pk_start_gsp_status = CursorUtil.getColumnIndexOrThrow(_tmp, "start_gsp_status");
      final int _pk_end_gsp_status = CursorUtil.getColumnIndexOrThrow(_tmp, "end_gsp_status");
      final int _pk_adapter_name = CursorUtil.getColumnIndexOrThrow(_tmp, "adapter_name");
      final int _pk_start_fuel_state = CursorUtil.getColumnIndexOrThrow(_tmp, "start_fuel_state");
      final int _pk_end_fuel_state = CursorUtil.getColumnIndexOrThrow(_tmp, "end_fuel_state");
      final int _pk_start_average_consumption = CursorUtil.getColumnIndexOrThrow(_tmp, "start_average_consumption");
      final int _pk_end_average_consumption = CursorUtil.getColumnIndexOrThrow(_tmp, "end_average_consumption");
      final int _pk_start_next_service_time = CursorUtil.getColumnIndexOrThrow(_tmp, "start_next_service_time");
      final int _pk_end_next_service_time = CursorUtil.getColumnIndexOrThrow(_tmp, "end_next_service_time");
      final int _pk_start_next_service_distance = CursorUtil.getColumnIndexOrThrow(_tmp, "start_next_service_distance");
      final int _pk_end_next_service_distance = CursorUtil.getColumnIndexOrThrow(_tmp, "end_next_service_distance");
      final int _pk_start_oil_change_time = CursorUtil.getColumnIndexOrThrow(_tmp, "start_oil_change_time");
      final int _pk_end_oil_change_time = CursorUtil.getColumnIndexOrThrow(_tmp, "end_oil_change_time");
      final int _pk_start_oil_change_distance = CursorUtil.getColumnIndexOrThrow(_tmp, "start_oil_change_distance");
      final int _pk_end_oil_change_distance = CursorUtil.getColumnIndexOrThrow(_tmp, "end_oil_change_distance");
      final int _pk_duration = CursorUtil.getColumnIndexOrThrow(_tmp, "duration");
      final int _pk_snapped = CursorUtil.getColumnIndexOrThrow(_tmp, "snapped");
      final int _pk_gap_state = CursorUtil.getColumnIndexOrThrow(_tmp, "gap_state");
      final int _pk_is_manually = CursorUtil.getColumnIndexOrThrow(_tmp, "is_manually");
      final int _pk_seen = CursorUtil.getColumnIndexOrThrow(_tmp, "seen");
      final int _pk_sentToWxp = CursorUtil.getColumnIndexOrThrow(_tmp, "sentToWxp");
      final int _pk_show = CursorUtil.getColumnIndexOrThrow(_tmp, "show");
      final int _pk_boost_pressure_min = CursorUtil.getColumnIndexOrThrow(_tmp, "boost_pressure_min");
      final int _pk_boost_pressure_max = CursorUtil.getColumnIndexOrThrow(_tmp, "boost_pressure_max");
      final int _pk_boost_speed_min = CursorUtil.getColumnIndexOrThrow(_tmp, "boost_speed_min");
      final int _pk_boost_speed_max = CursorUtil.getColumnIndexOrThrow(_tmp, "boost_speed_max");
      final int _pk_intake_air_avg = CursorUtil.getColumnIndexOrThrow(_tmp, "intake_air_avg");
      final int _pk_oil_temperature_avg = CursorUtil.getColumnIndexOrThrow(_tmp, "oil_temperature_avg");
      final int _pk_throttle_position_abs_min = CursorUtil.getColumnIndexOrThrow(_tmp, "throttle_position_abs_min");
      final int _pk_throttle_position_abs_max = CursorUtil.getColumnIndexOrThrow(_tmp, "throttle_position_abs_max");
      final int _pk_exhaust_temperature_max = CursorUtil.getColumnIndexOrThrow(_tmp, "exhaust_temperature_max");
      final int _pk_trip_coolant_temperature_avg = CursorUtil.getColumnIndexOrThrow(_tmp, "trip_coolant_temperature_avg");
      final Trip _result;
      // An empty result set leaves _result null. No row is an expected outcome, not an error.
      if (_tmp.moveToFirst()) {
        _result = new Trip();
        // Numeric columns are read without a null check, so a SQL NULL in them arrives as 0 rather
        // than null. Only the text and blob columns below keep null distinct.
        _result.setId(_tmp.getLong((_pk_id)));
        _result.setServerId(_tmp.getLong((_pk_server_id)));
        {
          // Text columns are checked with isNull first, so a SQL NULL becomes a Java null instead
          // of being read as a string.
          _result.setName((_tmp.isNull((_pk_name)) ? null : _tmp.getString((_pk_name))));
        }
        {
          _result.setUuid((_tmp.isNull((_pk_uuid)) ? null : _tmp.getString((_pk_uuid))));
        }
        _result.setStartTime(_tmp.getLong((_pk_start_time)));
        _result.setEndTime(_tmp.getLong((_pk_end_time)));
        _result.setStartLon(_tmp.getDouble((_pk_start_lon)));
        _result.setStartLat(_tmp.getDouble((_pk_start_lat)));
        _result.setEndLon(_tmp.getDouble((_pk_end_lon)));
        _result.setEndLat(_tmp.getDouble((_pk_end_lat)));
        _result.setDistance(_tmp.getDouble((_pk_distance)));
        _result.setEndOdometer(_tmp.getDouble((_pk_end_odometer)));
        {
          final String _tmp_trip_type;
          _tmp_trip_type = (_tmp.isNull((_pk_trip_type)) ? null : _tmp.getString((_pk_trip_type)));
          // The stored trip type is text and is mapped to the enum by EnumParsers. A null column
          // is passed through to that parser as null.
          _result.setTripType(EnumParsers.toTripType(_tmp_trip_type));
        }
        {
          _result.setPurpose((_tmp.isNull((_pk_purpose)) ? null : _tmp.getString((_pk_purpose))));
        }
        {
          _result.setVehicle(_tmp.getLong((_pk_vehicle)));
        }
        {
          final int _tmp_is_active;
          _tmp_is_active = _tmp.getInt((_pk_is_active));
          // Boolean fields are stored as integers and converted by ValueConverters. The same
          // pattern applies to snapped, is_manually, seen, sentToWxp and show.
          _result.setActive(ValueConverters.toBoolean(_tmp_is_active));
        }
        {
          _result.setStartPoint((_tmp.isNull((_pk_start_point)) ? null : _tmp.getString((_pk_start_point))));
        }
        {
          _result.setEndPoint((_tmp.isNull((_pk_end_point)) ? null : _tmp.getString((_pk_end_point))));
        }
        {
          final byte[] _tmp_map;
          _tmp_map = (_tmp.isNull((_pk_map)) ? null : _tmp.getBlob((_pk_map)));
          // The map is stored as a blob and decoded by ValueConverters. A NULL column reaches the
          // converter as null.
          _result.setMap(ValueConverters.fromBlob(_tmp_map));
        }
        _result.setStartGspStatus(_tmp.getInt((_pk_start_gsp_status)));
        _result.setEndGspStatus(_tmp.getInt((_pk_end_gsp_status)));
        {
          _result.setAdapterName((_tmp.isNull((_pk_adapter_name)) ? null : _tmp.getString((_pk_adapter_name))));
        }
        _result.setStartFuelState(_tmp.getDouble((_pk_start_fuel_state)));
        _result.setEndFuelState(_tmp.getDouble((_pk_end_fuel_state)));
        _result.setStartAverageConsumption(_tmp.getDouble((_pk_start_average_consumption)));
        _result.setEndAverageConsumption(_tmp.getDouble((_pk_end_average_consumption)));
        _result.setStartNextServiceTime(_tmp.getDouble((_pk_start_next_service_time)));
        _result.setEndNextServiceTime(_tmp.getDouble((_pk_end_next_service_time)));
        _result.setStartNextServiceDistance(_tmp.getDouble((_pk_start_next_service_distance)));
        _result.setEndNextServiceDistance(_tmp.getDouble((_pk_end_next_service_distance)));
        _result.setStartOilChangeTime(_tmp.getDouble((_pk_start_oil_change_time)));
        _result.setEndOilChangeTime(_tmp.getDouble((_pk_end_oil_change_time)));
        _result.setStartOilChangeDistance(_tmp.getDouble((_pk_start_oil_change_distance)));
        _result.setEndOilChangeDistance(_tmp.getDouble((_pk_end_oil_change_distance)));
        _result.setDuration(_tmp.getLong((_pk_duration)));
        {
          final int _tmp_snapped;
          _tmp_snapped = _tmp.getInt((_pk_snapped));
          _result.setSnapped(ValueConverters.toBoolean(_tmp_snapped));
        }
        _result.setGapState(_tmp.getInt((_pk_gap_state)));
        {
          final int _tmp_is_manually;
          _tmp_is_manually = _tmp.getInt((_pk_is_manually));
          _result.setManually(ValueConverters.toBoolean(_tmp_is_manually));
        }
        {
          final int _tmp_seen;
          _tmp_seen = _tmp.getInt((_pk_seen));
          _result.setSeen(ValueConverters.toBoolean(_tmp_seen));
        }
        {
          final int _tmp_sentToWxp;
          _tmp_sentToWxp = _tmp.getInt((_pk_sentToWxp));
          _result.setSentToWxp(ValueConverters.toBoolean(_tmp_sentToWxp));
        }
        {
          final int _tmp_show;
          _tmp_show = _tmp.getInt((_pk_show));
          _result.setShow(ValueConverters.toBoolean(_tmp_show));
        }
        _result.setBoostPressureMin(_tmp.getDouble((_pk_boost_pressure_min)));
        _result.setBoostPressureMax(_tmp.getDouble((_pk_boost_pressure_max)));
        _result.setBoostSpeedMin(_tmp.getDouble((_pk_boost_speed_min)));
        _result.setBoostSpeedMax(_tmp.getDouble((_pk_boost_speed_max)));
        _result.setIntakeAirAvg(_tmp.getDouble((_pk_intake_air_avg)));
        _result.setOilTemperatureAvg(_tmp.getDouble((_pk_oil_temperature_avg)));
        _result.setThrottlePositionAbsMin(_tmp.getDouble((_pk_throttle_position_abs_min)));
        _result.setThrottlePositionAbsMax(_tmp.getDouble((_pk_throttle_position_abs_max)));
        _result.setExhaustTemperatureMax(_tmp.getDouble((_pk_exhaust_temperature_max)));
        _result.setTripCoolantTemperatureAvg(_tmp.getDouble((_pk_trip_coolant_temperature_avg)));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed before the statement is released. Both run even when a column lookup
      // or read throws.
      _tmp.close();
      _statement.release();
    }
  }

}
