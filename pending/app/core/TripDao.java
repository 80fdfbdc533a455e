package app.core;

import de.daldazo.avacar.model.car.Trip;

import de.daldazo.avacar.model.car.Vehicle;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import android.database.Cursor;
import java.util.List;

/**
 * DAO over the `trip` table. Each adapter and shared statement is built once here and then reused.
 * Every full-row writer binds the same 39 values in the same order, so a change to one column list
 * must be repeated in all three writers.
 */
public class TripDao extends BaseDao {

    private final RoomDatabase database;

    private final EntityInsertionAdapter<Trip> insertAdapter;

    private final EntityInsertionAdapter<Trip> deleteAdapter;

    private final EntityDeletionOrUpdateAdapter<Trip> deleteAdapter2;

    private final EntityDeletionOrUpdateAdapter<Trip> deleter;

    private final SharedSQLiteStatement deleteStatements;

    private final SharedSQLiteStatement connectionPool;

    private final SharedSQLiteStatement deleteInactiveByVehicleStatement;

    private final SharedSQLiteStatement labelUpdateStatements;

    private final SharedSQLiteStatement converters;

    public TripDao(final RoomDatabase database) {
        this.database = database;
        // Plain insert. With INSERT OR ABORT, a row that breaks a constraint fails the statement
        // instead of replacing or skipping the existing row.
        this.insertAdapter = new EntityInsertionAdapter<Trip>(database) {
            @Override
            public String createQuery() {
                // The first placeholder goes through nullif, so a key value of 0 is stored as NULL
                // rather than 0. Any other value is written as given.
                return "INSERT OR ABORT INTO `trip`(`_id`,`server_id`,`name`,`uuid`,`start_time`,`end_time`,`start_lon`,`start_lat`,`end_lon`,`end_lat`,`distance`,`end_odometer`,`trip_type`,`purpose`,`vehicle`,`is_active`,`start_point`,`end_point`,`map`,`start_gsp_status`,`end_gsp_status`,`adapter_name`,`start_fuel_state`,`end_fuel_state`,`start_average_consumption`,`end_average_consumption`,`start_next_service_time`,`end_next_service_time`,`start_next_service_distance`,`end_next_service_distance`,`start_oil_change_time`,`end_oil_change_time`,`start_oil_change_distance`,`end_oil_change_distance`,`duration`,`snapped`,`gap_state`,`is_manually`,`seen`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement, final Trip value) {
                // Binding is purely positional: index n fills the n-th column of the list above,
                // whatever the getter is called. Index 1 is `_id`, 13 is `trip_type`, 19 is `map`
                // and 39 is `seen`.
                statement.bindLong(1, value.getTimestamp());
                statement.bindLong(2, value.getLocalId());
                if (value.getVin() == null) {
                    statement.bindNull(3);
                }
                else {
                    statement.bindString(3, value.getVin());
                }
                if (value.getStartAddress() == null) {
                    statement.bindNull(4);
                }
                else {
                    statement.bindString(4, value.getStartAddress());
                }
                statement.bindLong(5, value.getStartTime());
                statement.bindLong(6, value.getEndTime());
                statement.bindLong(7, value.getEndFuel());
                statement.bindLong(8, value.getStartFuel());
                statement.bindLong(9, value.getFuelUsed());
                statement.bindLong(10, value.getRating());
                statement.bindLong(11, value.getScore());
                statement.bindLong(12, value.getEndOdometerValue());
                // A null from the converter is bound as NULL rather than passed to bindString.
                final String _tmp = TripTypeConverter.fromType(value.getThumbnailImage());
                if (_tmp == null) {
                    statement.bindNull(13);
                }
                else {
                    statement.bindString(13, _tmp);
                }
                if (value.getName() == null) {
                    statement.bindNull(14);
                }
                else {
                    statement.bindString(14, value.getName());
                }
                statement.bindLong(15, value.getPreviousTripId());
                // Booleans are stored as integers through ValueConverters.
                statement.bindLong(16, ValueConverters.toLong(value.isLoaded()));
                if (value.getNote() == null) {
                    statement.bindNull(17);
                }
                else {
                    statement.bindString(17, value.getNote());
                }
                if (value.getDestination() == null) {
                    statement.bindNull(18);
                }
                else {
                    statement.bindString(18, value.getDestination());
                }
                // The thumbnail goes into `map` as a blob. A null conversion result leaves the
                // column NULL.
                final byte[] _tmp_1 = ValueConverters.toBytes(value.getThumbnail());
                if (_tmp_1 == null) {
                    statement.bindNull(19);
                }
                else {
                    statement.bindBlob(19, _tmp_1);
                }
                statement.bindLong(20, value.getIconResId());
                statement.bindLong(21, value.getSampleCount());
                if (value.getAdapterName() == null) {
                    statement.bindNull(22);
                }
                else {
                    statement.bindString(22, value.getAdapterName());
                }
                statement.bindLong(23, value.getEndFuelRate());
                statement.bindLong(24, value.getMinFuel());
                statement.bindLong(25, value.getMinSpeed());
                statement.bindLong(26, value.getMaxSpeed());
                statement.bindLong(27, value.getLowFuelMark());
                statement.bindLong(28, value.getStartFuelRate());
                statement.bindLong(29, value.getMaxFuel());
                statement.bindLong(30, value.getTripDuration());
                // Columns 31 and 34 take doubles. Every other numeric column takes a long.
                statement.bindDouble(31, value.getAvgSpeed());
                statement.bindLong(32, value.getPauseTime());
                statement.bindLong(33, value.getStartOilChangeDistance());
                statement.bindDouble(34, value.getTopSpeed());
                statement.bindLong(35, value.computeDuration());
                statement.bindLong(36, ValueConverters.toLong(value.isSynced()));
                statement.bindLong(37, value.getMode());
                statement.bindLong(38, ValueConverters.toLong(value.isClosed()));
                statement.bindLong(39, ValueConverters.toLong(value.isArchived()));
            }
        };
        // Same column list and binding as the insert above, but with INSERT OR IGNORE. A row that
        // would break a constraint is skipped and the call does not fail.
        this.deleteAdapter = new EntityInsertionAdapter<Trip>(database) {
            @Override
            public String createQuery() {
                return "INSERT OR IGNORE INTO `trip`(`_id`,`server_id`,`name`,`uuid`,`start_time`,`end_time`,`start_lon`,`start_lat`,`end_lon`,`end_lat`,`distance`,`end_odometer`,`trip_type`,`purpose`,`vehicle`,`is_active`,`start_point`,`end_point`,`map`,`start_gsp_status`,`end_gsp_status`,`adapter_name`,`start_fuel_state`,`end_fuel_state`,`start_average_consumption`,`end_average_consumption`,`start_next_service_time`,`end_next_service_time`,`start_next_service_distance`,`end_next_service_distance`,`start_oil_change_time`,`end_oil_change_time`,`start_oil_change_distance`,`end_oil_change_distance`,`duration`,`snapped`,`gap_state`,`is_manually`,`seen`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement, final Trip value) {
                statement.bindLong(1, value.getTimestamp());
                statement.bindLong(2, value.getLocalId());
                if (value.getVin() == null) {
                    statement.bindNull(3);
                }
                else {
                    statement.bindString(3, value.getVin());
                }
                if (value.getStartAddress() == null) {
                    statement.bindNull(4);
                }
                else {
                    statement.bindString(4, value.getStartAddress());
                }
                statement.bindLong(5, value.getStartTime());
                statement.bindLong(6, value.getEndTime());
                statement.bindLong(7, value.getEndFuel());
                statement.bindLong(8, value.getStartFuel());
                statement.bindLong(9, value.getFuelUsed());
                statement.bindLong(10, value.getRating());
                statement.bindLong(11, value.getScore());
                statement.bindLong(12, value.getEndOdometerValue());
                final String _tmp = TripTypeConverter.fromType(value.getThumbnailImage());
                if (_tmp == null) {
                    statement.bindNull(13);
                }
                else {
                    statement.bindString(13, _tmp);
                }
                if (value.getName() == null) {
                    statement.bindNull(14);
                }
                else {
                    statement.bindString(14, value.getName());
                }
                statement.bindLong(15, value.getPreviousTripId());
                statement.bindLong(16, ValueConverters.toLong(value.isLoaded()));
                if (value.getNote() == null) {
                    statement.bindNull(17);
                }
                else {
                    statement.bindString(17, value.getNote());
                }
                if (value.getDestination() == null) {
                    statement.bindNull(18);
                }
                else {
                    statement.bindString(18, value.getDestination());
                }
                final byte[] _tmp_1 = ValueConverters.toBytes(value.getThumbnail());
                if (_tmp_1 == null) {
                    statement.bindNull(19);
                }
                else {
                    statement.bindBlob(19, _tmp_1);
                }
                statement.bindLong(20, value.getIconResId());
                statement.bindLong(21, value.getSampleCount());
                if (value.getAdapterName() == null) {
                    statement.bindNull(22);
                }
                else {
                    statement.bindString(22, value.getAdapterName());
                }
                statement.bindLong(23, value.getEndFuelRate());
                statement.bindLong(24, value.getMinFuel());
                statement.bindLong(25, value.getMinSpeed());
                statement.bindLong(26, value.getMaxSpeed());
                statement.bindLong(27, value.getLowFuelMark());
                statement.bindLong(28, value.getStartFuelRate());
                statement.bindLong(29, value.getMaxFuel());
                statement.bindLong(30, value.getTripDuration());
                statement.bindDouble(31, value.getAvgSpeed());
                statement.bindLong(32, value.getPauseTime());
                statement.bindLong(33, value.getStartOilChangeDistance());
                statement.bindDouble(34, value.getTopSpeed());
                statement.bindLong(35, value.computeDuration());
                statement.bindLong(36, ValueConverters.toLong(value.isSynced()));
                statement.bindLong(37, value.getMode());
                statement.bindLong(38, ValueConverters.toLong(value.isClosed()));
                statement.bindLong(39, ValueConverters.toLong(value.isArchived()));
            }
        };
        // Deletes one row by key. Only the value bound as `_id` on insert is needed.
        this.deleteAdapter2 = new EntityDeletionOrUpdateAdapter<Trip>(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM `trip` WHERE `_id` = ?";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement, final Trip value) {
                statement.bindLong(1, value.getTimestamp());
            }
        };
        // Full-row UPDATE OR ABORT keyed by `_id`. It binds 40 parameters: the 39 column values in
        // insert order, then the key for the WHERE clause.
        this.deleter = new EntityDeletionOrUpdateAdapter<Trip>(database) {
            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `trip` SET `_id` = ?,`server_id` = ?,`name` = ?,`uuid` = ?,`start_time` = ?,`end_time` = ?,`start_lon` = ?,`start_lat` = ?,`end_lon` = ?,`end_lat` = ?,`distance` = ?,`end_odometer` = ?,`trip_type` = ?,`purpose` = ?,`vehicle` = ?,`is_active` = ?,`start_point` = ?,`end_point` = ?,`map` = ?,`start_gsp_status` = ?,`end_gsp_status` = ?,`adapter_name` = ?,`start_fuel_state` = ?,`end_fuel_state` = ?,`start_average_consumption` = ?,`end_average_consumption` = ?,`start_next_service_time` = ?,`end_next_service_time` = ?,`start_next_service_distance` = ?,`end_next_service_distance` = ?,`start_oil_change_time` = ?,`end_oil_change_time` = ?,`start_oil_change_distance` = ?,`end_oil_change_distance` = ?,`duration` = ?,`snapped` = ?,`gap_state` = ?,`is_manually` = ?,`seen` = ? WHERE `_id` = ?";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement, final Trip value) {
                statement.bindLong(1, value.getTimestamp());
                statement.bindLong(2, value.getLocalId());
                if (value.getVin() == null) {
                    statement.bindNull(3);
                }
                else {
                    statement.bindString(3, value.getVin());
                }
                if (value.getStartAddress() == null) {
                    statement.bindNull(4);
                }
                else {
                    statement.bindString(4, value.getStartAddress());
                }
                statement.bindLong(5, value.getStartTime());
                statement.bindLong(6, value.getEndTime());
                statement.bindLong(7, value.getEndFuel());
                statement.bindLong(8, value.getStartFuel());
                statement.bindLong(9, value.getFuelUsed());
                statement.bindLong(10, value.getRating());
                statement.bindLong(11, value.getScore());
                statement.bindLong(12, value.getEndOdometerValue());
                final String _tmp = TripTypeConverter.fromType(value.getThumbnailImage());
                if (_tmp == null) {
                    statement.bindNull(13);
                }
                else {
                    statement.bindString(13, _tmp);
                }
                if (value.getName() == null) {
                    statement.bindNull(14);
                }
                else {
                    statement.bindString(14, value.getName());
                }
                statement.bindLong(15, value.getPreviousTripId());
                statement.bindLong(16, ValueConverters.toLong(value.isLoaded()));
                if (value.getNote() == null) {
                    statement.bindNull(17);
                }
                else {
                    statement.bindString(17, value.getNote());
                }
                if (value.getDestination() == null) {
                    statement.bindNull(18);
                }
                else {
                    statement.bindString(18, value.getDestination());
                }
                final byte[] _tmp_1 = ValueConverters.toBytes(value.getThumbnail());
                if (_tmp_1 == null) {
                    statement.bindNull(19);
                }
                else {
                    statement.bindBlob(19, _tmp_1);
                }
                statement.bindLong(20, value.getIconResId());
                statement.bindLong(21, value.getSampleCount());
                if (value.getAdapterName() == null) {
                    statement.bindNull(22);
                }
                else {
                    statement.bindString(22, value.getAdapterName());
                }
                statement.bindLong(23, value.getEndFuelRate());
                statement.bindLong(24, value.getMinFuel());
                statement.bindLong(25, value.getMinSpeed());
                statement.bindLong(26, value.getMaxSpeed());
                statement.bindLong(27, value.getLowFuelMark());
                statement.bindLong(28, value.getStartFuelRate());
                statement.bindLong(29, value.getMaxFuel());
                statement.bindLong(30, value.getTripDuration());
                statement.bindDouble(31, value.getAvgSpeed());
                statement.bindLong(32, value.getPauseTime());
                statement.bindLong(33, value.getStartOilChangeDistance());
                statement.bindDouble(34, value.getTopSpeed());
                statement.bindLong(35, value.computeDuration());
                statement.bindLong(36, ValueConverters.toLong(value.isSynced()));
                statement.bindLong(37, value.getMode());
                statement.bindLong(38, ValueConverters.toLong(value.isClosed()));
                statement.bindLong(39, ValueConverters.toLong(value.isArchived()));
                // Index 40 must use the same getter as index 1. With both equal, the row is found
                // by its current key and `_id` is rewritten to the same value. Changing one
                // without the other would update a different row or move the key.
                statement.bindLong(40, value.getTimestamp());
            }
        };
        // Marks every inactive trip as seen, across all vehicles.
        this.deleteStatements = new SharedSQLiteStatement(database) {
            @Override
            public String createResource() {
                return "UPDATE trip SET seen = 1 where is_active = 0";
            }
        };
        // Resets `server_id` to -1 on every row, since there is no WHERE clause.
        this.connectionPool = new SharedSQLiteStatement(database) {
            @Override
            public String createResource() {
                return "UPDATE trip SET server_id = -1";
            }
        };
        // Takes one parameter, the vehicle, and removes only that vehicle's inactive trips.
        this.deleteInactiveByVehicleStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createResource() {
                return "DELETE FROM trip WHERE is_active = 0 AND vehicle = ?";
            }
        };
        // Parameter order is start_point, end_point, server_id, then the row key.
        this.labelUpdateStatements = new SharedSQLiteStatement(database) {
            @Override
            public String createResource() {
                return "UPDATE trip SET start_point = ?, end_point = ?, server_id = ? WHERE _id = ? ";
            }
        };
        // Removes every row in the table.
        this.converters = new SharedSQLiteStatement(database) {
            @Override
            public String createResource() {
                return "DELETE FROM trip";
            }
        };
    }

    /**
     * Total distance of one vehicle's inactive trips whose start_time lies in the range. BETWEEN
     * includes both ends: with from 1000 and to 2000, trips starting at 1000 or at 2000 both
     * count.
     */
    @Override
    double sumDistance(final Vehicle vehicle, final long fromTimestamp,
            final long toTimestamp) {
        final String _sql = "SELECT SUM(distance) FROM trip WHERE is_active = 0 AND vehicle = ? AND start_time BETWEEN ? AND ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, VehicleConverter.idOf(vehicle));
        _argIndex = 2;
        _statement.bindLong(_argIndex, fromTimestamp);
        _argIndex = 3;
        _statement.bindLong(_argIndex, toTimestamp);
        // An aggregate without GROUP BY always yields exactly one row. When nothing matches, that
        // row still exists and holds NULL. The NULL is read by getDouble below, not by the 0.0
        // branch, which only covers an empty cursor.
        final Cursor _cursor = database.query(_statement);
        try {
            double _result;
            if (_cursor.moveToFirst()) {
                _result = _cursor.getDouble(0);
            }
            else {
                _result = 0.0;
            }
            return _result;
        }
        finally {
            // Runs on success and on exceptions, so the cursor is closed and the pooled statement
            // released even if reading fails.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Updates each trip by its key inside one transaction. Either all rows are written or, if
     * handle throws, none are.
     */
    @Override
    public int updateAll(final List<Trip> item) {
        int _total = 0;
        database.beginTransaction();
        try {
            _total += deleter.handle(item);
            // Reached only when handle returned normally. Without this call, endTransaction rolls
            // the writes back.
            database.setTransactionSuccessful();
            return _total;
        }
        finally {
            database.endTransaction();
        }
    }

    /**
     * Inserts one trip through the OR IGNORE adapter inside a transaction and returns the
     * adapter's result unchanged.
     */
    long insertIgnore(final Trip value) {
        database.beginTransaction();
        try {
            // If writeForLength throws, the transaction is never marked successful, so
            // endTransaction in the finally block rolls it back.
            final long _result = deleteAdapter.insertAndReturnId(value);
            database.setTransactionSuccessful();
            return _result;
        }
        finally {
            database.endTransaction();
        }
    }
}
