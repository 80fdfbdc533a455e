/*
 * Copies trips between the trip table and Trip objects using Room's low-level classes rather than
 * annotated queries. The constructor wraps one RoomDatabase in insert, update and delete adapters
 * and in shared statements. Write methods run those adapters between beginTransaction,
 * setTransactionSuccessful and endTransaction, so a throw rolls back the whole call. Read methods
 * acquire a pooled RoomSQLiteQuery, bind arguments by position, look up column indexes by name,
 * and copy each row into a new Trip through EnumParsers and ValueConverters. They then close the
 * cursor and release the query in a finally block. Most totals and per-vehicle listings keep to
 * rows with is_active = 0.
 */
package app.core;

import androidx.lifecycle.LiveData;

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
import java.util.ArrayList;
import android.graphics.Bitmap;
import de.daldazo.avacar.persistence.AvaCarDatabase;
import de.daldazo.avacar.persistence.TimestampHolder;

/**
 * Abstract because the trailing methods have no body here, so the instance handed out by
 * getInstance is a concrete subclass. The concrete methods above them do their own SQL against the
 * database field. BaseDao<Trip> fixes the entity type that the TimestampHolder bridge methods
 * (getTripIndex, deleteEntity, insertEntity) cast to.
 */
public abstract class TripDao extends BaseDao<Trip> {

    /**
     * Does not construct anything. It asks the database singleton from
     * AvaCarDatabase.requireInstance() for its getAssetDao() result, so repeated calls share
     * whatever object that accessor returns, together with its compiled statements and pooled
     * queries.
     */
    public static TripDao getInstance() {
        return AvaCarDatabase.requireInstance().getAssetDao();
    }

    /**
     * BaseDao asks for this prefix. The value equals the table name that every SQL string in this
     * class uses, so a table rename would have to change both.
     */
    @Override
    protected String getPathPrefix() {
        // Lower-case "trip" matches the table spelled `trip` in the adapter queries.
        return "trip";
    }

    /**
     * The database passed to the constructor. Every adapter, shared statement, query and
     * transaction in this class runs on it. Because the field is final, one TripDao instance never
     * switches databases.
     */
    private final RoomDatabase database;

    /**
     * Adapter whose statement is INSERT OR ABORT. insertAll uses it, so a constraint conflict on
     * any row raises an exception instead of being skipped.
     */
    private final EntityInsertionAdapter<Trip> insertAdapter;

    /**
     * Despite its name, this field holds an insertion adapter whose statement is INSERT OR IGNORE.
     * insertIgnore is the method that uses it, and a conflicting row is left out rather than
     * reported.
     */
    private final EntityInsertionAdapter<Trip> deleteAdapter;

    /**
     * Adapter for DELETE by `_id`. Both delete overloads use it, and deleteEntity reaches it
     * through delete(Trip). Only the id of the passed Trip matters here.
     */
    private final EntityDeletionOrUpdateAdapter<Trip> deleteAdapter2;

    /**
     * Despite its name, this field holds an UPDATE OR ABORT adapter that rewrites every mapped
     * column of the row with the same `_id`. updateAll and saveTrip go through it.
     */
    private final EntityDeletionOrUpdateAdapter<Trip> deleter;

    private final SharedSQLiteStatement deleteStatements;

    private final SharedSQLiteStatement connectionPool;

    private final SharedSQLiteStatement deleteInactiveByVehicleStatement;

    /**
     * Shared statement that rewrites start_point, end_point and server_id for one `_id`.
     * updateTripDetails acquires it and hands it back in its finally block, so the compiled
     * statement can be reused by the next call.
     */
    private final SharedSQLiteStatement labelUpdateStatements;

    /**
     * Despite its name, this field holds the shared statement `DELETE FROM trip`, used by
     * deleteAll. It has no WHERE clause, so it removes rows of every vehicle and of both active
     * states.
     */
    private final SharedSQLiteStatement converters;

    /**
     * Only builds adapter and statement objects around the given database. Each one supplies its
     * SQL text through createQuery, and no rows are touched here.
     */
    public TripDao(final RoomDatabase database) {
        this.database = database;
        // The anonymous subclass pairs the INSERT text with a bind method. The 39 columns in
        // createQuery and the 39 positions filled in bind must stay in the same order. Adding a
        // column means editing the column list, the placeholder list and the bind calls together.
        this.insertAdapter = new EntityInsertionAdapter<Trip>(database) {
            @Override
            public String createQuery() {
                // nullif(?, 0) turns an id of 0 into NULL, so the database chooses the key for a
                // Trip that has not been stored yet. OR ABORT makes a uniqueness conflict throw
                // and stops the surrounding transaction from committing.
                return "INSERT OR ABORT INTO `trip`(`_id`,`server_id`,`name`,`uuid`,`start_time`,`end_time`,`start_lon`,`start_lat`,`end_lon`,`end_lat`,`distance`,`end_odometer`,`trip_type`,`purpose`,`vehicle`,`is_active`,`start_point`,`end_point`,`map`,`start_gsp_status`,`end_gsp_status`,`adapter_name`,`start_fuel_state`,`end_fuel_state`,`start_average_consumption`,`end_average_consumption`,`start_next_service_time`,`end_next_service_time`,`start_next_service_distance`,`end_next_service_distance`,`start_oil_change_time`,`end_oil_change_time`,`start_oil_change_distance`,`end_oil_change_distance`,`duration`,`snapped`,`gap_state`,`is_manually`,`seen`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement, final Trip value) {
                // Position 1 feeds the nullif placeholder. For example, getId() == 0 inserts NULL
                // as the key, while getId() == 42 inserts under 42, and with OR ABORT that fails
                // if 42 is already taken.
                statement.bindLong(1, value.getId());
                statement.bindLong(2, value.getServerId());
                // The title lands in the `name` column. Nullable strings are checked first because
                // Android's bindString rejects a null argument, so an absent title is written as
                // SQL NULL.
                if (value.getTitle() == null) {
                    statement.bindNull(3);
                }
                else {
                    statement.bindString(3, value.getTitle());
                }
                // The description is stored in the column named `uuid`, position 4. The readers
                // below copy `uuid` back into setDescription, so the pairing has to stay
                // symmetric.
                if (value.getDescription() == null) {
                    statement.bindNull(4);
                }
                else {
                    statement.bindString(4, value.getDescription());
                }
                // Start and end times are bound as plain longs, with no conversion. BETWEEN and
                // MAX queries further down compare these stored numbers directly.
                statement.bindLong(5, value.getStartTime());
                statement.bindLong(6, value.getEndTime());
                // Coordinates go longitude first, then latitude, matching the start_lon,
                // start_lat, end_lon, end_lat order of the column list.
                statement.bindDouble(7, value.getStartLongitude());
                statement.bindDouble(8, value.getStartLatitude());
                statement.bindDouble(9, value.getEndLongitude());
                statement.bindDouble(10, value.getEndLatitude());
                statement.bindDouble(11, value.getDistance());
                statement.bindDouble(12, value.getEndOdometer());
                // The trip type is stored as text produced by EnumParsers.tripTypeName. A null
                // name becomes SQL NULL, and such a row is never matched by
                // countTripsByTypeInRange, because `trip_type = ?` is never true for NULL.
                final String _tmp = EnumParsers.tripTypeName(value.getTripType());
                if (_tmp == null) {
                    statement.bindNull(13);
                }
                else {
                    statement.bindString(13, _tmp);
                }
                // getEndLocation fills the `purpose` column at position 14. The readers copy
                // `purpose` back through setEndLocation.
                if (value.getEndLocation() == null) {
                    statement.bindNull(14);
                }
                else {
                    statement.bindString(14, value.getEndLocation());
                }
                // The vehicle is stored as a raw id. The queries below compare it with
                // VehicleDataUtil.idOrNegative(vehicle), or with a caller-supplied id in
                // getInactiveTripsForVehicle.
                statement.bindLong(15, value.getVehicleId());
                // Booleans are stored as integers through ValueConverters.
                statement.bindLong(16, ValueConverters.toLong(value.isActive()));
                // getStartLocation is written to `start_point`, position 17, and updateTripDetails
                // can later overwrite that same column on its own.
                if (value.getStartLocation() == null) {
                    statement.bindNull(17);
                }
                else {
                    statement.bindString(17, value.getStartLocation());
                }
                // getEndPoint fills `end_point`, position 18, the other column that
                // updateTripDetails can rewrite.
                if (value.getEndPoint() == null) {
                    statement.bindNull(18);
                }
                else {
                    statement.bindString(18, value.getEndPoint());
                }
                // The image is turned into bytes by ValueConverters.toBytes. A null result is
                // stored as SQL NULL in the `map` blob column instead of an empty blob.
                final byte[] _tmp_1 = ValueConverters.toBytes(value.getImage());
                if (_tmp_1 == null) {
                    statement.bindNull(19);
                }
                else {
                    statement.bindBlob(19, _tmp_1);
                }
                // Positions 20 and 21 hold the start and end status values as plain integers,
                // copied unchanged.
                statement.bindLong(20, value.getStartGspStatus());
                statement.bindLong(21, value.getEndGspStatus());
                if (value.getAdapterName() == null) {
                    statement.bindNull(22);
                }
                else {
                    statement.bindString(22, value.getAdapterName());
                }
                // Positions 23 to 34 are start/end pairs of doubles in the fixed order fuel state,
                // average consumption, next service time, next service distance, oil change time,
                // oil change distance. Swapping two bind calls here would silently store values in
                // the wrong columns, because all of them are doubles.
                statement.bindDouble(23, value.getStartFuelState());
                statement.bindDouble(24, value.getEndFuelState());
                statement.bindDouble(25, value.getStartAverageConsumption());
                statement.bindDouble(26, value.getEndAverageConsumption());
                statement.bindDouble(27, value.getStartNextServiceTime());
                statement.bindDouble(28, value.getEndNextServiceTime());
                statement.bindDouble(29, value.getStartNextServiceDistance());
                statement.bindDouble(30, value.getEndNextServiceDistance());
                statement.bindDouble(31, value.getStartOilChangeTime());
                statement.bindDouble(32, value.getEndOilChangeTime());
                statement.bindDouble(33, value.getStartOilChangeDistance());
                statement.bindDouble(34, value.getEndOilChangeDistance());
                // The `duration` column is written from getDuration. The readers below pass the
                // same column to setPrivateId.
                statement.bindLong(35, value.getDuration());
                // The last four values pair as follows: `snapped` from isOdometerValid,
                // `gap_state` from getGapState, `is_manually` from isInitial, and `seen` from
                // isSynced. The three booleans are stored as longs through ValueConverters.toLong.
                statement.bindLong(36, ValueConverters.toLong(value.isOdometerValid()));
                statement.bindLong(37, value.getGapState());
                statement.bindLong(38, ValueConverters.toLong(value.isInitial()));
                statement.bindLong(39, ValueConverters.toLong(value.isSynced()));
            }
        };
        // This second insertion adapter binds exactly like the first. The only difference is the
        // conflict clause in its SQL, so any change to one bind method must be copied to the other
        // two full-row binders.
        this.deleteAdapter = new EntityInsertionAdapter<Trip>(database) {
            @Override
            public String createQuery() {
                // OR IGNORE skips a row that would break a constraint instead of throwing. In that
                // case insertAndReturnId yields -1 rather than a row id, which is what
                // insertIgnore passes on.
                return "INSERT OR IGNORE INTO `trip`(`_id`,`server_id`,`name`,`uuid`,`start_time`,`end_time`,`start_lon`,`start_lat`,`end_lon`,`end_lat`,`distance`,`end_odometer`,`trip_type`,`purpose`,`vehicle`,`is_active`,`start_point`,`end_point`,`map`,`start_gsp_status`,`end_gsp_status`,`adapter_name`,`start_fuel_state`,`end_fuel_state`,`start_average_consumption`,`end_average_consumption`,`start_next_service_time`,`end_next_service_time`,`start_next_service_distance`,`end_next_service_distance`,`start_oil_change_time`,`end_oil_change_time`,`start_oil_change_distance`,`end_oil_change_distance`,`duration`,`snapped`,`gap_state`,`is_manually`,`seen`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            // Same 39 positions as the ABORT adapter. Position 1 still goes through nullif, so an
            // id of 0 again lets the database pick the key.
            @Override
            public void bind(final SupportSQLiteStatement statement, final Trip value) {
                statement.bindLong(1, value.getId());
                statement.bindLong(2, value.getServerId());
                if (value.getTitle() == null) {
                    statement.bindNull(3);
                }
                else {
                    statement.bindString(3, value.getTitle());
                }
                if (value.getDescription() == null) {
                    statement.bindNull(4);
                }
                else {
                    statement.bindString(4, value.getDescription());
                }
                statement.bindLong(5, value.getStartTime());
                statement.bindLong(6, value.getEndTime());
                statement.bindDouble(7, value.getStartLongitude());
                statement.bindDouble(8, value.getStartLatitude());
                statement.bindDouble(9, value.getEndLongitude());
                statement.bindDouble(10, value.getEndLatitude());
                statement.bindDouble(11, value.getDistance());
                statement.bindDouble(12, value.getEndOdometer());
                final String _tmp = EnumParsers.tripTypeName(value.getTripType());
                if (_tmp == null) {
                    statement.bindNull(13);
                }
                else {
                    statement.bindString(13, _tmp);
                }
                if (value.getEndLocation() == null) {
                    statement.bindNull(14);
                }
                else {
                    statement.bindString(14, value.getEndLocation());
                }
                statement.bindLong(15, value.getVehicleId());
                statement.bindLong(16, ValueConverters.toLong(value.isActive()));
                if (value.getStartLocation() == null) {
                    statement.bindNull(17);
                }
                else {
                    statement.bindString(17, value.getStartLocation());
                }
                if (value.getEndPoint() == null) {
                    statement.bindNull(18);
                }
                else {
                    statement.bindString(18, value.getEndPoint());
                }
                final byte[] _tmp_1 = ValueConverters.toBytes(value.getImage());
                if (_tmp_1 == null) {
                    statement.bindNull(19);
                }
                else {
                    statement.bindBlob(19, _tmp_1);
                }
                statement.bindLong(20, value.getStartGspStatus());
                statement.bindLong(21, value.getEndGspStatus());
                if (value.getAdapterName() == null) {
                    statement.bindNull(22);
                }
                else {
                    statement.bindString(22, value.getAdapterName());
                }
                statement.bindDouble(23, value.getStartFuelState());
                statement.bindDouble(24, value.getEndFuelState());
                statement.bindDouble(25, value.getStartAverageConsumption());
                statement.bindDouble(26, value.getEndAverageConsumption());
                statement.bindDouble(27, value.getStartNextServiceTime());
                statement.bindDouble(28, value.getEndNextServiceTime());
                statement.bindDouble(29, value.getStartNextServiceDistance());
                statement.bindDouble(30, value.getEndNextServiceDistance());
                statement.bindDouble(31, value.getStartOilChangeTime());
                statement.bindDouble(32, value.getEndOilChangeTime());
                statement.bindDouble(33, value.getStartOilChangeDistance());
                statement.bindDouble(34, value.getEndOilChangeDistance());
                statement.bindLong(35, value.getDuration());
                statement.bindLong(36, ValueConverters.toLong(value.isOdometerValid()));
                statement.bindLong(37, value.getGapState());
                statement.bindLong(38, ValueConverters.toLong(value.isInitial()));
                statement.bindLong(39, ValueConverters.toLong(value.isSynced()));
            }
        };
        // Delete adapter that uses only the primary key of the passed Trip. Changes made to other
        // fields of the object in memory do not affect which row is removed.
        this.deleteAdapter2 = new EntityDeletionOrUpdateAdapter<Trip>(database) {
            @Override
            public String createQuery() {
                // handle returns the number of rows removed: 1 when a row with that `_id` exists,
                // 0 when none does.
                return "DELETE FROM `trip` WHERE `_id` = ?";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement, final Trip value) {
                // Only getId() is bound, so a Trip read from the table and one built by hand with
                // the same id delete the same row.
                statement.bindLong(1, value.getId());
            }
        };
        // Update adapter whose statement has 40 placeholders: 39 for the SET list and one more for
        // the WHERE key.
        this.deleter = new EntityDeletionOrUpdateAdapter<Trip>(database) {
            @Override
            public String createQuery() {
                // Every mapped column is overwritten, including `_id` itself. Fields left at
                // default values in the Trip therefore overwrite stored values, and OR ABORT makes
                // a constraint clash throw.
                return "UPDATE OR ABORT `trip` SET `_id` = ?,`server_id` = ?,`name` = ?,`uuid` = ?,`start_time` = ?,`end_time` = ?,`start_lon` = ?,`start_lat` = ?,`end_lon` = ?,`end_lat` = ?,`distance` = ?,`end_odometer` = ?,`trip_type` = ?,`purpose` = ?,`vehicle` = ?,`is_active` = ?,`start_point` = ?,`end_point` = ?,`map` = ?,`start_gsp_status` = ?,`end_gsp_status` = ?,`adapter_name` = ?,`start_fuel_state` = ?,`end_fuel_state` = ?,`start_average_consumption` = ?,`end_average_consumption` = ?,`start_next_service_time` = ?,`end_next_service_time` = ?,`start_next_service_distance` = ?,`end_next_service_distance` = ?,`start_oil_change_time` = ?,`end_oil_change_time` = ?,`start_oil_change_distance` = ?,`end_oil_change_distance` = ?,`duration` = ?,`snapped` = ?,`gap_state` = ?,`is_manually` = ?,`seen` = ? WHERE `_id` = ?";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement, final Trip value) {
                // Position 1 sets `_id` to the same id that position 40 searches for, so the key
                // of the row does not change.
                statement.bindLong(1, value.getId());
                statement.bindLong(2, value.getServerId());
                if (value.getTitle() == null) {
                    statement.bindNull(3);
                }
                else {
                    statement.bindString(3, value.getTitle());
                }
                if (value.getDescription() == null) {
                    statement.bindNull(4);
                }
                else {
                    statement.bindString(4, value.getDescription());
                }
                statement.bindLong(5, value.getStartTime());
                statement.bindLong(6, value.getEndTime());
                statement.bindDouble(7, value.getStartLongitude());
                statement.bindDouble(8, value.getStartLatitude());
                statement.bindDouble(9, value.getEndLongitude());
                statement.bindDouble(10, value.getEndLatitude());
                statement.bindDouble(11, value.getDistance());
                statement.bindDouble(12, value.getEndOdometer());
                final String _tmp = EnumParsers.tripTypeName(value.getTripType());
                if (_tmp == null) {
                    statement.bindNull(13);
                }
                else {
                    statement.bindString(13, _tmp);
                }
                if (value.getEndLocation() == null) {
                    statement.bindNull(14);
                }
                else {
                    statement.bindString(14, value.getEndLocation());
                }
                statement.bindLong(15, value.getVehicleId());
                statement.bindLong(16, ValueConverters.toLong(value.isActive()));
                if (value.getStartLocation() == null) {
                    statement.bindNull(17);
                }
                else {
                    statement.bindString(17, value.getStartLocation());
                }
                if (value.getEndPoint() == null) {
                    statement.bindNull(18);
                }
                else {
                    statement.bindString(18, value.getEndPoint());
                }
                final byte[] _tmp_1 = ValueConverters.toBytes(value.getImage());
                if (_tmp_1 == null) {
                    statement.bindNull(19);
                }
                else {
                    statement.bindBlob(19, _tmp_1);
                }
                statement.bindLong(20, value.getStartGspStatus());
                statement.bindLong(21, value.getEndGspStatus());
                if (value.getAdapterName() == null) {
                    statement.bindNull(22);
                }
                else {
                    statement.bindString(22, value.getAdapterName());
                }
                statement.bindDouble(23, value.getStartFuelState());
                statement.bindDouble(24, value.getEndFuelState());
                statement.bindDouble(25, value.getStartAverageConsumption());
                statement.bindDouble(26, value.getEndAverageConsumption());
                statement.bindDouble(27, value.getStartNextServiceTime());
                statement.bindDouble(28, value.getEndNextServiceTime());
                statement.bindDouble(29, value.getStartNextServiceDistance());
                statement.bindDouble(30, value.getEndNextServiceDistance());
                statement.bindDouble(31, value.getStartOilChangeTime());
                statement.bindDouble(32, value.getEndOilChangeTime());
                statement.bindDouble(33, value.getStartOilChangeDistance());
                statement.bindDouble(34, value.getEndOilChangeDistance());
                statement.bindLong(35, value.getDuration());
                statement.bindLong(36, ValueConverters.toLong(value.isOdometerValid()));
                statement.bindLong(37, value.getGapState());
                statement.bindLong(38, ValueConverters.toLong(value.isInitial()));
                statement.bindLong(39, ValueConverters.toLong(value.isSynced()));
                // The WHERE key. For example, a Trip with id 7 runs SET `_id` = 7 … WHERE `_id` =
                // 7. If no row 7 exists, 0 rows change and nothing is inserted.
                statement.bindLong(40, value.getId());
            }
        };
        this.deleteStatements = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "UPDATE trip SET seen = 1 where is_active = 0";
            }
        };
        this.connectionPool = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "UPDATE trip SET server_id = -1";
            }
        };
        this.deleteInactiveByVehicleStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM trip WHERE is_active = 0 AND vehicle = ?";
            }
        };
        // Four placeholders in order: start_point, end_point, server_id, then the `_id` of the row
        // to change. updateTripDetails binds them in that order.
        this.labelUpdateStatements = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "UPDATE trip SET start_point = ?, end_point = ?, server_id = ? WHERE _id = ? ";
            }
        };
        // Shared statement with no WHERE clause. Executing it clears the whole trip table.
        this.converters = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM trip";
            }
        };
    }

    /**
     * Adds up `distance` of one vehicle's finished rows (is_active = 0) whose start_time lies in
     * the range. Rows are picked by start time only, so a trip starting inside the range and
     * ending after it counts in full.
     */
    double sumDistance(final Vehicle vehicle, final long fromTimestamp,
            final long toTimestamp) {
        // BETWEEN includes both ends. With fromTimestamp 100 and toTimestamp 200, trips starting
        // at 100 and at 200 both count, and one starting at 201 does not.
        final String _sql = "SELECT SUM(distance) FROM trip WHERE is_active = 0 AND vehicle = ? AND start_time BETWEEN ? AND ?";
        // The pooled query is sized for three arguments. It is handed back with release() in the
        // finally block, after the cursor is closed.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        int _argIndex = 1;
        // The vehicle argument is converted with VehicleDataUtil.idOrNegative before binding, the
        // same conversion used by the other per-vehicle queries.
        _statement.bindLong(_argIndex, VehicleDataUtil.idOrNegative(vehicle));
        _argIndex = 2;
        _statement.bindLong(_argIndex, fromTimestamp);
        _argIndex = 3;
        _statement.bindLong(_argIndex, toTimestamp);
        // An aggregate without GROUP BY yields one row even when no trip matches, and that row
        // then holds SQL NULL.
        final Cursor _cursor = database.query(_statement);
        try {
            double _result;
            // When the row is present, the sum is read from column 0. The 0.0 branch covers a
            // cursor with no row at all.
            if (_cursor.moveToFirst()) {
                _result = _cursor.getDouble(0);
            }
            else {
                _result = 0.0;
            }
            return _result;
        }
        finally {
            // The cursor is closed before the query goes back to the pool, on both the normal and
            // the exception path.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Updates the whole list inside one transaction. If one update throws,
     * setTransactionSuccessful is skipped and endTransaction rolls back the rows already changed
     * in this call.
     */
    @Override
    public int updateAll(final List<Trip> item) {
        int _total = 0;
        database.beginTransaction();
        try {
            // handleMultiple sums the rows touched by each item. For example, 3 trips of which 2
            // exist in the table give a total of 2, and the missing one is not inserted.
            _total += deleter.handleMultiple(item);
            database.setTransactionSuccessful();
            return _total;
        }
        finally {
            database.endTransaction();
        }
    }

    /**
     * Inserts one trip with the IGNORE adapter inside a transaction and returns the new row id, or
     * -1 when a conflict made SQLite skip the row.
     */
    long insertIgnore(final Trip value) {
        database.beginTransaction();
        try {
            // insertAndReturnId runs the INSERT OR IGNORE statement. Its id is only meaningful
            // when the returned value is not -1.
            final long _result = deleteAdapter.insertAndReturnId(value);
            database.setTransactionSuccessful();
            return _result;
        }
        finally {
            database.endTransaction();
        }
    }


    /**
     * Loads the vehicle's rows with is_active = 0, oldest first. Besides the 39 columns the
     * adapters write, it also reads ten extra measurement columns into the Trip.
     */
    public List<Trip> getTripsByVehicle(Vehicle vehicle) {
        try {
            // Sort by start_time, then by end_time for trips that start at the same moment. For
            // example, starts 5, 5 and 3 with ends 9, 7 and 4 come out as (3,4), (5,7), (5,9).
            final String sql = "SELECT * FROM trip WHERE is_active = 0 AND vehicle = ? ORDER BY start_time, end_time";
            final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(sql, 1);
            // Binds the converted vehicle id. The BaseDao path does not pass through this method.
            statement.bindLong(1, VehicleDataUtil.idOrNegative(vehicle));
            final Cursor cursorRoom = database.query(statement);
            try {
                // Each index is looked up by name once, before the loop. getColumnIndexOrThrow
                // throws IllegalArgumentException for a missing column, and the outer catch passes
                // that on unchanged.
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
                // These ten columns are read only here and in getTrip. None of the adapters in
                // this class binds them, so insert and update leave them as they are.
                final int columnIndexOrThrow40 = cursorRoom.getColumnIndexOrThrow("boost_pressure_min");
                final int columnIndexOrThrow41 = cursorRoom.getColumnIndexOrThrow("boost_pressure_max");
                final int columnIndexOrThrow42 = cursorRoom.getColumnIndexOrThrow("boost_speed_min");
                final int columnIndexOrThrow43 = cursorRoom.getColumnIndexOrThrow("boost_speed_max");
                final int columnIndexOrThrow44 = cursorRoom.getColumnIndexOrThrow("intake_air_avg");
                final int columnIndexOrThrow45 = cursorRoom.getColumnIndexOrThrow("oil_temperature_avg");
                final int columnIndexOrThrow46 = cursorRoom.getColumnIndexOrThrow("throttle_position_abs_min");
                final int columnIndexOrThrow47 = cursorRoom.getColumnIndexOrThrow("throttle_position_abs_max");
                final int columnIndexOrThrow48 = cursorRoom.getColumnIndexOrThrow("exhaust_temperature_max");
                final int columnIndexOrThrow49 = cursorRoom.getColumnIndexOrThrow("trip_coolant_temperature_avg");
                // getCount() only sizes the list. Rows are still added one by one in the loop.
                final List<Trip> list = new ArrayList<>(cursorRoom.getCount());
                // A fresh cursor sits before the first row, so moveToNext both advances and
                // reports whether a row exists. An empty result gives an empty list, not null.
                while (cursorRoom.moveToNext()) {
                    final Trip trip = new Trip();
                    trip.setId(cursorRoom.getLong(columnIndexOrThrow));
                    trip.setServerId(cursorRoom.getLong(columnIndexOrThrow2));
                    // `name` feeds the title and `uuid` feeds the description, mirroring positions
                    // 3 and 4 of the adapters. getString yields null for a NULL column.
                    trip.setTitle(cursorRoom.getString(columnIndexOrThrow3));
                    trip.setDescription(cursorRoom.getString(columnIndexOrThrow4));
                    trip.setStartTime(cursorRoom.getLong(columnIndexOrThrow5));
                    trip.setEndTime(cursorRoom.getLong(columnIndexOrThrow6));
                    trip.setStartLongitude(cursorRoom.getDouble(columnIndexOrThrow7));
                    trip.setStartLatitude(cursorRoom.getDouble(columnIndexOrThrow8));
                    trip.setEndLongitude(cursorRoom.getDouble(columnIndexOrThrow9));
                    trip.setEndLatitude(cursorRoom.getDouble(columnIndexOrThrow10));
                    trip.setEndOdometer(cursorRoom.getDouble(columnIndexOrThrow12));
                    trip.setDistance(cursorRoom.getDouble(columnIndexOrThrow11));
                    // trip_type is stored as text and turned into the trip type by EnumParsers.
                    trip.setTripType(EnumParsers.parseTripType(cursorRoom.getString(columnIndexOrThrow13)));
                    // `purpose` goes back into setEndLocation, mirroring bind position 14.
                    trip.setEndLocation(cursorRoom.getString(columnIndexOrThrow14));
                    trip.setVehicleId(cursorRoom.getLong(columnIndexOrThrow15));
                    trip.setActive(ValueConverters.toBoolean(cursorRoom.getInt(columnIndexOrThrow16)));
                    trip.setStartLocation(cursorRoom.getString(columnIndexOrThrow17));
                    trip.setEndPoint(cursorRoom.getString(columnIndexOrThrow18));
                    // map is stored as a blob and read back through ValueConverters.fromBlob.
                    trip.setImage(ValueConverters.fromBlob(cursorRoom.getBlob(columnIndexOrThrow19)));
                    trip.setStartGspStatus(cursorRoom.getInt(columnIndexOrThrow20));
                    trip.setEndGspStatus(cursorRoom.getInt(columnIndexOrThrow21));
                    trip.setAdapterName(cursorRoom.getString(columnIndexOrThrow22));
                    trip.setStartFuelState(cursorRoom.getDouble(columnIndexOrThrow23));
                    trip.setEndFuelState(cursorRoom.getDouble(columnIndexOrThrow24));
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
                    // The `duration` column is copied into setPrivateId.
                    trip.setPrivateId(cursorRoom.getLong(columnIndexOrThrow35));
                    // `snapped` feeds setOdometerValid, `is_manually` feeds setInitial and `seen`
                    // feeds setSynced, matching the adapter positions 36, 38 and 39.
                    trip.setOdometerValid(ValueConverters.toBoolean(cursorRoom.getInt(columnIndexOrThrow36)));
                    trip.setGapState(cursorRoom.getInt(columnIndexOrThrow37));
                    trip.setInitial(ValueConverters.toBoolean(cursorRoom.getInt(columnIndexOrThrow38)));
                    trip.setSynced(ValueConverters.toBoolean(cursorRoom.getInt(columnIndexOrThrow39)));
                    trip.setBoostPressureMin(cursorRoom.getDouble(columnIndexOrThrow40));
                    trip.setBoostPressureMax(cursorRoom.getDouble(columnIndexOrThrow41));
                    trip.setBoostSpeedMin(cursorRoom.getDouble(columnIndexOrThrow42));
                    trip.setBoostSpeedMax(cursorRoom.getDouble(columnIndexOrThrow43));
                    trip.setIntakeAirAvg(cursorRoom.getDouble(columnIndexOrThrow44));
                    trip.setOilTemperatureAvg(cursorRoom.getDouble(columnIndexOrThrow45));
                    trip.setThrottlePositionAbsMin(cursorRoom.getDouble(columnIndexOrThrow46));
                    trip.setThrottlePositionAbsMax(cursorRoom.getDouble(columnIndexOrThrow47));
                    trip.setExhaustTemperatureMax(cursorRoom.getDouble(columnIndexOrThrow48));
                    trip.setTripCoolantTemperatureAvg(cursorRoom.getDouble(columnIndexOrThrow49));
                    list.add(trip);
                }
                // The list is returned from inside the try, so the finally block still closes the
                // cursor and releases the query before the caller gets it.
                return list;
            } finally {
                cursorRoom.close();
                statement.release();
            }
        } catch (Throwable undeclared$) {
            // Rethrows any exception without declaring it
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Looks up one trip by its local `_id`, whether active or not. It returns null when no such
     * row exists, and also reads the ten extra measurement columns.
     */
    public Trip getTrip(long tripId) {
        try {
            // Filters only on `_id`. If several rows matched, only the first would be mapped.
            final String sql = "SELECT * FROM trip WHERE _id = ?";
            final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(sql, 1);
            // tripId is bound as-is. An id of 0 or a negative id simply finds nothing and returns
            // null.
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
                final int columnIndexOrThrow40 = cursorRoom.getColumnIndexOrThrow("boost_pressure_min");
                final int columnIndexOrThrow41 = cursorRoom.getColumnIndexOrThrow("boost_pressure_max");
                final int columnIndexOrThrow42 = cursorRoom.getColumnIndexOrThrow("boost_speed_min");
                final int columnIndexOrThrow43 = cursorRoom.getColumnIndexOrThrow("boost_speed_max");
                final int columnIndexOrThrow44 = cursorRoom.getColumnIndexOrThrow("intake_air_avg");
                final int columnIndexOrThrow45 = cursorRoom.getColumnIndexOrThrow("oil_temperature_avg");
                final int columnIndexOrThrow46 = cursorRoom.getColumnIndexOrThrow("throttle_position_abs_min");
                final int columnIndexOrThrow47 = cursorRoom.getColumnIndexOrThrow("throttle_position_abs_max");
                final int columnIndexOrThrow48 = cursorRoom.getColumnIndexOrThrow("exhaust_temperature_max");
                final int columnIndexOrThrow49 = cursorRoom.getColumnIndexOrThrow("trip_coolant_temperature_avg");
                // moveToFirst is false on an empty result, so result becomes null instead of an
                // exception.
                if (cursorRoom.moveToFirst()) {
                    final Trip trip = new Trip();
                    trip.setId(cursorRoom.getLong(columnIndexOrThrow));
                    trip.setServerId(cursorRoom.getLong(columnIndexOrThrow2));
                    trip.setTitle(cursorRoom.getString(columnIndexOrThrow3));
                    trip.setDescription(cursorRoom.getString(columnIndexOrThrow4));
                    trip.setStartTime(cursorRoom.getLong(columnIndexOrThrow5));
                    trip.setEndTime(cursorRoom.getLong(columnIndexOrThrow6));
                    trip.setStartLongitude(cursorRoom.getDouble(columnIndexOrThrow7));
                    trip.setStartLatitude(cursorRoom.getDouble(columnIndexOrThrow8));
                    trip.setEndLongitude(cursorRoom.getDouble(columnIndexOrThrow9));
                    trip.setEndLatitude(cursorRoom.getDouble(columnIndexOrThrow10));
                    trip.setEndOdometer(cursorRoom.getDouble(columnIndexOrThrow12));
                    trip.setDistance(cursorRoom.getDouble(columnIndexOrThrow11));
                    trip.setTripType(EnumParsers.parseTripType(cursorRoom.getString(columnIndexOrThrow13)));
                    trip.setEndLocation(cursorRoom.getString(columnIndexOrThrow14));
                    trip.setVehicleId(cursorRoom.getLong(columnIndexOrThrow15));
                    trip.setActive(ValueConverters.toBoolean(cursorRoom.getInt(columnIndexOrThrow16)));
                    trip.setStartLocation(cursorRoom.getString(columnIndexOrThrow17));
                    trip.setEndPoint(cursorRoom.getString(columnIndexOrThrow18));
                    trip.setImage(ValueConverters.fromBlob(cursorRoom.getBlob(columnIndexOrThrow19)));
                    trip.setStartGspStatus(cursorRoom.getInt(columnIndexOrThrow20));
                    trip.setEndGspStatus(cursorRoom.getInt(columnIndexOrThrow21));
                    trip.setAdapterName(cursorRoom.getString(columnIndexOrThrow22));
                    trip.setStartFuelState(cursorRoom.getDouble(columnIndexOrThrow23));
                    trip.setEndFuelState(cursorRoom.getDouble(columnIndexOrThrow24));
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
                    trip.setPrivateId(cursorRoom.getLong(columnIndexOrThrow35));
                    trip.setOdometerValid(ValueConverters.toBoolean(cursorRoom.getInt(columnIndexOrThrow36)));
                    trip.setGapState(cursorRoom.getInt(columnIndexOrThrow37));
                    trip.setInitial(ValueConverters.toBoolean(cursorRoom.getInt(columnIndexOrThrow38)));
                    trip.setSynced(ValueConverters.toBoolean(cursorRoom.getInt(columnIndexOrThrow39)));
                    trip.setBoostPressureMin(cursorRoom.getDouble(columnIndexOrThrow40));
                    trip.setBoostPressureMax(cursorRoom.getDouble(columnIndexOrThrow41));
                    trip.setBoostSpeedMin(cursorRoom.getDouble(columnIndexOrThrow42));
                    trip.setBoostSpeedMax(cursorRoom.getDouble(columnIndexOrThrow43));
                    trip.setIntakeAirAvg(cursorRoom.getDouble(columnIndexOrThrow44));
                    trip.setOilTemperatureAvg(cursorRoom.getDouble(columnIndexOrThrow45));
                    trip.setThrottlePositionAbsMin(cursorRoom.getDouble(columnIndexOrThrow46));
                    trip.setThrottlePositionAbsMax(cursorRoom.getDouble(columnIndexOrThrow47));
                    trip.setExhaustTemperatureMax(cursorRoom.getDouble(columnIndexOrThrow48));
                    trip.setTripCoolantTemperatureAvg(cursorRoom.getDouble(columnIndexOrThrow49));
                    // The fully filled Trip is kept in the final local so both branches assign
                    // result exactly once.
                    result = trip;
                } else {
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


    /**
     * Get the first trip of the given vehicle, ordered by end time,
     * which ended after the given timestamp.
     * @param vehicle the vehicle for which to load the trip.
     * @param timestamp the time after which the trip has to have ended.
     * @return the trip found, or null if there is none.
     */
    public Trip getTripEndedAfter(Vehicle vehicle, long timestamp) {
        // end_time must be strictly greater than timestamp, and ascending order puts the earliest
        // such end first. For example, ends 90, 120 and 150 with timestamp 100 give the trip
        // ending at 120. No is_active condition applies, so an active row can be returned too.
        final String sql = "SELECT * FROM trip WHERE end_time > ? AND vehicle = ? " +
                "ORDER BY end_time";
        // Stays null unless moveToFirst finds a row, and that null is what the method returns for
        // no match.
        Trip trip = null;
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(sql, 2);
        query.bindLong(1, timestamp);
        // The vehicle is compared by the id from VehicleDataUtil.idOrNegative, not by the Vehicle
        // object.
        query.bindLong(2, VehicleDataUtil.idOrNegative(vehicle));
        // Unlike the annotated-style methods, this reader has no catch-and-rethrow wrapper, so its
        // runtime exceptions propagate directly.
        Cursor cursor = this.database.query(query);
        try {
            // Local names here follow the column names. `uuid` still goes to setDescription and
            // `purpose` to setEndLocation, as in the other readers.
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

            // Only the first row is mapped. Later rows in the cursor are ignored.
            if(cursor.moveToFirst()) {
                trip = new Trip();
                trip.setId(cursor.getLong(localId));
                trip.setServerId(cursor.getLong(serverId));
                trip.setTitle(cursor.getString(name));
                trip.setDescription(cursor.getString(uuid));
                trip.setStartTime(cursor.getLong(startTime));
                trip.setEndTime(cursor.getLong(endTime));
                trip.setStartLongitude(cursor.getDouble(startLon));
                trip.setStartLatitude(cursor.getDouble(startLat));
                trip.setEndLongitude(cursor.getDouble(endLon));
                trip.setEndLatitude(cursor.getDouble(endLat));
                trip.setEndOdometer(cursor.getDouble(endOdometer));
                trip.setDistance(cursor.getDouble(distance));
                // The trip_type text is mapped through EnumParsers. The setters below
                // receive ints for the flag columns only after ValueConverters.toBoolean.
                trip.setTripType(EnumParsers.parseTripType(cursor.getString(type)));
                trip.setEndLocation(cursor.getString(purpose));
                trip.setVehicleId(cursor.getLong(vehicleColumn));
                trip.setActive(ValueConverters.toBoolean(cursor.getInt(active)));
                trip.setStartLocation(cursor.getString(startPoint));
                trip.setEndPoint(cursor.getString(endPoint));
                trip.setImage(ValueConverters.fromBlob(cursor.getBlob(map)));
                trip.setStartGspStatus(cursor.getInt(startGspStatus));
                trip.setEndGspStatus(cursor.getInt(endGspStatus));
                trip.setAdapterName(cursor.getString(adapterName));
                trip.setStartFuelState(cursor.getDouble(startFuel));
                trip.setEndFuelState(cursor.getDouble(endFuel));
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
                // As in the other readers, `duration` is copied into setPrivateId.
                trip.setPrivateId(cursor.getLong(duration));
                trip.setOdometerValid(ValueConverters.toBoolean(cursor.getInt(snapped)));
                trip.setGapState(cursor.getInt(gapState));
                trip.setInitial(ValueConverters.toBoolean(cursor.getInt(manually)));
                trip.setSynced(ValueConverters.toBoolean(cursor.getInt(seen)));
            }
        }
        finally {
            cursor.close();
            query.release();
        }
        // Returned after the finally block has closed the cursor and released the query.
        return trip;
    }


    /**
     * Will return all locally persisted trips.
     * @return all trips.
     */
    public List<Trip> getAllTrips() {
        // No WHERE and no ORDER BY, so active and finished trips of all vehicles come back in
        // whatever order SQLite yields.
        final String sql = "SELECT * FROM trip";
        // Zero arguments, but the query still comes from the pool and must be released.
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

            // The list starts empty and stays empty when the table has no rows.
            List<Trip> trips = new ArrayList<>(cursor.getCount());
            while(cursor.moveToNext()) {
                Trip trip = new Trip();
                trip.setId(cursor.getLong(localId));
                trip.setServerId(cursor.getLong(serverId));
                trip.setTitle(cursor.getString(name));
                trip.setDescription(cursor.getString(uuid));
                trip.setStartTime(cursor.getLong(startTime));
                trip.setEndTime(cursor.getLong(endTime));
                trip.setStartLongitude(cursor.getDouble(startLon));
                trip.setStartLatitude(cursor.getDouble(startLat));
                trip.setEndLongitude(cursor.getDouble(endLon));
                trip.setEndLatitude(cursor.getDouble(endLat));
                trip.setEndOdometer(cursor.getDouble(endOdometer));
                trip.setDistance(cursor.getDouble(distance));
                // A NULL or unknown trip_type text is handed to EnumParsers.parseTripType as it
                // is.
                trip.setTripType(EnumParsers.parseTripType(cursor.getString(type)));
                trip.setEndLocation(cursor.getString(purpose));
                trip.setVehicleId(cursor.getLong(vehicleColumn));
                trip.setActive(ValueConverters.toBoolean(cursor.getInt(active)));
                trip.setStartLocation(cursor.getString(startPoint));
                trip.setEndPoint(cursor.getString(endPoint));
                trip.setImage(ValueConverters.fromBlob(cursor.getBlob(map)));
                trip.setStartGspStatus(cursor.getInt(startGspStatus));
                trip.setEndGspStatus(cursor.getInt(endGspStatus));
                trip.setAdapterName(cursor.getString(adapterName));
                trip.setStartFuelState(cursor.getDouble(startFuel));
                trip.setEndFuelState(cursor.getDouble(endFuel));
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
                trip.setPrivateId(cursor.getLong(duration));
                trip.setOdometerValid(ValueConverters.toBoolean(cursor.getInt(snapped)));
                trip.setGapState(cursor.getInt(gapState));
                trip.setInitial(ValueConverters.toBoolean(cursor.getInt(manually)));
                trip.setSynced(ValueConverters.toBoolean(cursor.getInt(seen)));
                trips.add(trip);
            }
            // Each call builds new Trip objects, so changing one of them does not touch the table
            // until it is passed to a write method.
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
    double sumDistanceBetween(long startTime, long endTime) {
        // Same sum as sumDistance but with no vehicle condition, so finished trips of every
        // vehicle count.
        final String sql = "SELECT SUM(distance) FROM trip WHERE is_active = 0 " +
                "AND start_time BETWEEN ? AND ?";
        // Two arguments, lower then upper bound. Swapping them makes BETWEEN match nothing,
        // because BETWEEN a AND b needs a <= b.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(sql, 2);
        query.bindLong(1, startTime);
        query.bindLong(2, endTime);
        Cursor cursor = this.database.query(query);
        try {
            // With one aggregate row present, the sum is read from column 0. The 0.0 branch is
            // taken only when the cursor has no row.
            if(cursor.moveToFirst()) {
                return cursor.getDouble(0);
            }
            else {
                return 0.0;
            }
        }
        finally {
            // The cursor is closed and the query released even when an early return leaves the
            // try.
            cursor.close();
            query.release();
        }
    }

  private EntityInsertionAdapter<Trip> __insertionAdapterOfTrip;

  // Deletes the given trips in one transaction and returns the row count.
  public int delete(final List<Trip> trips) {
    int _total = 0;
    database.beginTransaction();
    try {
      // handleMultiple adds 1 for each trip that still existed and 0 for each missing one. A throw
      // on any item rolls back the deletions already done in this call.
      _total += deleteAdapter2.handleMultiple(trips);
      database.setTransactionSuccessful();
      return _total;
    } finally {
      database.endTransaction();
    }
  }

  // Deletes the trip through the delete adapter inside one transaction and returns its row count.
  public int delete(final Trip trip) {
    int _total = 0;
    // setTransactionSuccessful is reached only when the adapter call returns without throwing, while endTransaction
    // in finally runs on both paths. Moving either call out of its place changes what happens on
    // failure.
    database.beginTransaction();
    try {
      // handle returns 1 when the row with that `_id` existed and 0 otherwise. A second delete of
      // the same trip therefore returns 0.
      _total += deleteAdapter2.handle(trip);
      database.setTransactionSuccessful();
      return _total;
    } finally {
      database.endTransaction();
    }
  }

  /**
   * Adds up `duration` of one vehicle's finished trips that started in the inclusive range, and
   * reads the aggregate as a long.
   */
  long sumDurationForVehicleBetween(final Vehicle vehicle, final long fromTime, final long toTime) {
    // Same filter as sumDistance, but summing duration instead of distance.
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire("SELECT SUM(duration) FROM trip WHERE is_active = 0 AND vehicle = ? AND start_time BETWEEN ? AND ?", 3);
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, VehicleDataUtil.idOrNegative(vehicle));
    _argIndex = 2;
    _stmt.bindLong(_argIndex, fromTime);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, toTime);
    final Cursor _cursor = database.query(_stmt);
    try {
      final long _result;
      if(_cursor.moveToFirst()) {
        // getLong reads the sum. A NULL sum from a range with no trips is read through the
        // cursor's own NULL handling.
        _result = _cursor.getLong(0);
      } else {
        _result = 0L;
      }
      return _result;
    } finally {
      _cursor.close();
      _stmt.release();
    }
  }

  /**
   * Returns the vehicle's row with is_active = 1, or null when there is none. With no ORDER BY, if
   * several such rows exist, which one comes first is not fixed.
   */
  public Trip findActiveTrip(final Vehicle vehicle) {
    try {
      // is_active is compared with the stored 1 directly.
      final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire("SELECT * FROM trip WHERE vehicle = ? AND is_active = 1", 1);
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, VehicleDataUtil.idOrNegative(vehicle));
      // Exceptions from the query or from the mapping reach the catch below, which passes them on
      // without wrapping.
      final Cursor _cursor = database.query(_stmt);
      try {
        final int _cursorIndexOfLocalId = _cursor.getColumnIndexOrThrow("_id");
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
        final int _cursorIndexOfVehicleId = _cursor.getColumnIndexOrThrow("vehicle");
        final int _cursorIndexOfIsActive = _cursor.getColumnIndexOrThrow("is_active");
        final int _cursorIndexOfStartPoint = _cursor.getColumnIndexOrThrow("start_point");
        final int _cursorIndexOfEndPoint = _cursor.getColumnIndexOrThrow("end_point");
        final int _cursorIndexOfThumbnail = _cursor.getColumnIndexOrThrow("map");
        final int _cursorIndexOfStartGpsStatus = _cursor.getColumnIndexOrThrow("start_gsp_status");
        final int _cursorIndexOfEndGpsStatus = _cursor.getColumnIndexOrThrow("end_gsp_status");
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
        final int _cursorIndexOfIsManually = _cursor.getColumnIndexOrThrow("is_manually");
        final int _cursorIndexOfIsSeen = _cursor.getColumnIndexOrThrow("seen");
        final Trip _result;
        // Only the first row becomes the result. The else branch gives null for a vehicle with no
        // active row.
        if(_cursor.moveToFirst()) {
          final Trip _tmp;
          _tmp = new Trip();
          _tmp.setId(_cursor.getLong(_cursorIndexOfLocalId));
          _tmp.setServerId(_cursor.getLong(_cursorIndexOfServerId));
          final String _tmpName;
          _tmpName = _cursor.getString(_cursorIndexOfName);
          _tmp.setTitle(_tmpName);
          final String _tmpUuid;
          _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
          _tmp.setDescription(_tmpUuid);
          _tmp.setStartTime(_cursor.getLong(_cursorIndexOfStartTime));
          _tmp.setEndTime(_cursor.getLong(_cursorIndexOfEndTime));
          _tmp.setStartLongitude(_cursor.getDouble(_cursorIndexOfStartLon));
          _tmp.setStartLatitude(_cursor.getDouble(_cursorIndexOfStartLat));
          _tmp.setEndLongitude(_cursor.getDouble(_cursorIndexOfEndLon));
          _tmp.setEndLatitude(_cursor.getDouble(_cursorIndexOfEndLat));
          _tmp.setEndOdometer(_cursor.getDouble(_cursorIndexOfEndOdometer));
          _tmp.setDistance(_cursor.getDouble(_cursorIndexOfDistance));
          final Trip.TripType _tmpType;
          // trip_type is stored as text and mapped to TripType by EnumParsers.
          _tmpType = EnumParsers.parseTripType(_cursor.getString(_cursorIndexOfType));
          _tmp.setTripType(_tmpType);
          final String _tmpPurpose;
          _tmpPurpose = _cursor.getString(_cursorIndexOfPurpose);
          // `purpose` is set as the end location.
          _tmp.setEndLocation(_tmpPurpose);
          _tmp.setVehicleId(_cursor.getLong(_cursorIndexOfVehicleId));
          final boolean _tmpIsActive;
          final int _tmp_1;
          // is_active, snapped, is_manually and seen are stored as integers and turned into
          // booleans through ValueConverters.toBoolean.
          _tmp_1 = _cursor.getInt(_cursorIndexOfIsActive);
          _tmpIsActive = ValueConverters.toBoolean(_tmp_1);
          _tmp.setActive(_tmpIsActive);
          final String _tmpStartPoint;
          _tmpStartPoint = _cursor.getString(_cursorIndexOfStartPoint);
          _tmp.setStartLocation(_tmpStartPoint);
          final String _tmpEndPoint;
          _tmpEndPoint = _cursor.getString(_cursorIndexOfEndPoint);
          _tmp.setEndPoint(_tmpEndPoint);
          final Bitmap _tmpThumbnail;
          final byte[] _tmp_2;
          // The thumbnail is kept as a blob in the map column and decoded by ValueConverters.toImage.
          _tmp_2 = _cursor.getBlob(_cursorIndexOfThumbnail);
          _tmpThumbnail = ValueConverters.toImage(_tmp_2);
          _tmp.setImage(_tmpThumbnail);
          _tmp.setStartGspStatus(_cursor.getInt(_cursorIndexOfStartGpsStatus));
          _tmp.setEndGspStatus(_cursor.getInt(_cursorIndexOfEndGpsStatus));
          final String _tmpAdapterName;
          _tmpAdapterName = _cursor.getString(_cursorIndexOfAdapterName);
          _tmp.setAdapterName(_tmpAdapterName);
          _tmp.setStartFuelState(_cursor.getDouble(_cursorIndexOfStartFuel));
          _tmp.setEndFuelState(_cursor.getDouble(_cursorIndexOfEndFuel));
          _tmp.setStartAverageConsumption(_cursor.getDouble(_cursorIndexOfStartAverageConsumption));
          _tmp.setEndAverageConsumption(_cursor.getDouble(_cursorIndexOfEndAverageConsumption));
          _tmp.setStartNextServiceTime(_cursor.getDouble(_cursorIndexOfStartNextServiceTime));
          _tmp.setEndNextServiceTime(_cursor.getDouble(_cursorIndexOfEndNextServiceTime));
          _tmp.setStartNextServiceDistance(_cursor.getDouble(_cursorIndexOfStartNextServiceDistance));
          _tmp.setEndNextServiceDistance(_cursor.getDouble(_cursorIndexOfEndNextServiceDistance));
          _tmp.setStartOilChangeTime(_cursor.getDouble(_cursorIndexOfStartOilChangeTime));
          _tmp.setEndOilChangeTime(_cursor.getDouble(_cursorIndexOfEndOilChangeTime));
          _tmp.setStartOilChangeDistance(_cursor.getDouble(_cursorIndexOfStartOilChangeDistance));
          _tmp.setEndOilChangeDistance(_cursor.getDouble(_cursorIndexOfEndOilChangeDistance));
          // `duration` is copied into setPrivateId here as well.
          _tmp.setPrivateId(_cursor.getLong(_cursorIndexOfDuration));
          final boolean _tmpSnapped;
          final int _tmp_3;
          _tmp_3 = _cursor.getInt(_cursorIndexOfSnapped);
          _tmpSnapped = ValueConverters.toBoolean(_tmp_3);
          _tmp.setOdometerValid(_tmpSnapped);
          _tmp.setGapState(_cursor.getInt(_cursorIndexOfGapState));
          final boolean _tmpIsManually;
          final int _tmp_4;
          _tmp_4 = _cursor.getInt(_cursorIndexOfIsManually);
          _tmpIsManually = ValueConverters.toBoolean(_tmp_4);
          _tmp.setInitial(_tmpIsManually);
          final boolean _tmpIsSeen;
          final int _tmp_5;
          _tmp_5 = _cursor.getInt(_cursorIndexOfIsSeen);
          _tmpIsSeen = ValueConverters.toBoolean(_tmp_5);
          _tmp.setSynced(_tmpIsSeen);
          // The mapped row becomes the result only after all fields are set, so a throw halfway
          // leaves nothing returned.
          _result = _tmp;
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _cursor.close();
        _stmt.release();
      }
    } catch (Throwable thrown) {
      // passes any failure on unchanged
      throw rethrow(thrown);
    }
  }

  /**
   * Looks for the vehicle's trip whose end lies closest before date, whether active or not, and
   * returns null when there is none.
   */
  public Trip findLatestTripEndingBefore(final Vehicle vehicle, final long date) {
    try {
      // Only rows whose end_time is strictly less than date qualify, so a trip ending exactly at
      // date is left out. ORDER BY with DESC sorts the latest end first, and only the first row of
      // that order is mapped below.
      final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire("SELECT * FROM trip WHERE vehicle = ? AND end_time < ? ORDER BY end_time DESC", 2);
      int _argIndex = 1;
      // The first argument is the converted vehicle id, the second the cutoff compared with
      // end_time.
      _stmt.bindLong(_argIndex, VehicleDataUtil.idOrNegative(vehicle));
      _argIndex = 2;
      _stmt.bindLong(_argIndex, date);
      final Cursor _cursor = database.query(_stmt);
      try {
        final int _cursorIndexOfLocalId = _cursor.getColumnIndexOrThrow("_id");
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
        final int _cursorIndexOfVehicleId = _cursor.getColumnIndexOrThrow("vehicle");
        final int _cursorIndexOfIsActive = _cursor.getColumnIndexOrThrow("is_active");
        final int _cursorIndexOfStartPoint = _cursor.getColumnIndexOrThrow("start_point");
        final int _cursorIndexOfEndPoint = _cursor.getColumnIndexOrThrow("end_point");
        final int _cursorIndexOfThumbnail = _cursor.getColumnIndexOrThrow("map");
        final int _cursorIndexOfStartGpsStatus = _cursor.getColumnIndexOrThrow("start_gsp_status");
        final int _cursorIndexOfEndGpsStatus = _cursor.getColumnIndexOrThrow("end_gsp_status");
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
        final int _cursorIndexOfIsManually = _cursor.getColumnIndexOrThrow("is_manually");
        final int _cursorIndexOfIsSeen = _cursor.getColumnIndexOrThrow("seen");
        final Trip _result;
        // For example, with ends 80, 95 and 110 and date 100, rows 80 and 95 qualify and
        // descending order makes 95 the one mapped.
        if(_cursor.moveToFirst()) {
          final Trip _tmp;
          _tmp = new Trip();
          _tmp.setId(_cursor.getLong(_cursorIndexOfLocalId));
          _tmp.setServerId(_cursor.getLong(_cursorIndexOfServerId));
          final String _tmpName;
          _tmpName = _cursor.getString(_cursorIndexOfName);
          _tmp.setTitle(_tmpName);
          final String _tmpUuid;
          _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
          _tmp.setDescription(_tmpUuid);
          _tmp.setStartTime(_cursor.getLong(_cursorIndexOfStartTime));
          _tmp.setEndTime(_cursor.getLong(_cursorIndexOfEndTime));
          _tmp.setStartLongitude(_cursor.getDouble(_cursorIndexOfStartLon));
          _tmp.setStartLatitude(_cursor.getDouble(_cursorIndexOfStartLat));
          _tmp.setEndLongitude(_cursor.getDouble(_cursorIndexOfEndLon));
          _tmp.setEndLatitude(_cursor.getDouble(_cursorIndexOfEndLat));
          _tmp.setEndOdometer(_cursor.getDouble(_cursorIndexOfEndOdometer));
          _tmp.setDistance(_cursor.getDouble(_cursorIndexOfDistance));
          final Trip.TripType _tmpType;
          _tmpType = EnumParsers.parseTripType(_cursor.getString(_cursorIndexOfType));
          _tmp.setTripType(_tmpType);
          final String _tmpPurpose;
          _tmpPurpose = _cursor.getString(_cursorIndexOfPurpose);
          _tmp.setEndLocation(_tmpPurpose);
          _tmp.setVehicleId(_cursor.getLong(_cursorIndexOfVehicleId));
          final boolean _tmpIsActive;
          final int _tmp_1;
          _tmp_1 = _cursor.getInt(_cursorIndexOfIsActive);
          _tmpIsActive = ValueConverters.toBoolean(_tmp_1);
          _tmp.setActive(_tmpIsActive);
          final String _tmpStartPoint;
          _tmpStartPoint = _cursor.getString(_cursorIndexOfStartPoint);
          _tmp.setStartLocation(_tmpStartPoint);
          final String _tmpEndPoint;
          _tmpEndPoint = _cursor.getString(_cursorIndexOfEndPoint);
          _tmp.setEndPoint(_tmpEndPoint);
          final Bitmap _tmpThumbnail;
          final byte[] _tmp_2;
          _tmp_2 = _cursor.getBlob(_cursorIndexOfThumbnail);
          // This reader and findActiveTrip decode `map` with toImage, latestTripForVehicle uses
          // toMap, and the other readers use fromBlob. A change to the stored image bytes has to
          // suit all three converters.
          _tmpThumbnail = ValueConverters.toImage(_tmp_2);
          _tmp.setImage(_tmpThumbnail);
          _tmp.setStartGspStatus(_cursor.getInt(_cursorIndexOfStartGpsStatus));
          _tmp.setEndGspStatus(_cursor.getInt(_cursorIndexOfEndGpsStatus));
          final String _tmpAdapterName;
          _tmpAdapterName = _cursor.getString(_cursorIndexOfAdapterName);
          _tmp.setAdapterName(_tmpAdapterName);
          _tmp.setStartFuelState(_cursor.getDouble(_cursorIndexOfStartFuel));
          _tmp.setEndFuelState(_cursor.getDouble(_cursorIndexOfEndFuel));
          _tmp.setStartAverageConsumption(_cursor.getDouble(_cursorIndexOfStartAverageConsumption));
          _tmp.setEndAverageConsumption(_cursor.getDouble(_cursorIndexOfEndAverageConsumption));
          _tmp.setStartNextServiceTime(_cursor.getDouble(_cursorIndexOfStartNextServiceTime));
          _tmp.setEndNextServiceTime(_cursor.getDouble(_cursorIndexOfEndNextServiceTime));
          _tmp.setStartNextServiceDistance(_cursor.getDouble(_cursorIndexOfStartNextServiceDistance));
          _tmp.setEndNextServiceDistance(_cursor.getDouble(_cursorIndexOfEndNextServiceDistance));
          _tmp.setStartOilChangeTime(_cursor.getDouble(_cursorIndexOfStartOilChangeTime));
          _tmp.setEndOilChangeTime(_cursor.getDouble(_cursorIndexOfEndOilChangeTime));
          _tmp.setStartOilChangeDistance(_cursor.getDouble(_cursorIndexOfStartOilChangeDistance));
          _tmp.setEndOilChangeDistance(_cursor.getDouble(_cursorIndexOfEndOilChangeDistance));
          _tmp.setPrivateId(_cursor.getLong(_cursorIndexOfDuration));
          final boolean _tmpSnapped;
          final int _tmp_3;
          _tmp_3 = _cursor.getInt(_cursorIndexOfSnapped);
          _tmpSnapped = ValueConverters.toBoolean(_tmp_3);
          _tmp.setOdometerValid(_tmpSnapped);
          _tmp.setGapState(_cursor.getInt(_cursorIndexOfGapState));
          final boolean _tmpIsManually;
          final int _tmp_4;
          _tmp_4 = _cursor.getInt(_cursorIndexOfIsManually);
          _tmpIsManually = ValueConverters.toBoolean(_tmp_4);
          _tmp.setInitial(_tmpIsManually);
          final boolean _tmpIsSeen;
          final int _tmp_5;
          _tmp_5 = _cursor.getInt(_cursorIndexOfIsSeen);
          _tmpIsSeen = ValueConverters.toBoolean(_tmp_5);
          _tmp.setSynced(_tmpIsSeen);
          _result = _tmp;
        } else {
          // No earlier trip means a null result rather than an empty Trip.
          _result = null;
        }
        return _result;
      } finally {
        _cursor.close();
        _stmt.release();
      }
    } catch (Throwable thrown) {
      // passes any failure on unchanged
      throw rethrow(thrown);
    }
  }


    /**
     * Casts to Trip, so passing another TimestampHolder throws ClassCastException. It then runs
     * saveTrip, which performs an UPDATE by `_id`, and returns the number of rows changed (0 or
     * 1), not a position.
     */
    int getTripIndex(TimestampHolder entity) {


        // No insert happens on this path. A trip not yet in the table yields 0.
        return saveTrip((Trip) entity);
    }

    // Trips that have not been uploaded yet carry server_id -1.
    public List<Trip> getUnsyncedTrips() {
        // Vehicle and is_active are not filtered, so active and finished trips of all vehicles
        // with that marker are returned, in no fixed order.
        String _sql = "SELECT * FROM trip WHERE server_id = -1";

        // Zero arguments, because -1 is written into the SQL text itself.
        RoomSQLiteQuery sqLiteStatement = RoomSQLiteQuery.acquire(_sql, 0);


        Cursor _cursor = database.query(sqLiteStatement);

        try {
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

            // The list size hint comes from getCount(), and an empty result yields an empty list.
            List<Trip> _result = new ArrayList<>(_cursor.getCount());

            while (_cursor.moveToNext()) {
                Trip _item;
                _item = new Trip();

                _item.setId(_cursor.getLong(_columnIndexOfLocalId));
                _item.setServerId(_cursor.getLong(_columnIndexOfServerId));
                _item.setTitle(_cursor.getString(_columnIndexOfName));
                _item.setDescription(_cursor.getString(_columnIndexOfUuid));
                _item.setStartTime(_cursor.getLong(_columnIndexOfStartTime));
                _item.setEndTime(_cursor.getLong(_columnIndexOfEndTime));
                _item.setStartLongitude(_cursor.getDouble(_columnIndexOfStartLon));
                _item.setStartLatitude(_cursor.getDouble(_columnIndexOfStartLat));
                _item.setEndLongitude(_cursor.getDouble(_columnIndexOfEndLon));
                _item.setEndLatitude(_cursor.getDouble(_columnIndexOfEndLat));
                _item.setEndOdometer(_cursor.getDouble(_columnIndexOfEndOdometer));
                _item.setDistance(_cursor.getDouble(_columnIndexOfDistance));
                // trip_type is stored as text and goes through EnumParsers. The stored
                // strings must stay ones the converter accepts.
                _item.setTripType(EnumParsers.parseTripType(_cursor.getString(_columnIndexOfType)));
                _item.setEndLocation(_cursor.getString(_columnIndexOfPurpose));
                _item.setVehicleId(_cursor.getLong(_columnIndexOfVehicleId));
                // Flags such as is_active, snapped, is_manually and seen are stored as integers
                // and turned into booleans by ValueConverters.
                _item.setActive(ValueConverters.toBoolean(_cursor.getInt(_columnIndexOfActive)));
                _item.setStartLocation(_cursor.getString(_columnIndexOfStartPoint));
                _item.setEndPoint(_cursor.getString(_columnIndexOfEndPoint));
                // The `map` blob goes through fromBlob. A NULL column gives a null array from
                // getBlob, which is passed on unchanged.
                _item.setImage(ValueConverters.fromBlob(_cursor.getBlob(_columnIndexOfMap)));
                _item.setStartGspStatus(_cursor.getInt(_columnIndexOfStartGpsStatus));
                _item.setEndGspStatus(_cursor.getInt(_columnIndexOfEndGpsStatus));
                _item.setAdapterName(_cursor.getString(_columnIndexOfAdapterName));
                _item.setStartFuelState(_cursor.getDouble(_columnIndexOfStartFuel));
                _item.setEndFuelState(_cursor.getDouble(_columnIndexOfEndFuel));
                _item.setStartAverageConsumption(_cursor.getDouble(_columnIndexOfStartAvgConsumption));
                _item.setEndAverageConsumption(_cursor.getDouble(_columnIndexOfEndAvgConsumption));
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
                // `duration` again feeds setPrivateId.
                _item.setPrivateId(_cursor.getLong(_columnIndexOfDuration));
                _item.setOdometerValid(ValueConverters.toBoolean(_cursor.getInt(_columnIndexOfSnapped)));
                _item.setGapState(_cursor.getInt(_columnIndexOfGapState));
                _item.setInitial(
                        ValueConverters.toBoolean(_cursor.getInt(_columnIndexOfIsManually)));
                _item.setSynced(ValueConverters.toBoolean(_cursor.getInt(_columnIndexOfSeen)));
                _result.add(_item);
            }

            // Returned from inside try, so the finally block runs before the caller receives the
            // list.
            return _result;
        } finally {
            _cursor.close();

            // Release happens after close, in the finally block, so the pooled query goes back
            // even when mapping throws.
            sqLiteStatement.release();


        }
    }

    /**
     * Lists one vehicle's finished trips whose start_time is within the inclusive range. With no
     * ORDER BY the order of the list is not fixed.
     */
    public List<Trip> getTripsForVehicleInRange(Vehicle vehicle, long fromDate, long toDate) {
        String _sql =
                "SELECT * FROM trip WHERE is_active = 0 AND vehicle = ? AND start_time BETWEEN " +
                        "? AND ? ";

        RoomSQLiteQuery sqLiteStatement = RoomSQLiteQuery.acquire(_sql, 3);


        // Bind order follows the placeholders: converted vehicle id, lower bound, upper bound.
        sqLiteStatement.bindLong(1, VehicleDataUtil.idOrNegative(vehicle));
        sqLiteStatement.bindLong(2, fromDate);

        // The upper bound is inclusive. A trip starting exactly at toDate is part of the result.
        sqLiteStatement.bindLong(3, toDate);


        Cursor _cursor = database.query(sqLiteStatement);

        try {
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

            // A range with no trips yields an empty list.
            List<Trip> _result = new ArrayList<>(_cursor.getCount());

            while (_cursor.moveToNext()) {
                Trip _item;
                _item = new Trip();

                _item.setId(_cursor.getLong(_columnIndexOfLocalId));
                _item.setServerId(_cursor.getLong(_columnIndexOfServerId));
                _item.setTitle(_cursor.getString(_columnIndexOfName));
                _item.setDescription(_cursor.getString(_columnIndexOfUuid));
                _item.setStartTime(_cursor.getLong(_columnIndexOfStartTime));
                _item.setEndTime(_cursor.getLong(_columnIndexOfEndTime));
                _item.setStartLongitude(_cursor.getDouble(_columnIndexOfStartLon));
                _item.setStartLatitude(_cursor.getDouble(_columnIndexOfStartLat));
                _item.setEndLongitude(_cursor.getDouble(_columnIndexOfEndLon));
                _item.setEndLatitude(_cursor.getDouble(_columnIndexOfEndLat));
                _item.setEndOdometer(_cursor.getDouble(_columnIndexOfEndOdometer));
                _item.setDistance(_cursor.getDouble(_columnIndexOfDistance));
                _item.setTripType(EnumParsers.parseTripType(_cursor.getString(_columnIndexOfType)));
                _item.setEndLocation(_cursor.getString(_columnIndexOfPurpose));
                _item.setVehicleId(_cursor.getLong(_columnIndexOfVehicleId));
                _item.setActive(ValueConverters.toBoolean(_cursor.getInt(_columnIndexOfActive)));
                _item.setStartLocation(_cursor.getString(_columnIndexOfStartPoint));
                _item.setEndPoint(_cursor.getString(_columnIndexOfEndPoint));
                // Image bytes are decoded through fromBlob, like most readers here.
                _item.setImage(ValueConverters.fromBlob(_cursor.getBlob(_columnIndexOfMap)));
                _item.setStartGspStatus(_cursor.getInt(_columnIndexOfStartGpsStatus));
                _item.setEndGspStatus(_cursor.getInt(_columnIndexOfEndGpsStatus));
                _item.setAdapterName(_cursor.getString(_columnIndexOfAdapterName));
                _item.setStartFuelState(_cursor.getDouble(_columnIndexOfStartFuel));
                _item.setEndFuelState(_cursor.getDouble(_columnIndexOfEndFuel));
                _item.setStartAverageConsumption(_cursor.getDouble(_columnIndexOfStartAvgConsumption));
                _item.setEndAverageConsumption(_cursor.getDouble(_columnIndexOfEndAvgConsumption));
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
                // `duration` goes into setPrivateId, as in the other readers.
                _item.setPrivateId(_cursor.getLong(_columnIndexOfDuration));
                _item.setOdometerValid(ValueConverters.toBoolean(_cursor.getInt(_columnIndexOfSnapped)));
                _item.setGapState(_cursor.getInt(_columnIndexOfGapState));
                _item.setInitial(
                        ValueConverters.toBoolean(_cursor.getInt(_columnIndexOfIsManually)));
                _item.setSynced(ValueConverters.toBoolean(_cursor.getInt(_columnIndexOfSeen)));
                _result.add(_item);
            }

            // The list is complete when returned. The cursor is not read again after this point.
            return _result;
        } finally {
            _cursor.close();

            sqLiteStatement.release();


        }
    }
    private EntityInsertionAdapter insertionAdapter;
    private EntityInsertionAdapter otherInsertionAdapter;
    private SharedSQLiteStatement sharedStatement;
    private SharedSQLiteStatement updateDetailsStatement;

    /**
     * Reads only the server_id of one row and returns 0 when the `_id` does not exist. A caller
     * cannot tell a missing row from a stored server id of 0.
     */
    long getServerId(long id) {
        String sql = "SELECT server_id FROM trip WHERE _id = ?";
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(sql, 1);
        int idx = 1;
        // idx is always 1 here, the single placeholder.
        query.bindLong(idx, id);

        Cursor cursor = database.query(query);
        try {
            // Column 0 is server_id, the only selected column. Reading it with getLong keeps the
            // full 64-bit value.
            return cursor.moveToFirst() ? cursor.getLong(0) : 0L;
        } finally {
            cursor.close();
            query.release();
        }
    }

    /**
     * Sets start_point from text, end_point from otherText and server_id from value on the row
     * tripId, and returns how many rows changed (0 or 1). The other columns keep their stored
     * values.
     */
    long updateTripDetails(long tripId, String text, String otherText, long value) {
        // The shared statement is taken before the transaction starts and is handed back after it
        // ends, both inside the finally block, so every acquire has its matching release.
        SupportSQLiteStatement statement = labelUpdateStatements.acquire();
        database.beginTransaction();
        long result;
        try {
            // A null string is bound as SQL NULL, because bindString refuses null. The column is
            // then cleared rather than left untouched.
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
            // Binding order must follow the SQL text: value is the third placeholder (server_id)
            // and tripId the fourth (the WHERE key).
            statement.bindLong(3, value);
            statement.bindLong(4, tripId);
            // executeUpdateDelete returns the changed-row count. An unknown tripId gives 0, and
            // the transaction still commits.
            result = statement.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            // endTransaction commits only if setTransactionSuccessful was reached, and otherwise
            // rolls the update back.
            database.endTransaction();
            labelUpdateStatements.release(statement);
        }
        return result;
    }

    /**
     * Counts trips of one vehicle and one type whose start_time is in the inclusive range, active
     * rows included, since there is no is_active condition. countTripsByType below gets its counts
     * from the abstract countTrips instead.
     */
    Integer countTripsByTypeInRange(Vehicle vehicle1, long minStartTime, long maxStartTime, Trip.TripType tripType) {
        String sql = "SELECT COUNT(*) FROM trip WHERE trip_type = ? AND vehicle = ? AND start_time BETWEEN ? AND ?";
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(sql, 4);
        
        int idx = 1;
        // The type is turned into the same text the adapters store, so both sides compare equal
        // strings.
        String tripTypeValue = EnumParsers.tripTypeName(tripType);
        // A null name is bound as SQL NULL. `trip_type = NULL` is never true, so such a call
        // counts 0 rows.
        if (tripTypeValue == null) {
            query.bindNull(idx);
        } else {
            query.bindString(idx, tripTypeValue);
        }
        // Pre-increment moves idx from 1 to 2, then 3, then 4, which matches vehicle, lower bound
        // and upper bound in the SQL text.
        query.bindLong(++idx, VehicleDataUtil.idOrNegative(vehicle1));
        query.bindLong(++idx, minStartTime);
        query.bindLong(++idx, maxStartTime);

        Cursor cursor = database.query(query);
        try {
            // COUNT(*) returns one non-NULL row, so in practice this yields a number. The null
            // branch only applies when no row or a NULL value comes back.
            return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getInt(0) : null;
        } finally {
            cursor.close();
            query.release();
        }
    }

    /**
     * Counts all rows of the vehicle, active and finished alike, with no time bounds.
     */
    public long countTripsForVehicle(Vehicle vehicle) {
        String sql = "SELECT COUNT(*) FROM trip WHERE vehicle = ?";
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(sql, 1);
        query.bindLong(1, VehicleDataUtil.idOrNegative(vehicle));
        Cursor cursor = database.query(query);
        try {
            // COUNT(*) over no rows is 0, so an unknown vehicle yields 0.
            return cursor.moveToFirst() ? cursor.getLong(0) : 0L;
        } finally {
            cursor.close();
            query.release();
        }
    }

    /**
     * Counts every row in the table, across all vehicles and both active states.
     */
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

    /**
     * Casts to Trip and deletes by `_id` through delete(Trip), returning 1 if the row existed and
     * 0 otherwise. A non-Trip argument throws ClassCastException.
     */
    int deleteEntity(TimestampHolder entity) {
        return delete((Trip) entity);
    }

    /**
     * Inserts the list in one transaction through the ABORT adapter. For example, if the third of
     * five trips conflicts, the exception skips setTransactionSuccessful and the first two inserts
     * are rolled back as well.
     */
    public void insertAll(List<Trip> trips) {
        database.beginTransaction();
        try {
            // insert returns nothing here, so callers learn of new ids only by reading the rows
            // back.
            insertAdapter.insert(trips);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Despite the name, the SQL counts rows with is_active = 0 for the vehicle whose start_time
     * falls in the inclusive range.
     */
    public long countActiveTripsInRange(Vehicle vehicle, long minStartTime, long maxStartTime) {
        String sql="SELECT COUNT(*) FROM trip WHERE is_active = 0 AND vehicle = ? AND start_time BETWEEN ? AND ?";
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(sql, 3);
        
        // Arguments are bound in placeholder order: vehicle, lower bound, upper bound.
        query.bindLong(1, VehicleDataUtil.idOrNegative(vehicle));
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

    long totalDurationBetween(long minStartTime, long maxStartTime) {
        // Sums the duration of trips that are no longer active and started within the given range.
        String sql = (""
                + "SELECT"
                + " SUM(duration) FROM trip"
                + " WHERE is_active = 0"
                + " AND start_time BETWEEN ? AND ?");
        // Two arguments, lower and upper start_time bound, both inclusive.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(sql, 2);

        int idx = 1;
        query.bindLong(idx, minStartTime);
        // The pre-increment makes idx 2 for the upper bound.
        query.bindLong(++idx, maxStartTime);

        Cursor cursor = database.query(query);
        try {
            // Read as a long, like sumDurationForVehicleBetween. It covers all vehicles, since the
            // SQL has no vehicle condition.
            return cursor.moveToFirst() ? cursor.getLong(0) : 0L;
        } finally {
            cursor.close();
            query.release();
        }
    }

    /**
     * Casts to Trip and passes it to insert(Trip), so a non-Trip argument throws
     * ClassCastException before any SQL runs.
     */
    long insertEntity(TimestampHolder entity) {
        return insert((Trip) entity);
    }

    /**
     * Empties the trip table inside a transaction, reusing the shared statement.
     */
    public void deleteAll() {
        SupportSQLiteStatement statement = converters.acquire();
        database.beginTransaction();
        try {
            // execute() ignores the row count, so callers are not told how many trips were
            // removed.
            statement.execute();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            // The shared statement is released after endTransaction, in the same finally block, so
            // a failed delete still returns it for reuse.
            converters.release(statement);
        }
    }

    /**
     * Runs one full-row UPDATE through the update adapter inside a transaction and returns the
     * changed-row count: 1 when the `_id` exists, 0 otherwise. It does not insert missing trips.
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

    public Trip latestTripForVehicle(Vehicle vehicle) {
        // The outer SELECT also filters on the vehicle, so only this vehicle's trips with that
        // time match. Only the first row of the cursor is read.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(""
                + "SELECT * FROM trip WHERE vehicle = ? AND start_time ="
                + " (SELECT MAX(start_time) FROM trip WHERE vehicle = ?)", 2);
        // The same converted id is bound twice, once for the outer filter and once for the
        // subquery. If the vehicle has no trips, MAX yields NULL, `start_time = NULL` matches
        // nothing, and the method returns null.
        query.bindLong(1, VehicleDataUtil.idOrNegative(vehicle));
        query.bindLong(2, VehicleDataUtil.idOrNegative(vehicle));
        Cursor cursor = database.query(query);
        try {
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
            // Among trips sharing the maximal start_time the SQL sets no order, so which of them
            // becomes the result is not fixed.
            if (cursor.moveToFirst()) {
                result = new Trip();
                result.setId(cursor.getLong(idColumn));
                result.setServerId(cursor.getLong(serverIdColumn));
                result.setTitle(cursor.getString(nameColumn));
                result.setDescription(cursor.getString(uuidColumn));
                result.setStartTime(cursor.getLong(startTimeColumn));
                result.setEndTime(cursor.getLong(endTimeColumn));
                result.setStartLongitude(cursor.getDouble(startLonColumn));
                result.setStartLatitude(cursor.getDouble(startLatColumn));
                result.setEndLongitude(cursor.getDouble(endLonColumn));
                result.setEndLatitude(cursor.getDouble(endLatColumn));
                result.setEndOdometer(cursor.getDouble(endOdometerColumn));
                result.setDistance(cursor.getDouble(distanceColumn));
                result.setTripType(EnumParsers.parseTripType(cursor.getString(tripTypeColumn)));
                result.setEndLocation(cursor.getString(purposeColumn));
                result.setVehicleId(cursor.getLong(vehicleColumn));
                result.setActive(ValueConverters.toBoolean(cursor.getInt(isActiveColumn)));
                result.setStartLocation(cursor.getString(startPointColumn));
                result.setEndPoint(cursor.getString(endPointColumn));
                // This reader decodes the `map` blob with ValueConverters.toMap, not fromBlob or
                // toImage.
                result.setImage(ValueConverters.toMap(cursor.getBlob(mapColumn)));
                result.setStartGspStatus(cursor.getInt(startGpsStatusColumn));
                result.setEndGspStatus(cursor.getInt(endGpsStatusColumn));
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
                // `duration` is copied into setPrivateId, as elsewhere.
                result.setPrivateId(cursor.getLong(durationColumn));
                result.setOdometerValid(ValueConverters.toBoolean(cursor.getInt(snappedColumn)));
                result.setGapState(cursor.getInt(gapStateColumn));
                result.setInitial(ValueConverters.toBoolean(cursor.getInt(isManuallyColumn)));
                result.setSynced(ValueConverters.toBoolean(cursor.getInt(seenColumn)));
            } else {
                result = null;
            }
            return result;
        } finally {
            cursor.close();
            query.release();
        }
    }

    /**
     * Returns trips of any vehicle and either active state that start or end within [start, end].
     * For example, with range 100..200, a trip 50→150 matches by its end and a trip 150→250 by its
     * start, while a trip 50→250 that spans the whole range matches neither test.
     */
    public List<Trip> getTripsBetween(long start, long end) {
    try {
    // The same two bounds feed both BETWEEN clauses, so four placeholders are filled with start,
    // end, start, end.
    final String _sql = "SELECT * FROM trip WHERE start_time BETWEEN ? AND ? OR end_time BETWEEN ? AND ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    // Positions 1 and 3 take start, and positions 2 and 4 take end. Swapping a pair would empty
    // that half of the OR.
    _statement.bindLong(_argIndex, start);
    _argIndex = 2;
    _statement.bindLong(_argIndex, end);
    _argIndex = 3;
    _statement.bindLong(_argIndex, start);
    _argIndex = 4;
    _statement.bindLong(_argIndex, end);
    final Cursor _cursor = database.query(_statement);
    try {
      final int _cursorIndexOfLocalId = _cursor.getColumnIndexOrThrow("_id");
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
      final int _cursorIndexOfStartFuelState = _cursor.getColumnIndexOrThrow("start_fuel_state");
      final int _cursorIndexOfEndFuelState = _cursor.getColumnIndexOrThrow("end_fuel_state");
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
      // An empty result yields an empty list.
      final List<Trip> _result = new ArrayList<Trip>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Trip _item;
        _item = new Trip();
        final long _tmpLocalId;
        _tmpLocalId = _cursor.getLong(_cursorIndexOfLocalId);
        _item.setId(_tmpLocalId);
        final long _tmpServerId;
        _tmpServerId = _cursor.getLong(_cursorIndexOfServerId);
        _item.setServerId(_tmpServerId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setTitle(_tmpName);
        final String _tmpUuid;
        _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
        _item.setDescription(_tmpUuid);
        final long _tmpStartTime;
        _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
        _item.setStartTime(_tmpStartTime);
        final long _tmpEndTime;
        _tmpEndTime = _cursor.getLong(_cursorIndexOfEndTime);
        _item.setEndTime(_tmpEndTime);
        final double _tmpStartLon;
        _tmpStartLon = _cursor.getDouble(_cursorIndexOfStartLon);
        _item.setStartLongitude(_tmpStartLon);
        final double _tmpStartLat;
        _tmpStartLat = _cursor.getDouble(_cursorIndexOfStartLat);
        _item.setStartLatitude(_tmpStartLat);
        final double _tmpEndLon;
        _tmpEndLon = _cursor.getDouble(_cursorIndexOfEndLon);
        _item.setEndLongitude(_tmpEndLon);
        final double _tmpEndLat;
        _tmpEndLat = _cursor.getDouble(_cursorIndexOfEndLat);
        _item.setEndLatitude(_tmpEndLat);
        final double _tmpDistance;
        _tmpDistance = _cursor.getDouble(_cursorIndexOfDistance);
        final double _tmpEndOdometer;
        _tmpEndOdometer = _cursor.getDouble(_cursorIndexOfEndOdometer);
        _item.setEndOdometer(_tmpEndOdometer);
        // The distance is read before end_odometer but set after it. The cursor reads are
        // independent of each other, so this order changes nothing in the result.
        _item.setDistance(_tmpDistance);
        // trip_type is stored as text and reaches the Trip only through EnumParsers.fromString.
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfType);
        // The text is handed to EnumParsers.parseTripType.
        _item.setTripType(EnumParsers.parseTripType(_tmp));
        final String _tmpPurpose;
        _tmpPurpose = _cursor.getString(_cursorIndexOfPurpose);
        _item.setEndLocation(_tmpPurpose);
        final long _tmpVehicle;
        _tmpVehicle = _cursor.getLong(_cursorIndexOfVehicle);
        _item.setVehicleId(_tmpVehicle);
        final boolean _tmpActive;
        // Flags are kept in integer columns and turned into booleans by
        // ValueConverters.toBoolean. The same holds for snapped, is_manually and seen below.
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfActive);
        _tmpActive = ValueConverters.toBoolean(_tmp_1);
        _item.setActive(_tmpActive);
        final String _tmpStartPoint;
        _tmpStartPoint = _cursor.getString(_cursorIndexOfStartPoint);
        _item.setStartLocation(_tmpStartPoint);
        final String _tmpEndPoint;
        _tmpEndPoint = _cursor.getString(_cursorIndexOfEndPoint);
        _item.setEndPoint(_tmpEndPoint);
        final byte[] _tmp_2;
        // The map column is read as raw bytes and passed through ValueConverters.fromBlob before
        // it is set on the Trip.
        _tmp_2 = _cursor.getBlob(_cursorIndexOfMap);
        _item.setImage(ValueConverters.fromBlob(_tmp_2));
        final int _tmpStartGspStatus;
        _tmpStartGspStatus = _cursor.getInt(_cursorIndexOfStartGspStatus);
        _item.setStartGspStatus(_tmpStartGspStatus);
        final int _tmpEndGspStatus;
        _tmpEndGspStatus = _cursor.getInt(_cursorIndexOfEndGspStatus);
        _item.setEndGspStatus(_tmpEndGspStatus);
        final String _tmpAdapterName;
        _tmpAdapterName = _cursor.getString(_cursorIndexOfAdapterName);
        _item.setAdapterName(_tmpAdapterName);
        final double _tmpStartFuel;
        _tmpStartFuel = _cursor.getDouble(_cursorIndexOfStartFuelState);
        _item.setStartFuelState(_tmpStartFuel);
        final double _tmpEndFuel;
        _tmpEndFuel = _cursor.getDouble(_cursorIndexOfEndFuelState);
        _item.setEndFuelState(_tmpEndFuel);
        final double _tmpStartAverageConsumption;
        _tmpStartAverageConsumption = _cursor.getDouble(_cursorIndexOfStartAverageConsumption);
        _item.setStartAverageConsumption(_tmpStartAverageConsumption);
        final double _tmpEndAverageConsumption;
        _tmpEndAverageConsumption = _cursor.getDouble(_cursorIndexOfEndAverageConsumption);
        _item.setEndAverageConsumption(_tmpEndAverageConsumption);
        final double _tmpStartNextServiceTime;
        _tmpStartNextServiceTime = _cursor.getDouble(_cursorIndexOfStartNextServiceTime);
        _item.setStartNextServiceTime(_tmpStartNextServiceTime);
        final double _tmpEndNextServiceTime;
        _tmpEndNextServiceTime = _cursor.getDouble(_cursorIndexOfEndNextServiceTime);
        _item.setEndNextServiceTime(_tmpEndNextServiceTime);
        final double _tmpStartNextServiceDistance;
        _tmpStartNextServiceDistance = _cursor.getDouble(_cursorIndexOfStartNextServiceDistance);
        _item.setStartNextServiceDistance(_tmpStartNextServiceDistance);
        final double _tmpEndNextServiceDistance;
        _tmpEndNextServiceDistance = _cursor.getDouble(_cursorIndexOfEndNextServiceDistance);
        _item.setEndNextServiceDistance(_tmpEndNextServiceDistance);
        final double _tmpStartOilChangeTime;
        _tmpStartOilChangeTime = _cursor.getDouble(_cursorIndexOfStartOilChangeTime);
        _item.setStartOilChangeTime(_tmpStartOilChangeTime);
        final double _tmpEndOilChangeTime;
        _tmpEndOilChangeTime = _cursor.getDouble(_cursorIndexOfEndOilChangeTime);
        _item.setEndOilChangeTime(_tmpEndOilChangeTime);
        final double _tmpStartOilChangeDistance;
        _tmpStartOilChangeDistance = _cursor.getDouble(_cursorIndexOfStartOilChangeDistance);
        _item.setStartOilChangeDistance(_tmpStartOilChangeDistance);
        final double _tmpEndOilChangeDistance;
        _tmpEndOilChangeDistance = _cursor.getDouble(_cursorIndexOfEndOilChangeDistance);
        _item.setEndOilChangeDistance(_tmpEndOilChangeDistance);
        final long _tmpDuration;
        _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
        // `duration` feeds setPrivateId here too.
        _item.setPrivateId(_tmpDuration);
        final boolean _tmpSnapped;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfSnapped);
        _tmpSnapped = ValueConverters.toBoolean(_tmp_4);
        _item.setOdometerValid(_tmpSnapped);
        final int _tmpGapState;
        _tmpGapState = _cursor.getInt(_cursorIndexOfGapState);
        _item.setGapState(_tmpGapState);
        final boolean _tmpManually;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfManually);
        _tmpManually = ValueConverters.toBoolean(_tmp_5);
        _item.setInitial(_tmpManually);
        final boolean _tmpSeen;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfSeen);
        _tmpSeen = ValueConverters.toBoolean(_tmp_6);
        _item.setSynced(_tmpSeen);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
    } catch (Throwable thrown) {
      // sneakyThrow rethrows the original throwable itself, so a checked exception escapes even
      // though the method declares none.
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Takes a raw vehicle id instead of a Vehicle, so no idOrNegative conversion happens here. The
   * parameter order (startTime, endTime, vehicleId) differs from the bind order.
   */
  List<Trip> getInactiveTripsForVehicle(long startTime, long endTime, long vehicleId) {
    try {
    // is_active is compared with the stored 0 directly, not through ValueConverters. A trip shows
    // up here only if its inactive state was written as exactly 0.
    final String _sql = "SELECT * FROM trip WHERE vehicle = ? AND is_active = 0 AND start_time BETWEEN ? AND ? ORDER BY start_time";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    // vehicleId goes to placeholder 1 even though it is the last parameter. Then startTime fills 2
    // and endTime fills 3.
    _statement.bindLong(_argIndex, vehicleId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, startTime);
    _argIndex = 3;
    _statement.bindLong(_argIndex, endTime);
    final Cursor _cursor = database.query(_statement);
    try {
      final int _cursorIndexOfLocalId = _cursor.getColumnIndexOrThrow("_id");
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
      final int _cursorIndexOfStartFuelState = _cursor.getColumnIndexOrThrow("start_fuel_state");
      final int _cursorIndexOfEndFuelState = _cursor.getColumnIndexOrThrow("end_fuel_state");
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
      // Rows arrive sorted by start_time ascending, and the list keeps that order.
      final List<Trip> _result = new ArrayList<Trip>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Trip _item;
        _item = new Trip();
        final long _tmpLocalId;
        _tmpLocalId = _cursor.getLong(_cursorIndexOfLocalId);
        _item.setId(_tmpLocalId);
        final long _tmpServerId;
        _tmpServerId = _cursor.getLong(_cursorIndexOfServerId);
        _item.setServerId(_tmpServerId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setTitle(_tmpName);
        final String _tmpUuid;
        _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
        _item.setDescription(_tmpUuid);
        final long _tmpStartTime;
        _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
        _item.setStartTime(_tmpStartTime);
        final long _tmpEndTime;
        _tmpEndTime = _cursor.getLong(_cursorIndexOfEndTime);
        _item.setEndTime(_tmpEndTime);
        final double _tmpStartLon;
        _tmpStartLon = _cursor.getDouble(_cursorIndexOfStartLon);
        _item.setStartLongitude(_tmpStartLon);
        final double _tmpStartLat;
        _tmpStartLat = _cursor.getDouble(_cursorIndexOfStartLat);
        _item.setStartLatitude(_tmpStartLat);
        final double _tmpEndLon;
        _tmpEndLon = _cursor.getDouble(_cursorIndexOfEndLon);
        _item.setEndLongitude(_tmpEndLon);
        final double _tmpEndLat;
        _tmpEndLat = _cursor.getDouble(_cursorIndexOfEndLat);
        _item.setEndLatitude(_tmpEndLat);
        final double _tmpDistance;
        _tmpDistance = _cursor.getDouble(_cursorIndexOfDistance);
        final double _tmpEndOdometer;
        _tmpEndOdometer = _cursor.getDouble(_cursorIndexOfEndOdometer);
        _item.setEndOdometer(_tmpEndOdometer);
        _item.setDistance(_tmpDistance);
        // As in getTripsBetween, the type text goes through EnumParsers and the integer flags
        // through ValueConverters.
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfType);
        // The type text is handed to EnumParsers.parseTripType.
        _item.setTripType(EnumParsers.parseTripType(_tmp));
        final String _tmpPurpose;
        _tmpPurpose = _cursor.getString(_cursorIndexOfPurpose);
        _item.setEndLocation(_tmpPurpose);
        final long _tmpVehicle;
        _tmpVehicle = _cursor.getLong(_cursorIndexOfVehicle);
        _item.setVehicleId(_tmpVehicle);
        final boolean _tmpActive;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfActive);
        _tmpActive = ValueConverters.toBoolean(_tmp_1);
        _item.setActive(_tmpActive);
        final String _tmpStartPoint;
        _tmpStartPoint = _cursor.getString(_cursorIndexOfStartPoint);
        _item.setStartLocation(_tmpStartPoint);
        final String _tmpEndPoint;
        _tmpEndPoint = _cursor.getString(_cursorIndexOfEndPoint);
        _item.setEndPoint(_tmpEndPoint);
        final byte[] _tmp_2;
        _tmp_2 = _cursor.getBlob(_cursorIndexOfMap);
        _item.setImage(ValueConverters.fromBlob(_tmp_2));
        final int _tmpStartGspStatus;
        _tmpStartGspStatus = _cursor.getInt(_cursorIndexOfStartGspStatus);
        _item.setStartGspStatus(_tmpStartGspStatus);
        final int _tmpEndGspStatus;
        _tmpEndGspStatus = _cursor.getInt(_cursorIndexOfEndGspStatus);
        _item.setEndGspStatus(_tmpEndGspStatus);
        final String _tmpAdapterName;
        _tmpAdapterName = _cursor.getString(_cursorIndexOfAdapterName);
        _item.setAdapterName(_tmpAdapterName);
        final double _tmpStartFuel;
        _tmpStartFuel = _cursor.getDouble(_cursorIndexOfStartFuelState);
        _item.setStartFuelState(_tmpStartFuel);
        final double _tmpEndFuel;
        _tmpEndFuel = _cursor.getDouble(_cursorIndexOfEndFuelState);
        _item.setEndFuelState(_tmpEndFuel);
        final double _tmpStartAverageConsumption;
        _tmpStartAverageConsumption = _cursor.getDouble(_cursorIndexOfStartAverageConsumption);
        _item.setStartAverageConsumption(_tmpStartAverageConsumption);
        final double _tmpEndAverageConsumption;
        _tmpEndAverageConsumption = _cursor.getDouble(_cursorIndexOfEndAverageConsumption);
        _item.setEndAverageConsumption(_tmpEndAverageConsumption);
        final double _tmpStartNextServiceTime;
        _tmpStartNextServiceTime = _cursor.getDouble(_cursorIndexOfStartNextServiceTime);
        _item.setStartNextServiceTime(_tmpStartNextServiceTime);
        final double _tmpEndNextServiceTime;
        _tmpEndNextServiceTime = _cursor.getDouble(_cursorIndexOfEndNextServiceTime);
        _item.setEndNextServiceTime(_tmpEndNextServiceTime);
        final double _tmpStartNextServiceDistance;
        _tmpStartNextServiceDistance = _cursor.getDouble(_cursorIndexOfStartNextServiceDistance);
        _item.setStartNextServiceDistance(_tmpStartNextServiceDistance);
        final double _tmpEndNextServiceDistance;
        _tmpEndNextServiceDistance = _cursor.getDouble(_cursorIndexOfEndNextServiceDistance);
        _item.setEndNextServiceDistance(_tmpEndNextServiceDistance);
        final double _tmpStartOilChangeTime;
        _tmpStartOilChangeTime = _cursor.getDouble(_cursorIndexOfStartOilChangeTime);
        _item.setStartOilChangeTime(_tmpStartOilChangeTime);
        final double _tmpEndOilChangeTime;
        _tmpEndOilChangeTime = _cursor.getDouble(_cursorIndexOfEndOilChangeTime);
        _item.setEndOilChangeTime(_tmpEndOilChangeTime);
        final double _tmpStartOilChangeDistance;
        _tmpStartOilChangeDistance = _cursor.getDouble(_cursorIndexOfStartOilChangeDistance);
        _item.setStartOilChangeDistance(_tmpStartOilChangeDistance);
        final double _tmpEndOilChangeDistance;
        _tmpEndOilChangeDistance = _cursor.getDouble(_cursorIndexOfEndOilChangeDistance);
        _item.setEndOilChangeDistance(_tmpEndOilChangeDistance);
        final long _tmpDuration;
        _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
        // `duration` is copied into setPrivateId.
        _item.setPrivateId(_tmpDuration);
        final boolean _tmpSnapped;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfSnapped);
        _tmpSnapped = ValueConverters.toBoolean(_tmp_4);
        _item.setOdometerValid(_tmpSnapped);
        final int _tmpGapState;
        _tmpGapState = _cursor.getInt(_cursorIndexOfGapState);
        _item.setGapState(_tmpGapState);
        final boolean _tmpManually;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfManually);
        _tmpManually = ValueConverters.toBoolean(_tmp_5);
        _item.setInitial(_tmpManually);
        final boolean _tmpSeen;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfSeen);
        _tmpSeen = ValueConverters.toBoolean(_tmp_6);
        _item.setSynced(_tmpSeen);
        _result.add(_item);
      }
      // Returned inside try, so the finally block closes the cursor first.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }
    private EntityDeletionOrUpdateAdapter<Trip> __updateAdapterOfTrip;

    /**
     * The subquery finds the latest start_time among the vehicle's finished rows. The outer SELECT
     * then matches on start_time alone, so any row with that exact start_time qualifies, and the
     * first one is mapped.
     */
    public Trip findLastTripByVehicle(Vehicle vehicle) {
        // When the vehicle has no finished rows, MAX yields NULL, the equality matches nothing,
        // and the method returns null.
        final String _sql = "SELECT * FROM trip WHERE start_time = ( SELECT MAX(start_time) FROM trip WHERE is_active = 0 AND vehicle = ?)";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // A single argument, used only inside the subquery.
        _statement.bindLong(_argIndex, VehicleDataUtil.idOrNegative(vehicle));
        final Cursor _cursor = database.query(_statement);
        try {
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
            final Trip _result;
            // Only the first row of the cursor is mapped. There is no ORDER BY, so among equal
            // start times the choice is not fixed.
            if (_cursor.moveToFirst()) {
                _result = new Trip();
                _result.setId(_cursor.getLong(_cursorIndexOfId));
                _result.setServerId(_cursor.getLong(_cursorIndexOfServerId));
                _result.setTitle(_cursor.getString(_cursorIndexOfName));
                _result.setDescription(_cursor.getString(_cursorIndexOfUuid));
                _result.setStartTime(_cursor.getLong(_cursorIndexOfStartTime));
                _result.setEndTime(_cursor.getLong(_cursorIndexOfEndTime));
                _result.setStartLongitude(_cursor.getDouble(_cursorIndexOfStartLon));
                _result.setStartLatitude(_cursor.getDouble(_cursorIndexOfStartLat));
                _result.setEndLongitude(_cursor.getDouble(_cursorIndexOfEndLon));
                _result.setEndLatitude(_cursor.getDouble(_cursorIndexOfEndLat));
                _result.setEndOdometer(_cursor.getDouble(_cursorIndexOfEndOdometer));
                _result.setDistance(_cursor.getDouble(_cursorIndexOfDistance));
                final String _tmp;
                _tmp = _cursor.getString(_cursorIndexOfType);
                // trip_type is stored as text and turned into the Trip type by
                // EnumParsers.fromString.
                _result.setTripType(EnumParsers.parseTripType(_tmp));
                _result.setEndLocation(_cursor.getString(_cursorIndexOfPurpose));
                _result.setVehicleId(_cursor.getLong(_cursorIndexOfVehicle));
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfActive);
                // Flags are stored as integers and turned into booleans through
                // ValueConverters.toBoolean. The same holds for snapped, is_manually and seen
                // below.
                _result.setActive(ValueConverters.toBoolean(_tmp_1));
                _result.setStartLocation(_cursor.getString(_cursorIndexOfStartPoint));
                _result.setEndPoint(_cursor.getString(_cursorIndexOfEndPoint));
                final byte[] _tmp_2;
                _tmp_2 = _cursor.getBlob(_cursorIndexOfMap);
                // map is read as a blob and handed to ValueConverters.fromBlob before it reaches
                // setMap.
                _result.setImage(ValueConverters.fromBlob(_tmp_2));
                _result.setStartGspStatus(_cursor.getInt(_cursorIndexOfStartGspStatus));
                _result.setEndGspStatus(_cursor.getInt(_cursorIndexOfEndGspStatus));
                _result.setAdapterName(_cursor.getString(_cursorIndexOfAdapterName));
                _result.setStartFuelState(_cursor.getDouble(_cursorIndexOfStartFuel));
                _result.setEndFuelState(_cursor.getDouble(_cursorIndexOfEndFuel));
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
                // `duration` is copied into setPrivateId.
                _result.setPrivateId(_cursor.getLong(_cursorIndexOfDuration));
                final int _tmp_3;
                _tmp_3 = _cursor.getInt(_cursorIndexOfSnapped);
                _result.setOdometerValid(ValueConverters.toBoolean(_tmp_3));
                _result.setGapState(_cursor.getInt(_cursorIndexOfGapState));
                final int _tmp_4;
                _tmp_4 = _cursor.getInt(_cursorIndexOfManually);
                _result.setInitial(ValueConverters.toBoolean(_tmp_4));
                final int _tmp_5;
                _tmp_5 = _cursor.getInt(_cursorIndexOfSeen);
                _result.setSynced(ValueConverters.toBoolean(_tmp_5));
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Lists rows with is_active = 1 for all vehicles, in no fixed order. An empty table gives an
     * empty list.
     */
    public List<Trip> getActiveTrips() {
        // No arguments, and no vehicle filter.
        final String _sql = "SELECT * FROM trip WHERE is_active = 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = database.query(_statement);
        try {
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
            // The capacity hint is getCount(), and rows are appended in cursor order.
            final List<Trip> _result = new ArrayList<Trip>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final Trip _item;
                _item = new Trip();
                _item.setId(_cursor.getLong(_cursorIndexOfId));
                _item.setServerId(_cursor.getLong(_cursorIndexOfServerId));
                _item.setTitle(_cursor.getString(_cursorIndexOfName));
                _item.setDescription(_cursor.getString(_cursorIndexOfUuid));
                _item.setStartTime(_cursor.getLong(_cursorIndexOfStartTime));
                _item.setEndTime(_cursor.getLong(_cursorIndexOfEndTime));
                _item.setStartLongitude(_cursor.getDouble(_cursorIndexOfStartLon));
                _item.setStartLatitude(_cursor.getDouble(_cursorIndexOfStartLat));
                _item.setEndLongitude(_cursor.getDouble(_cursorIndexOfEndLon));
                _item.setEndLatitude(_cursor.getDouble(_cursorIndexOfEndLat));
                _item.setEndOdometer(_cursor.getDouble(_cursorIndexOfEndOdometer));
                _item.setDistance(_cursor.getDouble(_cursorIndexOfDistance));
                final String _tmp;
                _tmp = _cursor.getString(_cursorIndexOfType);
                _item.setTripType(EnumParsers.parseTripType(_tmp));
                _item.setEndLocation(_cursor.getString(_cursorIndexOfPurpose));
                _item.setVehicleId(_cursor.getLong(_cursorIndexOfVehicle));
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfActive);
                _item.setActive(ValueConverters.toBoolean(_tmp_1));
                _item.setStartLocation(_cursor.getString(_cursorIndexOfStartPoint));
                _item.setEndPoint(_cursor.getString(_cursorIndexOfEndPoint));
                final byte[] _tmp_2;
                _tmp_2 = _cursor.getBlob(_cursorIndexOfMap);
                _item.setImage(ValueConverters.fromBlob(_tmp_2));
                _item.setStartGspStatus(_cursor.getInt(_cursorIndexOfStartGspStatus));
                _item.setEndGspStatus(_cursor.getInt(_cursorIndexOfEndGspStatus));
                _item.setAdapterName(_cursor.getString(_cursorIndexOfAdapterName));
                _item.setStartFuelState(_cursor.getDouble(_cursorIndexOfStartFuel));
                _item.setEndFuelState(_cursor.getDouble(_cursorIndexOfEndFuel));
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
                // `duration` feeds setPrivateId.
                _item.setPrivateId(_cursor.getLong(_cursorIndexOfDuration));
                final int _tmp_3;
                _tmp_3 = _cursor.getInt(_cursorIndexOfSnapped);
                _item.setOdometerValid(ValueConverters.toBoolean(_tmp_3));
                _item.setGapState(_cursor.getInt(_cursorIndexOfGapState));
                final int _tmp_4;
                _tmp_4 = _cursor.getInt(_cursorIndexOfManually);
                _item.setInitial(ValueConverters.toBoolean(_tmp_4));
                final int _tmp_5;
                _tmp_5 = _cursor.getInt(_cursorIndexOfSeen);
                _item.setSynced(ValueConverters.toBoolean(_tmp_5));
                _result.add(_item);
            }
            // Every active row becomes its own Trip in the returned list.
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    // Implemented by TripDaoImpl, the Room implementation that AvaCarDatabase hands out.
    abstract Integer countTrips(Vehicle vehicle, long from, long to, Trip.TripType type);

    /** Trips of the vehicle started within [from, to], per trip type; a type without trips is left out. */
    public java.util.Map<Trip.TripType, Integer> countTripsByType(Vehicle vehicle, long from, long to) {
        // A HashMap, so iterating the result gives no particular order of types.
        java.util.Map<Trip.TripType, Integer> counts = new java.util.HashMap<>();
        // Runs one count query per type returned by getAllTypes. Ten types mean ten database round
        // trips.
        for (Trip.TripType type : Trip.TripType.getAllTypes()) {
            Integer count = countTrips(vehicle, from, to, type);
            // A null or zero count leaves the type out. For example, counts A=3, B=0 and C=null
            // produce a map holding only A=3.
            if (count != null && count > 0) {
                counts.put(type, count);
            }
        }
        return counts;
    }

    /** All trips of the vehicle started within [from, to]: the sum over countTripsByType. */
    public long countTrips(Vehicle vehicle, long from, long to) {
        // Sums the per-type counts, so a trip whose type is not listed by getAllTypes does not
        // count. For example, {A=3, B=2} gives 5.
        long total = 0;
        for (Integer count : countTripsByType(vehicle, from, to).values()) {
            // Unboxing is safe, because countTripsByType stores only non-null, positive counts.
            total += count;
        }
        return total;
    }
    public abstract Trip findLastTripBefore(Vehicle vehicle, long time);
    public abstract Trip findTripEndedAfter(Vehicle vehicle, long timestamp);
    public abstract long getTripCount();
    public abstract int insertTrip2(Trip trip);
    abstract long sumInactiveDurationBetween(long startTime, long endTime);
    public abstract LiveData<Trip> observeActiveTrip(Vehicle vehicle);
    public abstract List<Trip> getTripsForVehicle(Vehicle vehicle);
    public abstract LiveData<Trip> observeLastTrip(Vehicle car);
    public abstract long countInactiveTrips(de.daldazo.avacar.model.car.Vehicle vehicle, long startTime, long endTime);
    public abstract Trip getActiveTrip(Vehicle vehicle);
    public abstract List<Trip> queryInactiveTrips(long fromTime, long toTime, long vehicleId, Trip.TripType type);
    public abstract void deleteAllTrips();
    public abstract void refreshAll();
    public abstract Trip findTrip(long id);
    public abstract int insertTrip(Trip trip);
    public abstract Trip findLastInactiveTripBefore(long vehicleId, long date);
    public abstract Trip findLastInactiveTrip(Vehicle vehicle);
    public abstract List<Trip> getInactiveTrips(Vehicle vehicle, long startTime);
    public abstract double sumDistanceForVehicle(Vehicle vehicle, long startTime, long endTime);
    public abstract List<Trip> getInactiveTripsByVehicle(Vehicle vehicle);
    public abstract List<Trip> getInactiveTrips(Vehicle vehicle, long time1, long time2);
    /**
     * The three-argument call with (Vehicle, long, long) resolves to the getInactiveTrips overload
     * with that signature, not to the (Vehicle, int) or (long, long, long) ones.
     */
    public List<Trip> getTripsBetween(Vehicle vehicle, long from, long to) { return getInactiveTrips(vehicle, from, to); }
    public abstract java.util.List<Trip> getInactiveTrips(Vehicle vehicle, int limit);
    public abstract void runInTransaction();
    abstract List<Trip> getInactiveTrips(long startTime, long endTime, long vehicleId);
    public abstract long countTrips(Vehicle vehicle);
    public abstract List<Trip> getUnsentTrips();
    public abstract long sumDurationByVehicle(Vehicle vehicle, long from, long to);
    public abstract long[] insertTrips(List<? extends Trip> trips);
    public abstract void deleteTrips();
    public abstract LiveData<List<Trip>> getInactiveTripsBetween(Vehicle vehicle, long fromTime, long toTime);
    public abstract Trip getLastTripForVehicle(Vehicle vehicle);
    /**
     * Delegates to getLastTripForVehicle with the same vehicle and returns its result unchanged.
     */
    public Trip findLastTrip(Vehicle vehicle) { return getLastTripForVehicle(vehicle); }
    public abstract List<Trip> loadAllTrips();

    /**
     * Rethrows any throwable unchanged, checked ones included, for the catch-all blocks above.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        // The cast to T is erased at runtime, so the original throwable is thrown as it is.
        // Checked exceptions pass through without a throws clause. The method never actually
        // returns a value.
        throw (T) throwable;
    }

    private static RuntimeException rethrow$(Throwable throwable) {
        // The explicit type argument RuntimeException tells the compiler that no checked exception
        // can escape. The RuntimeException return type lets callers write `throw rethrow$(t)` so
        // the compiler sees the branch end.
        return TripDao.<RuntimeException>rethrow(throwable);
    }

    private static RuntimeException sneakyThrow(Throwable throwable) {
        // Same mechanism as rethrow$, kept under a second name for the readers that call
        // sneakyThrow.
        return TripDao.<RuntimeException>rethrow(throwable);
    }
}
