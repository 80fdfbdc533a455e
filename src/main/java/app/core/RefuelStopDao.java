/*
 * Stores and loads RefuellingStop objects in the refuel_stop table through a Room database,
 * implementing the abstract RefuellingStopDao. The constructor builds four entity adapters and two
 * shared statements once. Insert, update and delete calls pass a stop to an adapter, whose bind
 * method copies its 28 properties into statement parameters inside a transaction. Read methods
 * acquire a pooled RoomSQLiteQuery, bind a vehicle or id, open a cursor and map each row column by
 * column back into a new RefuellingStop, then close the cursor and release the query. The two
 * observe methods hand the same kind of query to the invalidation tracker, so their LiveData
 * reruns it after each change to refuel_stop. The marker value -1 in server_id links
 * resetServerIdForAllStops to getUnsynced.
 */
package app.core;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.RoomDatabase;

import de.daldazo.avacar.model.car.Vehicle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Holds no cached rows: each call reads or writes SQLite directly, so two calls in a row can see
 * different data if another writer runs between them. The synchronous methods execute on the
 * calling thread and block it until SQLite answers. observeLatest and observeActiveForVehicle
 * instead return LiveData whose query runs when the LiveData is active and again after table
 * changes.
 */
public final class RefuelStopDao extends RefuellingStopDao {
    /**
     * Shared by every adapter, shared statement and query in the class. Its beginTransaction and
     * endTransaction bracket the write methods, and its invalidation tracker drives the two
     * LiveData queries.
     */
    private final RoomDatabase __db;

    /**
     * Insert adapter whose SQL uses OR ABORT, and insertAll is its caller. A constraint conflict
     * throws instead of skipping the row, and the surrounding transaction then ends without
     * success, which discards the rows already inserted in that call.
     */
    private final EntityInsertionAdapter<RefuellingStop> __insertionAdapterOfRefuellingStop;

    /**
     * Insert adapter with the same columns and binding as the previous one but OR IGNORE as its
     * conflict clause; insertAndReturnId is its only caller. The two bind bodies are copies, so a
     * column added to or removed from the table must be changed in both, at the same position.
     */
    private final EntityInsertionAdapter<RefuellingStop> __insertionAdapterOfRefuellingStop_1;

    /**
     * Delete adapter keyed by _id alone. delete passes a whole stop, but only its id reaches the
     * statement, so a stop whose other fields differ from the stored row still removes that row.
     */
    private final EntityDeletionOrUpdateAdapter<RefuellingStop> __deletionAdapterOfRefuellingStop;

    /**
     * Update adapter that overwrites every column of the row matching the stop's id. A field left
     * at its default in the passed object replaces the stored value, so callers normally read the
     * stop, change it and pass it back.
     */
    private final EntityDeletionOrUpdateAdapter<RefuellingStop> __updateAdapterOfRefuellingStop;

    /**
     * Holder for the statement that marks every stop as unsynced by writing -1 to server_id.
     * getUnsynced filters on that same -1.
     */
    private final SharedSQLiteStatement __preparedStmtOfResetServerIdForAllStops;

    /**
     * Holder for the statement that removes every row of refuel_stop, whatever the vehicle.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    /**
     * Stores the database and builds the six statement holders. No SQL reaches SQLite here: each
     * holder compiles its createQuery text when it is first acquired and then reuses that compiled
     * statement.
     */
    public RefuelStopDao(final RoomDatabase __db) {
        this.__db = __db;
        // The anonymous subclass supplies the SQL and the mapping from a RefuellingStop to the 28
        // parameters. EntityInsertionAdapter acquires the compiled statement, calls bind and
        // executes the insert.
        this.__insertionAdapterOfRefuellingStop = new EntityInsertionAdapter<RefuellingStop>(__db) {
            @Override
            public String createQuery() {
                // Columns and placeholders pair up by position, 28 of each. nullif(?, 0) turns a
                // bound id of 0 into NULL, so a new stop whose id was never set stores NULL in
                // _id; if _id is an integer primary key, SQLite then picks the next rowid. A
                // non-zero id is inserted as given, and a clash with an existing row aborts.
                return "INSERT OR ABORT INTO `refuel_stop` (`_id`,`server_id`,`uuid`,`vehicle`,`fuel_state`,`timestamp`,`odometer_state`,`kilometer`,`added_liter`,`payment`,`shop_name`,`latitude`,`longitude`,`shop_latitude`,`shop_longitude`,`shop_address`,`is_active`,`should_reload`,`average_consumption`,`gps_status`,`adapter_name`,`average_consumption_dongle`,`next_service_time`,`next_service_distance`,`oil_change_time`,`oil_change_distance`,`is_detected`,`has_been_shown`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            // Fills the statement for one stop. Index n matches the nth column in createQuery: 1
            // is _id, 4 is vehicle, 17 is is_active and 28 is has_been_shown. Inserting a column
            // in the middle means renumbering every later index here and in the other two full
            // binds.
            @Override
            public void bind(final SupportSQLiteStatement statement,
                    final RefuellingStop value) {
                // The id goes first so that nullif in the SQL can see a 0 and replace it. A stop
                // with id 5 is stored with _id 5, while one with id 0 gets NULL.
                statement.bindLong(1, value.getId());
                // server_id is filled from getInterval. The read methods pass server_id back in
                // the constructor's second slot, so the value returns to the same property.
                statement.bindLong(2, value.getInterval());
                // Strings may be null. A null is bound explicitly with bindNull because Android's
                // bindString rejects a null argument.
                if (value.getUuid() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.getUuid());
                }
                // The vehicle column holds only a numeric vehicle id, not a Vehicle object. The
                // vehicle filters of the read methods compare against this number.
                statement.bindLong(4, value.getVehicleId());
                // Measured values are bound and later read as doubles, so a fractional fuel state
                // such as 0.75 keeps its fraction through the round trip.
                statement.bindDouble(5, value.getCurrentFuelState());
                // The timestamp is bound as a long. The ordering, BETWEEN and < filters in the
                // queries compare it numerically, so those comparisons only hold if every stop
                // uses the same time unit.
                statement.bindLong(6, value.getTimestamp());
                statement.bindDouble(7, value.getOdometer());
                statement.bindDouble(8, value.getDrivenKilometer());
                statement.bindDouble(9, value.getAddedLiter());
                // payment is the column sumPaymentBetween adds up, for inactive stops only.
                statement.bindDouble(10, value.getPayment());
                if (value.getShopName() == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindString(11, value.getShopName());
                }
                // Coordinates are bound as plain doubles with no range check, so a value outside
                // ±90 or ±180 is stored exactly as given.
                statement.bindDouble(12, value.getLatitude());
                statement.bindDouble(13, value.getLongitude());
                statement.bindDouble(14, value.getShopLatitude());
                statement.bindDouble(15, value.getShopLongitude());
                // shop_address is the third nullable string column, handled with the same null
                // branch as uuid and shop_name.
                if (value.getShopAddress() == null) {
                    statement.bindNull(16);
                } else {
                    statement.bindString(16, value.getShopAddress());
                }
                // SQLite has no boolean type, so each flag becomes 1 or 0. The queries filter on
                // is_active = 1 or 0, and reads treat any non-zero value as true.
                final int _tmp = value.isActive() ? 1 : 0;
                statement.bindLong(17, _tmp);
                // should_reload is fed by isReloadAddress. The column and property names differ,
                // but the read code maps the column back into the same constructor position.
                final int _tmp_1 = value.isReloadAddress() ? 1 : 0;
                statement.bindLong(18, _tmp_1);
                statement.bindDouble(19, value.getAverageConsumption());
                // The gps status int is widened to long for binding and read back with getInt, so
                // this path never stores a value outside int range.
                statement.bindLong(20, value.getGpsStatus());
                if (value.getAdapterName() == null) {
                    statement.bindNull(21);
                } else {
                    statement.bindString(21, value.getAdapterName());
                }
                // average_consumption_dongle comes from getAverageFuelConsumptionFromDongle and is
                // kept apart from average_consumption, which was bound at index 19.
                statement.bindDouble(22, value.getAverageFuelConsumptionFromDongle());
                // Service and oil-change values are bound as doubles at indices 23 to 26 in the
                // order time, distance, time, distance, matching the column list.
                statement.bindDouble(23, value.getNextServiceTime());
                statement.bindDouble(24, value.getNextServiceDistance());
                statement.bindDouble(25, value.getOilChangeTime());
                statement.bindDouble(26, value.getOilChangeDistance());
                // is_detected and has_been_shown are the last two parameters, so their order must
                // match the end of the column list.
                final int _tmp_2 = value.isDetected() ? 1 : 0;
                statement.bindLong(27, _tmp_2);
                final int _tmp_3 = value.hasStopBeenShown() ? 1 : 0;
                statement.bindLong(28, _tmp_3);
            }
        };
        // Same statement shape as the first adapter, but built separately because the conflict
        // clause is part of the SQL text and one compiled statement cannot switch between ABORT
        // and IGNORE.
        this.__insertionAdapterOfRefuellingStop_1 = new EntityInsertionAdapter<RefuellingStop>(__db) {
            @Override
            public String createQuery() {
                // OR IGNORE makes SQLite skip a row that would violate a constraint, and no error
                // is raised. The insert then reports -1 as the row id, and insertAndReturnId
                // returns that -1 for a skipped stop.
                return "INSERT OR IGNORE INTO `refuel_stop` (`_id`,`server_id`,`uuid`,`vehicle`,`fuel_state`,`timestamp`,`odometer_state`,`kilometer`,`added_liter`,`payment`,`shop_name`,`latitude`,`longitude`,`shop_latitude`,`shop_longitude`,`shop_address`,`is_active`,`should_reload`,`average_consumption`,`gps_status`,`adapter_name`,`average_consumption_dongle`,`next_service_time`,`next_service_distance`,`oil_change_time`,`oil_change_distance`,`is_detected`,`has_been_shown`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            // Same parameter order as the ABORT adapter's bind. If the two differed, the same stop
            // would be stored differently depending on which insert method wrote it.
            @Override
            public void bind(final SupportSQLiteStatement statement,
                    final RefuellingStop value) {
                // An id of 0 again becomes NULL through nullif, so repeated calls with fresh stops
                // each get a new key instead of colliding on 0.
                statement.bindLong(1, value.getId());
                // As in the other adapters, getInterval fills the server_id slot. A stop whose
                // getInterval returns -1 is inserted already marked as unsynced.
                statement.bindLong(2, value.getInterval());
                if (value.getUuid() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.getUuid());
                }
                statement.bindLong(4, value.getVehicleId());
                statement.bindDouble(5, value.getCurrentFuelState());
                statement.bindLong(6, value.getTimestamp());
                statement.bindDouble(7, value.getOdometer());
                statement.bindDouble(8, value.getDrivenKilometer());
                statement.bindDouble(9, value.getAddedLiter());
                statement.bindDouble(10, value.getPayment());
                if (value.getShopName() == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindString(11, value.getShopName());
                }
                statement.bindDouble(12, value.getLatitude());
                statement.bindDouble(13, value.getLongitude());
                statement.bindDouble(14, value.getShopLatitude());
                statement.bindDouble(15, value.getShopLongitude());
                if (value.getShopAddress() == null) {
                    statement.bindNull(16);
                } else {
                    statement.bindString(16, value.getShopAddress());
                }
                final int _tmp = value.isActive() ? 1 : 0;
                statement.bindLong(17, _tmp);
                final int _tmp_1 = value.isReloadAddress() ? 1 : 0;
                statement.bindLong(18, _tmp_1);
                statement.bindDouble(19, value.getAverageConsumption());
                // The gps status goes into slot 20, with the same int-to-long widening as in the
                // ABORT adapter.
                statement.bindLong(20, value.getGpsStatus());
                if (value.getAdapterName() == null) {
                    statement.bindNull(21);
                } else {
                    statement.bindString(21, value.getAdapterName());
                }
                statement.bindDouble(22, value.getAverageFuelConsumptionFromDongle());
                statement.bindDouble(23, value.getNextServiceTime());
                statement.bindDouble(24, value.getNextServiceDistance());
                statement.bindDouble(25, value.getOilChangeTime());
                statement.bindDouble(26, value.getOilChangeDistance());
                final int _tmp_2 = value.isDetected() ? 1 : 0;
                statement.bindLong(27, _tmp_2);
                final int _tmp_3 = value.hasStopBeenShown() ? 1 : 0;
                statement.bindLong(28, _tmp_3);
            }
        };
        // Deletion needs only the key, so bind sets a single parameter.
        // EntityDeletionOrUpdateAdapter.handle executes the statement and returns how many rows it
        // removed.
        this.__deletionAdapterOfRefuellingStop = new EntityDeletionOrUpdateAdapter<RefuellingStop>(__db) {
            @Override
            public String createQuery() {
                // Matches on _id only. A stop whose id is still 0, never having been inserted,
                // matches no stored row and deletes nothing.
                return "DELETE FROM `refuel_stop` WHERE `_id` = ?";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement,
                    final RefuellingStop value) {
                // The single parameter is the stop's id. No other property is read, so the stop
                // needs no other field filled in for deletion.
                statement.bindLong(1, value.getId());
            }
        };
        // Update adapter. handle returns the count of changed rows, which is 0 when no row has the
        // id; no row is created in that case.
        this.__updateAdapterOfRefuellingStop = new EntityDeletionOrUpdateAdapter<RefuellingStop>(__db) {
            @Override
            public String createQuery() {
                // 29 placeholders: 28 for the SET list, in the same column order as the inserts,
                // plus one for the WHERE clause. With OR ABORT, a constraint conflict caused by
                // the new values throws and leaves the row unchanged.
                return "UPDATE OR ABORT `refuel_stop` SET `_id` = ?,`server_id` = ?,`uuid` = ?,`vehicle` = ?,`fuel_state` = ?,`timestamp` = ?,`odometer_state` = ?,`kilometer` = ?,`added_liter` = ?,`payment` = ?,`shop_name` = ?,`latitude` = ?,`longitude` = ?,`shop_latitude` = ?,`shop_longitude` = ?,`shop_address` = ?,`is_active` = ?,`should_reload` = ?,`average_consumption` = ?,`gps_status` = ?,`adapter_name` = ?,`average_consumption_dongle` = ?,`next_service_time` = ?,`next_service_distance` = ?,`oil_change_time` = ?,`oil_change_distance` = ?,`is_detected` = ?,`has_been_shown` = ? WHERE `_id` = ?";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement,
                    final RefuellingStop value) {
                // _id is rewritten with the same id that selects the row, so this path never
                // changes a stop's key. Moving a stop to another key needs a delete and an insert.
                statement.bindLong(1, value.getId());
                // server_id is overwritten from getInterval like every other column. An update
                // with a stale object can therefore turn a synced stop back to -1, or the other
                // way round.
                statement.bindLong(2, value.getInterval());
                if (value.getUuid() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.getUuid());
                }
                statement.bindLong(4, value.getVehicleId());
                statement.bindDouble(5, value.getCurrentFuelState());
                statement.bindLong(6, value.getTimestamp());
                statement.bindDouble(7, value.getOdometer());
                statement.bindDouble(8, value.getDrivenKilometer());
                statement.bindDouble(9, value.getAddedLiter());
                statement.bindDouble(10, value.getPayment());
                if (value.getShopName() == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindString(11, value.getShopName());
                }
                statement.bindDouble(12, value.getLatitude());
                statement.bindDouble(13, value.getLongitude());
                statement.bindDouble(14, value.getShopLatitude());
                statement.bindDouble(15, value.getShopLongitude());
                if (value.getShopAddress() == null) {
                    statement.bindNull(16);
                } else {
                    statement.bindString(16, value.getShopAddress());
                }
                // Flags are written as 1 or 0 here as well, so an update can move a stop between
                // getActiveForVehicle and getInactiveForVehicle results.
                final int _tmp = value.isActive() ? 1 : 0;
                statement.bindLong(17, _tmp);
                final int _tmp_1 = value.isReloadAddress() ? 1 : 0;
                statement.bindLong(18, _tmp_1);
                statement.bindDouble(19, value.getAverageConsumption());
                statement.bindLong(20, value.getGpsStatus());
                if (value.getAdapterName() == null) {
                    statement.bindNull(21);
                } else {
                    statement.bindString(21, value.getAdapterName());
                }
                statement.bindDouble(22, value.getAverageFuelConsumptionFromDongle());
                statement.bindDouble(23, value.getNextServiceTime());
                statement.bindDouble(24, value.getNextServiceDistance());
                statement.bindDouble(25, value.getOilChangeTime());
                statement.bindDouble(26, value.getOilChangeDistance());
                final int _tmp_2 = value.isDetected() ? 1 : 0;
                statement.bindLong(27, _tmp_2);
                final int _tmp_3 = value.hasStopBeenShown() ? 1 : 0;
                statement.bindLong(28, _tmp_3);
                // The 29th parameter repeats the id for WHERE _id = ?. Without it the placeholder
                // would stay unbound, SQLite would treat it as NULL, and no row would match.
                statement.bindLong(29, value.getId());
            }
        };
        // Shared statement holder: acquire hands out one compiled statement for reuse, and release
        // returns it so the next call can take it again.
        this.__preparedStmtOfResetServerIdForAllStops = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // No WHERE clause, so every stop of every vehicle is marked. Afterwards
                // getUnsynced returns the whole table.
                final String _query = "UPDATE refuel_stop SET server_id = -1";
                return _query;
            }
        };
        // Second shared statement holder, used only by deleteAll.
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Deletes all rows in one statement with no filter on vehicle, so every vehicle's
                // history is removed together.
                final String _query = "DELETE FROM refuel_stop";
                return _query;
            }
        };
    }

    /**
     * Returns an empty list because every column maps directly to a primitive or a String, so
     * building this DAO needs no type converter classes.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    /**
     * Finds the vehicle's stop with the greatest timestamp strictly below maxTimestamp, or null if
     * there is none. With stops at 100, 200 and 300 and maxTimestamp 300, the 300 stop is excluded
     * by <, the rest sort as 200, 100, and the 200 stop is returned.
     */
    @Override
    public RefuellingStop getLastBefore(final Vehicle paramVehicle, final long maxTimestamp) {
        // There is no LIMIT: the query orders all earlier stops in descending order and the code
        // reads only the first. When two stops share the top timestamp, SQLite leaves their order
        // unspecified, so either may be returned.
        final String _sql = "SELECT * FROM refuel_stop WHERE vehicle = ? AND timestamp < ? ORDER BY timestamp DESC";
        // acquire takes a query from Room's pool with room for 2 arguments. It must be released
        // after the cursor is closed, and the finally block does both.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        // The vehicle is turned into the number compared with the vehicle column by
        // VehicleDataUtil.idOrNegative. getLastBeforeForVehicleId runs the same lookup with a raw
        // id instead.
        _statement.bindLong(_argIndex, VehicleDataUtil.idOrNegative(paramVehicle));
        _argIndex = 2;
        // maxTimestamp is bound as given. Long.MAX_VALUE as the bound would make this return the
        // vehicle's latest stop, unless one is stored at exactly that value.
        _statement.bindLong(_argIndex, maxTimestamp);
        // Room's check that this blocking call is not made from inside a suspending transaction on
        // another thread. It throws in that case.
        __db.assertNotSuspendingTransaction();
        // DBUtil.query runs the statement without copying the result and without a cancellation
        // signal. Because mapping can throw, the cursor is closed in finally.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Column positions are looked up by name once, before any row is read.
            // getColumnIndexOrThrow throws if SELECT * no longer returns a column, for example
            // after a schema change renamed it.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
            final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
            final int _cursorIndexOfVehicle = CursorUtil.getColumnIndexOrThrow(_cursor, "vehicle");
            final int _cursorIndexOfCurrentFuelState = CursorUtil.getColumnIndexOrThrow(_cursor, "fuel_state");
            final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
            final int _cursorIndexOfOdometer = CursorUtil.getColumnIndexOrThrow(_cursor, "odometer_state");
            final int _cursorIndexOfDrivenKilometer = CursorUtil.getColumnIndexOrThrow(_cursor, "kilometer");
            final int _cursorIndexOfAddedLiter = CursorUtil.getColumnIndexOrThrow(_cursor, "added_liter");
            final int _cursorIndexOfPayment = CursorUtil.getColumnIndexOrThrow(_cursor, "payment");
            final int _cursorIndexOfShopName = CursorUtil.getColumnIndexOrThrow(_cursor, "shop_name");
            final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
            final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
            final int _cursorIndexOfShopLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "shop_latitude");
            final int _cursorIndexOfShopLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "shop_longitude");
            final int _cursorIndexOfShopAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "shop_address");
            final int _cursorIndexOfIsActive = CursorUtil.getColumnIndexOrThrow(_cursor, "is_active");
            final int _cursorIndexOfShouldReload = CursorUtil.getColumnIndexOrThrow(_cursor, "should_reload");
            final int _cursorIndexOfAverageFuelConsumption = CursorUtil.getColumnIndexOrThrow(_cursor, "average_consumption");
            final int _cursorIndexOfGpsStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "gps_status");
            final int _cursorIndexOfAdapterName = CursorUtil.getColumnIndexOrThrow(_cursor, "adapter_name");
            final int _cursorIndexOfAverageFuelConsumptionFromDongle = CursorUtil.getColumnIndexOrThrow(_cursor, "average_consumption_dongle");
            final int _cursorIndexOfNextServiceTime = CursorUtil.getColumnIndexOrThrow(_cursor, "next_service_time");
            final int _cursorIndexOfNextServiceDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "next_service_distance");
            final int _cursorIndexOfOilChangeTime = CursorUtil.getColumnIndexOrThrow(_cursor, "oil_change_time");
            final int _cursorIndexOfOilChangeDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "oil_change_distance");
            final int _cursorIndexOfIsDetected = CursorUtil.getColumnIndexOrThrow(_cursor, "is_detected");
            final int _cursorIndexOfHasStopBeenShown = CursorUtil.getColumnIndexOrThrow(_cursor, "has_been_shown");
            // Declared final and assigned on both branches, so Java's definite-assignment rule
            // guarantees that either a mapped stop or null is returned.
            final RefuellingStop _result;
            // moveToFirst is false on an empty result, which is how a vehicle with no earlier stop
            // yields null.
            if (_cursor.moveToFirst()) {
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                final long _tmpInterval;
                // The server_id value goes into _tmpInterval and is passed in the constructor's
                // second slot, matching where bind reads getInterval.
                _tmpInterval = _cursor.getLong(_cursorIndexOfServerId);
                final String _tmpUuid;
                // isNull is checked first so that a NULL uuid maps to a Java null explicitly,
                // without relying on what getString returns for NULL.
                if (_cursor.isNull(_cursorIndexOfUuid)) {
                    _tmpUuid = null;
                } else {
                    _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
                }
                final long _tmpVehicleId;
                _tmpVehicleId = _cursor.getLong(_cursorIndexOfVehicle);
                final double _tmpCurrentFuelState;
                _tmpCurrentFuelState = _cursor.getDouble(_cursorIndexOfCurrentFuelState);
                final long _tmpTimestamp;
                _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                final double _tmpOdometer;
                _tmpOdometer = _cursor.getDouble(_cursorIndexOfOdometer);
                final double _tmpDrivenKilometer;
                _tmpDrivenKilometer = _cursor.getDouble(_cursorIndexOfDrivenKilometer);
                final double _tmpAddedLiter;
                _tmpAddedLiter = _cursor.getDouble(_cursorIndexOfAddedLiter);
                final double _tmpPayment;
                _tmpPayment = _cursor.getDouble(_cursorIndexOfPayment);
                final String _tmpShopName;
                if (_cursor.isNull(_cursorIndexOfShopName)) {
                    _tmpShopName = null;
                } else {
                    _tmpShopName = _cursor.getString(_cursorIndexOfShopName);
                }
                final double _tmpLatitude;
                _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
                final double _tmpLongitude;
                _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
                final double _tmpShopLatitude;
                _tmpShopLatitude = _cursor.getDouble(_cursorIndexOfShopLatitude);
                final double _tmpShopLongitude;
                _tmpShopLongitude = _cursor.getDouble(_cursorIndexOfShopLongitude);
                final String _tmpShopAddress;
                if (_cursor.isNull(_cursorIndexOfShopAddress)) {
                    _tmpShopAddress = null;
                } else {
                    _tmpShopAddress = _cursor.getString(_cursorIndexOfShopAddress);
                }
                final boolean _tmpIsActive;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsActive);
                // Any non-zero stored value reads as true, so a 2 written by another path still
                // counts as active.
                _tmpIsActive = _tmp != 0;
                final boolean _tmpReloadAddress;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfShouldReload);
                _tmpReloadAddress = _tmp_1 != 0;
                final double _tmpAverageFuelConsumption;
                _tmpAverageFuelConsumption = _cursor.getDouble(_cursorIndexOfAverageFuelConsumption);
                final int _tmpGpsStatus;
                _tmpGpsStatus = _cursor.getInt(_cursorIndexOfGpsStatus);
                final String _tmpAdapterName;
                if (_cursor.isNull(_cursorIndexOfAdapterName)) {
                    _tmpAdapterName = null;
                } else {
                    _tmpAdapterName = _cursor.getString(_cursorIndexOfAdapterName);
                }
                final double _tmpAverageFuelConsumptionFromDongle;
                _tmpAverageFuelConsumptionFromDongle = _cursor.getDouble(_cursorIndexOfAverageFuelConsumptionFromDongle);
                final double _tmpNextServiceTime;
                _tmpNextServiceTime = _cursor.getDouble(_cursorIndexOfNextServiceTime);
                final double _tmpNextServiceDistance;
                _tmpNextServiceDistance = _cursor.getDouble(_cursorIndexOfNextServiceDistance);
                final double _tmpOilChangeTime;
                _tmpOilChangeTime = _cursor.getDouble(_cursorIndexOfOilChangeTime);
                final double _tmpOilChangeDistance;
                _tmpOilChangeDistance = _cursor.getDouble(_cursorIndexOfOilChangeDistance);
                final boolean _tmpIsDetected;
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfIsDetected);
                _tmpIsDetected = _tmp_2 != 0;
                final boolean _tmpHasStopBeenShown;
                final int _tmp_3;
                _tmp_3 = _cursor.getInt(_cursorIndexOfHasStopBeenShown);
                _tmpHasStopBeenShown = _tmp_3 != 0;
                // Arguments follow the constructor's parameter order, not the table's column
                // order. Many are doubles, so swapping two of them would still compile and would
                // quietly mix values, and reordering must be checked by name.
                _result = new RefuellingStop(_tmpId,_tmpInterval,_tmpUuid,_tmpVehicleId,_tmpCurrentFuelState,_tmpTimestamp,_tmpOdometer,_tmpDrivenKilometer,_tmpAddedLiter,_tmpPayment,_tmpShopName,_tmpLatitude,_tmpLongitude,_tmpShopLatitude,_tmpShopLongitude,_tmpShopAddress,_tmpIsActive,_tmpReloadAddress,_tmpAverageFuelConsumption,_tmpGpsStatus,_tmpAdapterName,_tmpAverageFuelConsumptionFromDongle,_tmpNextServiceTime,_tmpNextServiceDistance,_tmpOilChangeTime,_tmpOilChangeDistance,_tmpIsDetected,_tmpHasStopBeenShown);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // The cursor is closed before the query is released back to the pool, and both run on
            // every exit, including an exception thrown while mapping.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Loads every stop of every vehicle into memory at once. The list is empty, never null, when
     * the table has no rows, and without ORDER BY its order is whatever SQLite returns.
     */
    @Override
    public List<RefuellingStop> getAll() {
        final String _sql = "SELECT * FROM refuel_stop";
        // Zero arguments, so the pooled query is acquired with no bind slots and nothing is bound
        // before it runs.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Index lookup happens once per call, outside the row loop, so a table with many rows
            // does not repeat the name search for each one.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
            final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
            final int _cursorIndexOfVehicle = CursorUtil.getColumnIndexOrThrow(_cursor, "vehicle");
            final int _cursorIndexOfCurrentFuelState = CursorUtil.getColumnIndexOrThrow(_cursor, "fuel_state");
            final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
            final int _cursorIndexOfOdometer = CursorUtil.getColumnIndexOrThrow(_cursor, "odometer_state");
            final int _cursorIndexOfDrivenKilometer = CursorUtil.getColumnIndexOrThrow(_cursor, "kilometer");
            final int _cursorIndexOfAddedLiter = CursorUtil.getColumnIndexOrThrow(_cursor, "added_liter");
            final int _cursorIndexOfPayment = CursorUtil.getColumnIndexOrThrow(_cursor, "payment");
            final int _cursorIndexOfShopName = CursorUtil.getColumnIndexOrThrow(_cursor, "shop_name");
            final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
            final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
            final int _cursorIndexOfShopLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "shop_latitude");
            final int _cursorIndexOfShopLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "shop_longitude");
            final int _cursorIndexOfShopAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "shop_address");
            final int _cursorIndexOfIsActive = CursorUtil.getColumnIndexOrThrow(_cursor, "is_active");
            final int _cursorIndexOfShouldReload = CursorUtil.getColumnIndexOrThrow(_cursor, "should_reload");
            final int _cursorIndexOfAverageFuelConsumption = CursorUtil.getColumnIndexOrThrow(_cursor, "average_consumption");
            final int _cursorIndexOfGpsStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "gps_status");
            final int _cursorIndexOfAdapterName = CursorUtil.getColumnIndexOrThrow(_cursor, "adapter_name");
            final int _cursorIndexOfAverageFuelConsumptionFromDongle = CursorUtil.getColumnIndexOrThrow(_cursor, "average_consumption_dongle");
            final int _cursorIndexOfNextServiceTime = CursorUtil.getColumnIndexOrThrow(_cursor, "next_service_time");
            final int _cursorIndexOfNextServiceDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "next_service_distance");
            final int _cursorIndexOfOilChangeTime = CursorUtil.getColumnIndexOrThrow(_cursor, "oil_change_time");
            final int _cursorIndexOfOilChangeDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "oil_change_distance");
            final int _cursorIndexOfIsDetected = CursorUtil.getColumnIndexOrThrow(_cursor, "is_detected");
            final int _cursorIndexOfHasStopBeenShown = CursorUtil.getColumnIndexOrThrow(_cursor, "has_been_shown");
            // The list is presized to the cursor's row count, so adding items does not make it
            // grow.
            final List<RefuellingStop> _result = new ArrayList<RefuellingStop>(_cursor.getCount());
            // moveToNext starts from before the first row and visits each row once. On an empty
            // cursor the loop body never runs and the empty list is returned.
            while (_cursor.moveToNext()) {
                final RefuellingStop _item;
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                final long _tmpInterval;
                _tmpInterval = _cursor.getLong(_cursorIndexOfServerId);
                final String _tmpUuid;
                if (_cursor.isNull(_cursorIndexOfUuid)) {
                    _tmpUuid = null;
                } else {
                    _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
                }
                final long _tmpVehicleId;
                _tmpVehicleId = _cursor.getLong(_cursorIndexOfVehicle);
                final double _tmpCurrentFuelState;
                _tmpCurrentFuelState = _cursor.getDouble(_cursorIndexOfCurrentFuelState);
                final long _tmpTimestamp;
                _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                final double _tmpOdometer;
                _tmpOdometer = _cursor.getDouble(_cursorIndexOfOdometer);
                final double _tmpDrivenKilometer;
                _tmpDrivenKilometer = _cursor.getDouble(_cursorIndexOfDrivenKilometer);
                final double _tmpAddedLiter;
                _tmpAddedLiter = _cursor.getDouble(_cursorIndexOfAddedLiter);
                final double _tmpPayment;
                _tmpPayment = _cursor.getDouble(_cursorIndexOfPayment);
                final String _tmpShopName;
                if (_cursor.isNull(_cursorIndexOfShopName)) {
                    _tmpShopName = null;
                } else {
                    _tmpShopName = _cursor.getString(_cursorIndexOfShopName);
                }
                final double _tmpLatitude;
                _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
                final double _tmpLongitude;
                _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
                final double _tmpShopLatitude;
                _tmpShopLatitude = _cursor.getDouble(_cursorIndexOfShopLatitude);
                final double _tmpShopLongitude;
                _tmpShopLongitude = _cursor.getDouble(_cursorIndexOfShopLongitude);
                final String _tmpShopAddress;
                if (_cursor.isNull(_cursorIndexOfShopAddress)) {
                    _tmpShopAddress = null;
                } else {
                    _tmpShopAddress = _cursor.getString(_cursorIndexOfShopAddress);
                }
                final boolean _tmpIsActive;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsActive);
                _tmpIsActive = _tmp != 0;
                final boolean _tmpReloadAddress;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfShouldReload);
                _tmpReloadAddress = _tmp_1 != 0;
                final double _tmpAverageFuelConsumption;
                _tmpAverageFuelConsumption = _cursor.getDouble(_cursorIndexOfAverageFuelConsumption);
                final int _tmpGpsStatus;
                _tmpGpsStatus = _cursor.getInt(_cursorIndexOfGpsStatus);
                final String _tmpAdapterName;
                if (_cursor.isNull(_cursorIndexOfAdapterName)) {
                    _tmpAdapterName = null;
                } else {
                    _tmpAdapterName = _cursor.getString(_cursorIndexOfAdapterName);
                }
                final double _tmpAverageFuelConsumptionFromDongle;
                _tmpAverageFuelConsumptionFromDongle = _cursor.getDouble(_cursorIndexOfAverageFuelConsumptionFromDongle);
                final double _tmpNextServiceTime;
                _tmpNextServiceTime = _cursor.getDouble(_cursorIndexOfNextServiceTime);
                final double _tmpNextServiceDistance;
                _tmpNextServiceDistance = _cursor.getDouble(_cursorIndexOfNextServiceDistance);
                final double _tmpOilChangeTime;
                _tmpOilChangeTime = _cursor.getDouble(_cursorIndexOfOilChangeTime);
                final double _tmpOilChangeDistance;
                _tmpOilChangeDistance = _cursor.getDouble(_cursorIndexOfOilChangeDistance);
                final boolean _tmpIsDetected;
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfIsDetected);
                _tmpIsDetected = _tmp_2 != 0;
                final boolean _tmpHasStopBeenShown;
                final int _tmp_3;
                _tmp_3 = _cursor.getInt(_cursorIndexOfHasStopBeenShown);
                _tmpHasStopBeenShown = _tmp_3 != 0;
                // A new RefuellingStop is built for each row, so no instance is shared between
                // list items or between calls.
                _item = new RefuellingStop(_tmpId,_tmpInterval,_tmpUuid,_tmpVehicleId,_tmpCurrentFuelState,_tmpTimestamp,_tmpOdometer,_tmpDrivenKilometer,_tmpAddedLiter,_tmpPayment,_tmpShopName,_tmpLatitude,_tmpLongitude,_tmpShopLatitude,_tmpShopLongitude,_tmpShopAddress,_tmpIsActive,_tmpReloadAddress,_tmpAverageFuelConsumption,_tmpGpsStatus,_tmpAdapterName,_tmpAverageFuelConsumptionFromDongle,_tmpNextServiceTime,_tmpNextServiceDistance,_tmpOilChangeTime,_tmpOilChangeDistance,_tmpIsDetected,_tmpHasStopBeenShown);
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed even if the loop throws partway, so a failed read leaves no
            // open cursor; the partly filled list is discarded.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns LiveData holding the vehicle's newest stop, or null when it has none. The query is
     * bound now but runs only while the LiveData is active, and again each time the invalidation
     * tracker reports a change to refuel_stop.
     */
    @Override
    public LiveData<RefuellingStop> observeLatest(final Vehicle vehicle) {
        // LIMIT 1 with descending timestamp picks the latest stop. Unlike getLastBefore there is
        // no upper time bound, so a stop dated after the present still wins.
        final String _sql = "SELECT * FROM refuel_stop WHERE vehicle = ? ORDER BY timestamp DESC LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // The vehicle id is bound once, here. The LiveData keeps querying that id for its whole
        // life, even if the Vehicle object changes later.
        _statement.bindLong(_argIndex, VehicleDataUtil.idOrNegative(vehicle));
        // The table list names refuel_stop, the only table the callable reads, so changes to other
        // tables do not rerun it. The false argument means each run is not wrapped in a
        // transaction.
        return __db.getInvalidationTracker().createLiveData(new String[]{"refuel_stop"}, false, new Callable<RefuellingStop>() {
            @Override
            public RefuellingStop call() throws Exception {
                // No assertNotSuspendingTransaction here, because the callable runs on Room's
                // background executor, not on the thread that called observeLatest.
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
                    final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
                    final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
                    final int _cursorIndexOfVehicle = CursorUtil.getColumnIndexOrThrow(_cursor, "vehicle");
                    final int _cursorIndexOfCurrentFuelState = CursorUtil.getColumnIndexOrThrow(_cursor, "fuel_state");
                    final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
                    final int _cursorIndexOfOdometer = CursorUtil.getColumnIndexOrThrow(_cursor, "odometer_state");
                    final int _cursorIndexOfDrivenKilometer = CursorUtil.getColumnIndexOrThrow(_cursor, "kilometer");
                    final int _cursorIndexOfAddedLiter = CursorUtil.getColumnIndexOrThrow(_cursor, "added_liter");
                    final int _cursorIndexOfPayment = CursorUtil.getColumnIndexOrThrow(_cursor, "payment");
                    final int _cursorIndexOfShopName = CursorUtil.getColumnIndexOrThrow(_cursor, "shop_name");
                    final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
                    final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
                    final int _cursorIndexOfShopLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "shop_latitude");
                    final int _cursorIndexOfShopLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "shop_longitude");
                    final int _cursorIndexOfShopAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "shop_address");
                    final int _cursorIndexOfIsActive = CursorUtil.getColumnIndexOrThrow(_cursor, "is_active");
                    final int _cursorIndexOfShouldReload = CursorUtil.getColumnIndexOrThrow(_cursor, "should_reload");
                    final int _cursorIndexOfAverageFuelConsumption = CursorUtil.getColumnIndexOrThrow(_cursor, "average_consumption");
                    final int _cursorIndexOfGpsStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "gps_status");
                    final int _cursorIndexOfAdapterName = CursorUtil.getColumnIndexOrThrow(_cursor, "adapter_name");
                    final int _cursorIndexOfAverageFuelConsumptionFromDongle = CursorUtil.getColumnIndexOrThrow(_cursor, "average_consumption_dongle");
                    final int _cursorIndexOfNextServiceTime = CursorUtil.getColumnIndexOrThrow(_cursor, "next_service_time");
                    final int _cursorIndexOfNextServiceDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "next_service_distance");
                    final int _cursorIndexOfOilChangeTime = CursorUtil.getColumnIndexOrThrow(_cursor, "oil_change_time");
                    final int _cursorIndexOfOilChangeDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "oil_change_distance");
                    final int _cursorIndexOfIsDetected = CursorUtil.getColumnIndexOrThrow(_cursor, "is_detected");
                    final int _cursorIndexOfHasStopBeenShown = CursorUtil.getColumnIndexOrThrow(_cursor, "has_been_shown");
                    final RefuellingStop _result;
                    // An empty result leaves the cursor before its first row, and observers then
                    // receive null as the LiveData value.
                    if (_cursor.moveToFirst()) {
                        final long _tmpId;
                        _tmpId = _cursor.getLong(_cursorIndexOfId);
                        final long _tmpInterval;
                        _tmpInterval = _cursor.getLong(_cursorIndexOfServerId);
                        final String _tmpUuid;
                        if (_cursor.isNull(_cursorIndexOfUuid)) {
                            _tmpUuid = null;
                        } else {
                            _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
                        }
                        final long _tmpVehicleId;
                        _tmpVehicleId = _cursor.getLong(_cursorIndexOfVehicle);
                        final double _tmpCurrentFuelState;
                        _tmpCurrentFuelState = _cursor.getDouble(_cursorIndexOfCurrentFuelState);
                        final long _tmpTimestamp;
                        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                        final double _tmpOdometer;
                        _tmpOdometer = _cursor.getDouble(_cursorIndexOfOdometer);
                        final double _tmpDrivenKilometer;
                        _tmpDrivenKilometer = _cursor.getDouble(_cursorIndexOfDrivenKilometer);
                        final double _tmpAddedLiter;
                        _tmpAddedLiter = _cursor.getDouble(_cursorIndexOfAddedLiter);
                        final double _tmpPayment;
                        _tmpPayment = _cursor.getDouble(_cursorIndexOfPayment);
                        final String _tmpShopName;
                        if (_cursor.isNull(_cursorIndexOfShopName)) {
                            _tmpShopName = null;
                        } else {
                            _tmpShopName = _cursor.getString(_cursorIndexOfShopName);
                        }
                        final double _tmpLatitude;
                        _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
                        final double _tmpLongitude;
                        _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
                        final double _tmpShopLatitude;
                        _tmpShopLatitude = _cursor.getDouble(_cursorIndexOfShopLatitude);
                        final double _tmpShopLongitude;
                        _tmpShopLongitude = _cursor.getDouble(_cursorIndexOfShopLongitude);
                        final String _tmpShopAddress;
                        if (_cursor.isNull(_cursorIndexOfShopAddress)) {
                            _tmpShopAddress = null;
                        } else {
                            _tmpShopAddress = _cursor.getString(_cursorIndexOfShopAddress);
                        }
                        final boolean _tmpIsActive;
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfIsActive);
                        _tmpIsActive = _tmp != 0;
                        final boolean _tmpReloadAddress;
                        final int _tmp_1;
                        _tmp_1 = _cursor.getInt(_cursorIndexOfShouldReload);
                        _tmpReloadAddress = _tmp_1 != 0;
                        final double _tmpAverageFuelConsumption;
                        _tmpAverageFuelConsumption = _cursor.getDouble(_cursorIndexOfAverageFuelConsumption);
                        final int _tmpGpsStatus;
                        _tmpGpsStatus = _cursor.getInt(_cursorIndexOfGpsStatus);
                        final String _tmpAdapterName;
                        if (_cursor.isNull(_cursorIndexOfAdapterName)) {
                            _tmpAdapterName = null;
                        } else {
                            _tmpAdapterName = _cursor.getString(_cursorIndexOfAdapterName);
                        }
                        final double _tmpAverageFuelConsumptionFromDongle;
                        _tmpAverageFuelConsumptionFromDongle = _cursor.getDouble(_cursorIndexOfAverageFuelConsumptionFromDongle);
                        final double _tmpNextServiceTime;
                        _tmpNextServiceTime = _cursor.getDouble(_cursorIndexOfNextServiceTime);
                        final double _tmpNextServiceDistance;
                        _tmpNextServiceDistance = _cursor.getDouble(_cursorIndexOfNextServiceDistance);
                        final double _tmpOilChangeTime;
                        _tmpOilChangeTime = _cursor.getDouble(_cursorIndexOfOilChangeTime);
                        final double _tmpOilChangeDistance;
                        _tmpOilChangeDistance = _cursor.getDouble(_cursorIndexOfOilChangeDistance);
                        final boolean _tmpIsDetected;
                        final int _tmp_2;
                        _tmp_2 = _cursor.getInt(_cursorIndexOfIsDetected);
                        _tmpIsDetected = _tmp_2 != 0;
                        final boolean _tmpHasStopBeenShown;
                        final int _tmp_3;
                        _tmp_3 = _cursor.getInt(_cursorIndexOfHasStopBeenShown);
                        _tmpHasStopBeenShown = _tmp_3 != 0;
                        // Every rerun builds a new object, so an observer holding the previous
                        // value never sees it change underneath it.
                        _result = new RefuellingStop(_tmpId,_tmpInterval,_tmpUuid,_tmpVehicleId,_tmpCurrentFuelState,_tmpTimestamp,_tmpOdometer,_tmpDrivenKilometer,_tmpAddedLiter,_tmpPayment,_tmpShopName,_tmpLatitude,_tmpLongitude,_tmpShopLatitude,_tmpShopLongitude,_tmpShopAddress,_tmpIsActive,_tmpReloadAddress,_tmpAverageFuelConsumption,_tmpGpsStatus,_tmpAdapterName,_tmpAverageFuelConsumptionFromDongle,_tmpNextServiceTime,_tmpNextServiceDistance,_tmpOilChangeTime,_tmpOilChangeDistance,_tmpIsDetected,_tmpHasStopBeenShown);
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    // Only the cursor is closed after each run. The statement stays bound because
                    // the callable may run again after the next table change.
                    _cursor.close();
                }
            }

            // The pooled query is released only when the callable is finalized, at a time chosen
            // by the garbage collector, because it must stay bound for as long as the LiveData may
            // rerun it.
            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    /**
     * Returns all stops of one vehicle, active or not, in no defined order. A vehicle with no
     * stops gives an empty list.
     */
    @Override
    public List<RefuellingStop> getAllForVehicle(final Vehicle vehicle) {
        final String _sql = "SELECT * FROM refuel_stop WHERE vehicle = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // The same id conversion as the other Vehicle-based methods, so all of them select the
        // same rows for a given Vehicle.
        _statement.bindLong(_argIndex, VehicleDataUtil.idOrNegative(vehicle));
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
            final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
            final int _cursorIndexOfVehicle = CursorUtil.getColumnIndexOrThrow(_cursor, "vehicle");
            final int _cursorIndexOfCurrentFuelState = CursorUtil.getColumnIndexOrThrow(_cursor, "fuel_state");
            final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
            final int _cursorIndexOfOdometer = CursorUtil.getColumnIndexOrThrow(_cursor, "odometer_state");
            final int _cursorIndexOfDrivenKilometer = CursorUtil.getColumnIndexOrThrow(_cursor, "kilometer");
            final int _cursorIndexOfAddedLiter = CursorUtil.getColumnIndexOrThrow(_cursor, "added_liter");
            final int _cursorIndexOfPayment = CursorUtil.getColumnIndexOrThrow(_cursor, "payment");
            final int _cursorIndexOfShopName = CursorUtil.getColumnIndexOrThrow(_cursor, "shop_name");
            final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
            final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
            final int _cursorIndexOfShopLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "shop_latitude");
            final int _cursorIndexOfShopLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "shop_longitude");
            final int _cursorIndexOfShopAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "shop_address");
            final int _cursorIndexOfIsActive = CursorUtil.getColumnIndexOrThrow(_cursor, "is_active");
            final int _cursorIndexOfShouldReload = CursorUtil.getColumnIndexOrThrow(_cursor, "should_reload");
            final int _cursorIndexOfAverageFuelConsumption = CursorUtil.getColumnIndexOrThrow(_cursor, "average_consumption");
            final int _cursorIndexOfGpsStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "gps_status");
            final int _cursorIndexOfAdapterName = CursorUtil.getColumnIndexOrThrow(_cursor, "adapter_name");
            final int _cursorIndexOfAverageFuelConsumptionFromDongle = CursorUtil.getColumnIndexOrThrow(_cursor, "average_consumption_dongle");
            final int _cursorIndexOfNextServiceTime = CursorUtil.getColumnIndexOrThrow(_cursor, "next_service_time");
            final int _cursorIndexOfNextServiceDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "next_service_distance");
            final int _cursorIndexOfOilChangeTime = CursorUtil.getColumnIndexOrThrow(_cursor, "oil_change_time");
            final int _cursorIndexOfOilChangeDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "oil_change_distance");
            final int _cursorIndexOfIsDetected = CursorUtil.getColumnIndexOrThrow(_cursor, "is_detected");
            final int _cursorIndexOfHasStopBeenShown = CursorUtil.getColumnIndexOrThrow(_cursor, "has_been_shown");
            // Presized list again. A vehicle with many stops is loaded in full, since this method
            // has no paging.
            final List<RefuellingStop> _result = new ArrayList<RefuellingStop>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final RefuellingStop _item;
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                final long _tmpInterval;
                _tmpInterval = _cursor.getLong(_cursorIndexOfServerId);
                final String _tmpUuid;
                if (_cursor.isNull(_cursorIndexOfUuid)) {
                    _tmpUuid = null;
                } else {
                    _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
                }
                final long _tmpVehicleId;
                _tmpVehicleId = _cursor.getLong(_cursorIndexOfVehicle);
                final double _tmpCurrentFuelState;
                _tmpCurrentFuelState = _cursor.getDouble(_cursorIndexOfCurrentFuelState);
                final long _tmpTimestamp;
                _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                final double _tmpOdometer;
                _tmpOdometer = _cursor.getDouble(_cursorIndexOfOdometer);
                final double _tmpDrivenKilometer;
                _tmpDrivenKilometer = _cursor.getDouble(_cursorIndexOfDrivenKilometer);
                final double _tmpAddedLiter;
                _tmpAddedLiter = _cursor.getDouble(_cursorIndexOfAddedLiter);
                final double _tmpPayment;
                _tmpPayment = _cursor.getDouble(_cursorIndexOfPayment);
                final String _tmpShopName;
                if (_cursor.isNull(_cursorIndexOfShopName)) {
                    _tmpShopName = null;
                } else {
                    _tmpShopName = _cursor.getString(_cursorIndexOfShopName);
                }
                final double _tmpLatitude;
                _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
                final double _tmpLongitude;
                _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
                final double _tmpShopLatitude;
                _tmpShopLatitude = _cursor.getDouble(_cursorIndexOfShopLatitude);
                final double _tmpShopLongitude;
                _tmpShopLongitude = _cursor.getDouble(_cursorIndexOfShopLongitude);
                final String _tmpShopAddress;
                if (_cursor.isNull(_cursorIndexOfShopAddress)) {
                    _tmpShopAddress = null;
                } else {
                    _tmpShopAddress = _cursor.getString(_cursorIndexOfShopAddress);
                }
                final boolean _tmpIsActive;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsActive);
                _tmpIsActive = _tmp != 0;
                final boolean _tmpReloadAddress;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfShouldReload);
                _tmpReloadAddress = _tmp_1 != 0;
                final double _tmpAverageFuelConsumption;
                _tmpAverageFuelConsumption = _cursor.getDouble(_cursorIndexOfAverageFuelConsumption);
                final int _tmpGpsStatus;
                _tmpGpsStatus = _cursor.getInt(_cursorIndexOfGpsStatus);
                final String _tmpAdapterName;
                if (_cursor.isNull(_cursorIndexOfAdapterName)) {
                    _tmpAdapterName = null;
                } else {
                    _tmpAdapterName = _cursor.getString(_cursorIndexOfAdapterName);
                }
                final double _tmpAverageFuelConsumptionFromDongle;
                _tmpAverageFuelConsumptionFromDongle = _cursor.getDouble(_cursorIndexOfAverageFuelConsumptionFromDongle);
                final double _tmpNextServiceTime;
                _tmpNextServiceTime = _cursor.getDouble(_cursorIndexOfNextServiceTime);
                final double _tmpNextServiceDistance;
                _tmpNextServiceDistance = _cursor.getDouble(_cursorIndexOfNextServiceDistance);
                final double _tmpOilChangeTime;
                _tmpOilChangeTime = _cursor.getDouble(_cursorIndexOfOilChangeTime);
                final double _tmpOilChangeDistance;
                _tmpOilChangeDistance = _cursor.getDouble(_cursorIndexOfOilChangeDistance);
                final boolean _tmpIsDetected;
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfIsDetected);
                _tmpIsDetected = _tmp_2 != 0;
                final boolean _tmpHasStopBeenShown;
                final int _tmp_3;
                _tmp_3 = _cursor.getInt(_cursorIndexOfHasStopBeenShown);
                _tmpHasStopBeenShown = _tmp_3 != 0;
                // Each mapped stop carries the vehicle id read from the row, which equals the
                // bound value because of the WHERE filter.
                _item = new RefuellingStop(_tmpId,_tmpInterval,_tmpUuid,_tmpVehicleId,_tmpCurrentFuelState,_tmpTimestamp,_tmpOdometer,_tmpDrivenKilometer,_tmpAddedLiter,_tmpPayment,_tmpShopName,_tmpLatitude,_tmpLongitude,_tmpShopLatitude,_tmpShopLongitude,_tmpShopAddress,_tmpIsActive,_tmpReloadAddress,_tmpAverageFuelConsumption,_tmpGpsStatus,_tmpAdapterName,_tmpAverageFuelConsumptionFromDongle,_tmpNextServiceTime,_tmpNextServiceDistance,_tmpOilChangeTime,_tmpOilChangeDistance,_tmpIsDetected,_tmpHasStopBeenShown);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Adds payment over the vehicle's inactive stops whose timestamp is within startTime to
     * stopTime, both ends included. With stops at 100 (10.0), 150 (20.0, active) and 200 (5.0) and
     * the range 100 to 200, the active one is left out and 15.0 is returned.
     */
    @Override
    public double sumPaymentBetween(final Vehicle vehicle, final long startTime, final long stopTime) {
        // is_active = 0 restricts the sum to stops not flagged active, the same rows
        // getInactiveForVehicle lists. If startTime is greater than stopTime, BETWEEN matches
        // nothing.
        final String _sql = "SELECT SUM(payment) FROM refuel_stop WHERE vehicle = ? AND timestamp BETWEEN ? AND ? AND is_active = 0";
        // Three bind slots: vehicle, then the lower and upper time bounds, in the order of the
        // placeholders.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, VehicleDataUtil.idOrNegative(vehicle));
        _argIndex = 2;
        _statement.bindLong(_argIndex, startTime);
        _argIndex = 3;
        _statement.bindLong(_argIndex, stopTime);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final double _result;
            // SUM without GROUP BY always yields one row, so moveToFirst succeeds. When no stop
            // matches, that row holds NULL, and the result is whatever the cursor's getDouble
            // returns for NULL, not the 0.0 branch.
            if (_cursor.moveToFirst()) {
                // Column 0 is the only column in the result, the SUM.
                _result = _cursor.getDouble(0);
            } else {
                _result = 0.0;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Inserts one stop through the IGNORE adapter inside its own transaction and returns the new
     * row id, or -1 when a constraint conflict made SQLite skip the row. The passed stop is only
     * read, so callers that keep using it must set its id themselves.
     */
    @Override
    public long insertAndReturnId(final RefuellingStop stop) {
        __db.assertNotSuspendingTransaction();
        // endTransaction in finally commits only if setTransactionSuccessful was reached. If the
        // insert throws, the transaction rolls back and the exception reaches the caller.
        __db.beginTransaction();
        try {
            // Uses the INSERT OR IGNORE adapter
            final long _result = __insertionAdapterOfRefuellingStop_1.insertAndReturnId(stop);
            // This is reached on a skipped row as well, since IGNORE does not throw; the -1 result
            // is the only sign of the skip.
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Returns stops with is_active = 1 for the vehicle, oldest first. It runs the same query as
     * observeActiveForVehicle, once, on the calling thread.
     */
    @Override
    public List<RefuellingStop> getActiveForVehicle(final Vehicle vehicle) {
        // ORDER BY timestamp sorts ascending. Stops with equal timestamps have no defined order
        // among themselves.
        final String _sql = "SELECT * FROM refuel_stop WHERE is_active = 1 AND vehicle = ? ORDER BY timestamp";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, VehicleDataUtil.idOrNegative(vehicle));
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
            final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
            final int _cursorIndexOfVehicle = CursorUtil.getColumnIndexOrThrow(_cursor, "vehicle");
            final int _cursorIndexOfCurrentFuelState = CursorUtil.getColumnIndexOrThrow(_cursor, "fuel_state");
            final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
            final int _cursorIndexOfOdometer = CursorUtil.getColumnIndexOrThrow(_cursor, "odometer_state");
            final int _cursorIndexOfDrivenKilometer = CursorUtil.getColumnIndexOrThrow(_cursor, "kilometer");
            final int _cursorIndexOfAddedLiter = CursorUtil.getColumnIndexOrThrow(_cursor, "added_liter");
            final int _cursorIndexOfPayment = CursorUtil.getColumnIndexOrThrow(_cursor, "payment");
            final int _cursorIndexOfShopName = CursorUtil.getColumnIndexOrThrow(_cursor, "shop_name");
            final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
            final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
            final int _cursorIndexOfShopLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "shop_latitude");
            final int _cursorIndexOfShopLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "shop_longitude");
            final int _cursorIndexOfShopAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "shop_address");
            final int _cursorIndexOfIsActive = CursorUtil.getColumnIndexOrThrow(_cursor, "is_active");
            final int _cursorIndexOfShouldReload = CursorUtil.getColumnIndexOrThrow(_cursor, "should_reload");
            final int _cursorIndexOfAverageFuelConsumption = CursorUtil.getColumnIndexOrThrow(_cursor, "average_consumption");
            final int _cursorIndexOfGpsStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "gps_status");
            final int _cursorIndexOfAdapterName = CursorUtil.getColumnIndexOrThrow(_cursor, "adapter_name");
            final int _cursorIndexOfAverageFuelConsumptionFromDongle = CursorUtil.getColumnIndexOrThrow(_cursor, "average_consumption_dongle");
            final int _cursorIndexOfNextServiceTime = CursorUtil.getColumnIndexOrThrow(_cursor, "next_service_time");
            final int _cursorIndexOfNextServiceDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "next_service_distance");
            final int _cursorIndexOfOilChangeTime = CursorUtil.getColumnIndexOrThrow(_cursor, "oil_change_time");
            final int _cursorIndexOfOilChangeDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "oil_change_distance");
            final int _cursorIndexOfIsDetected = CursorUtil.getColumnIndexOrThrow(_cursor, "is_detected");
            final int _cursorIndexOfHasStopBeenShown = CursorUtil.getColumnIndexOrThrow(_cursor, "has_been_shown");
            // Rows arrive already sorted by SQLite, and the loop appends them in cursor order, so
            // the list keeps that order.
            final List<RefuellingStop> _result = new ArrayList<RefuellingStop>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final RefuellingStop _item;
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                final long _tmpInterval;
                _tmpInterval = _cursor.getLong(_cursorIndexOfServerId);
                final String _tmpUuid;
                if (_cursor.isNull(_cursorIndexOfUuid)) {
                    _tmpUuid = null;
                } else {
                    _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
                }
                final long _tmpVehicleId;
                _tmpVehicleId = _cursor.getLong(_cursorIndexOfVehicle);
                final double _tmpCurrentFuelState;
                _tmpCurrentFuelState = _cursor.getDouble(_cursorIndexOfCurrentFuelState);
                final long _tmpTimestamp;
                _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                final double _tmpOdometer;
                _tmpOdometer = _cursor.getDouble(_cursorIndexOfOdometer);
                final double _tmpDrivenKilometer;
                _tmpDrivenKilometer = _cursor.getDouble(_cursorIndexOfDrivenKilometer);
                final double _tmpAddedLiter;
                _tmpAddedLiter = _cursor.getDouble(_cursorIndexOfAddedLiter);
                final double _tmpPayment;
                _tmpPayment = _cursor.getDouble(_cursorIndexOfPayment);
                final String _tmpShopName;
                if (_cursor.isNull(_cursorIndexOfShopName)) {
                    _tmpShopName = null;
                } else {
                    _tmpShopName = _cursor.getString(_cursorIndexOfShopName);
                }
                final double _tmpLatitude;
                _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
                final double _tmpLongitude;
                _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
                final double _tmpShopLatitude;
                _tmpShopLatitude = _cursor.getDouble(_cursorIndexOfShopLatitude);
                final double _tmpShopLongitude;
                _tmpShopLongitude = _cursor.getDouble(_cursorIndexOfShopLongitude);
                final String _tmpShopAddress;
                if (_cursor.isNull(_cursorIndexOfShopAddress)) {
                    _tmpShopAddress = null;
                } else {
                    _tmpShopAddress = _cursor.getString(_cursorIndexOfShopAddress);
                }
                final boolean _tmpIsActive;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsActive);
                _tmpIsActive = _tmp != 0;
                final boolean _tmpReloadAddress;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfShouldReload);
                _tmpReloadAddress = _tmp_1 != 0;
                final double _tmpAverageFuelConsumption;
                _tmpAverageFuelConsumption = _cursor.getDouble(_cursorIndexOfAverageFuelConsumption);
                final int _tmpGpsStatus;
                _tmpGpsStatus = _cursor.getInt(_cursorIndexOfGpsStatus);
                final String _tmpAdapterName;
                if (_cursor.isNull(_cursorIndexOfAdapterName)) {
                    _tmpAdapterName = null;
                } else {
                    _tmpAdapterName = _cursor.getString(_cursorIndexOfAdapterName);
                }
                final double _tmpAverageFuelConsumptionFromDongle;
                _tmpAverageFuelConsumptionFromDongle = _cursor.getDouble(_cursorIndexOfAverageFuelConsumptionFromDongle);
                final double _tmpNextServiceTime;
                _tmpNextServiceTime = _cursor.getDouble(_cursorIndexOfNextServiceTime);
                final double _tmpNextServiceDistance;
                _tmpNextServiceDistance = _cursor.getDouble(_cursorIndexOfNextServiceDistance);
                final double _tmpOilChangeTime;
                _tmpOilChangeTime = _cursor.getDouble(_cursorIndexOfOilChangeTime);
                final double _tmpOilChangeDistance;
                _tmpOilChangeDistance = _cursor.getDouble(_cursorIndexOfOilChangeDistance);
                final boolean _tmpIsDetected;
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfIsDetected);
                _tmpIsDetected = _tmp_2 != 0;
                final boolean _tmpHasStopBeenShown;
                final int _tmp_3;
                _tmp_3 = _cursor.getInt(_cursorIndexOfHasStopBeenShown);
                _tmpHasStopBeenShown = _tmp_3 != 0;
                _item = new RefuellingStop(_tmpId,_tmpInterval,_tmpUuid,_tmpVehicleId,_tmpCurrentFuelState,_tmpTimestamp,_tmpOdometer,_tmpDrivenKilometer,_tmpAddedLiter,_tmpPayment,_tmpShopName,_tmpLatitude,_tmpLongitude,_tmpShopLatitude,_tmpShopLongitude,_tmpShopAddress,_tmpIsActive,_tmpReloadAddress,_tmpAverageFuelConsumption,_tmpGpsStatus,_tmpAdapterName,_tmpAverageFuelConsumptionFromDongle,_tmpNextServiceTime,_tmpNextServiceDistance,_tmpOilChangeTime,_tmpOilChangeDistance,_tmpIsDetected,_tmpHasStopBeenShown);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Removes the row whose _id equals the stop's id inside a transaction and returns the count
     * reported by the adapter, which is 0 when no row has that id.
     */
    @Override
    public int delete(final RefuellingStop stop) {
        // _total starts at 0 and handle's count is added to it. With a single stop this is just
        // that one count.
        int _total = 0;
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // If handle throws, setTransactionSuccessful is skipped and endTransaction rolls the
            // deletion back.
            _total += __deletionAdapterOfRefuellingStop.handle(stop);
            __db.setTransactionSuccessful();
            return _total;
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Looks up one stop by _id and returns null when no row has it. An id of 0, as carried by a
     * stop never inserted, finds nothing unless a row was stored with key 0.
     */
    @Override
    public RefuellingStop getById(final long id) {
        final String _sql = "SELECT * FROM refuel_stop WHERE _id = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // The id is bound directly, with no vehicle filter, so a stop of any vehicle can be
        // returned.
        _statement.bindLong(_argIndex, id);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
            final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
            final int _cursorIndexOfVehicle = CursorUtil.getColumnIndexOrThrow(_cursor, "vehicle");
            final int _cursorIndexOfCurrentFuelState = CursorUtil.getColumnIndexOrThrow(_cursor, "fuel_state");
            final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
            final int _cursorIndexOfOdometer = CursorUtil.getColumnIndexOrThrow(_cursor, "odometer_state");
            final int _cursorIndexOfDrivenKilometer = CursorUtil.getColumnIndexOrThrow(_cursor, "kilometer");
            final int _cursorIndexOfAddedLiter = CursorUtil.getColumnIndexOrThrow(_cursor, "added_liter");
            final int _cursorIndexOfPayment = CursorUtil.getColumnIndexOrThrow(_cursor, "payment");
            final int _cursorIndexOfShopName = CursorUtil.getColumnIndexOrThrow(_cursor, "shop_name");
            final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
            final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
            final int _cursorIndexOfShopLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "shop_latitude");
            final int _cursorIndexOfShopLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "shop_longitude");
            final int _cursorIndexOfShopAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "shop_address");
            final int _cursorIndexOfIsActive = CursorUtil.getColumnIndexOrThrow(_cursor, "is_active");
            final int _cursorIndexOfShouldReload = CursorUtil.getColumnIndexOrThrow(_cursor, "should_reload");
            final int _cursorIndexOfAverageFuelConsumption = CursorUtil.getColumnIndexOrThrow(_cursor, "average_consumption");
            final int _cursorIndexOfGpsStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "gps_status");
            final int _cursorIndexOfAdapterName = CursorUtil.getColumnIndexOrThrow(_cursor, "adapter_name");
            final int _cursorIndexOfAverageFuelConsumptionFromDongle = CursorUtil.getColumnIndexOrThrow(_cursor, "average_consumption_dongle");
            final int _cursorIndexOfNextServiceTime = CursorUtil.getColumnIndexOrThrow(_cursor, "next_service_time");
            final int _cursorIndexOfNextServiceDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "next_service_distance");
            final int _cursorIndexOfOilChangeTime = CursorUtil.getColumnIndexOrThrow(_cursor, "oil_change_time");
            final int _cursorIndexOfOilChangeDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "oil_change_distance");
            final int _cursorIndexOfIsDetected = CursorUtil.getColumnIndexOrThrow(_cursor, "is_detected");
            final int _cursorIndexOfHasStopBeenShown = CursorUtil.getColumnIndexOrThrow(_cursor, "has_been_shown");
            final RefuellingStop _result;
            // Only the first row is mapped, and the rest of the cursor, if any, is ignored.
            if (_cursor.moveToFirst()) {
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                final long _tmpInterval;
                _tmpInterval = _cursor.getLong(_cursorIndexOfServerId);
                final String _tmpUuid;
                if (_cursor.isNull(_cursorIndexOfUuid)) {
                    _tmpUuid = null;
                } else {
                    _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
                }
                final long _tmpVehicleId;
                _tmpVehicleId = _cursor.getLong(_cursorIndexOfVehicle);
                final double _tmpCurrentFuelState;
                _tmpCurrentFuelState = _cursor.getDouble(_cursorIndexOfCurrentFuelState);
                final long _tmpTimestamp;
                _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                final double _tmpOdometer;
                _tmpOdometer = _cursor.getDouble(_cursorIndexOfOdometer);
                final double _tmpDrivenKilometer;
                _tmpDrivenKilometer = _cursor.getDouble(_cursorIndexOfDrivenKilometer);
                final double _tmpAddedLiter;
                _tmpAddedLiter = _cursor.getDouble(_cursorIndexOfAddedLiter);
                final double _tmpPayment;
                _tmpPayment = _cursor.getDouble(_cursorIndexOfPayment);
                final String _tmpShopName;
                if (_cursor.isNull(_cursorIndexOfShopName)) {
                    _tmpShopName = null;
                } else {
                    _tmpShopName = _cursor.getString(_cursorIndexOfShopName);
                }
                final double _tmpLatitude;
                _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
                final double _tmpLongitude;
                _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
                final double _tmpShopLatitude;
                _tmpShopLatitude = _cursor.getDouble(_cursorIndexOfShopLatitude);
                final double _tmpShopLongitude;
                _tmpShopLongitude = _cursor.getDouble(_cursorIndexOfShopLongitude);
                final String _tmpShopAddress;
                if (_cursor.isNull(_cursorIndexOfShopAddress)) {
                    _tmpShopAddress = null;
                } else {
                    _tmpShopAddress = _cursor.getString(_cursorIndexOfShopAddress);
                }
                final boolean _tmpIsActive;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsActive);
                _tmpIsActive = _tmp != 0;
                final boolean _tmpReloadAddress;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfShouldReload);
                _tmpReloadAddress = _tmp_1 != 0;
                final double _tmpAverageFuelConsumption;
                _tmpAverageFuelConsumption = _cursor.getDouble(_cursorIndexOfAverageFuelConsumption);
                final int _tmpGpsStatus;
                _tmpGpsStatus = _cursor.getInt(_cursorIndexOfGpsStatus);
                final String _tmpAdapterName;
                if (_cursor.isNull(_cursorIndexOfAdapterName)) {
                    _tmpAdapterName = null;
                } else {
                    _tmpAdapterName = _cursor.getString(_cursorIndexOfAdapterName);
                }
                final double _tmpAverageFuelConsumptionFromDongle;
                _tmpAverageFuelConsumptionFromDongle = _cursor.getDouble(_cursorIndexOfAverageFuelConsumptionFromDongle);
                final double _tmpNextServiceTime;
                _tmpNextServiceTime = _cursor.getDouble(_cursorIndexOfNextServiceTime);
                final double _tmpNextServiceDistance;
                _tmpNextServiceDistance = _cursor.getDouble(_cursorIndexOfNextServiceDistance);
                final double _tmpOilChangeTime;
                _tmpOilChangeTime = _cursor.getDouble(_cursorIndexOfOilChangeTime);
                final double _tmpOilChangeDistance;
                _tmpOilChangeDistance = _cursor.getDouble(_cursorIndexOfOilChangeDistance);
                final boolean _tmpIsDetected;
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfIsDetected);
                _tmpIsDetected = _tmp_2 != 0;
                final boolean _tmpHasStopBeenShown;
                final int _tmp_3;
                _tmp_3 = _cursor.getInt(_cursorIndexOfHasStopBeenShown);
                _tmpHasStopBeenShown = _tmp_3 != 0;
                _result = new RefuellingStop(_tmpId,_tmpInterval,_tmpUuid,_tmpVehicleId,_tmpCurrentFuelState,_tmpTimestamp,_tmpOdometer,_tmpDrivenKilometer,_tmpAddedLiter,_tmpPayment,_tmpShopName,_tmpLatitude,_tmpLongitude,_tmpShopLatitude,_tmpShopLongitude,_tmpShopAddress,_tmpIsActive,_tmpReloadAddress,_tmpAverageFuelConsumption,_tmpGpsStatus,_tmpAdapterName,_tmpAverageFuelConsumptionFromDongle,_tmpNextServiceTime,_tmpNextServiceDistance,_tmpOilChangeTime,_tmpOilChangeDistance,_tmpIsDetected,_tmpHasStopBeenShown);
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
     * Writes all fields of the stop over the row with the same id inside a transaction and returns
     * the number of rows changed. A stop not yet in the table is not created by this call, and 0
     * is returned.
     */
    @Override
    public int update(final RefuellingStop stop) {
        int _total = 0;
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // handle binds all 29 parameters and runs the UPDATE. An ABORT conflict throws here
            // and the transaction rolls back.
            _total += __updateAdapterOfRefuellingStop.handle(stop);
            __db.setTransactionSuccessful();
            return _total;
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Returns stops with is_active = 0 for the vehicle, oldest first. These are the rows that
     * sumPaymentBetween and sumAddedLiterBetween add up before their time filter.
     */
    @Override
    public List<RefuellingStop> getInactiveForVehicle(final Vehicle vehicle) {
        // Same query as getActiveForVehicle except for the flag value, so for one vehicle the two
        // results together contain every stop stored with 0 or 1 in is_active.
        final String _sql = "SELECT * FROM refuel_stop WHERE is_active = 0 AND vehicle = ? ORDER BY timestamp";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, VehicleDataUtil.idOrNegative(vehicle));
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
            final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
            final int _cursorIndexOfVehicle = CursorUtil.getColumnIndexOrThrow(_cursor, "vehicle");
            final int _cursorIndexOfCurrentFuelState = CursorUtil.getColumnIndexOrThrow(_cursor, "fuel_state");
            final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
            final int _cursorIndexOfOdometer = CursorUtil.getColumnIndexOrThrow(_cursor, "odometer_state");
            final int _cursorIndexOfDrivenKilometer = CursorUtil.getColumnIndexOrThrow(_cursor, "kilometer");
            final int _cursorIndexOfAddedLiter = CursorUtil.getColumnIndexOrThrow(_cursor, "added_liter");
            final int _cursorIndexOfPayment = CursorUtil.getColumnIndexOrThrow(_cursor, "payment");
            final int _cursorIndexOfShopName = CursorUtil.getColumnIndexOrThrow(_cursor, "shop_name");
            final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
            final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
            final int _cursorIndexOfShopLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "shop_latitude");
            final int _cursorIndexOfShopLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "shop_longitude");
            final int _cursorIndexOfShopAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "shop_address");
            final int _cursorIndexOfIsActive = CursorUtil.getColumnIndexOrThrow(_cursor, "is_active");
            final int _cursorIndexOfShouldReload = CursorUtil.getColumnIndexOrThrow(_cursor, "should_reload");
            final int _cursorIndexOfAverageFuelConsumption = CursorUtil.getColumnIndexOrThrow(_cursor, "average_consumption");
            final int _cursorIndexOfGpsStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "gps_status");
            final int _cursorIndexOfAdapterName = CursorUtil.getColumnIndexOrThrow(_cursor, "adapter_name");
            final int _cursorIndexOfAverageFuelConsumptionFromDongle = CursorUtil.getColumnIndexOrThrow(_cursor, "average_consumption_dongle");
            final int _cursorIndexOfNextServiceTime = CursorUtil.getColumnIndexOrThrow(_cursor, "next_service_time");
            final int _cursorIndexOfNextServiceDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "next_service_distance");
            final int _cursorIndexOfOilChangeTime = CursorUtil.getColumnIndexOrThrow(_cursor, "oil_change_time");
            final int _cursorIndexOfOilChangeDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "oil_change_distance");
            final int _cursorIndexOfIsDetected = CursorUtil.getColumnIndexOrThrow(_cursor, "is_detected");
            final int _cursorIndexOfHasStopBeenShown = CursorUtil.getColumnIndexOrThrow(_cursor, "has_been_shown");
            // Presized from the row count, as in the other list readers.
            final List<RefuellingStop> _result = new ArrayList<RefuellingStop>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final RefuellingStop _item;
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                final long _tmpInterval;
                _tmpInterval = _cursor.getLong(_cursorIndexOfServerId);
                final String _tmpUuid;
                if (_cursor.isNull(_cursorIndexOfUuid)) {
                    _tmpUuid = null;
                } else {
                    _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
                }
                final long _tmpVehicleId;
                _tmpVehicleId = _cursor.getLong(_cursorIndexOfVehicle);
                final double _tmpCurrentFuelState;
                _tmpCurrentFuelState = _cursor.getDouble(_cursorIndexOfCurrentFuelState);
                final long _tmpTimestamp;
                _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                final double _tmpOdometer;
                _tmpOdometer = _cursor.getDouble(_cursorIndexOfOdometer);
                final double _tmpDrivenKilometer;
                _tmpDrivenKilometer = _cursor.getDouble(_cursorIndexOfDrivenKilometer);
                final double _tmpAddedLiter;
                _tmpAddedLiter = _cursor.getDouble(_cursorIndexOfAddedLiter);
                final double _tmpPayment;
                _tmpPayment = _cursor.getDouble(_cursorIndexOfPayment);
                final String _tmpShopName;
                if (_cursor.isNull(_cursorIndexOfShopName)) {
                    _tmpShopName = null;
                } else {
                    _tmpShopName = _cursor.getString(_cursorIndexOfShopName);
                }
                final double _tmpLatitude;
                _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
                final double _tmpLongitude;
                _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
                final double _tmpShopLatitude;
                _tmpShopLatitude = _cursor.getDouble(_cursorIndexOfShopLatitude);
                final double _tmpShopLongitude;
                _tmpShopLongitude = _cursor.getDouble(_cursorIndexOfShopLongitude);
                final String _tmpShopAddress;
                if (_cursor.isNull(_cursorIndexOfShopAddress)) {
                    _tmpShopAddress = null;
                } else {
                    _tmpShopAddress = _cursor.getString(_cursorIndexOfShopAddress);
                }
                final boolean _tmpIsActive;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsActive);
                _tmpIsActive = _tmp != 0;
                final boolean _tmpReloadAddress;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfShouldReload);
                _tmpReloadAddress = _tmp_1 != 0;
                final double _tmpAverageFuelConsumption;
                _tmpAverageFuelConsumption = _cursor.getDouble(_cursorIndexOfAverageFuelConsumption);
                final int _tmpGpsStatus;
                _tmpGpsStatus = _cursor.getInt(_cursorIndexOfGpsStatus);
                final String _tmpAdapterName;
                if (_cursor.isNull(_cursorIndexOfAdapterName)) {
                    _tmpAdapterName = null;
                } else {
                    _tmpAdapterName = _cursor.getString(_cursorIndexOfAdapterName);
                }
                final double _tmpAverageFuelConsumptionFromDongle;
                _tmpAverageFuelConsumptionFromDongle = _cursor.getDouble(_cursorIndexOfAverageFuelConsumptionFromDongle);
                final double _tmpNextServiceTime;
                _tmpNextServiceTime = _cursor.getDouble(_cursorIndexOfNextServiceTime);
                final double _tmpNextServiceDistance;
                _tmpNextServiceDistance = _cursor.getDouble(_cursorIndexOfNextServiceDistance);
                final double _tmpOilChangeTime;
                _tmpOilChangeTime = _cursor.getDouble(_cursorIndexOfOilChangeTime);
                final double _tmpOilChangeDistance;
                _tmpOilChangeDistance = _cursor.getDouble(_cursorIndexOfOilChangeDistance);
                final boolean _tmpIsDetected;
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfIsDetected);
                _tmpIsDetected = _tmp_2 != 0;
                final boolean _tmpHasStopBeenShown;
                final int _tmp_3;
                _tmp_3 = _cursor.getInt(_cursorIndexOfHasStopBeenShown);
                _tmpHasStopBeenShown = _tmp_3 != 0;
                // The mapping is the same as in every other reader, so one stop read through any
                // method has equal field values.
                _item = new RefuellingStop(_tmpId,_tmpInterval,_tmpUuid,_tmpVehicleId,_tmpCurrentFuelState,_tmpTimestamp,_tmpOdometer,_tmpDrivenKilometer,_tmpAddedLiter,_tmpPayment,_tmpShopName,_tmpLatitude,_tmpLongitude,_tmpShopLatitude,_tmpShopLongitude,_tmpShopAddress,_tmpIsActive,_tmpReloadAddress,_tmpAverageFuelConsumption,_tmpGpsStatus,_tmpAdapterName,_tmpAverageFuelConsumptionFromDongle,_tmpNextServiceTime,_tmpNextServiceDistance,_tmpOilChangeTime,_tmpOilChangeDistance,_tmpIsDetected,_tmpHasStopBeenShown);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Marks every stop as unsynced by setting server_id to -1 in one transaction. A following
     * getUnsynced then returns all rows.
     */
    @Override
    public void resetServerIdForAllStops() {
        __db.assertNotSuspendingTransaction();
        // The shared compiled statement is taken before the transaction opens and given back in
        // finally after it ends, so it is returned even when execution throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfResetServerIdForAllStops.acquire();
        __db.beginTransaction();
        try {
            // executeUpdateDelete returns the number of changed rows, which this method discards.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            // Release happens after endTransaction, so the statement is not handed to another
            // caller while this transaction is still open.
            __preparedStmtOfResetServerIdForAllStops.release(_stmt);
        }
    }

    /**
     * Empties refuel_stop for all vehicles in one transaction. Observers of the two LiveData
     * methods see null or an empty list once the invalidation tracker reruns their queries.
     */
    @Override
    public void deleteAll() {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
            // No bindings are needed: the statement has no placeholders.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteAll.release(_stmt);
        }
    }

    /**
     * Returns the rows whose server_id is -1, across all vehicles, in no defined order. -1 is the
     * marker resetServerIdForAllStops writes, and a stop inserted while getInterval returns -1
     * qualifies too.
     */
    @Override
    public List<RefuellingStop> getUnsynced() {
        // -1 is written as a literal rather than a parameter, so the query takes no arguments.
        final String _sql = "SELECT * FROM refuel_stop WHERE server_id = -1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
            final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
            final int _cursorIndexOfVehicle = CursorUtil.getColumnIndexOrThrow(_cursor, "vehicle");
            final int _cursorIndexOfCurrentFuelState = CursorUtil.getColumnIndexOrThrow(_cursor, "fuel_state");
            final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
            final int _cursorIndexOfOdometer = CursorUtil.getColumnIndexOrThrow(_cursor, "odometer_state");
            final int _cursorIndexOfDrivenKilometer = CursorUtil.getColumnIndexOrThrow(_cursor, "kilometer");
            final int _cursorIndexOfAddedLiter = CursorUtil.getColumnIndexOrThrow(_cursor, "added_liter");
            final int _cursorIndexOfPayment = CursorUtil.getColumnIndexOrThrow(_cursor, "payment");
            final int _cursorIndexOfShopName = CursorUtil.getColumnIndexOrThrow(_cursor, "shop_name");
            final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
            final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
            final int _cursorIndexOfShopLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "shop_latitude");
            final int _cursorIndexOfShopLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "shop_longitude");
            final int _cursorIndexOfShopAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "shop_address");
            final int _cursorIndexOfIsActive = CursorUtil.getColumnIndexOrThrow(_cursor, "is_active");
            final int _cursorIndexOfShouldReload = CursorUtil.getColumnIndexOrThrow(_cursor, "should_reload");
            final int _cursorIndexOfAverageFuelConsumption = CursorUtil.getColumnIndexOrThrow(_cursor, "average_consumption");
            final int _cursorIndexOfGpsStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "gps_status");
            final int _cursorIndexOfAdapterName = CursorUtil.getColumnIndexOrThrow(_cursor, "adapter_name");
            final int _cursorIndexOfAverageFuelConsumptionFromDongle = CursorUtil.getColumnIndexOrThrow(_cursor, "average_consumption_dongle");
            final int _cursorIndexOfNextServiceTime = CursorUtil.getColumnIndexOrThrow(_cursor, "next_service_time");
            final int _cursorIndexOfNextServiceDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "next_service_distance");
            final int _cursorIndexOfOilChangeTime = CursorUtil.getColumnIndexOrThrow(_cursor, "oil_change_time");
            final int _cursorIndexOfOilChangeDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "oil_change_distance");
            final int _cursorIndexOfIsDetected = CursorUtil.getColumnIndexOrThrow(_cursor, "is_detected");
            final int _cursorIndexOfHasStopBeenShown = CursorUtil.getColumnIndexOrThrow(_cursor, "has_been_shown");
            // The list may cover every vehicle, so its size is bounded only by the table.
            final List<RefuellingStop> _result = new ArrayList<RefuellingStop>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final RefuellingStop _item;
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                final long _tmpInterval;
                _tmpInterval = _cursor.getLong(_cursorIndexOfServerId);
                final String _tmpUuid;
                if (_cursor.isNull(_cursorIndexOfUuid)) {
                    _tmpUuid = null;
                } else {
                    _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
                }
                final long _tmpVehicleId;
                _tmpVehicleId = _cursor.getLong(_cursorIndexOfVehicle);
                final double _tmpCurrentFuelState;
                _tmpCurrentFuelState = _cursor.getDouble(_cursorIndexOfCurrentFuelState);
                final long _tmpTimestamp;
                _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                final double _tmpOdometer;
                _tmpOdometer = _cursor.getDouble(_cursorIndexOfOdometer);
                final double _tmpDrivenKilometer;
                _tmpDrivenKilometer = _cursor.getDouble(_cursorIndexOfDrivenKilometer);
                final double _tmpAddedLiter;
                _tmpAddedLiter = _cursor.getDouble(_cursorIndexOfAddedLiter);
                final double _tmpPayment;
                _tmpPayment = _cursor.getDouble(_cursorIndexOfPayment);
                final String _tmpShopName;
                if (_cursor.isNull(_cursorIndexOfShopName)) {
                    _tmpShopName = null;
                } else {
                    _tmpShopName = _cursor.getString(_cursorIndexOfShopName);
                }
                final double _tmpLatitude;
                _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
                final double _tmpLongitude;
                _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
                final double _tmpShopLatitude;
                _tmpShopLatitude = _cursor.getDouble(_cursorIndexOfShopLatitude);
                final double _tmpShopLongitude;
                _tmpShopLongitude = _cursor.getDouble(_cursorIndexOfShopLongitude);
                final String _tmpShopAddress;
                if (_cursor.isNull(_cursorIndexOfShopAddress)) {
                    _tmpShopAddress = null;
                } else {
                    _tmpShopAddress = _cursor.getString(_cursorIndexOfShopAddress);
                }
                final boolean _tmpIsActive;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsActive);
                _tmpIsActive = _tmp != 0;
                final boolean _tmpReloadAddress;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfShouldReload);
                _tmpReloadAddress = _tmp_1 != 0;
                final double _tmpAverageFuelConsumption;
                _tmpAverageFuelConsumption = _cursor.getDouble(_cursorIndexOfAverageFuelConsumption);
                final int _tmpGpsStatus;
                _tmpGpsStatus = _cursor.getInt(_cursorIndexOfGpsStatus);
                final String _tmpAdapterName;
                if (_cursor.isNull(_cursorIndexOfAdapterName)) {
                    _tmpAdapterName = null;
                } else {
                    _tmpAdapterName = _cursor.getString(_cursorIndexOfAdapterName);
                }
                final double _tmpAverageFuelConsumptionFromDongle;
                _tmpAverageFuelConsumptionFromDongle = _cursor.getDouble(_cursorIndexOfAverageFuelConsumptionFromDongle);
                final double _tmpNextServiceTime;
                _tmpNextServiceTime = _cursor.getDouble(_cursorIndexOfNextServiceTime);
                final double _tmpNextServiceDistance;
                _tmpNextServiceDistance = _cursor.getDouble(_cursorIndexOfNextServiceDistance);
                final double _tmpOilChangeTime;
                _tmpOilChangeTime = _cursor.getDouble(_cursorIndexOfOilChangeTime);
                final double _tmpOilChangeDistance;
                _tmpOilChangeDistance = _cursor.getDouble(_cursorIndexOfOilChangeDistance);
                final boolean _tmpIsDetected;
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfIsDetected);
                _tmpIsDetected = _tmp_2 != 0;
                final boolean _tmpHasStopBeenShown;
                final int _tmp_3;
                _tmp_3 = _cursor.getInt(_cursorIndexOfHasStopBeenShown);
                _tmpHasStopBeenShown = _tmp_3 != 0;
                // Each unsynced stop comes back with _tmpInterval equal to -1, because the WHERE
                // clause selected only such rows.
                _item = new RefuellingStop(_tmpId,_tmpInterval,_tmpUuid,_tmpVehicleId,_tmpCurrentFuelState,_tmpTimestamp,_tmpOdometer,_tmpDrivenKilometer,_tmpAddedLiter,_tmpPayment,_tmpShopName,_tmpLatitude,_tmpLongitude,_tmpShopLatitude,_tmpShopLongitude,_tmpShopAddress,_tmpIsActive,_tmpReloadAddress,_tmpAverageFuelConsumption,_tmpGpsStatus,_tmpAdapterName,_tmpAverageFuelConsumptionFromDongle,_tmpNextServiceTime,_tmpNextServiceDistance,_tmpOilChangeTime,_tmpOilChangeDistance,_tmpIsDetected,_tmpHasStopBeenShown);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Same filter as sumPaymentBetween, but adds added_liter. With inactive stops at 100 with 40.0
     * and at 300 with 25.0 and the range 100 to 250, only the first falls inside and 40.0 is
     * returned.
     */
    @Override
    public double sumAddedLiterBetween(final Vehicle vehicle, final long startTime,
                                       final long stopTime) {
        // Inactive stops only, time bounds included at both ends, exactly as in the payment sum,
        // so the two totals cover the same set of stops.
        final String _sql = "SELECT SUM(added_liter) FROM refuel_stop WHERE vehicle = ? AND timestamp BETWEEN ? AND ? AND is_active = 0";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, VehicleDataUtil.idOrNegative(vehicle));
        _argIndex = 2;
        _statement.bindLong(_argIndex, startTime);
        _argIndex = 3;
        _statement.bindLong(_argIndex, stopTime);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final double _result;
            if (_cursor.moveToFirst()) {
                // As in the payment sum, when no stop matches, the value read here is getDouble's
                // result for NULL.
                _result = _cursor.getDouble(0);
            } else {
                _result = 0.0;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Same query and mapping as getLastBefore, but the caller binds a vehicle id directly, so no
     * Vehicle object is needed. An id that no stop carries yields null.
     */
    @Override
    public RefuellingStop getLastBeforeForVehicleId(final long vehicleId,
                                                    final long maxTimestamp) {
        final String _sql = "SELECT * FROM refuel_stop WHERE vehicle = ? AND timestamp < ? ORDER BY timestamp DESC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        // vehicleId goes straight to the parameter, without the VehicleDataUtil conversion that
        // getLastBefore applies.
        _statement.bindLong(_argIndex, vehicleId);
        _argIndex = 2;
        _statement.bindLong(_argIndex, maxTimestamp);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
            final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
            final int _cursorIndexOfVehicle = CursorUtil.getColumnIndexOrThrow(_cursor, "vehicle");
            final int _cursorIndexOfCurrentFuelState = CursorUtil.getColumnIndexOrThrow(_cursor, "fuel_state");
            final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
            final int _cursorIndexOfOdometer = CursorUtil.getColumnIndexOrThrow(_cursor, "odometer_state");
            final int _cursorIndexOfDrivenKilometer = CursorUtil.getColumnIndexOrThrow(_cursor, "kilometer");
            final int _cursorIndexOfAddedLiter = CursorUtil.getColumnIndexOrThrow(_cursor, "added_liter");
            final int _cursorIndexOfPayment = CursorUtil.getColumnIndexOrThrow(_cursor, "payment");
            final int _cursorIndexOfShopName = CursorUtil.getColumnIndexOrThrow(_cursor, "shop_name");
            final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
            final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
            final int _cursorIndexOfShopLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "shop_latitude");
            final int _cursorIndexOfShopLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "shop_longitude");
            final int _cursorIndexOfShopAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "shop_address");
            final int _cursorIndexOfIsActive = CursorUtil.getColumnIndexOrThrow(_cursor, "is_active");
            final int _cursorIndexOfShouldReload = CursorUtil.getColumnIndexOrThrow(_cursor, "should_reload");
            final int _cursorIndexOfAverageFuelConsumption = CursorUtil.getColumnIndexOrThrow(_cursor, "average_consumption");
            final int _cursorIndexOfGpsStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "gps_status");
            final int _cursorIndexOfAdapterName = CursorUtil.getColumnIndexOrThrow(_cursor, "adapter_name");
            final int _cursorIndexOfAverageFuelConsumptionFromDongle = CursorUtil.getColumnIndexOrThrow(_cursor, "average_consumption_dongle");
            final int _cursorIndexOfNextServiceTime = CursorUtil.getColumnIndexOrThrow(_cursor, "next_service_time");
            final int _cursorIndexOfNextServiceDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "next_service_distance");
            final int _cursorIndexOfOilChangeTime = CursorUtil.getColumnIndexOrThrow(_cursor, "oil_change_time");
            final int _cursorIndexOfOilChangeDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "oil_change_distance");
            final int _cursorIndexOfIsDetected = CursorUtil.getColumnIndexOrThrow(_cursor, "is_detected");
            final int _cursorIndexOfHasStopBeenShown = CursorUtil.getColumnIndexOrThrow(_cursor, "has_been_shown");
            final RefuellingStop _result;
            // Descending order puts the latest earlier stop first, and only that row is mapped.
            if (_cursor.moveToFirst()) {
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                final long _tmpInterval;
                _tmpInterval = _cursor.getLong(_cursorIndexOfServerId);
                final String _tmpUuid;
                if (_cursor.isNull(_cursorIndexOfUuid)) {
                    _tmpUuid = null;
                } else {
                    _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
                }
                final long _tmpVehicleId;
                _tmpVehicleId = _cursor.getLong(_cursorIndexOfVehicle);
                final double _tmpCurrentFuelState;
                _tmpCurrentFuelState = _cursor.getDouble(_cursorIndexOfCurrentFuelState);
                final long _tmpTimestamp;
                _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                final double _tmpOdometer;
                _tmpOdometer = _cursor.getDouble(_cursorIndexOfOdometer);
                final double _tmpDrivenKilometer;
                _tmpDrivenKilometer = _cursor.getDouble(_cursorIndexOfDrivenKilometer);
                final double _tmpAddedLiter;
                _tmpAddedLiter = _cursor.getDouble(_cursorIndexOfAddedLiter);
                final double _tmpPayment;
                _tmpPayment = _cursor.getDouble(_cursorIndexOfPayment);
                final String _tmpShopName;
                if (_cursor.isNull(_cursorIndexOfShopName)) {
                    _tmpShopName = null;
                } else {
                    _tmpShopName = _cursor.getString(_cursorIndexOfShopName);
                }
                final double _tmpLatitude;
                _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
                final double _tmpLongitude;
                _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
                final double _tmpShopLatitude;
                _tmpShopLatitude = _cursor.getDouble(_cursorIndexOfShopLatitude);
                final double _tmpShopLongitude;
                _tmpShopLongitude = _cursor.getDouble(_cursorIndexOfShopLongitude);
                final String _tmpShopAddress;
                if (_cursor.isNull(_cursorIndexOfShopAddress)) {
                    _tmpShopAddress = null;
                } else {
                    _tmpShopAddress = _cursor.getString(_cursorIndexOfShopAddress);
                }
                final boolean _tmpIsActive;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsActive);
                _tmpIsActive = _tmp != 0;
                final boolean _tmpReloadAddress;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfShouldReload);
                _tmpReloadAddress = _tmp_1 != 0;
                final double _tmpAverageFuelConsumption;
                _tmpAverageFuelConsumption = _cursor.getDouble(_cursorIndexOfAverageFuelConsumption);
                final int _tmpGpsStatus;
                _tmpGpsStatus = _cursor.getInt(_cursorIndexOfGpsStatus);
                final String _tmpAdapterName;
                if (_cursor.isNull(_cursorIndexOfAdapterName)) {
                    _tmpAdapterName = null;
                } else {
                    _tmpAdapterName = _cursor.getString(_cursorIndexOfAdapterName);
                }
                final double _tmpAverageFuelConsumptionFromDongle;
                _tmpAverageFuelConsumptionFromDongle = _cursor.getDouble(_cursorIndexOfAverageFuelConsumptionFromDongle);
                final double _tmpNextServiceTime;
                _tmpNextServiceTime = _cursor.getDouble(_cursorIndexOfNextServiceTime);
                final double _tmpNextServiceDistance;
                _tmpNextServiceDistance = _cursor.getDouble(_cursorIndexOfNextServiceDistance);
                final double _tmpOilChangeTime;
                _tmpOilChangeTime = _cursor.getDouble(_cursorIndexOfOilChangeTime);
                final double _tmpOilChangeDistance;
                _tmpOilChangeDistance = _cursor.getDouble(_cursorIndexOfOilChangeDistance);
                final boolean _tmpIsDetected;
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfIsDetected);
                _tmpIsDetected = _tmp_2 != 0;
                final boolean _tmpHasStopBeenShown;
                final int _tmp_3;
                _tmp_3 = _cursor.getInt(_cursorIndexOfHasStopBeenShown);
                _tmpHasStopBeenShown = _tmp_3 != 0;
                _result = new RefuellingStop(_tmpId,_tmpInterval,_tmpUuid,_tmpVehicleId,_tmpCurrentFuelState,_tmpTimestamp,_tmpOdometer,_tmpDrivenKilometer,_tmpAddedLiter,_tmpPayment,_tmpShopName,_tmpLatitude,_tmpLongitude,_tmpShopLatitude,_tmpShopLongitude,_tmpShopAddress,_tmpIsActive,_tmpReloadAddress,_tmpAverageFuelConsumption,_tmpGpsStatus,_tmpAdapterName,_tmpAverageFuelConsumptionFromDongle,_tmpNextServiceTime,_tmpNextServiceDistance,_tmpOilChangeTime,_tmpOilChangeDistance,_tmpIsDetected,_tmpHasStopBeenShown);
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
     * Inserts all stops in one transaction through the ABORT adapter and returns their row ids in
     * list order. If any stop conflicts, an exception propagates, the transaction ends without
     * success and none of the list stays stored; for a list of three where the second conflicts,
     * the first insert is rolled back too.
     */
    @Override
    public long[] insertAll(final List<? extends RefuellingStop> stops) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // insertAndReturnIdsArray binds and executes the same compiled statement once per
            // element and collects each row id, so an empty list gives an empty array.
            final long[] _result = __insertionAdapterOfRefuellingStop.insertAndReturnIdsArray(stops);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Reads only the server_id column of one row. It returns 0 when no row has the id, so a
     * missing stop and a stop storing 0 give the same result, while -1 means the stored stop is
     * marked unsynced.
     */
    @Override
    public long getServerId(final long id) {
        final String _sql = "SELECT server_id FROM refuel_stop WHERE _id = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, id);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final long _result;
            if (_cursor.moveToFirst()) {
                // Column 0 is server_id, the only selected column.
                _result = _cursor.getLong(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * LiveData form of getActiveForVehicle: the vehicle's active stops, oldest first, recomputed
     * after each change to refuel_stop while observed. It emits an empty list, not null, when none
     * match.
     */
    @Override
    public LiveData<List<RefuellingStop>> observeActiveForVehicle(final Vehicle vehicle) {
        final String _sql = "SELECT * FROM refuel_stop WHERE is_active = 1 AND vehicle = ? ORDER BY timestamp";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // The id is captured once when the LiveData is created. Observing a different vehicle
        // needs a new call.
        _statement.bindLong(_argIndex, VehicleDataUtil.idOrNegative(vehicle));
        // Any write to refuel_stop, even one for another vehicle, reruns this query, because the
        // tracker watches the whole table.
        return __db.getInvalidationTracker().createLiveData(new String[]{"refuel_stop"}, false, new Callable<List<RefuellingStop>>() {
            @Override
            public List<RefuellingStop> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
                    final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
                    final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
                    final int _cursorIndexOfVehicle = CursorUtil.getColumnIndexOrThrow(_cursor, "vehicle");
                    final int _cursorIndexOfCurrentFuelState = CursorUtil.getColumnIndexOrThrow(_cursor, "fuel_state");
                    final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
                    final int _cursorIndexOfOdometer = CursorUtil.getColumnIndexOrThrow(_cursor, "odometer_state");
                    final int _cursorIndexOfDrivenKilometer = CursorUtil.getColumnIndexOrThrow(_cursor, "kilometer");
                    final int _cursorIndexOfAddedLiter = CursorUtil.getColumnIndexOrThrow(_cursor, "added_liter");
                    final int _cursorIndexOfPayment = CursorUtil.getColumnIndexOrThrow(_cursor, "payment");
                    final int _cursorIndexOfShopName = CursorUtil.getColumnIndexOrThrow(_cursor, "shop_name");
                    final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
                    final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
                    final int _cursorIndexOfShopLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "shop_latitude");
                    final int _cursorIndexOfShopLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "shop_longitude");
                    final int _cursorIndexOfShopAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "shop_address");
                    final int _cursorIndexOfIsActive = CursorUtil.getColumnIndexOrThrow(_cursor, "is_active");
                    final int _cursorIndexOfShouldReload = CursorUtil.getColumnIndexOrThrow(_cursor, "should_reload");
                    final int _cursorIndexOfAverageFuelConsumption = CursorUtil.getColumnIndexOrThrow(_cursor, "average_consumption");
                    final int _cursorIndexOfGpsStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "gps_status");
                    final int _cursorIndexOfAdapterName = CursorUtil.getColumnIndexOrThrow(_cursor, "adapter_name");
                    final int _cursorIndexOfAverageFuelConsumptionFromDongle = CursorUtil.getColumnIndexOrThrow(_cursor, "average_consumption_dongle");
                    final int _cursorIndexOfNextServiceTime = CursorUtil.getColumnIndexOrThrow(_cursor, "next_service_time");
                    final int _cursorIndexOfNextServiceDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "next_service_distance");
                    final int _cursorIndexOfOilChangeTime = CursorUtil.getColumnIndexOrThrow(_cursor, "oil_change_time");
                    final int _cursorIndexOfOilChangeDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "oil_change_distance");
                    final int _cursorIndexOfIsDetected = CursorUtil.getColumnIndexOrThrow(_cursor, "is_detected");
                    final int _cursorIndexOfHasStopBeenShown = CursorUtil.getColumnIndexOrThrow(_cursor, "has_been_shown");
                    // Each rerun allocates a new list, so observers can compare the old and new
                    // values by reference.
                    final List<RefuellingStop> _result = new ArrayList<RefuellingStop>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final RefuellingStop _item;
                        final long _tmpId;
                        _tmpId = _cursor.getLong(_cursorIndexOfId);
                        final long _tmpInterval;
                        _tmpInterval = _cursor.getLong(_cursorIndexOfServerId);
                        final String _tmpUuid;
                        if (_cursor.isNull(_cursorIndexOfUuid)) {
                            _tmpUuid = null;
                        } else {
                            _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
                        }
                        final long _tmpVehicleId;
                        _tmpVehicleId = _cursor.getLong(_cursorIndexOfVehicle);
                        final double _tmpCurrentFuelState;
                        _tmpCurrentFuelState = _cursor.getDouble(_cursorIndexOfCurrentFuelState);
                        final long _tmpTimestamp;
                        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                        final double _tmpOdometer;
                        _tmpOdometer = _cursor.getDouble(_cursorIndexOfOdometer);
                        final double _tmpDrivenKilometer;
                        _tmpDrivenKilometer = _cursor.getDouble(_cursorIndexOfDrivenKilometer);
                        final double _tmpAddedLiter;
                        _tmpAddedLiter = _cursor.getDouble(_cursorIndexOfAddedLiter);
                        final double _tmpPayment;
                        _tmpPayment = _cursor.getDouble(_cursorIndexOfPayment);
                        final String _tmpShopName;
                        if (_cursor.isNull(_cursorIndexOfShopName)) {
                            _tmpShopName = null;
                        } else {
                            _tmpShopName = _cursor.getString(_cursorIndexOfShopName);
                        }
                        final double _tmpLatitude;
                        _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
                        final double _tmpLongitude;
                        _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
                        final double _tmpShopLatitude;
                        _tmpShopLatitude = _cursor.getDouble(_cursorIndexOfShopLatitude);
                        final double _tmpShopLongitude;
                        _tmpShopLongitude = _cursor.getDouble(_cursorIndexOfShopLongitude);
                        final String _tmpShopAddress;
                        if (_cursor.isNull(_cursorIndexOfShopAddress)) {
                            _tmpShopAddress = null;
                        } else {
                            _tmpShopAddress = _cursor.getString(_cursorIndexOfShopAddress);
                        }
                        final boolean _tmpIsActive;
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfIsActive);
                        _tmpIsActive = _tmp != 0;
                        final boolean _tmpReloadAddress;
                        final int _tmp_1;
                        _tmp_1 = _cursor.getInt(_cursorIndexOfShouldReload);
                        _tmpReloadAddress = _tmp_1 != 0;
                        final double _tmpAverageFuelConsumption;
                        _tmpAverageFuelConsumption = _cursor.getDouble(_cursorIndexOfAverageFuelConsumption);
                        final int _tmpGpsStatus;
                        _tmpGpsStatus = _cursor.getInt(_cursorIndexOfGpsStatus);
                        final String _tmpAdapterName;
                        if (_cursor.isNull(_cursorIndexOfAdapterName)) {
                            _tmpAdapterName = null;
                        } else {
                            _tmpAdapterName = _cursor.getString(_cursorIndexOfAdapterName);
                        }
                        final double _tmpAverageFuelConsumptionFromDongle;
                        _tmpAverageFuelConsumptionFromDongle = _cursor.getDouble(_cursorIndexOfAverageFuelConsumptionFromDongle);
                        final double _tmpNextServiceTime;
                        _tmpNextServiceTime = _cursor.getDouble(_cursorIndexOfNextServiceTime);
                        final double _tmpNextServiceDistance;
                        _tmpNextServiceDistance = _cursor.getDouble(_cursorIndexOfNextServiceDistance);
                        final double _tmpOilChangeTime;
                        _tmpOilChangeTime = _cursor.getDouble(_cursorIndexOfOilChangeTime);
                        final double _tmpOilChangeDistance;
                        _tmpOilChangeDistance = _cursor.getDouble(_cursorIndexOfOilChangeDistance);
                        final boolean _tmpIsDetected;
                        final int _tmp_2;
                        _tmp_2 = _cursor.getInt(_cursorIndexOfIsDetected);
                        _tmpIsDetected = _tmp_2 != 0;
                        final boolean _tmpHasStopBeenShown;
                        final int _tmp_3;
                        _tmp_3 = _cursor.getInt(_cursorIndexOfHasStopBeenShown);
                        _tmpHasStopBeenShown = _tmp_3 != 0;
                        _item = new RefuellingStop(_tmpId,_tmpInterval,_tmpUuid,_tmpVehicleId,_tmpCurrentFuelState,_tmpTimestamp,_tmpOdometer,_tmpDrivenKilometer,_tmpAddedLiter,_tmpPayment,_tmpShopName,_tmpLatitude,_tmpLongitude,_tmpShopLatitude,_tmpShopLongitude,_tmpShopAddress,_tmpIsActive,_tmpReloadAddress,_tmpAverageFuelConsumption,_tmpGpsStatus,_tmpAdapterName,_tmpAverageFuelConsumptionFromDongle,_tmpNextServiceTime,_tmpNextServiceDistance,_tmpOilChangeTime,_tmpOilChangeDistance,_tmpIsDetected,_tmpHasStopBeenShown);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // Closing only the cursor keeps the bound query usable for the next rerun.
                    _cursor.close();
                }
            }

            // Releases the pooled query once the callable is finalized, when the garbage collector
            // decides, since the LiveData may need the bound query until then.
            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }
}
