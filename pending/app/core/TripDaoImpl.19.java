package app.core;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;

import android.database.Cursor;

import androidx.room.RoomDatabase;

import de.daldazo.avacar.model.car.Trip;
import de.daldazo.avacar.model.car.Vehicle;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps rows of the trip table to Trip objects one column at a time.
 */
public final class TripDaoImpl extends TripDao {
    /**
     * Every query here is checked against this database and run on it.
     */
    private final RoomDatabase database;

    // Parameters arrive as (start, end, vehicle) but are bound in query order: vehicle, start, end.
    @Override
    List<Trip> getInactiveTrips(long startTime, long endTime, long vehicleId) {
        // BETWEEN includes both ends, so a trip starting exactly at startTime or endTime is
        // returned; only rows with is_active = 0 qualify, oldest start first. The 3 must equal the
        // number of placeholders.
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM trip WHERE vehicle = ? AND is_active = 0 AND start_time BETWEEN ? AND ? ORDER BY start_time",
                3);
        statement.bindLong(1, vehicleId);
        statement.bindLong(2, startTime);
        statement.bindLong(3, endTime);
        // Room check that this blocking read is not running inside a suspending transaction; it
        // comes before the query so the check fires before any cursor is opened.
        database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(database, statement, false, null);
        List<Trip> trips;
        try {
            // Indices are resolved once by name before the loop, so the mapping does not depend on
            // the column order that SELECT * produces.
            int idIndex = CursorUtils.getColumnIndexOrThrow(cursor, "_id");
            int serverIdIndex = CursorUtils.getColumnIndexOrThrow(cursor, "server_id");
            int nameIndex = CursorUtils.getColumnIndexOrThrow(cursor, "name");
            int uuidIndex = CursorUtils.getColumnIndexOrThrow(cursor, "uuid");
            int startTimeIndex = CursorUtils.getColumnIndexOrThrow(cursor, "start_time");
            int endTimeIndex = CursorUtils.getColumnIndexOrThrow(cursor, "end_time");
            int startLonIndex = CursorUtils.getColumnIndexOrThrow(cursor, "start_lon");
            int startLatIndex = CursorUtils.getColumnIndexOrThrow(cursor, "start_lat");
            int endLonIndex = CursorUtils.getColumnIndexOrThrow(cursor, "end_lon");
            int endLatIndex = CursorUtils.getColumnIndexOrThrow(cursor, "end_lat");
            int distanceIndex = CursorUtils.getColumnIndexOrThrow(cursor, "distance");
            int endOdometerIndex = CursorUtils.getColumnIndexOrThrow(cursor, "end_odometer");
            int tripTypeIndex = CursorUtils.getColumnIndexOrThrow(cursor, "trip_type");
            int purposeIndex = CursorUtils.getColumnIndexOrThrow(cursor, "purpose");
            int vehicleIndex = CursorUtils.getColumnIndexOrThrow(cursor, "vehicle");
            int isActiveIndex = CursorUtils.getColumnIndexOrThrow(cursor, "is_active");
            int startPointIndex = CursorUtils.getColumnIndexOrThrow(cursor, "start_point");
            int endPointIndex = CursorUtils.getColumnIndexOrThrow(cursor, "end_point");
            int mapIndex = CursorUtils.getColumnIndexOrThrow(cursor, "map");
            // Lookups go by the exact stored column name, so this spelling must match the table,
            // not the setter name.
            int startGpsStatusIndex = CursorUtils.getColumnIndexOrThrow(cursor, "start_gsp_status");
            int endGpsStatusIndex = CursorUtils.getColumnIndexOrThrow(cursor, "end_gsp_status");
            int adapterNameIndex = CursorUtils.getColumnIndexOrThrow(cursor, "adapter_name");
            int startFuelStateIndex = CursorUtils.getColumnIndexOrThrow(cursor, "start_fuel_state");
            int endFuelStateIndex = CursorUtils.getColumnIndexOrThrow(cursor, "end_fuel_state");
            int startAverageConsumptionIndex = CursorUtils.getColumnIndexOrThrow(cursor, "start_average_consumption");
            int endAverageConsumptionIndex = CursorUtils.getColumnIndexOrThrow(cursor, "end_average_consumption");
            int startNextServiceTimeIndex = CursorUtils.getColumnIndexOrThrow(cursor, "start_next_service_time");
            int endNextServiceTimeIndex = CursorUtils.getColumnIndexOrThrow(cursor, "end_next_service_time");
            int startNextServiceDistanceIndex = CursorUtils.getColumnIndexOrThrow(cursor, "start_next_service_distance");
            int endNextServiceDistanceIndex = CursorUtils.getColumnIndexOrThrow(cursor, "end_next_service_distance");
            int startOilChangeTimeIndex = CursorUtils.getColumnIndexOrThrow(cursor, "start_oil_change_time");
            int endOilChangeTimeIndex = CursorUtils.getColumnIndexOrThrow(cursor, "end_oil_change_time");
            int startOilChangeDistanceIndex = CursorUtils.getColumnIndexOrThrow(cursor, "start_oil_change_distance");
            int endOilChangeDistanceIndex = CursorUtils.getColumnIndexOrThrow(cursor, "end_oil_change_distance");
            int durationIndex = CursorUtils.getColumnIndexOrThrow(cursor, "duration");
            int snappedIndex = CursorUtils.getColumnIndexOrThrow(cursor, "snapped");
            int gapStateIndex = CursorUtils.getColumnIndexOrThrow(cursor, "gap_state");
            int isManuallyIndex = CursorUtils.getColumnIndexOrThrow(cursor, "is_manually");
            int seenIndex = CursorUtils.getColumnIndexOrThrow(cursor, "seen");
            int sentToWxpIndex = CursorUtils.getColumnIndexOrThrow(cursor, "sentToWxp");
            int showIndex = CursorUtils.getColumnIndexOrThrow(cursor, "show");
            int boostPressureMinIndex = CursorUtils.getColumnIndexOrThrow(cursor, "boost_pressure_min");
            int boostPressureMaxIndex = CursorUtils.getColumnIndexOrThrow(cursor, "boost_pressure_max");
            int boostSpeedMinIndex = CursorUtils.getColumnIndexOrThrow(cursor, "boost_speed_min");
            int boostSpeedMaxIndex = CursorUtils.getColumnIndexOrThrow(cursor, "boost_speed_max");
            int intakeAirAvgIndex = CursorUtils.getColumnIndexOrThrow(cursor, "intake_air_avg");
            int oilTemperatureAvgIndex = CursorUtils.getColumnIndexOrThrow(cursor, "oil_temperature_avg");
            int throttlePositionAbsMinIndex = CursorUtils.getColumnIndexOrThrow(cursor, "throttle_position_abs_min");
            int throttlePositionAbsMaxIndex = CursorUtils.getColumnIndexOrThrow(cursor, "throttle_position_abs_max");
            int exhaustTemperatureMaxIndex = CursorUtils.getColumnIndexOrThrow(cursor, "exhaust_temperature_max");
            // The column name carries a trip_ prefix that the setter does not; renaming either
            // side alone makes this lookup fail.
            int coolantTemperatureAvgIndex = CursorUtils.getColumnIndexOrThrow(cursor, "trip_coolant_temperature_avg");
            // Sized to the row count; a query with no matches returns an empty list, never null.
            trips = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                Trip trip = new Trip();
                // Only text and blob columns get an isNull check; numeric columns go straight into
                // primitive setters.
                trip.setId(cursor.getLong(idIndex));
                trip.setServerId(cursor.getLong(serverIdIndex));
                trip.setName(cursor.isNull(nameIndex) ? null : cursor.getString(nameIndex));
                trip.setUuid(cursor.isNull(uuidIndex) ? null : cursor.getString(uuidIndex));
                trip.setStartTime(cursor.getLong(startTimeIndex));
                trip.setEndTime(cursor.getLong(endTimeIndex));
                trip.setStartLon(cursor.getDouble(startLonIndex));
                trip.setStartLat(cursor.getDouble(startLatIndex));
                trip.setEndLon(cursor.getDouble(endLonIndex));
                trip.setEndLat(cursor.getDouble(endLatIndex));
                trip.setDistance(cursor.getDouble(distanceIndex));
                trip.setEndOdometer(cursor.getDouble(endOdometerIndex));
                // A NULL trip_type reaches the converter as null, so toTripType must accept null.
                trip.setTripType(TripTypeConverter.toTripType(cursor.isNull(tripTypeIndex) ? null
                        : cursor.getString(tripTypeIndex)));
                String purpose;
                if (cursor.isNull(purposeIndex)) {
                    purpose = null;
                } else {
                    purpose = cursor.getString(purposeIndex);
                }
                trip.setPurpose(purpose);
                trip.setVehicleId(cursor.getLong(vehicleIndex));
                // Flags are stored as integers and turned into booleans by ValueConverters.
                trip.setActive(ValueConverters.toBoolean(cursor.getInt(isActiveIndex)));
                String startPoint;
                if (cursor.isNull(startPointIndex)) {
                    startPoint = null;
                } else {
                    startPoint = cursor.getString(startPointIndex);
                }
                trip.setStartPoint(startPoint);
                String endPoint;
                if (cursor.isNull(endPointIndex)) {
                    endPoint = null;
                } else {
                    endPoint = cursor.getString(endPointIndex);
                }
                trip.setEndPoint(endPoint);
                byte[] mapBytes;
                if (cursor.isNull(mapIndex)) {
                    mapBytes = null;
                } else {
                    mapBytes = cursor.getBlob(mapIndex);
                }
                // A NULL map column reaches toMap as null rather than as an empty array.
                trip.setMap(ValueConverters.toMap(mapBytes));
                trip.setStartGpsStatus(cursor.getInt(startGpsStatusIndex));
                trip.setEndGpsStatus(cursor.getInt(endGpsStatusIndex));
                String adapterName;
                if (cursor.isNull(adapterNameIndex)) {
                    adapterName = null;
                } else {
                    adapterName = cursor.getString(adapterNameIndex);
                }
                trip.setAdapterName(adapterName);
                trip.setStartFuelState(cursor.getDouble(startFuelStateIndex));
                trip.setEndFuelState(cursor.getDouble(endFuelStateIndex));
                trip.setStartAverageConsumption(cursor.getDouble(startAverageConsumptionIndex));
                trip.setEndAverageConsumption(cursor.getDouble(endAverageConsumptionIndex));
                trip.setStartNextServiceTime(cursor.getDouble(startNextServiceTimeIndex));
                trip.setEndNextServiceTime(cursor.getDouble(endNextServiceTimeIndex));
                trip.setStartNextServiceDistance(cursor.getDouble(startNextServiceDistanceIndex));
                trip.setEndNextServiceDistance(cursor.getDouble(endNextServiceDistanceIndex));
                trip.setStartOilChangeTime(cursor.getDouble(startOilChangeTimeIndex));
                trip.setEndOilChangeTime(cursor.getDouble(endOilChangeTimeIndex));
                trip.setStartOilChangeDistance(cursor.getDouble(startOilChangeDistanceIndex));
                trip.setEndOilChangeDistance(cursor.getDouble(endOilChangeDistanceIndex));
                trip.setDuration(cursor.getLong(durationIndex));
                trip.setSnapped(ValueConverters.toBoolean(cursor.getInt(snappedIndex)));
                trip.setGapState(cursor.getInt(gapStateIndex));
                trip.setManually(ValueConverters.toBoolean(cursor.getInt(isManuallyIndex)));
                trip.setSeen(ValueConverters.toBoolean(cursor.getInt(seenIndex)));
                trip.setSentToWxp(ValueConverters.toBoolean(cursor.getInt(sentToWxpIndex)));
                trip.setShow(ValueConverters.toBoolean(cursor.getInt(showIndex)));
                trip.setBoostPressureMin(cursor.getDouble(boostPressureMinIndex));
                trip.setBoostPressureMax(cursor.getDouble(boostPressureMaxIndex));
                trip.setBoostSpeedMin(cursor.getDouble(boostSpeedMinIndex));
                trip.setBoostSpeedMax(cursor.getDouble(boostSpeedMaxIndex));
                trip.setIntakeAirAvg(cursor.getDouble(intakeAirAvgIndex));
                trip.setOilTemperatureAvg(cursor.getDouble(oilTemperatureAvgIndex));
                trip.setThrottlePositionAbsMin(cursor.getDouble(throttlePositionAbsMinIndex));
                trip.setThrottlePositionAbsMax(cursor.getDouble(throttlePositionAbsMaxIndex));
                trip.setExhaustTemperatureMax(cursor.getDouble(exhaustTemperatureMaxIndex));
                trip.setCoolantTemperatureAvg(cursor.getDouble(coolantTemperatureAvgIndex));
                trips.add(trip);
            }
        } finally {
            // Runs on success and on any exception while mapping, so the cursor is always closed
            // and the statement always released; neither may be touched after this point.
            cursor.close();
            statement.release();
        }
        return trips;
    }

    /**
     * Counts all trips of one vehicle, active and inactive alike.
     */
    @Override
    public long countTrips(Vehicle vehicle) {
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM trip WHERE vehicle = ?", 1);
        // The bound id comes from idOrNegative rather than from the vehicle directly; a value
        // matching no row makes the count 0.
        statement.bindLong(1, VehicleDataUtil.idOrNegative(vehicle));
        database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(database, statement, false, null);
        try {
            // COUNT(*) yields exactly one row, so the 0L branch only covers a cursor with no rows
            // at all.
            return cursor.moveToFirst() ? cursor.getLong(0) : 0L;
        } finally {
            cursor.close();
            statement.release();
        }
    }
}
