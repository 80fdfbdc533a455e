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
 * Room-backed implementation of TripDao that reads trip rows through a RoomDatabase.
 */
public final class TripDaoImpl extends TripDao {
    private final RoomDatabase __db;

    @Override
    public List<Trip> getTripsForVehicle(Vehicle vehicle) {
        // Newest trips come first. Rows with equal start_time have no defined order among
        // themselves.
        final String _sql = "SELECT * FROM trip WHERE vehicle = ? ORDER BY start_time DESC";
        // The second argument is the number of bind parameters. It must match the single ? in the
        // query, or binding index 1 fails.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // The vehicle is bound as one long. Only rows whose vehicle column equals that value
        // match, so a value no row holds gives an empty list.
        long _tmp = VehicleConverters.idOrNegative(vehicle);
        _statement.bindLong(_argIndex, _tmp);
        // Room's guard against running this blocking read inside a suspending transaction.
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Each column index is looked up once, before the loop, and the lookup throws if the
            // name is missing, so renaming a trip column fails on the first query rather than at
            // compile time.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            final int _cursorIndexOfInterval = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
            final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time");
            final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "end_time");
            final int _cursorIndexOfStartLon = CursorUtil.getColumnIndexOrThrow(_cursor, "start_lon");
            final int _cursorIndexOfStartLat = CursorUtil.getColumnIndexOrThrow(_cursor, "start_lat");
            final int _cursorIndexOfEndLon = CursorUtil.getColumnIndexOrThrow(_cursor, "end_lon");
            final int _cursorIndexOfEndLat = CursorUtil.getColumnIndexOrThrow(_cursor, "end_lat");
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
            final int _cursorIndexOfPrivateId = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
            final int _cursorIndexOfOdometerValid = CursorUtil.getColumnIndexOrThrow(_cursor, "snapped");
            final int _cursorIndexOfGapState = CursorUtil.getColumnIndexOrThrow(_cursor, "gap_state");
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
            final int _cursorIndexOfThrottlePositionAbsMin = CursorUtil.getColumnIndexOrThrow(_cursor, "throttle_position_abs_min");
            final int _cursorIndexOfThrottlePositionAbsMax = CursorUtil.getColumnIndexOrThrow(_cursor, "throttle_position_abs_max");
            final int _cursorIndexOfExhaustTemperatureMax = CursorUtil.getColumnIndexOrThrow(_cursor, "exhaust_temperature_max");
            final int _cursorIndexOfTripCoolantTemperatureAvg = CursorUtil.getColumnIndexOrThrow(_cursor, "trip_coolant_temperature_avg");
            // The list is sized to the row count before reading. With no matching rows the result
            // is an empty list, never null.
            final List<Trip> _result = new ArrayList<Trip>(_cursor.getCount());
            // A fresh cursor starts before the first row, so moveToNext both advances and ends the
            // loop after the last row.
            while(_cursor.moveToNext()) {
                final Trip _item;
                _item = new Trip();
                _item.setId(_cursor.getLong(_cursorIndexOfId));
                _item.setInterval(_cursor.getLong(_cursorIndexOfInterval));
                final String _tmpTitle;
                // Only text and blob columns are checked with isNull, so SQL NULL reaches the
                // setters as null. Numeric columns are read directly, and what they return for
                // NULL depends on the Cursor implementation.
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
                _item.setStartTime(_cursor.getLong(_cursorIndexOfStartTime));
                _item.setEndTime(_cursor.getLong(_cursorIndexOfEndTime));
                _item.setStartLon(_cursor.getDouble(_cursorIndexOfStartLon));
                _item.setStartLat(_cursor.getDouble(_cursorIndexOfStartLat));
                _item.setEndLon(_cursor.getDouble(_cursorIndexOfEndLon));
                _item.setEndLat(_cursor.getDouble(_cursorIndexOfEndLat));
                _item.setDistance(_cursor.getDouble(_cursorIndexOfDistance));
                _item.setEndOdometer(_cursor.getDouble(_cursorIndexOfEndOdometer));
                final String _tmpTripType;
                if (_cursor.isNull(_cursorIndexOfTripType)) {
                    _tmpTripType = null;
                } else {
                    _tmpTripType = _cursor.getString(_cursorIndexOfTripType);
                }
                // The stored trip type text is passed to the parser as is, including null when the
                // column is NULL.
                _item.setTripType(EnumParsers.parseTripType(_tmpTripType));
                final String _tmpEndLocation;
                if (_cursor.isNull(_cursorIndexOfEndLocation)) {
                    _tmpEndLocation = null;
                } else {
                    _tmpEndLocation = _cursor.getString(_cursorIndexOfEndLocation);
                }
                _item.setEndLocation(_tmpEndLocation);
                _item.setVehicleId(_cursor.getLong(_cursorIndexOfVehicleId));
                final boolean _tmpCalculated;
                // Booleans are stored as integers and converted per row. The same pattern is used
                // for the other flag columns below.
                _tmpCalculated = DbConverters.toBoolean(_cursor.getInt(_cursorIndexOfCalculated));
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
                final byte[] _tmp_2;
                // A NULL map blob is passed to the converter as null, so toBitmap must accept a
                // null array.
                if (_cursor.isNull(_cursorIndexOfImage)) {
                    _tmp_2 = null;
                } else {
                    _tmp_2 = _cursor.getBlob(_cursorIndexOfImage);
                }
                _tmpImage = DbConverters.toBitmap(_tmp_2);
                _item.setImage(_tmpImage);
                _item.setTripCount(_cursor.getInt(_cursorIndexOfTripCount));
                _item.setPageNumber(_cursor.getInt(_cursorIndexOfPageNumber));
                final String _tmpNote;
                if (_cursor.isNull(_cursorIndexOfNote)) {
                    _tmpNote = null;
                } else {
                    _tmpNote = _cursor.getString(_cursorIndexOfNote);
                }
                _item.setNote(_tmpNote);
                _item.setStartFuelState(_cursor.getDouble(_cursorIndexOfStartFuelState));
                _item.setEndFuelState(_cursor.getDouble(_cursorIndexOfEndFuelState));
                _item.setStartAverageConsumption(_cursor.getDouble(_cursorIndexOfStartAverageConsumption));
                _item.setEndAverageConsumption(_cursor.getDouble(_cursorIndexOfEndAverageConsumption));
                _item.setStartNextServiceTime(_cursor.getDouble(_cursorIndexOfStartNextServiceTime));
                _item.setEndNextServiceTime(_cursor.getDouble(_cursorIndexOfEndNextServiceTime));
                _item.setStartNextServiceDistance(_cursor.getDouble(_cursorIndexOfStartNextServiceDistance));
                _item.setEndNextServiceDistance(_cursor.getDouble(_cursorIndexOfEndNextServiceDistance));
                _item.setStartOilChangeTime(_cursor.getDouble(_cursorIndexOfStartOilChangeTime));
                _item.setEndOilChangeTime(_cursor.getDouble(_cursorIndexOfEndOilChangeTime));
                _item.setStartOilChangeDistance(_cursor.getDouble(_cursorIndexOfStartOilChangeDistance));
                _item.setEndOilChangeDistance(_cursor.getDouble(_cursorIndexOfEndOilChangeDistance));
                _item.setPrivateId(_cursor.getLong(_cursorIndexOfPrivateId));
                final boolean _tmpOdometerValid;
                _tmpOdometerValid = DbConverters.toBoolean(_cursor.getInt(_cursorIndexOfOdometerValid));
                _item.setOdometerValid(_tmpOdometerValid);
                _item.setGapState(_cursor.getInt(_cursorIndexOfGapState));
                final boolean _tmpInitial;
                _tmpInitial = DbConverters.toBoolean(_cursor.getInt(_cursorIndexOfInitial));
                _item.setInitial(_tmpInitial);
                final boolean _tmpSynced;
                _tmpSynced = DbConverters.toBoolean(_cursor.getInt(_cursorIndexOfSynced));
                _item.setSynced(_tmpSynced);
                final boolean _tmpClosed;
                _tmpClosed = DbConverters.toBoolean(_cursor.getInt(_cursorIndexOfClosed));
                _item.setClosed(_tmpClosed);
                final boolean _tmpAutoCalc;
                _tmpAutoCalc = DbConverters.toBoolean(_cursor.getInt(_cursorIndexOfAutoCalc));
                _item.setAutoCalc(_tmpAutoCalc);
                _item.setBoostPressureMin(_cursor.getDouble(_cursorIndexOfBoostPressureMin));
                _item.setBoostPressureMax(_cursor.getDouble(_cursorIndexOfBoostPressureMax));
                _item.setBoostSpeedMin(_cursor.getDouble(_cursorIndexOfBoostSpeedMin));
                _item.setBoostSpeedMax(_cursor.getDouble(_cursorIndexOfBoostSpeedMax));
                _item.setIntakeAirAvg(_cursor.getDouble(_cursorIndexOfIntakeAirAvg));
                _item.setOilTemperatureAvg(_cursor.getDouble(_cursorIndexOfOilTemperatureAvg));
                _item.setThrottlePositionAbsMin(_cursor.getDouble(_cursorIndexOfThrottlePositionAbsMin));
                _item.setThrottlePositionAbsMax(_cursor.getDouble(_cursorIndexOfThrottlePositionAbsMax));
                _item.setExhaustTemperatureMax(_cursor.getDouble(_cursorIndexOfExhaustTemperatureMax));
                _item.setTripCoolantTemperatureAvg(_cursor.getDouble(_cursorIndexOfTripCoolantTemperatureAvg));
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
