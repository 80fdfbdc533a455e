package app.core;

import android.database.Cursor;

import androidx.room.RoomDatabase;

import de.daldazo.avacar.model.car.Trip;

/**
 * Reads rows of the trip table into Trip objects through the Room database held in __db.
 */
public final class TripDaoImpl extends TripDao {
    private final RoomDatabase __db;

    @Override
    public Trip findLastInactiveTripBefore(final long vehicleId, final long date) {
        // Only rows with is_active = 0 qualify. Sorting by end_time descending with LIMIT 1 keeps
        // only the newest match.
        final String _sql = "SELECT * FROM trip WHERE end_time < ? AND vehicle = ? AND is_active = 0 ORDER BY end_time DESC LIMIT 1";
        // The argument count of 2 must equal the number of ? placeholders in _sql. The pooled
        // statement is handed back in the finally block.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        // Placeholders are bound in SQL order, not parameter order. The first ? belongs to
        // end_time, so date goes at index 1. Swapping the two bindings would still run, but would
        // silently compare the wrong values.
        _statement.bindLong(_argIndex, date);
        _argIndex = 2;
        _statement.bindLong(_argIndex, vehicleId);
        // Checked before querying, so this blocking call fails instead of running inside a
        // suspending transaction.
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Every column index is resolved by name before any row is read. A renamed or missing
            // column therefore throws even when the query matches nothing.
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
            final int _cursorIndexOfVehicleId = CursorUtil.getColumnIndexOrThrow(_cursor, "vehicle");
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
            // This column name is camelCase unlike the others and must match the schema exactly.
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
            final Trip _result;
            // An empty result is not an error: the method returns null. At most one row exists
            // because of LIMIT 1.
            if (_cursor.moveToFirst()) {
                _result = new Trip();
                // Numeric and flag columns are read with the primitive getters and no isNull
                // check. A Trip cannot tell a NULL in those columns apart from a stored number.
                _result.setId(_cursor.getLong(_cursorIndexOfId));
                _result.setServerId(_cursor.getLong(_cursorIndexOfServerId));
                final String _tmpName;
                // Text columns are checked with isNull first, so a SQL NULL reaches the setter as
                // a Java null.
                if (_cursor.isNull(_cursorIndexOfName)) {
                    _tmpName = null;
                } else {
                    _tmpName = _cursor.getString(_cursorIndexOfName);
                }
                _result.setName(_tmpName);
                final String _tmpUuid;
                if (_cursor.isNull(_cursorIndexOfUuid)) {
                    _tmpUuid = null;
                } else {
                    _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
                }
                _result.setUuid(_tmpUuid);
                _result.setStartTime(_cursor.getLong(_cursorIndexOfStartTime));
                _result.setEndTime(_cursor.getLong(_cursorIndexOfEndTime));
                _result.setStartLon(_cursor.getDouble(_cursorIndexOfStartLon));
                _result.setStartLat(_cursor.getDouble(_cursorIndexOfStartLat));
                _result.setEndLon(_cursor.getDouble(_cursorIndexOfEndLon));
                _result.setEndLat(_cursor.getDouble(_cursorIndexOfEndLat));
                _result.setDistance(_cursor.getDouble(_cursorIndexOfDistance));
                _result.setEndOdometer(_cursor.getDouble(_cursorIndexOfEndOdometer));
                final Trip.TripType _tmpTripType;
                final String _tmp;
                if (_cursor.isNull(_cursorIndexOfTripType)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getString(_cursorIndexOfTripType);
                }
                // The stored text, or null when the column is NULL, is turned into a Trip.TripType
                // by EnumParsers.parseTripType.
                _tmpTripType = EnumParsers.parseTripType(_tmp);
                _result.setTripType(_tmpTripType);
                final String _tmpPurpose;
                if (_cursor.isNull(_cursorIndexOfPurpose)) {
                    _tmpPurpose = null;
                } else {
                    _tmpPurpose = _cursor.getString(_cursorIndexOfPurpose);
                }
                _result.setPurpose(_tmpPurpose);
                _result.setVehicleId(_cursor.getLong(_cursorIndexOfVehicleId));
                // The integer column is turned into the boolean flag through
                // ValueConverters.toBoolean. The same conversion is used for snapped, is_manually,
                // seen, sentToWxp and show.
                _result.setActive(ValueConverters.toBoolean(_cursor.getInt(_cursorIndexOfIsActive)));
                final String _tmpStartPoint;
                if (_cursor.isNull(_cursorIndexOfStartPoint)) {
                    _tmpStartPoint = null;
                } else {
                    _tmpStartPoint = _cursor.getString(_cursorIndexOfStartPoint);
                }
                _result.setStartPoint(_tmpStartPoint);
                final String _tmpEndPoint;
                if (_cursor.isNull(_cursorIndexOfEndPoint)) {
                    _tmpEndPoint = null;
                } else {
                    _tmpEndPoint = _cursor.getString(_cursorIndexOfEndPoint);
                }
                _result.setEndPoint(_tmpEndPoint);
                final byte[] _tmp_1;
                if (_cursor.isNull(_cursorIndexOfMap)) {
                    _tmp_1 = null;
                } else {
                    _tmp_1 = _cursor.getBlob(_cursorIndexOfMap);
                }
                // The map blob, or null when the column is NULL, goes through
                // ValueConverters.toBitmap before being stored on the trip.
                _result.setMap(ValueConverters.toBitmap(_tmp_1));
                _result.setStartGspStatus(_cursor.getInt(_cursorIndexOfStartGspStatus));
                _result.setEndGspStatus(_cursor.getInt(_cursorIndexOfEndGspStatus));
                final String _tmpAdapterName;
                if (_cursor.isNull(_cursorIndexOfAdapterName)) {
                    _tmpAdapterName = null;
                } else {
                    _tmpAdapterName = _cursor.getString(_cursorIndexOfAdapterName);
                }
                _result.setAdapterName(_tmpAdapterName);
                _result.setStartFuelState(_cursor.getDouble(_cursorIndexOfStartFuelState));
                _result.setEndFuelState(_cursor.getDouble(_cursorIndexOfEndFuelState));
                _result.setStartAverageConsumption(_cursor.getDouble(_cursorIndexOfStartAverageConsumption));
                _result.setEndAverageConsumption(_cursor.getDouble(_cursorIndexOfEndAverageConsumption));
                _result.setStartNextServiceTime(_cursor.getDouble(_cursorIndexOfStartNextServiceTime));
                _result.setEndNextServiceTime(_cursor.getDouble(_cursorIndexOfEndNextServiceTime));
                _result.setStartNextServiceDistance(_cursor.getDouble(_cursorIndexOfStartNextServiceDistance));
                _result.setEndNextServiceDistance(_cursor.getDouble(_cursorIndexOfEndNextServiceDistance));
                _result.setStartOilChangeTime(_cursor.getDouble(_cursorIndexOfStartOilChangeTime));
                _result.setEndOilChangeTime(_cursor.getDouble(_cursorIndexOfEndOilChangeTime));
                _result.setStartOilChangeDistance(_cursor.getDouble(_cursorIndexOfStartOilChangeDistance));
                _result.setEndOilChangeDistance(_cursor.getDouble(_cursorIndexOfEndOilChangeDistance));
                _result.setDuration(_cursor.getLong(_cursorIndexOfDuration));
                _result.setSnapped(ValueConverters.toBoolean(_cursor.getInt(_cursorIndexOfSnapped)));
                _result.setGapState(_cursor.getInt(_cursorIndexOfGapState));
                _result.setManually(ValueConverters.toBoolean(_cursor.getInt(_cursorIndexOfIsManually)));
                _result.setSeen(ValueConverters.toBoolean(_cursor.getInt(_cursorIndexOfSeen)));
                _result.setSentToWxp(ValueConverters.toBoolean(_cursor.getInt(_cursorIndexOfSentToWxp)));
                _result.setShow(ValueConverters.toBoolean(_cursor.getInt(_cursorIndexOfShow)));
                _result.setBoostPressureMin(_cursor.getDouble(_cursorIndexOfBoostPressureMin));
                _result.setBoostPressureMax(_cursor.getDouble(_cursorIndexOfBoostPressureMax));
                _result.setBoostSpeedMin(_cursor.getDouble(_cursorIndexOfBoostSpeedMin));
                _result.setBoostSpeedMax(_cursor.getDouble(_cursorIndexOfBoostSpeedMax));
                _result.setIntakeAirAvg(_cursor.getDouble(_cursorIndexOfIntakeAirAvg));
                _result.setOilTemperatureAvg(_cursor.getDouble(_cursorIndexOfOilTemperatureAvg));
                _result.setThrottlePositionAbsMin(_cursor.getDouble(_cursorIndexOfThrottlePositionAbsMin));
                _result.setThrottlePositionAbsMax(_cursor.getDouble(_cursorIndexOfThrottlePositionAbsMax));
                _result.setExhaustTemperatureMax(_cursor.getDouble(_cursorIndexOfExhaustTemperatureMax));
                _result.setTripCoolantTemperatureAvg(_cursor.getDouble(_cursorIndexOfTripCoolantTemperatureAvg));
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
