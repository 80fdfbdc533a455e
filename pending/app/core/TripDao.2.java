package app.core;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads trip rows into Trip objects. Each row is mapped column by column in the same fixed order
 * in both queries.
 */
public class TripDao extends AbstractTripDao {

    private final RoomDatabase database;

    private final BulkWriter insertAdapter;

    /**
     * Returns the inactive trips of one vehicle, oldest first.
     */
    @Override
    public List<Trip> getTripsByVehicle(Vehicle vehicle) {
        try {
            // Only rows with is_active = 0 are returned, so an active trip for this vehicle never
            // appears here. Rows come in order of start_time, with end_time breaking ties; rows
            // equal on both columns have no fixed order.
            final String sql = "SELECT * FROM trip WHERE is_active = 0 AND vehicle = ? ORDER BY start_time, end_time";
            final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(sql, 1);
            // The query has a single ? placeholder, bound at position 1 because SQLite bind
            // positions start at 1.
            statement.bindLong(1, DashboardIndicators.idOf(vehicle));
            final Cursor cursorRoom = database.query(statement);
            try {
                // Column positions are looked up by name once, before any row is read, so the
                // column order of SELECT * does not matter. If a column is missing, this throws
                // before any Trip is built.
                final int columnIndexOrThrow = cursorRoom.getColumnIndexOrThrow("_id");
                final int columnIndexOrThrow2 = cursorRoom.getColumnIndexOrThrow("server_id");
                final int columnIndexOrThrow3 = cursorRoom.getColumnIndexOrThrow("name");
                final int columnIndexOrThrow4 = cursorRoom.getColumnIndexOrThrow("uuid");
                final int columnIndexOrThrow5 = cursorRoom.getColumnIndexOrThrow("start_time");
                final int columnIndexOrThrow6 = cursorRoom.getColumnIndexOrThrow("end_time");
                final int columnIndexOrThrow7 = cursorRoom.getColumnIndexOrThrow("start_lon");
                final int columnIndexOrThrow8 = cursorRoom.getColumnIndexOrThrow("start_lat");
                final int columnIndexOrThrow9 = cursorRoom.getColumnIndexOrThrow("end_lon");
                final int columnIndexOrThrow10 = cursorRoom.getColumnIndexOrThrow("end_lat");
                final int columnIndexOrThrow11 = cursorRoom.getColumnIndexOrThrow("distance");
                final int columnIndexOrThrow12 = cursorRoom.getColumnIndexOrThrow("end_odometer");
                final int columnIndexOrThrow13 = cursorRoom.getColumnIndexOrThrow("trip_type");
                final int columnIndexOrThrow14 = cursorRoom.getColumnIndexOrThrow("purpose");
                final int columnIndexOrThrow15 = cursorRoom.getColumnIndexOrThrow("vehicle");
                final int columnIndexOrThrow16 = cursorRoom.getColumnIndexOrThrow("is_active");
                final int columnIndexOrThrow17 = cursorRoom.getColumnIndexOrThrow("start_point");
                final int columnIndexOrThrow18 = cursorRoom.getColumnIndexOrThrow("end_point");
                final int columnIndexOrThrow19 = cursorRoom.getColumnIndexOrThrow("map");
                final int columnIndexOrThrow20 = cursorRoom.getColumnIndexOrThrow("start_gsp_status");
                final int columnIndexOrThrow21 = cursorRoom.getColumnIndexOrThrow("end_gsp_status");
                final int columnIndexOrThrow22 = cursorRoom.getColumnIndexOrThrow("adapter_name");
                final int columnIndexOrThrow23 = cursorRoom.getColumnIndexOrThrow("start_fuel_state");
                final int columnIndexOrThrow24 = cursorRoom.getColumnIndexOrThrow("end_fuel_state");
                final int columnIndexOrThrow25 = cursorRoom.getColumnIndexOrThrow("start_average_consumption");
                final int columnIndexOrThrow26 = cursorRoom.getColumnIndexOrThrow("end_average_consumption");
                final int columnIndexOrThrow27 = cursorRoom.getColumnIndexOrThrow("start_next_service_time");
                final int columnIndexOrThrow28 = cursorRoom.getColumnIndexOrThrow("end_next_service_time");
                final int columnIndexOrThrow29 = cursorRoom.getColumnIndexOrThrow("start_next_service_distance");
                final int columnIndexOrThrow30 = cursorRoom.getColumnIndexOrThrow("end_next_service_distance");
                final int columnIndexOrThrow31 = cursorRoom.getColumnIndexOrThrow("start_oil_change_time");
                final int columnIndexOrThrow32 = cursorRoom.getColumnIndexOrThrow("end_oil_change_time");
                final int columnIndexOrThrow33 = cursorRoom.getColumnIndexOrThrow("start_oil_change_distance");
                final int columnIndexOrThrow34 = cursorRoom.getColumnIndexOrThrow("end_oil_change_distance");
                final int columnIndexOrThrow35 = cursorRoom.getColumnIndexOrThrow("duration");
                final int columnIndexOrThrow36 = cursorRoom.getColumnIndexOrThrow("snapped");
                final int columnIndexOrThrow37 = cursorRoom.getColumnIndexOrThrow("gap_state");
                final int columnIndexOrThrow38 = cursorRoom.getColumnIndexOrThrow("is_manually");
                final int columnIndexOrThrow39 = cursorRoom.getColumnIndexOrThrow("seen");
                // The list is sized from the row count up front. An empty result gives an empty
                // list, never null.
                final List<Trip> list = new ArrayList<>(cursorRoom.getCount());
                // The cursor starts before the first row, so moveToNext visits every row exactly
                // once and stops after the last.
                while (cursorRoom.moveToNext()) {
                    final Trip trip = new Trip();
                    // Each setter must use the index looked up for its own column. Adding a column
                    // means adding a lookup and a setter here and in getTrip, or the two methods
                    // will fill Trip differently.
                    trip.setLocalId(cursorRoom.getLong(columnIndexOrThrow));
                    trip.setServerId(cursorRoom.getLong(columnIndexOrThrow2));
                    trip.setName(cursorRoom.getString(columnIndexOrThrow3));
                    trip.setUuid(cursorRoom.getString(columnIndexOrThrow4));
                    trip.setStartTime(cursorRoom.getLong(columnIndexOrThrow5));
                    trip.setEndTime(cursorRoom.getLong(columnIndexOrThrow6));
                    trip.setStartLon(cursorRoom.getDouble(columnIndexOrThrow7));
                    trip.setStartLat(cursorRoom.getDouble(columnIndexOrThrow8));
                    trip.setEndLon(cursorRoom.getDouble(columnIndexOrThrow9));
                    trip.setEndLat(cursorRoom.getDouble(columnIndexOrThrow10));
                    trip.setDistance(cursorRoom.getDouble(columnIndexOrThrow11));
                    trip.setEndOdometer(cursorRoom.getDouble(columnIndexOrThrow12));
                    // trip_type is stored as text and turned into the trip type by EnumConverter.
                    trip.setType(EnumConverter.fromString(cursorRoom.getString(columnIndexOrThrow13)));
                    trip.setPurpose(cursorRoom.getString(columnIndexOrThrow14));
                    trip.setVehicleId(cursorRoom.getLong(columnIndexOrThrow15));
                    // Because of the WHERE clause, is_active is always 0 in this result. It is
                    // still read so that both queries fill a Trip in the same way.
                    trip.setActive(ValueConverters.toBoolean(cursorRoom.getInt(columnIndexOrThrow16)));
                    trip.setStartPoint(cursorRoom.getString(columnIndexOrThrow17));
                    trip.setEndPoint(cursorRoom.getString(columnIndexOrThrow18));
                    // map is stored as a blob and read back through ValueConverters.fromBlob.
                    trip.setMap(ValueConverters.fromBlob(cursorRoom.getBlob(columnIndexOrThrow19)));
                    trip.setStartGspStatus(cursorRoom.getInt(columnIndexOrThrow20));
                    trip.setEndGspStatus(cursorRoom.getInt(columnIndexOrThrow21));
                    trip.setAdapterName(cursorRoom.getString(columnIndexOrThrow22));
                    trip.setStartFuel(cursorRoom.getDouble(columnIndexOrThrow23));
                    trip.setEndFuel(cursorRoom.getDouble(columnIndexOrThrow24));
                    trip.setStartAverageConsumption(cursorRoom.getDouble(columnIndexOrThrow25));
                    trip.setEndAverageConsumption(cursorRoom.getDouble(columnIndexOrThrow26));
                    trip.setStartNextServiceTime(cursorRoom.getDouble(columnIndexOrThrow27));
                    trip.setEndNextServiceTime(cursorRoom.getDouble(columnIndexOrThrow28));
                    trip.setStartNextServiceDistance(cursorRoom.getDouble(columnIndexOrThrow29));
                    trip.setEndNextServiceDistance(cursorRoom.getDouble(columnIndexOrThrow30));
                    trip.setStartOilChangeTime(cursorRoom.getDouble(columnIndexOrThrow31));
                    trip.setEndOilChangeTime(cursorRoom.getDouble(columnIndexOrThrow32));
                    trip.setStartOilChangeDistance(cursorRoom.getDouble(columnIndexOrThrow33));
                    trip.setEndOilChangeDistance(cursorRoom.getDouble(columnIndexOrThrow34));
                    trip.setDuration(cursorRoom.getLong(columnIndexOrThrow35));
                    trip.setSnapped(ValueConverters.toBoolean(cursorRoom.getInt(columnIndexOrThrow36)));
                    trip.setGapState(cursorRoom.getInt(columnIndexOrThrow37));
                    trip.setManually(ValueConverters.toBoolean(cursorRoom.getInt(columnIndexOrThrow38)));
                    trip.setSeen(ValueConverters.toBoolean(cursorRoom.getInt(columnIndexOrThrow39)));
                    list.add(trip);
                }
                // Returning inside the try still runs the finally block, so the cursor is closed
                // before the caller gets the list.
                return list;
            } finally {
                // The cursor is closed and the statement released on every exit: the normal
                // return, a missing column, or a failing converter.
                cursorRoom.close();
                statement.release();
            }
        } catch (Throwable undeclared$) {
            // Rethrows any exception without declaring it
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Looks up one trip by its local _id and returns null when it is not found.
     */
    @Override
    public Trip getTrip(long tripId) {
        try {
            final String sql = "SELECT * FROM trip WHERE _id = ?";
            final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(sql, 1);
            statement.bindLong(1, tripId);
            final Cursor cursorRoom = database.query(statement);
            try {
                final Trip result;
                final int columnIndexOrThrow = cursorRoom.getColumnIndexOrThrow("_id");
                final int columnIndexOrThrow2 = cursorRoom.getColumnIndexOrThrow("server_id");
                final int columnIndexOrThrow3 = cursorRoom.getColumnIndexOrThrow("name");
                final int columnIndexOrThrow4 = cursorRoom.getColumnIndexOrThrow("uuid");
                final int columnIndexOrThrow5 = cursorRoom.getColumnIndexOrThrow("start_time");
                final int columnIndexOrThrow6 = cursorRoom.getColumnIndexOrThrow("end_time");
                final int columnIndexOrThrow7 = cursorRoom.getColumnIndexOrThrow("start_lon");
                final int columnIndexOrThrow8 = cursorRoom.getColumnIndexOrThrow("start_lat");
                final int columnIndexOrThrow9 = cursorRoom.getColumnIndexOrThrow("end_lon");
                final int columnIndexOrThrow10 = cursorRoom.getColumnIndexOrThrow("end_lat");
                final int columnIndexOrThrow11 = cursorRoom.getColumnIndexOrThrow("distance");
                final int columnIndexOrThrow12 = cursorRoom.getColumnIndexOrThrow("end_odometer");
                final int columnIndexOrThrow13 = cursorRoom.getColumnIndexOrThrow("trip_type");
                final int columnIndexOrThrow14 = cursorRoom.getColumnIndexOrThrow("purpose");
                final int columnIndexOrThrow15 = cursorRoom.getColumnIndexOrThrow("vehicle");
                final int columnIndexOrThrow16 = cursorRoom.getColumnIndexOrThrow("is_active");
                final int columnIndexOrThrow17 = cursorRoom.getColumnIndexOrThrow("start_point");
                final int columnIndexOrThrow18 = cursorRoom.getColumnIndexOrThrow("end_point");
                final int columnIndexOrThrow19 = cursorRoom.getColumnIndexOrThrow("map");
                final int columnIndexOrThrow20 = cursorRoom.getColumnIndexOrThrow("start_gsp_status");
                final int columnIndexOrThrow21 = cursorRoom.getColumnIndexOrThrow("end_gsp_status");
                final int columnIndexOrThrow22 = cursorRoom.getColumnIndexOrThrow("adapter_name");
                final int columnIndexOrThrow23 = cursorRoom.getColumnIndexOrThrow("start_fuel_state");
                final int columnIndexOrThrow24 = cursorRoom.getColumnIndexOrThrow("end_fuel_state");
                final int columnIndexOrThrow25 = cursorRoom.getColumnIndexOrThrow("start_average_consumption");
                final int columnIndexOrThrow26 = cursorRoom.getColumnIndexOrThrow("end_average_consumption");
                final int columnIndexOrThrow27 = cursorRoom.getColumnIndexOrThrow("start_next_service_time");
                final int columnIndexOrThrow28 = cursorRoom.getColumnIndexOrThrow("end_next_service_time");
                final int columnIndexOrThrow29 = cursorRoom.getColumnIndexOrThrow("start_next_service_distance");
                final int columnIndexOrThrow30 = cursorRoom.getColumnIndexOrThrow("end_next_service_distance");
                final int columnIndexOrThrow31 = cursorRoom.getColumnIndexOrThrow("start_oil_change_time");
                final int columnIndexOrThrow32 = cursorRoom.getColumnIndexOrThrow("end_oil_change_time");
                final int columnIndexOrThrow33 = cursorRoom.getColumnIndexOrThrow("start_oil_change_distance");
                final int columnIndexOrThrow34 = cursorRoom.getColumnIndexOrThrow("end_oil_change_distance");
                final int columnIndexOrThrow35 = cursorRoom.getColumnIndexOrThrow("duration");
                final int columnIndexOrThrow36 = cursorRoom.getColumnIndexOrThrow("snapped");
                final int columnIndexOrThrow37 = cursorRoom.getColumnIndexOrThrow("gap_state");
                final int columnIndexOrThrow38 = cursorRoom.getColumnIndexOrThrow("is_manually");
                final int columnIndexOrThrow39 = cursorRoom.getColumnIndexOrThrow("seen");
                // moveToFirst returns false on an empty cursor. Only the first row is mapped, so
                // any further matching rows would be ignored.
                if (cursorRoom.moveToFirst()) {
                    final Trip trip = new Trip();
                    trip.setLocalId(cursorRoom.getLong(columnIndexOrThrow));
                    trip.setServerId(cursorRoom.getLong(columnIndexOrThrow2));
                    trip.setName(cursorRoom.getString(columnIndexOrThrow3));
                    trip.setUuid(cursorRoom.getString(columnIndexOrThrow4));
                    trip.setStartTime(cursorRoom.getLong(columnIndexOrThrow5));
                    trip.setEndTime(cursorRoom.getLong(columnIndexOrThrow6));
                    trip.setStartLon(cursorRoom.getDouble(columnIndexOrThrow7));
                    trip.setStartLat(cursorRoom.getDouble(columnIndexOrThrow8));
                    trip.setEndLon(cursorRoom.getDouble(columnIndexOrThrow9));
                    trip.setEndLat(cursorRoom.getDouble(columnIndexOrThrow10));
                    trip.setDistance(cursorRoom.getDouble(columnIndexOrThrow11));
                    trip.setEndOdometer(cursorRoom.getDouble(columnIndexOrThrow12));
                    trip.setType(EnumConverter.fromString(cursorRoom.getString(columnIndexOrThrow13)));
                    trip.setPurpose(cursorRoom.getString(columnIndexOrThrow14));
                    trip.setVehicleId(cursorRoom.getLong(columnIndexOrThrow15));
                    trip.setActive(ValueConverters.toBoolean(cursorRoom.getInt(columnIndexOrThrow16)));
                    trip.setStartPoint(cursorRoom.getString(columnIndexOrThrow17));
                    trip.setEndPoint(cursorRoom.getString(columnIndexOrThrow18));
                    trip.setMap(ValueConverters.fromBlob(cursorRoom.getBlob(columnIndexOrThrow19)));
                    trip.setStartGspStatus(cursorRoom.getInt(columnIndexOrThrow20));
                    trip.setEndGspStatus(cursorRoom.getInt(columnIndexOrThrow21));
                    trip.setAdapterName(cursorRoom.getString(columnIndexOrThrow22));
                    trip.setStartFuel(cursorRoom.getDouble(columnIndexOrThrow23));
                    trip.setEndFuel(cursorRoom.getDouble(columnIndexOrThrow24));
                    trip.setStartAverageConsumption(cursorRoom.getDouble(columnIndexOrThrow25));
                    trip.setEndAverageConsumption(cursorRoom.getDouble(columnIndexOrThrow26));
                    trip.setStartNextServiceTime(cursorRoom.getDouble(columnIndexOrThrow27));
                    trip.setEndNextServiceTime(cursorRoom.getDouble(columnIndexOrThrow28));
                    trip.setStartNextServiceDistance(cursorRoom.getDouble(columnIndexOrThrow29));
                    trip.setEndNextServiceDistance(cursorRoom.getDouble(columnIndexOrThrow30));
                    trip.setStartOilChangeTime(cursorRoom.getDouble(columnIndexOrThrow31));
                    trip.setEndOilChangeTime(cursorRoom.getDouble(columnIndexOrThrow32));
                    trip.setStartOilChangeDistance(cursorRoom.getDouble(columnIndexOrThrow33));
                    trip.setEndOilChangeDistance(cursorRoom.getDouble(columnIndexOrThrow34));
                    trip.setDuration(cursorRoom.getLong(columnIndexOrThrow35));
                    trip.setSnapped(ValueConverters.toBoolean(cursorRoom.getInt(columnIndexOrThrow36)));
                    trip.setGapState(cursorRoom.getInt(columnIndexOrThrow37));
                    trip.setManually(ValueConverters.toBoolean(cursorRoom.getInt(columnIndexOrThrow38)));
                    trip.setSeen(ValueConverters.toBoolean(cursorRoom.getInt(columnIndexOrThrow39)));
                    result = trip;
                } else {
                    // If no row has this _id, the result is null rather than an exception, so
                    // callers must check for null.
                    result = null;
                }
                return result;
            } finally {
                cursorRoom.close();
                statement.release();
            }
        } catch (Throwable undeclared$) {
            // Rethrows any exception without declaring it
            throw rethrow$(undeclared$);
        }
    }

}
