package app.core;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import android.database.Cursor;

import androidx.room.RoomDatabase;

import de.daldazo.avacar.model.car.Trip;
import de.daldazo.avacar.model.car.Vehicle;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps rows of the trip table to Trip objects. Each column is paired with a setter only through
 * the index variable read before the loop, so a column renamed in the table must be renamed in its
 * string literal here too. For example, "duration" feeds setPrivateId and "server_id" feeds
 * setInterval.
 */
public final class TripDaoImpl extends TripDao {
    private final RoomDatabase __db;

    /**
     * Returns inactive trips of one vehicle whose start_time lies between time1 and time2. SQL
     * BETWEEN includes both ends, so a trip starting exactly at time1 or time2 is included. If
     * time1 is greater than time2, no row matches. With no match the result is an empty list,
     * never null.
     */
    @Override
    public List<Trip> getInactiveTrips(Vehicle vehicle, long time1, long time2) {
        // The argument count of 3 must equal the number of '?' placeholders in the SQL. Change
        // both together when editing the query.
        RoomSQLiteQuery _statement =
                RoomSQLiteQuery.acquire("SELECT * FROM trip WHERE is_active = 0 AND vehicle = ? AND start_time BETWEEN ? AND ? ", 3);
        // SQLite bind indexes start at 1, not 0, and follow the order of the placeholders:
        // vehicle, then the lower bound, then the upper bound.
        int _argIndex = 1;
        // The vehicle is bound by its numeric id as returned by VehicleDataUtil.idOrNegative, not
        // as an object.
        _statement.bindLong(_argIndex, VehicleDataUtil.idOrNegative(vehicle));
        _argIndex = 2;
        _statement.bindLong(_argIndex, time1);
        _argIndex = 3;
        _statement.bindLong(_argIndex, time2);
        // This blocking read must not run inside a suspending transaction on this database. The
        // assertion fails fast instead of letting the call block that transaction.
        __db.assertNotSuspendingTransaction();
        // The cursor is opened outside the try block. If opening fails, the finally block does not
        // run and the statement is not released here.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Column positions are resolved by name once, before the loop. The mapping therefore
            // does not depend on the column order that SELECT * returns.
            final int _cursorIndexOfId = CursorUtil.getColumnIndex(_cursor, "_id");
            final int _cursorIndexOfInterval = CursorUtil.getColumnIndex(_cursor, "server_id");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndex(_cursor, "name");
            final int _cursorIndexOfDescription = CursorUtil.getColumnIndex(_cursor, "uuid");
            final int _cursorIndexOfStartTime = CursorUtil.getColumnIndex(_cursor, "start_time");
            final int _cursorIndexOfEndTime = CursorUtil.getColumnIndex(_cursor, "end_time");
            final int _cursorIndexOfStartLongitude = CursorUtil.getColumnIndex(_cursor, "start_lon");
            final int _cursorIndexOfStartLatitude = CursorUtil.getColumnIndex(_cursor, "start_lat");
            final int _cursorIndexOfEndLongitude = CursorUtil.getColumnIndex(_cursor, "end_lon");
            final int _cursorIndexOfEndLatitude = CursorUtil.getColumnIndex(_cursor, "end_lat");
            final int _cursorIndexOfDistance = CursorUtil.getColumnIndex(_cursor, "distance");
            final int _cursorIndexOfEndOdometer = CursorUtil.getColumnIndex(_cursor, "end_odometer");
            final int _cursorIndexOfTripType = CursorUtil.getColumnIndex(_cursor, "trip_type");
            final int _cursorIndexOfEndLocation = CursorUtil.getColumnIndex(_cursor, "purpose");
            final int _cursorIndexOfVehicleId = CursorUtil.getColumnIndex(_cursor, "vehicle");
            final int _cursorIndexOfCalculated = CursorUtil.getColumnIndex(_cursor, "is_active");
            final int _cursorIndexOfStartLocation = CursorUtil.getColumnIndex(_cursor, "start_point");
            final int _cursorIndexOfRouteName = CursorUtil.getColumnIndex(_cursor, "end_point");
            final int _cursorIndexOfImage = CursorUtil.getColumnIndex(_cursor, "map");
            final int _cursorIndexOfTripCount = CursorUtil.getColumnIndex(_cursor, "start_gsp_status");
            final int _cursorIndexOfPageNumber = CursorUtil.getColumnIndex(_cursor, "end_gsp_status");
            final int _cursorIndexOfNote = CursorUtil.getColumnIndex(_cursor, "adapter_name");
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
            // Sizing the list by the row count avoids growing it while rows are added.
            final List<Trip> _result = new ArrayList<Trip>(_cursor.getCount());
            // Each pass builds a fresh Trip, so no object is shared between rows.
            while (_cursor.moveToNext()) {
                final Trip _item;
                _item = new Trip();
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                _item.setId(_tmpId);
                final long _tmpInterval;
                _tmpInterval = _cursor.getLong(_cursorIndexOfInterval);
                _item.setInterval(_tmpInterval);
                final String _tmpTitle;
                // Text columns are checked for NULL so that a missing value reaches the setter as
                // null rather than through getString on a NULL cell.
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
                // Numeric columns are read without a NULL check, so a NULL in the table never
                // reaches these setters as null. They always receive a primitive value.
                _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
                _item.setStartTime(_tmpStartTime);
                final long _tmpEndTime;
                _tmpEndTime = _cursor.getLong(_cursorIndexOfEndTime);
                _item.setEndTime(_tmpEndTime);
                final double _tmpStartLongitude;
                _tmpStartLongitude = _cursor.getDouble(_cursorIndexOfStartLongitude);
                _item.setStartLongitude(_tmpStartLongitude);
                final double _tmpStartLatitude;
                _tmpStartLatitude = _cursor.getDouble(_cursorIndexOfStartLatitude);
                _item.setStartLatitude(_tmpStartLatitude);
                final double _tmpEndLongitude;
                _tmpEndLongitude = _cursor.getDouble(_cursorIndexOfEndLongitude);
                _item.setEndLongitude(_tmpEndLongitude);
                final double _tmpEndLatitude;
                _tmpEndLatitude = _cursor.getDouble(_cursorIndexOfEndLatitude);
                _item.setEndLatitude(_tmpEndLatitude);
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
                    // The stored text goes through EnumParsers.parseTripType. A NULL trip_type
                    // reaches that parser as null.
                    _tmp = _cursor.getString(_cursorIndexOfTripType);
                }
                _item.setTripType(EnumParsers.parseTripType(_tmp));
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
                final int _tmp_1;
                // Every row here matched is_active = 0, so this conversion always receives 0.
                _tmp_1 = _cursor.getInt(_cursorIndexOfCalculated);
                _tmpCalculated = ValueConverters.toBoolean(_tmp_1);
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
                final byte[] _tmp_2;
                // The map blob is passed to ValueConverters.toBitmap as raw bytes, or as null when
                // the column is NULL.
                if (_cursor.isNull(_cursorIndexOfImage)) {
                    _tmp_2 = null;
                } else {
                    _tmp_2 = _cursor.getBlob(_cursorIndexOfImage);
                }
                _item.setImage(ValueConverters.toBitmap(_tmp_2));
                final int _tmpTripCount;
                // The int read from start_gsp_status is stored through setTripCount, and
                // end_gsp_status below through setPageNumber.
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
                final int _tmp_3;
                // SQLite has no boolean type. Flags are stored as integers and turned into
                // booleans by ValueConverters.toBoolean.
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
                _result.add(_item);
            }
            // The finally block still runs before this value reaches the caller, so the returned
            // list is fully built from a cursor that is then closed.
            return _result;
        } finally {
            // The cursor is closed before the statement is released, so the results are no longer
            // read by the time the statement can be reused. This also runs when mapping a row
            // throws.
            _cursor.close();
            // After release, the statement may be handed out again by a later acquire call, so it
            // must not be used past this point.
            _statement.release();
        }
    }
}
