package app.core;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import android.database.Cursor;
import de.daldazo.avacar.persistence.TimestampHolder;
import java.util.List;

/**
 * Data access for the trip table. Every query method closes its cursor and releases its RoomSQLiteQuery
 * in a finally block, so both are returned even when reading a column throws.
 */
public class TripDao extends AbstractTripDao {
    private final RoomDatabase database;
    private final EntityInsertionAdapter insertionAdapter;
    private final EntityInsertionAdapter otherInsertionAdapter;
    private final ChangeAdapter insertAdapter;
    private final ChangeAdapter deleter;
    private final SharedSQLiteStatement deleteStatements;
    private final SharedSQLiteStatement sharedStatement;
    private final SharedSQLiteStatement updateDetailsStatement;

    @Override
    long getServerId(long id) {
        String sql = "SELECT server_id FROM trip WHERE _id = ?";
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(sql, 1);
        int idx = 1;
        query.bindLong(idx, id);

        Cursor cursor = database.query(query);
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0L;
        } finally {
            cursor.close();
            query.release();
        }
    }

    @Override
    long updateTripDetails(long tripId, String text, String otherText, long value) {
        BoundStatement statement = updateDetailsStatement.acquire();
        database.beginTransaction();
        long result;
        try {
            if (text == null) {
                statement.bindNull(1);
            } else {
                statement.bindString(1, text);
            }
            if (otherText == null) {
                statement.bindNull(2);
            } else {
                statement.bindString(2, otherText);
            }
            statement.bindLong(3, value);
            statement.bindLong(4, tripId);
            result = statement.execute();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            // The pooled statement is handed back after the transaction ends, on success and on
            // failure alike.
            updateDetailsStatement.release(statement);
        }
        return result;
    }

    @Override
    Integer countTripsByTypeInRange(Vehicle vehicle1, long minStartTime, long maxStartTime, Trip.TripType tripType) {
        String sql = "SELECT COUNT(*) FROM trip WHERE trip_type = ? AND vehicle = ? AND start_time BETWEEN ? AND ?";
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(sql, 4);
        
        int idx = 1;
        String tripTypeValue = TripTypeConverter.fromTripType(tripType);
        // The converter may give null, which is bound as NULL. In SQL "trip_type = NULL" is never
        // true, so such a call counts no rows.
        if (tripTypeValue == null) {
            query.bindNull(idx);
        } else {
            query.bindString(idx, tripTypeValue);
        }
        // The pre-increments bind placeholders 2, 3 and 4 in the order vehicle, min, max, which is
        // the order of the ? marks in the SQL.
        query.bindLong(++idx, DashboardIndicators.idOf(vehicle1));
        query.bindLong(++idx, minStartTime);
        query.bindLong(++idx, maxStartTime);

        Cursor cursor = database.query(query);
        try {
            // Null is returned only when there is no row or the value is NULL. It is not turned
            // into 0.
            return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getInt(0) : null;
        } finally {
            cursor.close();
            query.release();
        }
    }

    @Override
    public long countTripsForVehicle(Vehicle vehicle) {
        String sql = "SELECT COUNT(*) FROM trip WHERE vehicle = ?";
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(sql, 1);
        query.bindLong(1, DashboardIndicators.idOf(vehicle));
        Cursor cursor = database.query(query);
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0L;
        } finally {
            cursor.close();
            query.release();
        }
    }

    @Override
    public long countTrips() {
        String sql = "SELECT COUNT(*) FROM trip";
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(sql, 0);

        Cursor cursor = database.query(query);
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0L;
        } finally {
            cursor.close();
            query.release();
        }
    }

    @Override
    int deleteEntity(TimestampHolder entity) {
        // Throws ClassCastException if the entity is not a Trip.
        return deleteTrip((Trip) entity);
    }

    @Override
    public void insertAll(List<Trip> trips) {
        database.beginTransaction();
        try {
            insertAdapter.handleMultiple(trips);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public long countActiveTripsInRange(Vehicle vehicle, long minStartTime, long maxStartTime) {
        String sql="SELECT COUNT(*) FROM trip WHERE is_active = 0 AND vehicle = ? AND start_time BETWEEN ? AND ?";
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(sql, 3);
        
        query.bindLong(1, DashboardIndicators.idOf(vehicle));
        query.bindLong(2, minStartTime);
        query.bindLong(3, maxStartTime);
        
        Cursor cursor = database.query(query);
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0L;
        } finally {
            cursor.close();
            query.release();
        }
    }

    @Override
    long totalDurationBetween(long minStartTime, long maxStartTime) {
        // Sums the duration of trips that are no longer active and started within the given range.
        String sql = (""
                + "SELECT"
                + " SUM(duration) FROM trip"
                + " WHERE is_active = 0"
                + " AND start_time BETWEEN ? AND ?");
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(sql, 2);

        int idx = 1;
        query.bindLong(idx, minStartTime);
        query.bindLong(++idx, maxStartTime);

        Cursor cursor = database.query(query);
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0L;
        } finally {
            cursor.close();
            query.release();
        }
    }

    @Override
    long insertEntity(TimestampHolder entity) {
        // Throws ClassCastException if the entity is not a Trip.
        return insert((Trip) entity);
    }

    @Override
    public void deleteAll() {
        // The single shared statement runs inside a transaction and is released even if execute
        // throws.
        BoundStatement statement = deleteStatements.acquire();
        database.beginTransaction();
        try {
            statement.execute();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            deleteStatements.release(statement);
        }
    }

    /**
     * Runs the deleter adapter on this trip inside its own transaction and returns the count it
     * reports.
     */
    int saveTrip(Trip trip) {
        database.beginTransaction();
        try {
            int result = 
                    deleter.handle(trip) + 0;
            database.setTransactionSuccessful();
            return result;
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Returns the trip whose start_time equals the vehicle's latest start_time. Returns null when
     * the vehicle has no trips, because MAX gives NULL and start_time = NULL matches no row.
     */
    @Override
    public Trip latestTripForVehicle(Vehicle vehicle) {
        // The outer SELECT filters on start_time only, so a trip of any vehicle with that same
        // time also matches. Only the first row of the cursor is read.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(""
                + "SELECT * FROM trip WHERE start_time ="
                + " (SELECT MAX(start_time) FROM trip WHERE vehicle = ?)", 1);
        query.bindLong(1, DashboardIndicators.idOf(vehicle));
        Cursor cursor = database.query(query);
        try {
            // Columns are looked up before moveToFirst, so a renamed or missing column throws
            // IllegalArgumentException even when the result is empty.
            final int idColumn = cursor.getColumnIndexOrThrow("_id");
            final int serverIdColumn = cursor.getColumnIndexOrThrow("server_id");
            final int nameColumn = cursor.getColumnIndexOrThrow("name");
            final int uuidColumn = cursor.getColumnIndexOrThrow("uuid");
            final int startTimeColumn = cursor.getColumnIndexOrThrow("start_time");
            final int endTimeColumn = cursor.getColumnIndexOrThrow("end_time");
            final int startLonColumn = cursor.getColumnIndexOrThrow("start_lon");
            final int startLatColumn = cursor.getColumnIndexOrThrow("start_lat");
            final int endLonColumn = cursor.getColumnIndexOrThrow("end_lon");
            final int endLatColumn = cursor.getColumnIndexOrThrow("end_lat");
            final int distanceColumn = cursor.getColumnIndexOrThrow("distance");
            final int endOdometerColumn = cursor.getColumnIndexOrThrow("end_odometer");
            final int tripTypeColumn = cursor.getColumnIndexOrThrow("trip_type");
            final int purposeColumn = cursor.getColumnIndexOrThrow("purpose");
            final int vehicleColumn = cursor.getColumnIndexOrThrow("vehicle");
            final int isActiveColumn = cursor.getColumnIndexOrThrow("is_active");
            final int startPointColumn = cursor.getColumnIndexOrThrow("start_point");
            final int endPointColumn = cursor.getColumnIndexOrThrow("end_point");
            final int mapColumn = cursor.getColumnIndexOrThrow("map");
            // The names "start_gsp_status" and "end_gsp_status" must stay spelled exactly as the
            // table columns are.
            final int startGpsStatusColumn = cursor.getColumnIndexOrThrow("start_gsp_status");
            final int endGpsStatusColumn = cursor.getColumnIndexOrThrow("end_gsp_status");
            final int adapterNameColumn = cursor.getColumnIndexOrThrow("adapter_name");
            final int startFuelStateColumn = cursor.getColumnIndexOrThrow("start_fuel_state");
            final int endFuelStateColumn = cursor.getColumnIndexOrThrow("end_fuel_state");
            final int startAverageConsumptionColumn = cursor.getColumnIndexOrThrow("start_average_consumption");
            final int endAverageConsumptionColumn = cursor.getColumnIndexOrThrow("end_average_consumption");
            final int startNextServiceTimeColumn = cursor.getColumnIndexOrThrow("start_next_service_time");
            final int endNextServiceTimeColumn = cursor.getColumnIndexOrThrow("end_next_service_time");
            final int startNextServiceDistanceColumn = cursor.getColumnIndexOrThrow("start_next_service_distance");
            final int endNextServiceDistanceColumn = cursor.getColumnIndexOrThrow("end_next_service_distance");
            final int startOilChangeTimeColumn = cursor.getColumnIndexOrThrow("start_oil_change_time");
            final int endOilChangeTimeColumn = cursor.getColumnIndexOrThrow("end_oil_change_time");
            final int startOilChangeDistanceColumn = cursor.getColumnIndexOrThrow("start_oil_change_distance");
            final int endOilChangeDistanceColumn = cursor.getColumnIndexOrThrow("end_oil_change_distance");
            final int durationColumn = cursor.getColumnIndexOrThrow("duration");
            final int snappedColumn = cursor.getColumnIndexOrThrow("snapped");
            final int gapStateColumn = cursor.getColumnIndexOrThrow("gap_state");
            final int isManuallyColumn = cursor.getColumnIndexOrThrow("is_manually");
            final int seenColumn = cursor.getColumnIndexOrThrow("seen");
            final Trip result;
            if (cursor.moveToFirst()) {
                result = new Trip();
                result.setId(cursor.getLong(idColumn));
                result.setServerId(cursor.getLong(serverIdColumn));
                result.setName(cursor.getString(nameColumn));
                result.setUuid(cursor.getString(uuidColumn));
                result.setStartTime(cursor.getLong(startTimeColumn));
                result.setEndTime(cursor.getLong(endTimeColumn));
                result.setStartLon(cursor.getDouble(startLonColumn));
                result.setStartLat(cursor.getDouble(startLatColumn));
                result.setEndLon(cursor.getDouble(endLonColumn));
                result.setEndLat(cursor.getDouble(endLatColumn));
                result.setDistance(cursor.getDouble(distanceColumn));
                result.setEndOdometer(cursor.getDouble(endOdometerColumn));
                result.setTripType(TripTypeConverter.toTripType(cursor.getString(tripTypeColumn)));
                result.setPurpose(cursor.getString(purposeColumn));
                result.setVehicle(cursor.getLong(vehicleColumn));
                result.setActive(ColumnConverters.toFlag(cursor.getInt(isActiveColumn)));
                result.setStartPoint(cursor.getString(startPointColumn));
                result.setEndPoint(cursor.getString(endPointColumn));
                result.setMap(ColumnConverters.toMap(cursor.getBlob(mapColumn)));
                result.setStartGpsStatus(cursor.getInt(startGpsStatusColumn));
                result.setEndGpsStatus(cursor.getInt(endGpsStatusColumn));
                result.setAdapterName(cursor.getString(adapterNameColumn));
                result.setStartFuelState(cursor.getDouble(startFuelStateColumn));
                result.setEndFuelState(cursor.getDouble(endFuelStateColumn));
                result.setStartAverageConsumption(cursor.getDouble(startAverageConsumptionColumn));
                result.setEndAverageConsumption(cursor.getDouble(endAverageConsumptionColumn));
                result.setStartNextServiceTime(cursor.getDouble(startNextServiceTimeColumn));
                result.setEndNextServiceTime(cursor.getDouble(endNextServiceTimeColumn));
                result.setStartNextServiceDistance(cursor.getDouble(startNextServiceDistanceColumn));
                result.setEndNextServiceDistance(cursor.getDouble(endNextServiceDistanceColumn));
                result.setStartOilChangeTime(cursor.getDouble(startOilChangeTimeColumn));
                result.setEndOilChangeTime(cursor.getDouble(endOilChangeTimeColumn));
                result.setStartOilChangeDistance(cursor.getDouble(startOilChangeDistanceColumn));
                result.setEndOilChangeDistance(cursor.getDouble(endOilChangeDistanceColumn));
                result.setDuration(cursor.getLong(durationColumn));
                result.setSnapped(ColumnConverters.toFlag(cursor.getInt(snappedColumn)));
                result.setGapState(cursor.getInt(gapStateColumn));
                result.setManually(ColumnConverters.toFlag(cursor.getInt(isManuallyColumn)));
                result.setSeen(ColumnConverters.toFlag(cursor.getInt(seenColumn)));
            } else {
                result = null;
            }
            return result;
        } finally {
            cursor.close();
            query.release();
        }
    }
}
