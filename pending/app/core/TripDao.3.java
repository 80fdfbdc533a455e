package app.core;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads rows of the trip table into Trip objects. Every read method closes its cursor and then
 * releases its query in a finally block, so both happen even when a column lookup or conversion
 * throws.
 */
public class TripDao extends BaseDao {

    private final RoomDatabase database;
    private final BulkWriter insertAdapter;
    private final BulkWriter deleteAdapter;
    private final ReusableResource converters;


    /**
     * Get the first trip of the given vehicle, ordered by end time,
     * which ended after the given timestamp.
     * @param vehicle the vehicle for which to load the trip.
     * @param timestamp the time after which the trip has to have ended.
     * @return the trip found, or null if there is none.
     */
    @Override
    public Trip getTripEndedAfter(Vehicle vehicle, long timestamp) {
        // The comparison is strict, so a trip ending exactly at the timestamp is not returned. The
        // query filters by vehicle id only, not by is_active.
        final String sql = "SELECT * FROM trip WHERE end_time > ? AND vehicle = ? " +
                "ORDER BY end_time";
        Trip trip = null;
        // The argument count is 2, matching the two placeholders. The binds are 1-based and follow
        // placeholder order: end_time first, then vehicle.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(sql, 2);
        query.bindLong(1, timestamp);
        // The vehicle is compared by the id from DashboardIndicators.idOf, not by the Vehicle
        // object.
        query.bindLong(2, DashboardIndicators.idOf(vehicle));
        Cursor cursor = this.database.query(query);
        try {
            // Column indexes are resolved before the cursor is moved. A missing column therefore
            // throws IllegalArgumentException even when the query matched no rows.
            final int localId = cursor.getColumnIndexOrThrow("_id");
            final int serverId = cursor.getColumnIndexOrThrow("server_id");
            final int name = cursor.getColumnIndexOrThrow("name");
            final int uuid = cursor.getColumnIndexOrThrow("uuid");
            final int startTime = cursor.getColumnIndexOrThrow("start_time");
            final int endTime = cursor.getColumnIndexOrThrow("end_time");
            final int startLon = cursor.getColumnIndexOrThrow("start_lon");
            final int startLat = cursor.getColumnIndexOrThrow("start_lat");
            final int endLon = cursor.getColumnIndexOrThrow("end_lon");
            final int endLat = cursor.getColumnIndexOrThrow("end_lat");
            final int distance = cursor.getColumnIndexOrThrow("distance");
            final int endOdometer = cursor.getColumnIndexOrThrow("end_odometer");
            final int type = cursor.getColumnIndexOrThrow("trip_type");
            final int purpose = cursor.getColumnIndexOrThrow("purpose");
            final int vehicleColumn = cursor.getColumnIndexOrThrow("vehicle");
            final int active = cursor.getColumnIndexOrThrow("is_active");
            final int startPoint = cursor.getColumnIndexOrThrow("start_point");
            final int endPoint = cursor.getColumnIndexOrThrow("end_point");
            final int map = cursor.getColumnIndexOrThrow("map");
            final int startGspStatus = cursor.getColumnIndexOrThrow("start_gsp_status");
            final int endGspStatus = cursor.getColumnIndexOrThrow("end_gsp_status");
            final int adapterName = cursor.getColumnIndexOrThrow("adapter_name");
            final int startFuel = cursor.getColumnIndexOrThrow("start_fuel_state");
            final int endFuel = cursor.getColumnIndexOrThrow("end_fuel_state");
            final int startAverageConsumption = cursor.getColumnIndexOrThrow("start_average_consumption");
            final int endAverageConsumption = cursor.getColumnIndexOrThrow("end_average_consumption");
            final int startNextServiceTime = cursor.getColumnIndexOrThrow("start_next_service_time");
            final int endNextServiceTime = cursor.getColumnIndexOrThrow("end_next_service_time");
            final int startNextServiceDistance = cursor.getColumnIndexOrThrow("start_next_service_distance");
            final int endNextServiceDistance = cursor.getColumnIndexOrThrow("end_next_service_distance");
            final int startOilChangeTime = cursor.getColumnIndexOrThrow("start_oil_change_time");
            final int endOilChangeTime = cursor.getColumnIndexOrThrow("end_oil_change_time");
            final int startOilChangeDistance = cursor.getColumnIndexOrThrow("start_oil_change_distance");
            final int endOilChangeDistance = cursor.getColumnIndexOrThrow("end_oil_change_distance");
            final int duration = cursor.getColumnIndexOrThrow("duration");
            final int snapped = cursor.getColumnIndexOrThrow("snapped");
            final int gapState = cursor.getColumnIndexOrThrow("gap_state");
            final int manually = cursor.getColumnIndexOrThrow("is_manually");
            final int seen = cursor.getColumnIndexOrThrow("seen");

            // Because of the ascending ORDER BY, the first row is the trip that ended earliest
            // after the timestamp. Later matches are ignored, and when nothing matches the method
            // returns null.
            if(cursor.moveToFirst()) {
                trip = new Trip();
                // This column-to-setter mapping is repeated in getAllTrips. A column added to or
                // renamed in the trip table has to be changed in both places, or the two readers
                // will return differently filled trips.
                trip.setLocalId(cursor.getLong(localId));
                trip.setServerId(cursor.getLong(serverId));
                trip.setName(cursor.getString(name));
                trip.setUuid(cursor.getString(uuid));
                trip.setStartTime(cursor.getLong(startTime));
                trip.setEndTime(cursor.getLong(endTime));
                trip.setStartLon(cursor.getDouble(startLon));
                trip.setStartLat(cursor.getDouble(startLat));
                trip.setEndLon(cursor.getDouble(endLon));
                trip.setEndLat(cursor.getDouble(endLat));
                trip.setDistance(cursor.getDouble(distance));
                trip.setEndOdometer(cursor.getDouble(endOdometer));
                // The trip_type text is mapped through TripTypeConverter. The setters below
                // receive ints for the flag columns only after ValueConverters.toBoolean.
                trip.setType(TripTypeConverter.fromString(cursor.getString(type)));
                trip.setPurpose(cursor.getString(purpose));
                trip.setVehicle(cursor.getLong(vehicleColumn));
                trip.setActive(ValueConverters.toBoolean(cursor.getInt(active)));
                trip.setStartPoint(cursor.getString(startPoint));
                trip.setEndPoint(cursor.getString(endPoint));
                trip.setMap(ValueConverters.fromBlob(cursor.getBlob(map)));
                trip.setStartGspStatus(cursor.getInt(startGspStatus));
                trip.setEndGspStatus(cursor.getInt(endGspStatus));
                trip.setAdapterName(cursor.getString(adapterName));
                trip.setStartFuel(cursor.getDouble(startFuel));
                trip.setEndFuel(cursor.getDouble(endFuel));
                trip.setStartAverageConsumption(cursor.getDouble(startAverageConsumption));
                trip.setEndAverageConsumption(cursor.getDouble(endAverageConsumption));
                trip.setStartNextServiceTime(cursor.getDouble(startNextServiceTime));
                trip.setEndNextServiceTime(cursor.getDouble(endNextServiceTime));
                trip.setStartNextServiceDistance(cursor.getDouble(startNextServiceDistance));
                trip.setEndNextServiceDistance(cursor.getDouble(endNextServiceDistance));
                trip.setStartOilChangeTime(cursor.getDouble(startOilChangeTime));
                trip.setEndOilChangeTime(cursor.getDouble(endOilChangeTime));
                trip.setStartOilChangeDistance(cursor.getDouble(startOilChangeDistance));
                trip.setEndOilChangeDistance(cursor.getDouble(endOilChangeDistance));
                trip.setDuration(cursor.getLong(duration));
                trip.setSnapped(ValueConverters.toBoolean(cursor.getInt(snapped)));
                trip.setGapState(cursor.getInt(gapState));
                trip.setManually(ValueConverters.toBoolean(cursor.getInt(manually)));
                trip.setSeen(ValueConverters.toBoolean(cursor.getInt(seen)));
            }
        }
        finally {
            // The cursor is closed before the query is released. Both calls run whether or not a
            // trip was found.
            cursor.close();
            query.release();
        }
        return trip;
    }


    /**
     * Will return all locally persisted trips.
     * @return all trips.
     */
    @Override
    public List<Trip> getAllTrips() {
        final String sql = "SELECT * FROM trip";
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(sql, 0);
        Cursor cursor = this.database.query(query);
        try {
            final int localId = cursor.getColumnIndexOrThrow("_id");
            final int serverId = cursor.getColumnIndexOrThrow("server_id");
            final int name = cursor.getColumnIndexOrThrow("name");
            final int uuid = cursor.getColumnIndexOrThrow("uuid");
            final int startTime = cursor.getColumnIndexOrThrow("start_time");
            final int endTime = cursor.getColumnIndexOrThrow("end_time");
            final int startLon = cursor.getColumnIndexOrThrow("start_lon");
            final int startLat = cursor.getColumnIndexOrThrow("start_lat");
            final int endLon = cursor.getColumnIndexOrThrow("end_lon");
            final int endLat = cursor.getColumnIndexOrThrow("end_lat");
            final int distance = cursor.getColumnIndexOrThrow("distance");
            final int endOdometer = cursor.getColumnIndexOrThrow("end_odometer");
            final int type = cursor.getColumnIndexOrThrow("trip_type");
            final int purpose = cursor.getColumnIndexOrThrow("purpose");
            final int vehicleColumn = cursor.getColumnIndexOrThrow("vehicle");
            final int active = cursor.getColumnIndexOrThrow("is_active");
            final int startPoint = cursor.getColumnIndexOrThrow("start_point");
            final int endPoint = cursor.getColumnIndexOrThrow("end_point");
            final int map = cursor.getColumnIndexOrThrow("map");
            final int startGspStatus = cursor.getColumnIndexOrThrow("start_gsp_status");
            final int endGspStatus = cursor.getColumnIndexOrThrow("end_gsp_status");
            final int adapterName = cursor.getColumnIndexOrThrow("adapter_name");
            final int startFuel = cursor.getColumnIndexOrThrow("start_fuel_state");
            final int endFuel = cursor.getColumnIndexOrThrow("end_fuel_state");
            final int startAverageConsumption = cursor.getColumnIndexOrThrow("start_average_consumption");
            final int endAverageConsumption = cursor.getColumnIndexOrThrow("end_average_consumption");
            final int startNextServiceTime = cursor.getColumnIndexOrThrow("start_next_service_time");
            final int endNextServiceTime = cursor.getColumnIndexOrThrow("end_next_service_time");
            final int startNextServiceDistance = cursor.getColumnIndexOrThrow("start_next_service_distance");
            final int endNextServiceDistance = cursor.getColumnIndexOrThrow("end_next_service_distance");
            final int startOilChangeTime = cursor.getColumnIndexOrThrow("start_oil_change_time");
            final int endOilChangeTime = cursor.getColumnIndexOrThrow("end_oil_change_time");
            final int startOilChangeDistance = cursor.getColumnIndexOrThrow("start_oil_change_distance");
            final int endOilChangeDistance = cursor.getColumnIndexOrThrow("end_oil_change_distance");
            final int duration = cursor.getColumnIndexOrThrow("duration");
            final int snapped = cursor.getColumnIndexOrThrow("snapped");
            final int gapState = cursor.getColumnIndexOrThrow("gap_state");
            final int manually = cursor.getColumnIndexOrThrow("is_manually");
            final int seen = cursor.getColumnIndexOrThrow("seen");

            // The list is presized to the row count. With an empty table the method returns an
            // empty list, never null.
            List<Trip> trips = new ArrayList<>(cursor.getCount());
            // A fresh cursor starts before the first row, so moveToNext visits every row,
            // including the first.
            while(cursor.moveToNext()) {
                Trip trip = new Trip();
                trip.setLocalId(cursor.getLong(localId));
                trip.setServerId(cursor.getLong(serverId));
                trip.setName(cursor.getString(name));
                trip.setUuid(cursor.getString(uuid));
                trip.setStartTime(cursor.getLong(startTime));
                trip.setEndTime(cursor.getLong(endTime));
                trip.setStartLon(cursor.getDouble(startLon));
                trip.setStartLat(cursor.getDouble(startLat));
                trip.setEndLon(cursor.getDouble(endLon));
                trip.setEndLat(cursor.getDouble(endLat));
                trip.setDistance(cursor.getDouble(distance));
                trip.setEndOdometer(cursor.getDouble(endOdometer));
                trip.setType(TripTypeConverter.fromString(cursor.getString(type)));
                trip.setPurpose(cursor.getString(purpose));
                trip.setVehicle(cursor.getLong(vehicleColumn));
                trip.setActive(ValueConverters.toBoolean(cursor.getInt(active)));
                trip.setStartPoint(cursor.getString(startPoint));
                trip.setEndPoint(cursor.getString(endPoint));
                trip.setMap(ValueConverters.fromBlob(cursor.getBlob(map)));
                trip.setStartGspStatus(cursor.getInt(startGspStatus));
                trip.setEndGspStatus(cursor.getInt(endGspStatus));
                trip.setAdapterName(cursor.getString(adapterName));
                trip.setStartFuel(cursor.getDouble(startFuel));
                trip.setEndFuel(cursor.getDouble(endFuel));
                trip.setStartAverageConsumption(cursor.getDouble(startAverageConsumption));
                trip.setEndAverageConsumption(cursor.getDouble(endAverageConsumption));
                trip.setStartNextServiceTime(cursor.getDouble(startNextServiceTime));
                trip.setEndNextServiceTime(cursor.getDouble(endNextServiceTime));
                trip.setStartNextServiceDistance(cursor.getDouble(startNextServiceDistance));
                trip.setEndNextServiceDistance(cursor.getDouble(endNextServiceDistance));
                trip.setStartOilChangeTime(cursor.getDouble(startOilChangeTime));
                trip.setEndOilChangeTime(cursor.getDouble(endOilChangeTime));
                trip.setStartOilChangeDistance(cursor.getDouble(startOilChangeDistance));
                trip.setEndOilChangeDistance(cursor.getDouble(endOilChangeDistance));
                trip.setDuration(cursor.getLong(duration));
                trip.setSnapped(ValueConverters.toBoolean(cursor.getInt(snapped)));
                trip.setGapState(cursor.getInt(gapState));
                trip.setManually(ValueConverters.toBoolean(cursor.getInt(manually)));
                trip.setSeen(ValueConverters.toBoolean(cursor.getInt(seen)));
                trips.add(trip);
            }
            // The return happens inside try, so the finally block still closes the cursor and
            // releases the query after the list is complete.
            return trips;
        }
        finally {
            cursor.close();
            query.release();
        }
    }


    /**
     * Return the sum of all non-active trips' distance
     * whose start time lies between two given timestamps.
     * @param startTime the time stamp from which to begin accumulating the distances, inclusive.
     * @param endTime the time stamp which defines the end, inclusive.
     * @return the sum of all non-active trip's distances between startTime and end time.
     */
    @Override
    double sumDistanceBetween(long startTime, long endTime) {
        // Only trips with is_active = 0 are summed. BETWEEN includes both bounds, so a trip
        // starting exactly at startTime or endTime counts. If startTime is greater than endTime,
        // no row matches.
        final String sql = "SELECT SUM(distance) FROM trip WHERE is_active = 0 " +
                "AND start_time BETWEEN ? AND ?";
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(sql, 2);
        query.bindLong(1, startTime);
        query.bindLong(2, endTime);
        Cursor cursor = this.database.query(query);
        try {
            // An aggregate without GROUP BY always yields exactly one row, even when no trip
            // matches. In that case the row holds SQL NULL rather than a sum, so the else branch
            // acts only as a guard.
            if(cursor.moveToFirst()) {
                // With no matching trips, the value read here comes from a NULL column. Callers
                // get whatever getDouble yields for NULL on this cursor.
                return cursor.getDouble(0);
            }
            else {
                return 0.0;
            }
        }
        finally {
            // These calls clean up in the same order as the other readers and run on both return
            // paths.
            cursor.close();
            query.release();
        }
    }

}
