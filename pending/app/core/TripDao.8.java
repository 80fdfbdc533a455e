package app.core;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import app.core.w83WAR5EAh;
import app.core.wkh8ySnwH0;

// Reads trip rows from the database: the last finished trip of a vehicle and all trips that are still active.
public class TripDao extends BaseTripDao {
    // database the queries run on
    private final RoomDatabase __db;
    private final w83WAR5EAh __insertionAdapterOfTrip;
    private final wkh8ySnwH0 __updateAdapterOfTrip;

    /**
     * Returns the trip whose start_time equals the latest start_time among this vehicle's finished
     * trips. Returns null when there is no such row. If several rows share that start_time, only
     * the first one the cursor yields is mapped.
     */
    @Override
    public Trip findLastTripByVehicle(Vehicle vehicle) {
        // Only the finished trips (is_active = 0) of this vehicle feed MAX. If the vehicle has
        // none, MAX yields NULL, "start_time = NULL" matches no row, and the method returns null.
        final String _sql = "SELECT * FROM trip WHERE start_time = ( SELECT MAX(start_time) FROM trip WHERE is_active = 0 AND vehicle = ?)";
        // The count passed with the SQL follows the number of ? placeholders in it: one here, none
        // in getActiveTrips. Keep the two in step when the query changes.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        // SQLite numbers bound parameters from 1, not 0.
        int _argIndex = 1;
        _statement.acquire(_argIndex, DashboardIndicators.idOf(vehicle));
        // From here on, the cursor and the statement are released only by the finally block.
        // Anything that throws while reading still reaches it.
        final Cursor _cursor = __db.e2aduAmLIU(_statement);
        try {
            // getColumnIndexOrThrow throws IllegalArgumentException when a column is absent. A
            // renamed or dropped column in the trip table therefore fails here, before any row is
            // read, rather than leaving a field unset.
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
            final int _cursorIndexOfServerId = _cursor.getColumnIndexOrThrow("server_id");
            final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
            final int _cursorIndexOfUuid = _cursor.getColumnIndexOrThrow("uuid");
            final int _cursorIndexOfStartTime = _cursor.getColumnIndexOrThrow("start_time");
            final int _cursorIndexOfEndTime = _cursor.getColumnIndexOrThrow("end_time");
            final int _cursorIndexOfStartLon = _cursor.getColumnIndexOrThrow("start_lon");
            final int _cursorIndexOfStartLat = _cursor.getColumnIndexOrThrow("start_lat");
            final int _cursorIndexOfEndLon = _cursor.getColumnIndexOrThrow("end_lon");
            final int _cursorIndexOfEndLat = _cursor.getColumnIndexOrThrow("end_lat");
            final int _cursorIndexOfDistance = _cursor.getColumnIndexOrThrow("distance");
            final int _cursorIndexOfEndOdometer = _cursor.getColumnIndexOrThrow("end_odometer");
            // The column is trip_type, while the Trip property is set through setType. Keep this
            // name in line with the schema, not with the property.
            final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("trip_type");
            final int _cursorIndexOfPurpose = _cursor.getColumnIndexOrThrow("purpose");
            final int _cursorIndexOfVehicle = _cursor.getColumnIndexOrThrow("vehicle");
            final int _cursorIndexOfActive = _cursor.getColumnIndexOrThrow("is_active");
            final int _cursorIndexOfStartPoint = _cursor.getColumnIndexOrThrow("start_point");
            final int _cursorIndexOfEndPoint = _cursor.getColumnIndexOrThrow("end_point");
            final int _cursorIndexOfMap = _cursor.getColumnIndexOrThrow("map");
            // The column names really are spelled "gsp". They must match the schema exactly, or
            // the lookup above throws.
            final int _cursorIndexOfStartGspStatus = _cursor.getColumnIndexOrThrow("start_gsp_status");
            final int _cursorIndexOfEndGspStatus = _cursor.getColumnIndexOrThrow("end_gsp_status");
            final int _cursorIndexOfAdapterName = _cursor.getColumnIndexOrThrow("adapter_name");
            // start_fuel_state and end_fuel_state feed setStartFuel and setEndFuel. The column
            // names and the property names differ.
            final int _cursorIndexOfStartFuel = _cursor.getColumnIndexOrThrow("start_fuel_state");
            final int _cursorIndexOfEndFuel = _cursor.getColumnIndexOrThrow("end_fuel_state");
            final int _cursorIndexOfStartAverageConsumption = _cursor.getColumnIndexOrThrow("start_average_consumption");
            final int _cursorIndexOfEndAverageConsumption = _cursor.getColumnIndexOrThrow("end_average_consumption");
            final int _cursorIndexOfStartNextServiceTime = _cursor.getColumnIndexOrThrow("start_next_service_time");
            final int _cursorIndexOfEndNextServiceTime = _cursor.getColumnIndexOrThrow("end_next_service_time");
            final int _cursorIndexOfStartNextServiceDistance = _cursor.getColumnIndexOrThrow("start_next_service_distance");
            final int _cursorIndexOfEndNextServiceDistance = _cursor.getColumnIndexOrThrow("end_next_service_distance");
            final int _cursorIndexOfStartOilChangeTime = _cursor.getColumnIndexOrThrow("start_oil_change_time");
            final int _cursorIndexOfEndOilChangeTime = _cursor.getColumnIndexOrThrow("end_oil_change_time");
            final int _cursorIndexOfStartOilChangeDistance = _cursor.getColumnIndexOrThrow("start_oil_change_distance");
            final int _cursorIndexOfEndOilChangeDistance = _cursor.getColumnIndexOrThrow("end_oil_change_distance");
            final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("duration");
            final int _cursorIndexOfSnapped = _cursor.getColumnIndexOrThrow("snapped");
            final int _cursorIndexOfGapState = _cursor.getColumnIndexOrThrow("gap_state");
            final int _cursorIndexOfManually = _cursor.getColumnIndexOrThrow("is_manually");
            final int _cursorIndexOfSeen = _cursor.getColumnIndexOrThrow("seen");
            final Trip _result;
            // moveToFirst returns false on an empty cursor, which leads to the null result below.
            if (_cursor.moveToFirst()) {
                _result = new Trip();
                _result.setLocalId(_cursor.getLong(_cursorIndexOfId));
                _result.setServerId(_cursor.getLong(_cursorIndexOfServerId));
                _result.setName(_cursor.getString(_cursorIndexOfName));
                _result.setUuid(_cursor.getString(_cursorIndexOfUuid));
                _result.setStartTime(_cursor.getLong(_cursorIndexOfStartTime));
                _result.setEndTime(_cursor.getLong(_cursorIndexOfEndTime));
                _result.setStartLon(_cursor.getDouble(_cursorIndexOfStartLon));
                _result.setStartLat(_cursor.getDouble(_cursorIndexOfStartLat));
                _result.setEndLon(_cursor.getDouble(_cursorIndexOfEndLon));
                _result.setEndLat(_cursor.getDouble(_cursorIndexOfEndLat));
                _result.setDistance(_cursor.getDouble(_cursorIndexOfDistance));
                _result.setEndOdometer(_cursor.getDouble(_cursorIndexOfEndOdometer));
                final String _tmp;
                _tmp = _cursor.getString(_cursorIndexOfType);
                // trip_type is stored as text and turned into the Trip type by
                // EnumConverter.fromString.
                _result.setType(EnumConverter.fromString(_tmp));
                _result.setPurpose(_cursor.getString(_cursorIndexOfPurpose));
                _result.setVehicle(_cursor.getLong(_cursorIndexOfVehicle));
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfActive);
                // Flags are stored as integers and turned into booleans through
                // ValueConverters.toBoolean. The same holds for snapped, is_manually and seen
                // below.
                _result.setActive(ValueConverters.toBoolean(_tmp_1));
                _result.setStartPoint(_cursor.getString(_cursorIndexOfStartPoint));
                _result.setEndPoint(_cursor.getString(_cursorIndexOfEndPoint));
                final byte[] _tmp_2;
                _tmp_2 = _cursor.getBlob(_cursorIndexOfMap);
                // map is read as a blob and handed to ValueConverters.fromBlob before it reaches
                // setMap.
                _result.setMap(ValueConverters.fromBlob(_tmp_2));
                _result.setStartGspStatus(_cursor.getInt(_cursorIndexOfStartGspStatus));
                _result.setEndGspStatus(_cursor.getInt(_cursorIndexOfEndGspStatus));
                _result.setAdapterName(_cursor.getString(_cursorIndexOfAdapterName));
                _result.setStartFuel(_cursor.getDouble(_cursorIndexOfStartFuel));
                _result.setEndFuel(_cursor.getDouble(_cursorIndexOfEndFuel));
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
                final int _tmp_3;
                _tmp_3 = _cursor.getInt(_cursorIndexOfSnapped);
                _result.setSnapped(ValueConverters.toBoolean(_tmp_3));
                _result.setGapState(_cursor.getInt(_cursorIndexOfGapState));
                final int _tmp_4;
                _tmp_4 = _cursor.getInt(_cursorIndexOfManually);
                _result.setManually(ValueConverters.toBoolean(_tmp_4));
                final int _tmp_5;
                _tmp_5 = _cursor.getInt(_cursorIndexOfSeen);
                _result.setSeen(ValueConverters.toBoolean(_tmp_5));
            } else {
                // No finished trip for this vehicle. Callers must handle null.
                _result = null;
            }
            return _result;
        } finally {
            // Both releases sit in finally so they run on the normal return, the null return and
            // any exception thrown while mapping columns.
            _cursor.close();
            _statement.EKvKoAmUrn();
        }
    }

    /**
     * Returns every trip row with is_active = 1, across all vehicles. The result is an empty list
     * when none match, never null.
     */
    @Override
    public List<Trip> getActiveTrips() {
        // The literal 1 is the stored form of an active flag. findLastTripByVehicle uses 0 for
        // finished trips, so both queries depend on flags being stored as exactly 0 or 1.
        final String _sql = "SELECT * FROM trip WHERE is_active = 1";
        // No placeholders in this query, so the count is 0 and nothing is bound.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = __db.e2aduAmLIU(_statement);
        try {
            // This column lookup and the row mapping below repeat those in findLastTripByVehicle
            // column for column. A schema or Trip change has to be applied in both places.
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
            final int _cursorIndexOfServerId = _cursor.getColumnIndexOrThrow("server_id");
            final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
            final int _cursorIndexOfUuid = _cursor.getColumnIndexOrThrow("uuid");
            final int _cursorIndexOfStartTime = _cursor.getColumnIndexOrThrow("start_time");
            final int _cursorIndexOfEndTime = _cursor.getColumnIndexOrThrow("end_time");
            final int _cursorIndexOfStartLon = _cursor.getColumnIndexOrThrow("start_lon");
            final int _cursorIndexOfStartLat = _cursor.getColumnIndexOrThrow("start_lat");
            final int _cursorIndexOfEndLon = _cursor.getColumnIndexOrThrow("end_lon");
            final int _cursorIndexOfEndLat = _cursor.getColumnIndexOrThrow("end_lat");
            final int _cursorIndexOfDistance = _cursor.getColumnIndexOrThrow("distance");
            final int _cursorIndexOfEndOdometer = _cursor.getColumnIndexOrThrow("end_odometer");
            final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("trip_type");
            final int _cursorIndexOfPurpose = _cursor.getColumnIndexOrThrow("purpose");
            final int _cursorIndexOfVehicle = _cursor.getColumnIndexOrThrow("vehicle");
            final int _cursorIndexOfActive = _cursor.getColumnIndexOrThrow("is_active");
            final int _cursorIndexOfStartPoint = _cursor.getColumnIndexOrThrow("start_point");
            final int _cursorIndexOfEndPoint = _cursor.getColumnIndexOrThrow("end_point");
            final int _cursorIndexOfMap = _cursor.getColumnIndexOrThrow("map");
            final int _cursorIndexOfStartGspStatus = _cursor.getColumnIndexOrThrow("start_gsp_status");
            final int _cursorIndexOfEndGspStatus = _cursor.getColumnIndexOrThrow("end_gsp_status");
            final int _cursorIndexOfAdapterName = _cursor.getColumnIndexOrThrow("adapter_name");
            final int _cursorIndexOfStartFuel = _cursor.getColumnIndexOrThrow("start_fuel_state");
            final int _cursorIndexOfEndFuel = _cursor.getColumnIndexOrThrow("end_fuel_state");
            final int _cursorIndexOfStartAverageConsumption = _cursor.getColumnIndexOrThrow("start_average_consumption");
            final int _cursorIndexOfEndAverageConsumption = _cursor.getColumnIndexOrThrow("end_average_consumption");
            final int _cursorIndexOfStartNextServiceTime = _cursor.getColumnIndexOrThrow("start_next_service_time");
            final int _cursorIndexOfEndNextServiceTime = _cursor.getColumnIndexOrThrow("end_next_service_time");
            final int _cursorIndexOfStartNextServiceDistance = _cursor.getColumnIndexOrThrow("start_next_service_distance");
            final int _cursorIndexOfEndNextServiceDistance = _cursor.getColumnIndexOrThrow("end_next_service_distance");
            final int _cursorIndexOfStartOilChangeTime = _cursor.getColumnIndexOrThrow("start_oil_change_time");
            final int _cursorIndexOfEndOilChangeTime = _cursor.getColumnIndexOrThrow("end_oil_change_time");
            final int _cursorIndexOfStartOilChangeDistance = _cursor.getColumnIndexOrThrow("start_oil_change_distance");
            final int _cursorIndexOfEndOilChangeDistance = _cursor.getColumnIndexOrThrow("end_oil_change_distance");
            final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("duration");
            final int _cursorIndexOfSnapped = _cursor.getColumnIndexOrThrow("snapped");
            final int _cursorIndexOfGapState = _cursor.getColumnIndexOrThrow("gap_state");
            final int _cursorIndexOfManually = _cursor.getColumnIndexOrThrow("is_manually");
            final int _cursorIndexOfSeen = _cursor.getColumnIndexOrThrow("seen");
            // The list is presized to the row count. With no matching rows it is simply empty.
            final List<Trip> _result = new ArrayList<Trip>(_cursor.getCount());
            // A fresh cursor sits before the first row, so the first moveToNext lands on row one.
            // The loop ends when moveToNext returns false after the last row.
            while (_cursor.moveToNext()) {
                final Trip _item;
                _item = new Trip();
                _item.setLocalId(_cursor.getLong(_cursorIndexOfId));
                _item.setServerId(_cursor.getLong(_cursorIndexOfServerId));
                _item.setName(_cursor.getString(_cursorIndexOfName));
                _item.setUuid(_cursor.getString(_cursorIndexOfUuid));
                _item.setStartTime(_cursor.getLong(_cursorIndexOfStartTime));
                _item.setEndTime(_cursor.getLong(_cursorIndexOfEndTime));
                _item.setStartLon(_cursor.getDouble(_cursorIndexOfStartLon));
                _item.setStartLat(_cursor.getDouble(_cursorIndexOfStartLat));
                _item.setEndLon(_cursor.getDouble(_cursorIndexOfEndLon));
                _item.setEndLat(_cursor.getDouble(_cursorIndexOfEndLat));
                _item.setDistance(_cursor.getDouble(_cursorIndexOfDistance));
                _item.setEndOdometer(_cursor.getDouble(_cursorIndexOfEndOdometer));
                final String _tmp;
                _tmp = _cursor.getString(_cursorIndexOfType);
                _item.setType(EnumConverter.fromString(_tmp));
                _item.setPurpose(_cursor.getString(_cursorIndexOfPurpose));
                _item.setVehicle(_cursor.getLong(_cursorIndexOfVehicle));
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfActive);
                _item.setActive(ValueConverters.toBoolean(_tmp_1));
                _item.setStartPoint(_cursor.getString(_cursorIndexOfStartPoint));
                _item.setEndPoint(_cursor.getString(_cursorIndexOfEndPoint));
                final byte[] _tmp_2;
                _tmp_2 = _cursor.getBlob(_cursorIndexOfMap);
                _item.setMap(ValueConverters.fromBlob(_tmp_2));
                _item.setStartGspStatus(_cursor.getInt(_cursorIndexOfStartGspStatus));
                _item.setEndGspStatus(_cursor.getInt(_cursorIndexOfEndGspStatus));
                _item.setAdapterName(_cursor.getString(_cursorIndexOfAdapterName));
                _item.setStartFuel(_cursor.getDouble(_cursorIndexOfStartFuel));
                _item.setEndFuel(_cursor.getDouble(_cursorIndexOfEndFuel));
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
                _item.setDuration(_cursor.getLong(_cursorIndexOfDuration));
                final int _tmp_3;
                _tmp_3 = _cursor.getInt(_cursorIndexOfSnapped);
                _item.setSnapped(ValueConverters.toBoolean(_tmp_3));
                _item.setGapState(_cursor.getInt(_cursorIndexOfGapState));
                final int _tmp_4;
                _tmp_4 = _cursor.getInt(_cursorIndexOfManually);
                _item.setManually(ValueConverters.toBoolean(_tmp_4));
                final int _tmp_5;
                _tmp_5 = _cursor.getInt(_cursorIndexOfSeen);
                _item.setSeen(ValueConverters.toBoolean(_tmp_5));
                // A new Trip is built for every row. No instance is reused between iterations.
                _result.add(_item);
            }
            return _result;
        } finally {
            // Released in finally so an exception mid-loop still closes the cursor and the
            // statement. A list that was partly filled is not returned in that case.
            _cursor.close();
            _statement.EKvKoAmUrn();
        }
    }
}
