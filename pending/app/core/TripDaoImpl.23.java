package app.core;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import android.database.Cursor;

import androidx.room.RoomDatabase;

import de.daldazo.avacar.model.car.Trip;

import java.util.ArrayList;
import java.util.List;

/**
 * Room-backed loading and insertion of trips.
 */
public final class TripDaoImpl extends TripDao {
    private final RoomDatabase database;
    private final EntityInsertionAdapter<Trip> insertionAdapter;
    private final TripStatement clearStatement;

    @Override
    public List<Trip> loadAllTrips() {
        final String sql = "SELECT * FROM trip ORDER BY start_time DESC";
        // Newest trips come first. Rows with the same start_time have no defined order among
        // themselves.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(sql, 0);
        // Room throws here if this blocking call runs inside a suspending transaction on the same
        // thread. Keep this check before the query.
        database.assertNotSuspendingTransaction();
        // The null argument means the query takes no cancellation signal.
        final Cursor cursor = DBUtil.query(database, statement, false, null);
        try {
            // Column indexes are looked up once, before the loop. A column missing from the result
            // throws IllegalArgumentException before any row is read. The names must match the
            // table exactly as written.
            final int il = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
            final int i2 = CursorUtil.getColumnIndexOrThrow(cursor, "server_id");
            final int i3 = CursorUtil.getColumnIndexOrThrow(cursor, "name");
            final int i4 = CursorUtil.getColumnIndexOrThrow(cursor, "uuid");
            final int i5 = CursorUtil.getColumnIndexOrThrow(cursor, "start_time");
            final int i6 = CursorUtil.getColumnIndexOrThrow(cursor, "end_time");
            final int i7 = CursorUtil.getColumnIndexOrThrow(cursor, "start_lon");
            final int i8 = CursorUtil.getColumnIndexOrThrow(cursor, "start_lat");
            final int i9 = CursorUtil.getColumnIndexOrThrow(cursor, "end_lon");
            final int i10 = CursorUtil.getColumnIndexOrThrow(cursor, "end_lat");
            final int i11 = CursorUtil.getColumnIndexOrThrow(cursor, "distance");
            final int i12 = CursorUtil.getColumnIndexOrThrow(cursor, "end_odometer");
            final int i13 = CursorUtil.getColumnIndexOrThrow(cursor, "trip_type");
            final int i14 = CursorUtil.getColumnIndexOrThrow(cursor, "purpose");
            final int i15 = CursorUtil.getColumnIndexOrThrow(cursor, "vehicle");
            final int i16 = CursorUtil.getColumnIndexOrThrow(cursor, "is_active");
            final int i17 = CursorUtil.getColumnIndexOrThrow(cursor, "start_point");
            final int i18 = CursorUtil.getColumnIndexOrThrow(cursor, "end_point");
            final int i19 = CursorUtil.getColumnIndexOrThrow(cursor, "map");
            final int i20 = CursorUtil.getColumnIndexOrThrow(cursor, "start_gsp_status");
            final int i21 = CursorUtil.getColumnIndexOrThrow(cursor, "end_gsp_status");
            final int i22 = CursorUtil.getColumnIndexOrThrow(cursor, "adapter_name");
            final int i23 = CursorUtil.getColumnIndexOrThrow(cursor, "start_fuel_state");
            final int i24 = CursorUtil.getColumnIndexOrThrow(cursor, "end_fuel_state");
            final int i25 = CursorUtil.getColumnIndexOrThrow(cursor, "start_average_consumption");
            final int i26 = CursorUtil.getColumnIndexOrThrow(cursor, "end_average_consumption");
            final int i27 = CursorUtil.getColumnIndexOrThrow(cursor, "start_next_service_time");
            final int i28 = CursorUtil.getColumnIndexOrThrow(cursor, "end_next_service_time");
            final int i29 = CursorUtil.getColumnIndexOrThrow(cursor, "start_next_service_distance");
            final int i30 = CursorUtil.getColumnIndexOrThrow(cursor, "end_next_service_distance");
            final int i31 = CursorUtil.getColumnIndexOrThrow(cursor, "start_oil_change_time");
            final int i32 = CursorUtil.getColumnIndexOrThrow(cursor, "end_oil_change_time");
            final int i33 = CursorUtil.getColumnIndexOrThrow(cursor, "start_oil_change_distance");
            final int i34 = CursorUtil.getColumnIndexOrThrow(cursor, "end_oil_change_distance");
            final int i35 = CursorUtil.getColumnIndexOrThrow(cursor, "duration");
            final int i36 = CursorUtil.getColumnIndexOrThrow(cursor, "snapped");
            final int i37 = CursorUtil.getColumnIndexOrThrow(cursor, "gap_state");
            final int i38 = CursorUtil.getColumnIndexOrThrow(cursor, "is_manually");
            final int i39 = CursorUtil.getColumnIndexOrThrow(cursor, "seen");
            final int i40 = CursorUtil.getColumnIndexOrThrow(cursor, "sentToWxp");
            final int i41 = CursorUtil.getColumnIndexOrThrow(cursor, "show");
            final int i42 = CursorUtil.getColumnIndexOrThrow(cursor, "boost_pressure_min");
            final int i43 = CursorUtil.getColumnIndexOrThrow(cursor, "boost_pressure_max");
            final int i44 = CursorUtil.getColumnIndexOrThrow(cursor, "boost_speed_min");
            final int i45 = CursorUtil.getColumnIndexOrThrow(cursor, "boost_speed_max");
            final int i46 = CursorUtil.getColumnIndexOrThrow(cursor, "intake_air_avg");
            final int i47 = CursorUtil.getColumnIndexOrThrow(cursor, "oil_temperature_avg");
            final int i48 = CursorUtil.getColumnIndexOrThrow(cursor, "throttle_position_abs_min");
            final int i49 = CursorUtil.getColumnIndexOrThrow(cursor, "throttle_position_abs_max");
            final int i50 = CursorUtil.getColumnIndexOrThrow(cursor, "exhaust_temperature_max");
            final int i51 = CursorUtil.getColumnIndexOrThrow(cursor, "trip_coolant_temperature_avg");
            // The list is sized from the row count. An empty table gives an empty list, never
            // null.
            final List<Trip> items = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                final Trip item;
                item = new Trip();
                // The primitive getters read a NULL column as 0 or 0.0. Only the text and blob
                // columns are checked with isNull, so those stay null.
                item.setId(cursor.getLong(il));
                item.setServerId(cursor.getLong(i2));
                item.setName(cursor.isNull(i3) ? null : cursor.getString(i3));
                item.setUuid(cursor.isNull(i4) ? null : cursor.getString(i4));
                item.setStartTime(cursor.getLong(i5));
                item.setEndTime(cursor.getLong(i6));
                item.setStartLon(cursor.getDouble(i7));
                item.setStartLat(cursor.getDouble(i8));
                item.setEndLon(cursor.getDouble(i9));
                item.setEndLat(cursor.getDouble(i10));
                item.setDistance(cursor.getDouble(i11));
                item.setEndOdometer(cursor.getDouble(i12));
                // trip_type is stored as text. A NULL value is passed to the parser as null.
                item.setTripType(EnumParsers.parseTripType(cursor.isNull(i13) ? null : cursor.getString(i13)));
                item.setPurpose(cursor.isNull(i14) ? null : cursor.getString(i14));
                item.setVehicle(cursor.getLong(i15));
                // Boolean columns are stored as integers and turned back into booleans by
                // ValueConverters.toBoolean.
                item.setActive(ValueConverters.toBoolean(cursor.getInt(i16)));
                item.setStartPoint(cursor.isNull(i17) ? null : cursor.getString(i17));
                item.setEndPoint(cursor.isNull(i18) ? null : cursor.getString(i18));
                // The blob is null-checked first, so ValueConverters.fromBytes gets null rather than an
                // empty array for a NULL column.
                item.setMap(ValueConverters.fromBytes(cursor.isNull(i19) ? null : cursor.getBlob(i19)));
                item.setStartGpsStatus(cursor.getInt(i20));
                item.setEndGpsStatus(cursor.getInt(i21));
                item.setAdapterName(cursor.isNull(i22) ? null : cursor.getString(i22));
                item.setStartFuelState(cursor.getDouble(i23));
                item.setEndFuelState(cursor.getDouble(i24));
                item.setStartAverageConsumption(cursor.getDouble(i25));
                item.setEndAverageConsumption(cursor.getDouble(i26));
                item.setStartNextServiceTime(cursor.getDouble(i27));
                item.setEndNextServiceTime(cursor.getDouble(i28));
                item.setStartNextServiceDistance(cursor.getDouble(i29));
                item.setEndNextServiceDistance(cursor.getDouble(i30));
                item.setStartOilChangeTime(cursor.getDouble(i31));
                item.setEndOilChangeTime(cursor.getDouble(i32));
                item.setStartOilChangeDistance(cursor.getDouble(i33));
                item.setEndOilChangeDistance(cursor.getDouble(i34));
                item.setDuration(cursor.getLong(i35));
                item.setSnapped(ValueConverters.toBoolean(cursor.getInt(i36)));
                item.setGapState(cursor.getInt(i37));
                item.setManually(ValueConverters.toBoolean(cursor.getInt(i38)));
                item.setSeen(ValueConverters.toBoolean(cursor.getInt(i39)));
                item.setSentToWxp(ValueConverters.toBoolean(cursor.getInt(i40)));
                item.setShow(ValueConverters.toBoolean(cursor.getInt(i41)));
                item.setBoostPressureMin(cursor.getDouble(i42));
                item.setBoostPressureMax(cursor.getDouble(i43));
                item.setBoostSpeedMin(cursor.getDouble(i44));
                item.setBoostSpeedMax(cursor.getDouble(i45));
                item.setIntakeAirAvg(cursor.getDouble(i46));
                item.setOilTemperatureAvg(cursor.getDouble(i47));
                item.setThrottlePositionAbsMin(cursor.getDouble(i48));
                item.setThrottlePositionAbsMax(cursor.getDouble(i49));
                item.setExhaustTemperatureMax(cursor.getDouble(i50));
                item.setTripCoolantTemperatureAvg(cursor.getDouble(i51));
                items.add(item);
            }
            return items;
        } finally {
            // This runs even when mapping a row throws. The cursor is closed before the statement
            // goes back to the pool.
            cursor.close();
            statement.release();
        }
    }

    @Override
    public long insertTrip(final Trip item) {
        database.assertNotSuspendingTransaction();
        long k;
        // The insert runs in its own transaction. setTransactionSuccessful is reached only if the
        // insert returns without throwing. Otherwise endTransaction rolls the insert back and the
        // exception propagates.
        database.beginTransaction();
        try {
            k = insertionAdapter.insertAndReturnId(item);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        // k is set only on the success path. An exception from the insert never reaches this
        // return.
        return k;
    }
}
