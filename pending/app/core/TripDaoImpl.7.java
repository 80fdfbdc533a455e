package app.core;

import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import android.database.Cursor;
import android.graphics.Bitmap;

import androidx.lifecycle.LiveData;
import androidx.room.RoomDatabase;

import de.daldazo.avacar.model.car.Trip;
import de.daldazo.avacar.model.car.Vehicle;
import java.util.concurrent.Callable;

/**
 * Room-backed access to the trip table. Every query goes through the same RoomDatabase, whose
 * invalidation tracker drives the observable results.
 */
public final class TripDaoImpl extends TripDao {
    private final RoomDatabase database;
    private final EntityAdapter<Trip> tripAdapter;
    private final SharedSQLiteStatement firstStatement;
    private final SharedSQLiteStatement secondStatement;
    private final SharedSQLiteStatement thirdStatement;

    // Observes the most recent finished trip of the given vehicle.
    @Override
    public LiveData<Trip> observeLastTrip(Vehicle car) {
        // Only the inner select filters by vehicle and is_active. The outer select matches on
        // start_time alone, and only its first row is read. If the vehicle has no trip with
        // is_active = 0, MAX yields NULL, no row matches and the LiveData emits null.
        final String _sql = "SELECT * FROM trip WHERE start_time = ( SELECT MAX(start_time) FROM trip WHERE is_active = 0 AND vehicle = ?)";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // Placeholders are 1-based, and acquire was sized for exactly this one argument. The value
        // is fixed when the LiveData is created, so later reruns keep observing the same vehicle.
        _statement.bindLong(_argIndex, VehicleDataUtil.idOrNegative(car));
        // The callable runs again each time the trip table is invalidated, so observers get a
        // fresh row after every write to it. The query object is bound once here and reused by
        // every run, so it must not be released while the LiveData is alive.
        return database.getInvalidationTracker().createLiveData(new String[]{"trip"}, false, new Callable<Trip>() {
            @Override
            public Trip call() throws Exception {
                // Runs on whatever thread LiveData uses to compute its value, not on the caller of
                // observeLastTrip.
                final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                try {
                    // Indices are looked up by column name, so the mapping does not depend on the
                    // column order that SELECT * returns. Each column in the list must also exist
                    // in the trip table.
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
                    final Trip _result;
                    // Only the first row is mapped. An empty cursor gives a null Trip rather than
                    // an exception, so observers must handle null.
                    if (_cursor.moveToFirst()) {
                        _result = new Trip();
                        _result.setId(_cursor.getLong(_cursorIndexOfId));
                        _result.setInterval(_cursor.getLong(_cursorIndexOfInterval));
                        final String _tmpTitle;
                        // Text columns are checked for SQL NULL so that a missing value reaches
                        // the entity as Java null rather than as a string.
                        if (_cursor.isNull(_cursorIndexOfTitle)) {
                            _tmpTitle = null;
                        } else {
                            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                        }
                        _result.setTitle(_tmpTitle);
                        final String _tmpDescription;
                        if (_cursor.isNull(_cursorIndexOfDescription)) {
                            _tmpDescription = null;
                        } else {
                            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                        }
                        _result.setDescription(_tmpDescription);
                        // Numeric columns are read without a null check, so they have no null
                        // state on the entity.
                        _result.setStartTime(_cursor.getLong(_cursorIndexOfStartTime));
                        _result.setEndTime(_cursor.getLong(_cursorIndexOfEndTime));
                        _result.setStartLongitude(_cursor.getDouble(_cursorIndexOfStartLongitude));
                        _result.setStartLatitude(_cursor.getDouble(_cursorIndexOfStartLatitude));
                        _result.setEndLongitude(_cursor.getDouble(_cursorIndexOfEndLongitude));
                        _result.setEndLatitude(_cursor.getDouble(_cursorIndexOfEndLatitude));
                        _result.setDistance(_cursor.getDouble(_cursorIndexOfDistance));
                        _result.setEndOdometer(_cursor.getDouble(_cursorIndexOfEndOdometer));
                        // The raw text, which may be null, goes to the parser. How an unknown or
                        // null trip type maps is decided there.
                        final String _tmp;
                        if (_cursor.isNull(_cursorIndexOfTripType)) {
                            _tmp = null;
                        } else {
                            _tmp = _cursor.getString(_cursorIndexOfTripType);
                        }
                        _result.setTripType(EnumParsers.parseTripType(_tmp));
                        final String _tmpEndLocation;
                        if (_cursor.isNull(_cursorIndexOfEndLocation)) {
                            _tmpEndLocation = null;
                        } else {
                            _tmpEndLocation = _cursor.getString(_cursorIndexOfEndLocation);
                        }
                        _result.setEndLocation(_tmpEndLocation);
                        _result.setVehicleId(_cursor.getLong(_cursorIndexOfVehicleId));
                        // Flags are stored as integers and converted per column. The same
                        // conversion is used for every boolean field below.
                        _result.setCalculated(ValueConverters.toBoolean(_cursor.getInt(_cursorIndexOfCalculated)));
                        final String _tmpStartLocation;
                        if (_cursor.isNull(_cursorIndexOfStartLocation)) {
                            _tmpStartLocation = null;
                        } else {
                            _tmpStartLocation = _cursor.getString(_cursorIndexOfStartLocation);
                        }
                        _result.setStartLocation(_tmpStartLocation);
                        final String _tmpRouteName;
                        if (_cursor.isNull(_cursorIndexOfRouteName)) {
                            _tmpRouteName = null;
                        } else {
                            _tmpRouteName = _cursor.getString(_cursorIndexOfRouteName);
                        }
                        _result.setRouteName(_tmpRouteName);
                        final Bitmap _tmpImage;
                        final byte[] _tmp_1;
                        // A NULL blob is passed to the converter as null instead of an empty
                        // array, leaving the converter to decide what image, if any, results.
                        if (_cursor.isNull(_cursorIndexOfImage)) {
                            _tmp_1 = null;
                        } else {
                            _tmp_1 = _cursor.getBlob(_cursorIndexOfImage);
                        }
                        _tmpImage = ValueConverters.toBitmap(_tmp_1);
                        _result.setImage(_tmpImage);
                        _result.setTripCount(_cursor.getInt(_cursorIndexOfTripCount));
                        _result.setPageNumber(_cursor.getInt(_cursorIndexOfPageNumber));
                        final String _tmpNote;
                        if (_cursor.isNull(_cursorIndexOfNote)) {
                            _tmpNote = null;
                        } else {
                            _tmpNote = _cursor.getString(_cursorIndexOfNote);
                        }
                        _result.setNote(_tmpNote);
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
                        _result.setPrivateId(_cursor.getLong(_cursorIndexOfPrivateId));
                        _result.setOdometerValid(ValueConverters.toBoolean(_cursor.getInt(_cursorIndexOfOdometerValid)));
                        _result.setGapState(_cursor.getInt(_cursorIndexOfGapState));
                        _result.setInitial(ValueConverters.toBoolean(_cursor.getInt(_cursorIndexOfInitial)));
                        _result.setSynced(ValueConverters.toBoolean(_cursor.getInt(_cursorIndexOfSynced)));
                        _result.setClosed(ValueConverters.toBoolean(_cursor.getInt(_cursorIndexOfClosed)));
                        _result.setAutoCalc(ValueConverters.toBoolean(_cursor.getInt(_cursorIndexOfAutoCalc)));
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
                    // The cursor is closed on every path, including when a getter or converter
                    // throws partway through the mapping.
                    _cursor.close();
                }
            }

            // Returns the query to its pool once the LiveData's callable is collected.
            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }
}
