package app.core;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads rows of the trip table into Trip objects. Both list queries load every column of a row
 * into a new Trip per row.
 */
public class TripDao extends BaseTripDao {

    private final RoomDatabase database;
    private final ReusableResource deleteStatements;
    private final TripDeletionAdapter deleteAdapter2;


    /**
     * The entity is cast to Trip, so passing any other PersistentEntity throws ClassCastException.
     * The return value is whatever saveTrip returns for it.
     */
    @Override
    int getTripIndex(de.daldazo.avacar.persistence.PersistentEntity entity) {


        return saveTrip((Trip) entity);
    }

    // Trips that have not been uploaded yet carry server_id -1.
    @Override
    public List<Trip> getUnsyncedTrips() {
        // The test is exact equality, so a row with any other negative server_id is not treated as
        // unsynced.
        String _sql = "SELECT * FROM trip WHERE server_id = -1";

        // 0 arguments because the query has no placeholders.
        RoomSQLiteQuery sqLiteStatement = RoomSQLiteQuery.acquire(_sql, 0);


        Cursor _cursor = database.query(sqLiteStatement);

        try {
            // getColumnIndexOrThrow throws IllegalArgumentException when a column is absent. Every
            // name here must match the trip table exactly as spelled, including start_gsp_status
            // and end_gsp_status, or the whole query fails before any row is read. Indexes are
            // looked up once, not per row.
            int _columnIndexOfLocalId = _cursor.getColumnIndexOrThrow("_id");
            int _columnIndexOfServerId = _cursor.getColumnIndexOrThrow("server_id");
            int _columnIndexOfName = _cursor.getColumnIndexOrThrow("name");
            int _columnIndexOfUuid = _cursor.getColumnIndexOrThrow("uuid");
            int _columnIndexOfStartTime = _cursor.getColumnIndexOrThrow("start_time");
            int _columnIndexOfEndTime = _cursor.getColumnIndexOrThrow("end_time");
            int _columnIndexOfStartLon = _cursor.getColumnIndexOrThrow("start_lon");
            int _columnIndexOfStartLat = _cursor.getColumnIndexOrThrow("start_lat");
            int _columnIndexOfEndLon = _cursor.getColumnIndexOrThrow("end_lon");
            int _columnIndexOfEndLat = _cursor.getColumnIndexOrThrow("end_lat");
            int _columnIndexOfDistance = _cursor.getColumnIndexOrThrow("distance");
            int _columnIndexOfEndOdometer = _cursor.getColumnIndexOrThrow("end_odometer");
            int _columnIndexOfType = _cursor.getColumnIndexOrThrow("trip_type");
            int _columnIndexOfPurpose = _cursor.getColumnIndexOrThrow("purpose");
            int _columnIndexOfVehicleId = _cursor.getColumnIndexOrThrow("vehicle");
            int _columnIndexOfActive = _cursor.getColumnIndexOrThrow("is_active");
            int _columnIndexOfStartPoint = _cursor.getColumnIndexOrThrow("start_point");
            int _columnIndexOfEndPoint = _cursor.getColumnIndexOrThrow("end_point");
            int _columnIndexOfMap = _cursor.getColumnIndexOrThrow("map");
            int _columnIndexOfStartGpsStatus = _cursor.getColumnIndexOrThrow("start_gsp_status");
            int _columnIndexOfEndGpsStatus = _cursor.getColumnIndexOrThrow("end_gsp_status");
            int _columnIndexOfAdapterName = _cursor.getColumnIndexOrThrow("adapter_name");
            int _columnIndexOfStartFuel = _cursor.getColumnIndexOrThrow("start_fuel_state");
            int _columnIndexOfEndFuel = _cursor.getColumnIndexOrThrow("end_fuel_state");
            int _columnIndexOfStartAvgConsumption =
                    _cursor.getColumnIndexOrThrow("start_average_consumption");
            int _columnIndexOfEndAvgConsumption =
                    _cursor.getColumnIndexOrThrow("end_average_consumption");
            int _columnIndexOfStartNextServiceTime =
                    _cursor.getColumnIndexOrThrow("start_next_service_time");
            int _columnIndexOfEndNextServiceTime =
                    _cursor.getColumnIndexOrThrow("end_next_service_time");
            int _columnIndexOfStartNextServiceDistance =
                    _cursor.getColumnIndexOrThrow("start_next_service_distance");
            int _columnIndexOfEndNextServiceDistance =
                    _cursor.getColumnIndexOrThrow("end_next_service_distance");
            int _columnIndexOfStartOilChangeTime =
                    _cursor.getColumnIndexOrThrow("start_oil_change_time");
            int _columnIndexOfEndOilChangeTime =
                    _cursor.getColumnIndexOrThrow("end_oil_change_time");
            int _columnIndexOfStartOilChangeDistance =
                    _cursor.getColumnIndexOrThrow("start_oil_change_distance");
            int _columnIndexOfEndOilChangeDistance =
                    _cursor.getColumnIndexOrThrow("end_oil_change_distance");
            int _columnIndexOfDuration = _cursor.getColumnIndexOrThrow("duration");
            int _columnIndexOfSnapped = _cursor.getColumnIndexOrThrow("snapped");
            int _columnIndexOfGapState = _cursor.getColumnIndexOrThrow("gap_state");
            int _columnIndexOfIsManually = _cursor.getColumnIndexOrThrow("is_manually");
            int _columnIndexOfSeen = _cursor.getColumnIndexOrThrow("seen");

            // Presized to the row count. With no matching rows the loop never runs and an empty
            // list is returned, never null.
            List<Trip> _result = new ArrayList<>(_cursor.getCount());

            // A fresh cursor sits before the first row, so moveToNext both advances and ends the
            // loop after the last row.
            while (_cursor.moveToNext()) {
                Trip _item;
                _item = new Trip();

                _item.setLocalId(_cursor.getLong(_columnIndexOfLocalId));
                _item.setServerId(_cursor.getLong(_columnIndexOfServerId));
                _item.setName(_cursor.getString(_columnIndexOfName));
                _item.setUuid(_cursor.getString(_columnIndexOfUuid));
                _item.setStartTime(_cursor.getLong(_columnIndexOfStartTime));
                _item.setEndTime(_cursor.getLong(_columnIndexOfEndTime));
                _item.setStartLon(_cursor.getDouble(_columnIndexOfStartLon));
                _item.setStartLat(_cursor.getDouble(_columnIndexOfStartLat));
                _item.setEndLon(_cursor.getDouble(_columnIndexOfEndLon));
                _item.setEndLat(_cursor.getDouble(_columnIndexOfEndLat));
                _item.setDistance(_cursor.getDouble(_columnIndexOfDistance));
                _item.setEndOdometer(_cursor.getDouble(_columnIndexOfEndOdometer));
                // trip_type is stored as text and goes through TripTypeConverter. The stored
                // strings must stay ones the converter accepts.
                _item.setType(TripTypeConverter.toTripType(_cursor.getString(_columnIndexOfType)));
                _item.setPurpose(_cursor.getString(_columnIndexOfPurpose));
                _item.setVehicleId(_cursor.getLong(_columnIndexOfVehicleId));
                // Flags such as is_active, snapped, is_manually and seen are stored as integers
                // and turned into booleans by ValueConverters.
                _item.setActive(ValueConverters.toBoolean(_cursor.getInt(_columnIndexOfActive)));
                _item.setStartPoint(_cursor.getString(_columnIndexOfStartPoint));
                _item.setEndPoint(_cursor.getString(_columnIndexOfEndPoint));
                // map is read as a blob, not a string or number, before conversion.
                _item.setMap(ValueConverters.fromBlob(_cursor.getBlob(_columnIndexOfMap)));
                _item.setStartGspStatus(_cursor.getInt(_columnIndexOfStartGpsStatus));
                _item.setEndGspStatus(_cursor.getInt(_columnIndexOfEndGpsStatus));
                _item.setAdapterName(_cursor.getString(_columnIndexOfAdapterName));
                _item.setStartFuel(_cursor.getDouble(_columnIndexOfStartFuel));
                _item.setEndFuel(_cursor.getDouble(_columnIndexOfEndFuel));
                _item.setStartAvgConsumption(_cursor.getDouble(_columnIndexOfStartAvgConsumption));
                _item.setEndAvgConsumption(_cursor.getDouble(_columnIndexOfEndAvgConsumption));
                _item.setStartNextServiceTime(_cursor.getDouble(_columnIndexOfStartNextServiceTime));
                _item.setEndNextServiceTime(_cursor.getDouble(_columnIndexOfEndNextServiceTime));
                _item.setStartNextServiceDistance(
                        _cursor.getDouble(_columnIndexOfStartNextServiceDistance));
                _item.setEndNextServiceDistance(
                        _cursor.getDouble(_columnIndexOfEndNextServiceDistance));
                _item.setStartOilChangeTime(_cursor.getDouble(_columnIndexOfStartOilChangeTime));
                _item.setEndOilChangeTime(_cursor.getDouble(_columnIndexOfEndOilChangeTime));
                _item.setStartOilChangeDistance(
                        _cursor.getDouble(_columnIndexOfStartOilChangeDistance));
                _item.setEndOilChangeDistance(
                        _cursor.getDouble(_columnIndexOfEndOilChangeDistance));
                _item.setDuration(_cursor.getLong(_columnIndexOfDuration));
                _item.setSnapped(ValueConverters.toBoolean(_cursor.getInt(_columnIndexOfSnapped)));
                _item.setGapState(_cursor.getInt(_columnIndexOfGapState));
                _item.setManually(
                        ValueConverters.toBoolean(_cursor.getInt(_columnIndexOfIsManually)));
                _item.setSeen(ValueConverters.toBoolean(_cursor.getInt(_columnIndexOfSeen)));
                _result.add(_item);
            }

            return _result;
        } finally {
            _cursor.close();

            sqLiteStatement.release();


        }
    }

    /**
     * Returns the finished trips of one vehicle whose start_time lies in the given range, in
     * whatever order the database yields them.
     */
    @Override
    public List<Trip> getTripsForVehicleInRange(Vehicle vehicle, long fromDate, long toDate) {
        // BETWEEN is inclusive at both ends and only start_time is tested. With fromDate 1000 and
        // toDate 2000, trips starting at 1000 or 2000 are returned but one starting at 2001 is
        // not, even if it ends earlier. A trip that starts inside the range and ends after toDate
        // is still returned. If fromDate is greater than toDate, the result is empty. The
        // is_active = 0 filter leaves out any trip still flagged active.
        String _sql =
                "SELECT * FROM trip WHERE is_active = 0 AND vehicle = ? AND start_time BETWEEN " +
                        "? AND ? ";

        // The 3 matches the three ? placeholders in the query, which the binds below fill.
        RoomSQLiteQuery sqLiteStatement = RoomSQLiteQuery.acquire(_sql, 3);


        // Bind indexes are 1-based and follow placeholder order: vehicle first, then the lower and
        // upper start_time bounds. Swapping 2 and 3 inverts the range and returns nothing.
        sqLiteStatement.bindLong(1, DashboardIndicators.idOf(vehicle));
        sqLiteStatement.bindLong(2, fromDate);

        sqLiteStatement.bindLong(3, toDate);


        Cursor _cursor = database.query(sqLiteStatement);

        try {
            // Same column lookups as getUnsyncedTrips. A column added to or renamed in the trip
            // table has to change in both methods.
            int _columnIndexOfLocalId = _cursor.getColumnIndexOrThrow("_id");
            int _columnIndexOfServerId = _cursor.getColumnIndexOrThrow("server_id");
            int _columnIndexOfName = _cursor.getColumnIndexOrThrow("name");
            int _columnIndexOfUuid = _cursor.getColumnIndexOrThrow("uuid");
            int _columnIndexOfStartTime = _cursor.getColumnIndexOrThrow("start_time");
            int _columnIndexOfEndTime = _cursor.getColumnIndexOrThrow("end_time");
            int _columnIndexOfStartLon = _cursor.getColumnIndexOrThrow("start_lon");
            int _columnIndexOfStartLat = _cursor.getColumnIndexOrThrow("start_lat");
            int _columnIndexOfEndLon = _cursor.getColumnIndexOrThrow("end_lon");
            int _columnIndexOfEndLat = _cursor.getColumnIndexOrThrow("end_lat");
            int _columnIndexOfDistance = _cursor.getColumnIndexOrThrow("distance");
            int _columnIndexOfEndOdometer = _cursor.getColumnIndexOrThrow("end_odometer");
            int _columnIndexOfType = _cursor.getColumnIndexOrThrow("trip_type");
            int _columnIndexOfPurpose = _cursor.getColumnIndexOrThrow("purpose");
            int _columnIndexOfVehicleId = _cursor.getColumnIndexOrThrow("vehicle");
            int _columnIndexOfActive = _cursor.getColumnIndexOrThrow("is_active");
            int _columnIndexOfStartPoint = _cursor.getColumnIndexOrThrow("start_point");
            int _columnIndexOfEndPoint = _cursor.getColumnIndexOrThrow("end_point");
            int _columnIndexOfMap = _cursor.getColumnIndexOrThrow("map");
            int _columnIndexOfStartGpsStatus = _cursor.getColumnIndexOrThrow("start_gsp_status");
            int _columnIndexOfEndGpsStatus = _cursor.getColumnIndexOrThrow("end_gsp_status");
            int _columnIndexOfAdapterName = _cursor.getColumnIndexOrThrow("adapter_name");
            int _columnIndexOfStartFuel = _cursor.getColumnIndexOrThrow("start_fuel_state");
            int _columnIndexOfEndFuel = _cursor.getColumnIndexOrThrow("end_fuel_state");
            int _columnIndexOfStartAvgConsumption =
                    _cursor.getColumnIndexOrThrow("start_average_consumption");
            int _columnIndexOfEndAvgConsumption =
                    _cursor.getColumnIndexOrThrow("end_average_consumption");
            int _columnIndexOfStartNextServiceTime =
                    _cursor.getColumnIndexOrThrow("start_next_service_time");
            int _columnIndexOfEndNextServiceTime =
                    _cursor.getColumnIndexOrThrow("end_next_service_time");
            int _columnIndexOfStartNextServiceDistance =
                    _cursor.getColumnIndexOrThrow("start_next_service_distance");
            int _columnIndexOfEndNextServiceDistance =
                    _cursor.getColumnIndexOrThrow("end_next_service_distance");
            int _columnIndexOfStartOilChangeTime =
                    _cursor.getColumnIndexOrThrow("start_oil_change_time");
            int _columnIndexOfEndOilChangeTime =
                    _cursor.getColumnIndexOrThrow("end_oil_change_time");
            int _columnIndexOfStartOilChangeDistance =
                    _cursor.getColumnIndexOrThrow("start_oil_change_distance");
            int _columnIndexOfEndOilChangeDistance =
                    _cursor.getColumnIndexOrThrow("end_oil_change_distance");
            int _columnIndexOfDuration = _cursor.getColumnIndexOrThrow("duration");
            int _columnIndexOfSnapped = _cursor.getColumnIndexOrThrow("snapped");
            int _columnIndexOfGapState = _cursor.getColumnIndexOrThrow("gap_state");
            int _columnIndexOfIsManually = _cursor.getColumnIndexOrThrow("is_manually");
            int _columnIndexOfSeen = _cursor.getColumnIndexOrThrow("seen");

            // Same sizing as above; an empty range yields an empty list rather than null.
            List<Trip> _result = new ArrayList<>(_cursor.getCount());

            while (_cursor.moveToNext()) {
                Trip _item;
                _item = new Trip();

                // This row-to-Trip mapping duplicates the one in getUnsyncedTrips field for field.
                // Keep the two in step, or trips will differ depending on which query loaded them.
                _item.setLocalId(_cursor.getLong(_columnIndexOfLocalId));
                _item.setServerId(_cursor.getLong(_columnIndexOfServerId));
                _item.setName(_cursor.getString(_columnIndexOfName));
                _item.setUuid(_cursor.getString(_columnIndexOfUuid));
                _item.setStartTime(_cursor.getLong(_columnIndexOfStartTime));
                _item.setEndTime(_cursor.getLong(_columnIndexOfEndTime));
                _item.setStartLon(_cursor.getDouble(_columnIndexOfStartLon));
                _item.setStartLat(_cursor.getDouble(_columnIndexOfStartLat));
                _item.setEndLon(_cursor.getDouble(_columnIndexOfEndLon));
                _item.setEndLat(_cursor.getDouble(_columnIndexOfEndLat));
                _item.setDistance(_cursor.getDouble(_columnIndexOfDistance));
                _item.setEndOdometer(_cursor.getDouble(_columnIndexOfEndOdometer));
                _item.setType(TripTypeConverter.toTripType(_cursor.getString(_columnIndexOfType)));
                _item.setPurpose(_cursor.getString(_columnIndexOfPurpose));
                _item.setVehicleId(_cursor.getLong(_columnIndexOfVehicleId));
                _item.setActive(ValueConverters.toBoolean(_cursor.getInt(_columnIndexOfActive)));
                _item.setStartPoint(_cursor.getString(_columnIndexOfStartPoint));
                _item.setEndPoint(_cursor.getString(_columnIndexOfEndPoint));
                _item.setMap(ValueConverters.fromBlob(_cursor.getBlob(_columnIndexOfMap)));
                _item.setStartGspStatus(_cursor.getInt(_columnIndexOfStartGpsStatus));
                _item.setEndGspStatus(_cursor.getInt(_columnIndexOfEndGpsStatus));
                _item.setAdapterName(_cursor.getString(_columnIndexOfAdapterName));
                _item.setStartFuel(_cursor.getDouble(_columnIndexOfStartFuel));
                _item.setEndFuel(_cursor.getDouble(_columnIndexOfEndFuel));
                _item.setStartAvgConsumption(_cursor.getDouble(_columnIndexOfStartAvgConsumption));
                _item.setEndAvgConsumption(_cursor.getDouble(_columnIndexOfEndAvgConsumption));
                _item.setStartNextServiceTime(_cursor.getDouble(_columnIndexOfStartNextServiceTime));
                _item.setEndNextServiceTime(_cursor.getDouble(_columnIndexOfEndNextServiceTime));
                _item.setStartNextServiceDistance(
                        _cursor.getDouble(_columnIndexOfStartNextServiceDistance));
                _item.setEndNextServiceDistance(
                        _cursor.getDouble(_columnIndexOfEndNextServiceDistance));
                _item.setStartOilChangeTime(_cursor.getDouble(_columnIndexOfStartOilChangeTime));
                _item.setEndOilChangeTime(_cursor.getDouble(_columnIndexOfEndOilChangeTime));
                _item.setStartOilChangeDistance(
                        _cursor.getDouble(_columnIndexOfStartOilChangeDistance));
                _item.setEndOilChangeDistance(
                        _cursor.getDouble(_columnIndexOfEndOilChangeDistance));
                _item.setDuration(_cursor.getLong(_columnIndexOfDuration));
                _item.setSnapped(ValueConverters.toBoolean(_cursor.getInt(_columnIndexOfSnapped)));
                _item.setGapState(_cursor.getInt(_columnIndexOfGapState));
                _item.setManually(
                        ValueConverters.toBoolean(_cursor.getInt(_columnIndexOfIsManually)));
                _item.setSeen(ValueConverters.toBoolean(_cursor.getInt(_columnIndexOfSeen)));
                _result.add(_item);
            }

            return _result;
        } finally {
            _cursor.close();

            sqLiteStatement.release();


        }
    }


}
