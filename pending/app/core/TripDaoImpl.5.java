package app.core;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import android.database.Cursor;

import androidx.lifecycle.LiveData;

import de.daldazo.avacar.model.car.Trip;
import de.daldazo.avacar.model.car.Vehicle;
import androidx.room.RoomDatabase;
import java.util.concurrent.Callable;

/**
 * Data-access implementation for trips. It builds each query from SQL with bound arguments and
 * maps the result columns onto Trip setters by column name.
 */
public final class TripDaoImpl extends TripDao {

    private final RoomDatabase __db;

    private final EntityInsertionAdapter<Trip> deletionAdapter;

    private final SharedSQLiteStatement clearStatement;

    private final SharedSQLiteStatement deleteStatement2;

    private final SharedSQLiteStatement updateStatement;

    @Override
    public LiveData<Trip> observeActiveTrip(final Vehicle vehicle) {
        // is_active is stored as an integer, so the active flag is matched as 1. The single ?
        // takes the vehicle value bound below.
        final String _sql = "SELECT * FROM trip WHERE vehicle = ? AND is_active = 1";
        // Reserves one argument slot for the statement. The statement is reused on every re-run of
        // the query, so it is only released in finalize below, never after a single run.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        // SQLite parameters are 1-based, so index 1 is the only ? in the SQL. The value comes from
        // VehicleDataUtil.idOrNegative, not from the Vehicle object directly.
        _statement.bindLong(1, VehicleDataUtil.idOrNegative(vehicle));
        // Observes the "trip" table: any write to it invalidates the LiveData, and the callable
        // runs again with the same bound statement. The table list must name every table the SQL
        // reads, or changes to an unlisted one would not refresh observers.
        return __db.getInvalidationTracker().createLiveData(new String[] {"trip"}, false, new Callable<Trip>() {
            @Override
            public Trip call() throws Exception {
                // Each re-run opens a fresh cursor over the shared statement. The finally block
                // below closes it even when a column lookup or conversion throws.
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    // Indexes are resolved by name once per run, before any row is read. This
                    // makes the mapping independent of the column order that SELECT * returns.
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
                    final Trip _result;
                    // Only the first row is used. If a vehicle has several rows with is_active =
                    // 1, the rest are ignored. No matching row yields null, which observers
                    // receive as the current value.
                    if(_cursor.moveToFirst()) {
                        _result = new Trip();
                        final long _tmpId;
                        // Numeric columns are read without a null check, so a NULL stored here
                        // cannot be told apart from the number the cursor converts it to.
                        _tmpId = _cursor.getLong(_cursorIndexOfId);
                        _result.setId(_tmpId);
                        final long _tmpServerId;
                        _tmpServerId = _cursor.getLong(_cursorIndexOfServerId);
                        _result.setInterval(_tmpServerId);
                        final String _tmpName;
                        // Text columns are checked with isNull first, so a NULL in the database
                        // reaches the setter as null rather than as a converted string.
                        if (_cursor.isNull(_cursorIndexOfName)) {
                            _tmpName = null;
                        } else {
                            _tmpName = _cursor.getString(_cursorIndexOfName);
                        }
                        _result.setTitle(_tmpName);
                        final String _tmpUuid;
                        if (_cursor.isNull(_cursorIndexOfUuid)) {
                            _tmpUuid = null;
                        } else {
                            _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
                        }
                        _result.setDescription(_tmpUuid);
                        final long _tmpStartTime;
                        _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
                        _result.setStartTime(_tmpStartTime);
                        final long _tmpEndTime;
                        _tmpEndTime = _cursor.getLong(_cursorIndexOfEndTime);
                        _result.setEndTime(_tmpEndTime);
                        final double _tmpStartLon;
                        _tmpStartLon = _cursor.getDouble(_cursorIndexOfStartLon);
                        _result.setStartLongitude(_tmpStartLon);
                        final double _tmpStartLat;
                        _tmpStartLat = _cursor.getDouble(_cursorIndexOfStartLat);
                        _result.setStartLatitude(_tmpStartLat);
                        final double _tmpEndLon;
                        _tmpEndLon = _cursor.getDouble(_cursorIndexOfEndLon);
                        _result.setEndLongitude(_tmpEndLon);
                        final double _tmpEndLat;
                        _tmpEndLat = _cursor.getDouble(_cursorIndexOfEndLat);
                        _result.setEndLatitude(_tmpEndLat);
                        final double _tmpDistance;
                        _tmpDistance = _cursor.getDouble(_cursorIndexOfDistance);
                        _result.setDistance(_tmpDistance);
                        final double _tmpEndOdometer;
                        _tmpEndOdometer = _cursor.getDouble(_cursorIndexOfEndOdometer);
                        _result.setEndOdometer(_tmpEndOdometer);
                        final String _tmp_tripType;
                        if (_cursor.isNull(_cursorIndexOfTripType)) {
                            _tmp_tripType = null;
                        } else {
                            _tmp_tripType = _cursor.getString(_cursorIndexOfTripType);
                        }
                        // The converter is called even when the column is NULL, so it receives
                        // null in that case.
                        _result.setTripType(TripTypeConverter.fromString(_tmp_tripType));
                        final String _tmpEndLocation;
                        // The value stored in the purpose column is passed to setEndLocation.
                        if (_cursor.isNull(_cursorIndexOfPurpose)) {
                            _tmpEndLocation = null;
                        } else {
                            _tmpEndLocation = _cursor.getString(_cursorIndexOfPurpose);
                        }
                        _result.setEndLocation(_tmpEndLocation);
                        final long _tmpVehicle;
                        _tmpVehicle = _cursor.getLong(_cursorIndexOfVehicle);
                        _result.setVehicleId(_tmpVehicle);
                        final boolean _tmpIsActive;
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfIsActive);
                        // Booleans are stored as integers and turned back through ValueConverters.
                        // The same pattern repeats for the other flag columns below.
                        _tmpIsActive = ValueConverters.intToBoolean(_tmp);
                        _result.setCalculated(_tmpIsActive);
                        final String _tmpStartLocation;
                        if (_cursor.isNull(_cursorIndexOfStartPoint)) {
                            _tmpStartLocation = null;
                        } else {
                            _tmpStartLocation = _cursor.getString(_cursorIndexOfStartPoint);
                        }
                        _result.setStartLocation(_tmpStartLocation);
                        final String _tmpRouteName;
                        if (_cursor.isNull(_cursorIndexOfEndPoint)) {
                            _tmpRouteName = null;
                        } else {
                            _tmpRouteName = _cursor.getString(_cursorIndexOfEndPoint);
                        }
                        _result.setRouteName(_tmpRouteName);
                        final byte[] _tmpImage;
                        // A NULL map column passes null into blobToBitmap. Otherwise the whole
                        // blob is read into memory on every re-run of the query.
                        if (_cursor.isNull(_cursorIndexOfMap)) {
                            _tmpImage = null;
                        } else {
                            _tmpImage = _cursor.getBlob(_cursorIndexOfMap);
                        }
                        _result.setImage(ValueConverters.blobToBitmap(_tmpImage));
                        final int _tmpTripCount;
                        // The integer start_gsp_status and end_gsp_status columns are read without
                        // a null check, like the other numeric columns.
                        _tmpTripCount = _cursor.getInt(_cursorIndexOfStartGspStatus);
                        _result.setTripCount(_tmpTripCount);
                        final int _tmpPageNumber;
                        _tmpPageNumber = _cursor.getInt(_cursorIndexOfEndGspStatus);
                        _result.setPageNumber(_tmpPageNumber);
                        final String _tmpNote;
                        if (_cursor.isNull(_cursorIndexOfAdapterName)) {
                            _tmpNote = null;
                        } else {
                            _tmpNote = _cursor.getString(_cursorIndexOfAdapterName);
                        }
                        _result.setNote(_tmpNote);
                        final double _tmpStartFuelState;
                        _tmpStartFuelState = _cursor.getDouble(_cursorIndexOfStartFuelState);
                        _result.setStartFuelState(_tmpStartFuelState);
                        final double _tmpEndFuelState;
                        _tmpEndFuelState = _cursor.getDouble(_cursorIndexOfEndFuelState);
                        _result.setEndFuelState(_tmpEndFuelState);
                        final double _tmpStartAverageConsumption;
                        _tmpStartAverageConsumption = _cursor.getDouble(_cursorIndexOfStartAverageConsumption);
                        _result.setStartAverageConsumption(_tmpStartAverageConsumption);
                        final double _tmpEndAverageConsumption;
                        _tmpEndAverageConsumption = _cursor.getDouble(_cursorIndexOfEndAverageConsumption);
                        _result.setEndAverageConsumption(_tmpEndAverageConsumption);
                        final double _tmpStartNextServiceTime;
                        _tmpStartNextServiceTime = _cursor.getDouble(_cursorIndexOfStartNextServiceTime);
                        _result.setStartNextServiceTime(_tmpStartNextServiceTime);
                        final double _tmpEndNextServiceTime;
                        _tmpEndNextServiceTime = _cursor.getDouble(_cursorIndexOfEndNextServiceTime);
                        _result.setEndNextServiceTime(_tmpEndNextServiceTime);
                        final double _tmpStartNextServiceDistance;
                        _tmpStartNextServiceDistance = _cursor.getDouble(_cursorIndexOfStartNextServiceDistance);
                        _result.setStartNextServiceDistance(_tmpStartNextServiceDistance);
                        final double _tmpEndNextServiceDistance;
                        _tmpEndNextServiceDistance = _cursor.getDouble(_cursorIndexOfEndNextServiceDistance);
                        _result.setEndNextServiceDistance(_tmpEndNextServiceDistance);
                        final double _tmpStartOilChangeTime;
                        _tmpStartOilChangeTime = _cursor.getDouble(_cursorIndexOfStartOilChangeTime);
                        _result.setStartOilChangeTime(_tmpStartOilChangeTime);
                        final double _tmpEndOilChangeTime;
                        _tmpEndOilChangeTime = _cursor.getDouble(_cursorIndexOfEndOilChangeTime);
                        _result.setEndOilChangeTime(_tmpEndOilChangeTime);
                        final double _tmpStartOilChangeDistance;
                        _tmpStartOilChangeDistance = _cursor.getDouble(_cursorIndexOfStartOilChangeDistance);
                        _result.setStartOilChangeDistance(_tmpStartOilChangeDistance);
                        final double _tmpEndOilChangeDistance;
                        _tmpEndOilChangeDistance = _cursor.getDouble(_cursorIndexOfEndOilChangeDistance);
                        _result.setEndOilChangeDistance(_tmpEndOilChangeDistance);
                        final long _tmpPrivateId;
                        // The duration column is read as a long and handed to setPrivateId.
                        _tmpPrivateId = _cursor.getLong(_cursorIndexOfDuration);
                        _result.setPrivateId(_tmpPrivateId);
                        final boolean _tmpIsOdometerValid;
                        final int _tmp_1;
                        // snapped, is_manually, seen, sentToWxp and show each go through
                        // intToBoolean before reaching their setters.
                        _tmp_1 = _cursor.getInt(_cursorIndexOfSnapped);
                        _tmpIsOdometerValid = ValueConverters.intToBoolean(_tmp_1);
                        _result.setOdometerValid(_tmpIsOdometerValid);
                        final int _tmpGapState;
                        _tmpGapState = _cursor.getInt(_cursorIndexOfGapState);
                        _result.setGapState(_tmpGapState);
                        final boolean _tmpInitial;
                        final int _tmp_2;
                        _tmp_2 = _cursor.getInt(_cursorIndexOfIsManually);
                        _tmpInitial = ValueConverters.intToBoolean(_tmp_2);
                        _result.setInitial(_tmpInitial);
                        final boolean _tmpSynced;
                        final int _tmp_3;
                        _tmp_3 = _cursor.getInt(_cursorIndexOfSeen);
                        _tmpSynced = ValueConverters.intToBoolean(_tmp_3);
                        _result.setSynced(_tmpSynced);
                        final boolean _tmpIsClosed;
                        final int _tmp_4;
                        _tmp_4 = _cursor.getInt(_cursorIndexOfSentToWxp);
                        _tmpIsClosed = ValueConverters.intToBoolean(_tmp_4);
                        _result.setClosed(_tmpIsClosed);
                        final boolean _tmpAutoCalc;
                        final int _tmp_5;
                        _tmp_5 = _cursor.getInt(_cursorIndexOfShow);
                        _tmpAutoCalc = ValueConverters.intToBoolean(_tmp_5);
                        _result.setAutoCalc(_tmpAutoCalc);
                        final double _tmpBoostPressureMin;
                        _tmpBoostPressureMin = _cursor.getDouble(_cursorIndexOfBoostPressureMin);
                        _result.setBoostPressureMin(_tmpBoostPressureMin);
                        final double _tmpBoostPressureMax;
                        _tmpBoostPressureMax = _cursor.getDouble(_cursorIndexOfBoostPressureMax);
                        _result.setBoostPressureMax(_tmpBoostPressureMax);
                        final double _tmpBoostSpeedMin;
                        _tmpBoostSpeedMin = _cursor.getDouble(_cursorIndexOfBoostSpeedMin);
                        _result.setBoostSpeedMin(_tmpBoostSpeedMin);
                        final double _tmpBoostSpeedMax;
                        _tmpBoostSpeedMax = _cursor.getDouble(_cursorIndexOfBoostSpeedMax);
                        _result.setBoostSpeedMax(_tmpBoostSpeedMax);
                        final double _tmpIntakeAirAvg;
                        _tmpIntakeAirAvg = _cursor.getDouble(_cursorIndexOfIntakeAirAvg);
                        _result.setIntakeAirAvg(_tmpIntakeAirAvg);
                        final double _tmpOilTemperatureAvg;
                        _tmpOilTemperatureAvg = _cursor.getDouble(_cursorIndexOfOilTemperatureAvg);
                        _result.setOilTemperatureAvg(_tmpOilTemperatureAvg);
                        final double _tmpThrottlePositionAbsMin;
                        _tmpThrottlePositionAbsMin = _cursor.getDouble(_cursorIndexOfThrottlePositionAbsMin);
                        _result.setThrottlePositionAbsMin(_tmpThrottlePositionAbsMin);
                        final double _tmpThrottlePositionAbsMax;
                        _tmpThrottlePositionAbsMax = _cursor.getDouble(_cursorIndexOfThrottlePositionAbsMax);
                        _result.setThrottlePositionAbsMax(_tmpThrottlePositionAbsMax);
                        final double _tmpExhaustTemperatureMax;
                        _tmpExhaustTemperatureMax = _cursor.getDouble(_cursorIndexOfExhaustTemperatureMax);
                        _result.setExhaustTemperatureMax(_tmpExhaustTemperatureMax);
                        final double _tmpTripCoolantTemperatureAvg;
                        _tmpTripCoolantTemperatureAvg = _cursor.getDouble(_cursorIndexOfTripCoolantTemperatureAvg);
                        _result.setTripCoolantTemperatureAvg(_tmpTripCoolantTemperatureAvg);
                    } else {
                        _result = null;
                    }
                    // The Trip is built fully before it is returned, and the cursor is closed in
                    // finally after that. Observers never see a half-filled object from this run.
                    return _result;
                } finally {
                    // Closing here is needed on every path, including exceptions, because a new
                    // cursor is opened on each invalidation.
                    _cursor.close();
                }
            }

            // The pooled statement is handed back only when this callable is garbage-collected,
            // which happens after nothing holds the LiveData anymore. Releasing it earlier would
            // leave later re-runs without their bound statement.
            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }
}
