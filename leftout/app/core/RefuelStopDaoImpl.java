/*
 * Persists and queries refuel stops in the SQLite table refuel_stop through a Room database
 * handle, copying the 28 columns of each row into a RefuelStop object and back. The constructor
 * builds two insert adapters that differ only in conflict handling (abort versus ignore), a delete
 * adapter and an update adapter keyed on _id, and two shared statements that reset server ids or
 * empty the table. Every write method wraps its adapter or statement call in a transaction on the
 * shared database. Entity-returning reads acquire a pooled query, bind arguments, map cursor
 * columns by name into new RefuelStop objects, and close the cursor and release the query in
 * finally. The BaseEntity hooks cast and forward to the typed insert, update and delete methods.
 */
package app.core;

import androidx.room.EntityInsertionAdapter;
import androidx.room.SharedSQLiteStatement;

import de.daldazo.avacar.model.car.Vehicle;

import androidx.sqlite.db.SupportSQLiteStatement;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import android.database.Cursor;

import de.daldazo.avacar.persistence.BaseEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * All work runs synchronously on the calling thread through __db; nothing here switches threads or
 * returns observable results, so callers choose the thread. Room's query and transaction entry
 * points check the thread, so calling these from the main thread fails unless the database was
 * built to allow main-thread queries. The adapters and shared statements are built once per
 * instance and reused by every call.
 */
public class RefuelStopDaoImpl extends BaseEntityDao {
    /**
     * The one database that every adapter, shared statement and query in this class is bound to;
     * transactions begun on it also cover any adapter statement run before they end.
     */
    private final RoomDatabase __db;

    /**
     * Insert adapter with OR ABORT conflict handling; insertAll uses it, so a constraint failure
     * throws instead of being skipped.
     */
    private final EntityInsertionAdapter __insertionAdapterOfRefuelStop;

    /**
     * Insert adapter with the same columns and bindings as the one above but OR IGNORE;
     * insertIgnore, and through it insertEntity, use it, so a conflicting row is dropped and its
     * id comes back as -1.
     */
    private final EntityInsertionAdapter __insertionAdapterOfRefuelStop_1;

    /**
     * Delete adapter that matches on _id alone, so no other field of the passed object affects
     * which row is removed.
     */
    private final EntityDeletionOrUpdateAdapter __deletionAdapterOfRefuelStop;

    /**
     * Update adapter that rewrites all 28 columns of the row whose _id equals the object's id;
     * every field of the object overwrites the stored value, so a partly filled object replaces
     * the columns it leaves unset with whatever those fields hold.
     */
    private final EntityDeletionOrUpdateAdapter __updateAdapterOfRefuelStop;

    /**
     * Builds each adapter and shared statement against the given database; no SQL runs yet, since
     * each wrapper takes its text from createQuery and compiles it when first acquired. The two
     * SharedSQLiteStatement fields are declared further down the class but, being final, must be
     * assigned here before the constructor returns.
     */
    public RefuelStopDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        // Insert adapter for insertAll: bind fills the placeholders from one RefuelStop in the
        // column order of the SQL below.
        this.__insertionAdapterOfRefuelStop = new EntityInsertionAdapter<RefuelStop>(__db) {
            @Override
            public String createQuery() {
                // Placeholder n matches the n-th listed column, so the bind indexes below depend
                // on this order: 1 is _id, 4 is vehicle, 17 is is_active, 28 is has_been_shown.
                // nullif(?, 0) turns an id of 0 into NULL, so a RefuelStop whose id was never set
                // is sent without a concrete _id rather than with the value 0, while an id of 42
                // is written as 42.
                return "INSERT OR ABORT INTO `refuel_stop`(`_id`,`server_id`,`uuid`,`vehicle`,`fuel_state`,`timestamp`,`odometer_state`,`kilometer`,`added_liter`,`payment`,`shop_name`,`latitude`,`longitude`,`shop_latitude`,`shop_longitude`,`shop_address`,`is_active`,`should_reload`,`average_consumption`,`gps_status`,`adapter_name`,`average_consumption_dongle`,`next_service_time`,`next_service_distance`,`oil_change_time`,`oil_change_distance`,`is_detected`,`has_been_shown`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, RefuelStop value) {
                // The id is bound even when it is zero; the nullif in the SQL, not this code,
                // decides that 0 becomes NULL.
                statement.bindLong(1, value.getId());
                statement.bindLong(2, value.getServerId());
                // Nullable text columns need this branch because Android's bindString rejects a
                // null value; a null uuid is stored as SQL NULL through bindNull, and reading it
                // back with getString yields null again.
                if (value.getUuid() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.getUuid());
                }
                // The vehicle column holds the vehicle id as a plain number; the vehicle queries
                // below compare it with the long they bind for a Vehicle or a raw id.
                statement.bindLong(4, value.getVehicleId());
                // Measured quantities go in as REAL through bindDouble and come back through
                // getDouble, so fractional values such as 37.5 liters survive the round trip.
                statement.bindDouble(5, value.getFuelState());
                // The timestamp is bound as an integer; the ORDER BY, MAX and BETWEEN clauses
                // below compare these integers directly, so stops only order and range correctly
                // when they all use the same time unit.
                statement.bindLong(6, value.getTimestamp());
                statement.bindDouble(7, value.getOdometerState());
                statement.bindDouble(8, value.getKilometer());
                statement.bindDouble(9, value.getAddedLiter());
                statement.bindDouble(10, value.getPayment());
                // shop_name takes the same null-to-NULL branch as uuid.
                if (value.getShopName() == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindString(11, value.getShopName());
                }
                // The four coordinate values are bound with no null branch, unlike the text
                // fields.
                statement.bindDouble(12, value.getLatitude());
                statement.bindDouble(13, value.getLongitude());
                statement.bindDouble(14, value.getShopLatitude());
                statement.bindDouble(15, value.getShopLongitude());
                if (value.getShopAddress() == null) {
                    statement.bindNull(16);
                } else {
                    statement.bindString(16, value.getShopAddress());
                }
                // Booleans are stored as 1 or 0. Readers treat any nonzero value as true, but
                // getActiveForVehicle and getInactiveForVehicle filter with is_active = 1 and
                // is_active = 0, so storing exactly 1 matters: a row holding 2 would read back as
                // active yet match neither query.
                final int _tmp;
                _tmp = value.isActive() ? 1 : 0;
                statement.bindLong(17, _tmp);
                final int _tmp_1;
                _tmp_1 = value.isShouldReload() ? 1 : 0;
                statement.bindLong(18, _tmp_1);
                statement.bindDouble(19, value.getAverageConsumption());
                // gps_status is an integer code bound as a long and read back below with getInt.
                statement.bindLong(20, value.getGpsStatus());
                // adapter_name follows the same null-to-NULL rule as the other text columns.
                if (value.getAdapterName() == null) {
                    statement.bindNull(21);
                } else {
                    statement.bindString(21, value.getAdapterName());
                }
                statement.bindDouble(22, value.getAverageConsumptionDongle());
                statement.bindDouble(23, value.getNextServiceTime());
                statement.bindDouble(24, value.getNextServiceDistance());
                statement.bindDouble(25, value.getOilChangeTime());
                statement.bindDouble(26, value.getOilChangeDistance());
                final int _tmp_2;
                _tmp_2 = value.isDetected() ? 1 : 0;
                statement.bindLong(27, _tmp_2);
                // Storing has_been_shown as 0 keeps the stop a candidate for getLatestUnshown;
                // storing 1 removes it from that query.
                final int _tmp_3;
                _tmp_3 = value.hasBeenShown() ? 1 : 0;
                statement.bindLong(28, _tmp_3);
            }
        };
        // Second insert adapter, identical to the first except for its conflict clause; a change
        // to the column list or binding order must be made in both insert adapters and in the
        // update adapter, or values land in the wrong columns.
        this.__insertionAdapterOfRefuelStop_1 = new EntityInsertionAdapter<RefuelStop>(__db) {
            @Override
            public String createQuery() {
                // OR IGNORE makes SQLite skip a row that would break a constraint instead of
                // failing the statement, so the call returns normally and nothing is written for
                // that row.
                return "INSERT OR IGNORE INTO `refuel_stop`(`_id`,`server_id`,`uuid`,`vehicle`,`fuel_state`,`timestamp`,`odometer_state`,`kilometer`,`added_liter`,`payment`,`shop_name`,`latitude`,`longitude`,`shop_latitude`,`shop_longitude`,`shop_address`,`is_active`,`should_reload`,`average_consumption`,`gps_status`,`adapter_name`,`average_consumption_dongle`,`next_service_time`,`next_service_distance`,`oil_change_time`,`oil_change_distance`,`is_detected`,`has_been_shown`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, RefuelStop value) {
                // Indexes 1 through 28 here must stay identical to the ABORT adapter's, since both
                // statements list the columns in the same order.
                statement.bindLong(1, value.getId());
                statement.bindLong(2, value.getServerId());
                if (value.getUuid() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.getUuid());
                }
                statement.bindLong(4, value.getVehicleId());
                statement.bindDouble(5, value.getFuelState());
                statement.bindLong(6, value.getTimestamp());
                statement.bindDouble(7, value.getOdometerState());
                statement.bindDouble(8, value.getKilometer());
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
                final int _tmp;
                _tmp = value.isActive() ? 1 : 0;
                statement.bindLong(17, _tmp);
                final int _tmp_1;
                _tmp_1 = value.isShouldReload() ? 1 : 0;
                statement.bindLong(18, _tmp_1);
                statement.bindDouble(19, value.getAverageConsumption());
                statement.bindLong(20, value.getGpsStatus());
                if (value.getAdapterName() == null) {
                    statement.bindNull(21);
                } else {
                    statement.bindString(21, value.getAdapterName());
                }
                statement.bindDouble(22, value.getAverageConsumptionDongle());
                statement.bindDouble(23, value.getNextServiceTime());
                statement.bindDouble(24, value.getNextServiceDistance());
                statement.bindDouble(25, value.getOilChangeTime());
                statement.bindDouble(26, value.getOilChangeDistance());
                final int _tmp_2;
                _tmp_2 = value.isDetected() ? 1 : 0;
                statement.bindLong(27, _tmp_2);
                final int _tmp_3;
                _tmp_3 = value.hasBeenShown() ? 1 : 0;
                statement.bindLong(28, _tmp_3);
            }
        };
        // Delete adapter: createQuery gives the statement and bind supplies only the id.
        this.__deletionAdapterOfRefuelStop = new EntityDeletionOrUpdateAdapter<RefuelStop>(__db) {
            @Override
            public String createQuery() {
                // Rows are matched by _id alone; an object whose id is 0 or names no stored row
                // deletes nothing and adds 0 to the returned count.
                return "DELETE FROM `refuel_stop` WHERE `_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, RefuelStop value) {
                statement.bindLong(1, value.getId());
            }
        };
        // Update adapter: 28 SET placeholders followed by one WHERE placeholder, 29 in total.
        this.__updateAdapterOfRefuelStop = new EntityDeletionOrUpdateAdapter<RefuelStop>(__db) {
            @Override
            public String createQuery() {
                // _id is also in the SET list, but since placeholders 1 and 29 both receive
                // getId(), the key is written back unchanged. OR ABORT makes any constraint
                // failure throw instead of being skipped.
                return "UPDATE OR ABORT `refuel_stop` SET `_id` = ?,`server_id` = ?,`uuid` = ?,`vehicle` = ?,`fuel_state` = ?,`timestamp` = ?,`odometer_state` = ?,`kilometer` = ?,`added_liter` = ?,`payment` = ?,`shop_name` = ?,`latitude` = ?,`longitude` = ?,`shop_latitude` = ?,`shop_longitude` = ?,`shop_address` = ?,`is_active` = ?,`should_reload` = ?,`average_consumption` = ?,`gps_status` = ?,`adapter_name` = ?,`average_consumption_dongle` = ?,`next_service_time` = ?,`next_service_distance` = ?,`oil_change_time` = ?,`oil_change_distance` = ?,`is_detected` = ?,`has_been_shown` = ? WHERE `_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, RefuelStop value) {
                // Placeholders 1 to 28 are filled exactly as in the insert adapters, so the same
                // column order rule applies here.
                statement.bindLong(1, value.getId());
                statement.bindLong(2, value.getServerId());
                if (value.getUuid() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.getUuid());
                }
                statement.bindLong(4, value.getVehicleId());
                statement.bindDouble(5, value.getFuelState());
                statement.bindLong(6, value.getTimestamp());
                statement.bindDouble(7, value.getOdometerState());
                statement.bindDouble(8, value.getKilometer());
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
                final int _tmp;
                _tmp = value.isActive() ? 1 : 0;
                statement.bindLong(17, _tmp);
                final int _tmp_1;
                _tmp_1 = value.isShouldReload() ? 1 : 0;
                statement.bindLong(18, _tmp_1);
                statement.bindDouble(19, value.getAverageConsumption());
                statement.bindLong(20, value.getGpsStatus());
                if (value.getAdapterName() == null) {
                    statement.bindNull(21);
                } else {
                    statement.bindString(21, value.getAdapterName());
                }
                statement.bindDouble(22, value.getAverageConsumptionDongle());
                statement.bindDouble(23, value.getNextServiceTime());
                statement.bindDouble(24, value.getNextServiceDistance());
                statement.bindDouble(25, value.getOilChangeTime());
                statement.bindDouble(26, value.getOilChangeDistance());
                final int _tmp_2;
                _tmp_2 = value.isDetected() ? 1 : 0;
                statement.bindLong(27, _tmp_2);
                final int _tmp_3;
                _tmp_3 = value.hasBeenShown() ? 1 : 0;
                statement.bindLong(28, _tmp_3);
                // Placeholder 29 feeds the WHERE clause: for an object with id 7, the statement
                // updates the row whose _id is 7 and sets its _id to 7 again.
                statement.bindLong(29, value.getId());
            }
        };
        // Shared statement for resetServerIds; it has no placeholders, so the compiled statement
        // runs unchanged on each call.
        this.__preparedStmtOfResetServerIds = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // -1 is the value getUnsynced selects on, so after this statement runs every row
                // in the table is reported as unsynced.
                final String _query = "UPDATE refuel_stop SET server_id = -1";
                return _query;
            }
        };
        // Shared statement for deleteAll, likewise without placeholders.
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // No WHERE clause: every row in refuel_stop is removed, for all vehicles.
                final String _query = "DELETE FROM refuel_stop";
                return _query;
            }
        };
    }

    /**
     * Deletes the row whose _id equals the object's id and returns how many rows were removed, 0
     * when none matched.
     */
    int delete(RefuelStop ent) {
        int _total = 0;
        // Pattern shared by the write methods: begin, run, mark successful, end in finally. If
        // handle throws, the success mark is never set, so endTransaction rolls the work back and
        // the exception propagates. When a caller already holds a transaction, Android nests this
        // one inside it, and a rollback here makes the outer transaction fail as well.
        __db.beginTransaction();
        try {
            _total +=
                    __deletionAdapterOfRefuelStop.handle(ent);
            __db.setTransactionSuccessful();
            // Returning inside try still runs finally, which commits because the success mark was
            // set just before.
            return _total;
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Rewrites every column of the row with the object's id and returns the number of rows
     * changed, 0 if no row has that id.
     */
    int update(RefuelStop ent) {
        int _total = 0;
        __db.beginTransaction();
        try {
            // _total starts at 0 and receives the single count from handle, so the return value
            // equals that count.
            _total +=
                    __updateAdapterOfRefuelStop.handle(ent);
            __db.setTransactionSuccessful();
            return _total;
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Updates each item in one transaction and returns the summed row count; for three items of
     * which one has no stored row, the result is 2. An empty list returns 0, and a failure on any
     * item rolls back the updates already made for the earlier ones.
     */
    @Override
    public int updateList(List<RefuelStop> items) {
        int _total = 0;
        __db.beginTransaction();
        try {
            _total +=
                    __updateAdapterOfRefuelStop.handleMultiple(items);
            __db.setTransactionSuccessful();
            return _total;
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * BaseEntity hook: casts and forwards to update, so passing any other entity type throws
     * ClassCastException before the database is touched.
     */
    @Override
    int updateEntity(BaseEntity entity) {
        return update((RefuelStop) entity);
    }

    /**
     * BaseEntity hook for inserts; it goes through the OR IGNORE path, so a conflicting entity
     * yields -1 instead of the exception insertAll would raise.
     */
    @Override
    long insertEntity(BaseEntity entity) {
        return insertIgnore((RefuelStop) entity);
    }

    /**
     * BaseEntity hook that casts and forwards to delete, returning its row count.
     */
    @Override
    int deleteEntity(BaseEntity entity) {
        return delete((RefuelStop) entity);
    }

    /**
     * Reads every row of the table into a list; an empty table gives an empty list, not null.
     */
    @Override
    public List<RefuelStop> getAll() {
        // Without ORDER BY the row order is whatever SQLite yields, so callers needing time order
        // must sort the result or use the vehicle queries that sort by timestamp.
        final String _sql = "SELECT * FROM refuel_stop";
        // acquire takes a pooled query object sized for 0 arguments; it must be handed back
        // through release in the finally block.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // The query runs here, and the returned cursor holds the result until it is closed in
        // finally.
        final Cursor _cursor = __db.query(_statement);
        try {
            // Column positions are looked up by name once, before the loop; getColumnIndexOrThrow
            // throws IllegalArgumentException when a name is absent, so a result lacking one of
            // these columns fails here rather than reading the wrong column.
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
            final int _cursorIndexOfServerId = _cursor.getColumnIndexOrThrow("server_id");
            final int _cursorIndexOfUuid = _cursor.getColumnIndexOrThrow("uuid");
            final int _cursorIndexOfVehicleId = _cursor.getColumnIndexOrThrow("vehicle");
            final int _cursorIndexOfFuelState = _cursor.getColumnIndexOrThrow("fuel_state");
            final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
            final int _cursorIndexOfOdometerState = _cursor.getColumnIndexOrThrow("odometer_state");
            final int _cursorIndexOfKilometer = _cursor.getColumnIndexOrThrow("kilometer");
            final int _cursorIndexOfAddedLiter = _cursor.getColumnIndexOrThrow("added_liter");
            final int _cursorIndexOfPayment = _cursor.getColumnIndexOrThrow("payment");
            final int _cursorIndexOfShopName = _cursor.getColumnIndexOrThrow("shop_name");
            final int _cursorIndexOfLatitude = _cursor.getColumnIndexOrThrow("latitude");
            final int _cursorIndexOfLongitude = _cursor.getColumnIndexOrThrow("longitude");
            final int _cursorIndexOfShopLatitude = _cursor.getColumnIndexOrThrow("shop_latitude");
            final int _cursorIndexOfShopLongitude = _cursor.getColumnIndexOrThrow("shop_longitude");
            final int _cursorIndexOfShopAddress = _cursor.getColumnIndexOrThrow("shop_address");
            final int _cursorIndexOfIsActive = _cursor.getColumnIndexOrThrow("is_active");
            final int _cursorIndexOfShouldReload = _cursor.getColumnIndexOrThrow("should_reload");
            final int _cursorIndexOfAverageConsumption = _cursor.getColumnIndexOrThrow("average_consumption");
            final int _cursorIndexOfGpsStatus = _cursor.getColumnIndexOrThrow("gps_status");
            final int _cursorIndexOfAdapterName = _cursor.getColumnIndexOrThrow("adapter_name");
            final int _cursorIndexOfAverageConsumptionDongle = _cursor.getColumnIndexOrThrow("average_consumption_dongle");
            final int _cursorIndexOfNextServiceTime = _cursor.getColumnIndexOrThrow("next_service_time");
            final int _cursorIndexOfNextServiceDistance = _cursor.getColumnIndexOrThrow("next_service_distance");
            final int _cursorIndexOfOilChangeTime = _cursor.getColumnIndexOrThrow("oil_change_time");
            final int _cursorIndexOfOilChangeDistance = _cursor.getColumnIndexOrThrow("oil_change_distance");
            final int _cursorIndexOfIsDetected = _cursor.getColumnIndexOrThrow("is_detected");
            final int _cursorIndexOfHasBeenShown = _cursor.getColumnIndexOrThrow("has_been_shown");
            // The list is presized with the cursor's row count.
            final List<RefuelStop> _result = new ArrayList<RefuelStop>(_cursor.getCount());
            // The cursor starts before the first row, so moveToNext visits each row once and the
            // loop body never runs for an empty result.
            while(_cursor.moveToNext()) {
                final RefuelStop _item;
                // A fresh RefuelStop per row; every column is copied through its setter, so a
                // field not copied here would keep whatever default the object starts with.
                _item = new RefuelStop();
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                _item.setId(_tmpId);
                final long _tmpServerId;
                _tmpServerId = _cursor.getLong(_cursorIndexOfServerId);
                _item.setServerId(_tmpServerId);
                final String _tmpUuid;
                // getString returns null for a NULL uuid, matching the bindNull used on write.
                _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
                _item.setUuid(_tmpUuid);
                final long _tmpVehicleId;
                _tmpVehicleId = _cursor.getLong(_cursorIndexOfVehicleId);
                _item.setVehicleId(_tmpVehicleId);
                final double _tmpFuelState;
                _tmpFuelState = _cursor.getDouble(_cursorIndexOfFuelState);
                _item.setFuelState(_tmpFuelState);
                final long _tmpTimestamp;
                _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                _item.setTimestamp(_tmpTimestamp);
                final double _tmpOdometerState;
                _tmpOdometerState = _cursor.getDouble(_cursorIndexOfOdometerState);
                _item.setOdometerState(_tmpOdometerState);
                final double _tmpKilometer;
                _tmpKilometer = _cursor.getDouble(_cursorIndexOfKilometer);
                _item.setKilometer(_tmpKilometer);
                final double _tmpAddedLiter;
                _tmpAddedLiter = _cursor.getDouble(_cursorIndexOfAddedLiter);
                _item.setAddedLiter(_tmpAddedLiter);
                final double _tmpPayment;
                _tmpPayment = _cursor.getDouble(_cursorIndexOfPayment);
                _item.setPayment(_tmpPayment);
                final String _tmpShopName;
                _tmpShopName = _cursor.getString(_cursorIndexOfShopName);
                _item.setShopName(_tmpShopName);
                final double _tmpLatitude;
                _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
                _item.setLatitude(_tmpLatitude);
                final double _tmpLongitude;
                _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
                _item.setLongitude(_tmpLongitude);
                final double _tmpShopLatitude;
                _tmpShopLatitude = _cursor.getDouble(_cursorIndexOfShopLatitude);
                _item.setShopLatitude(_tmpShopLatitude);
                final double _tmpShopLongitude;
                _tmpShopLongitude = _cursor.getDouble(_cursorIndexOfShopLongitude);
                _item.setShopLongitude(_tmpShopLongitude);
                final String _tmpShopAddress;
                _tmpShopAddress = _cursor.getString(_cursorIndexOfShopAddress);
                _item.setShopAddress(_tmpShopAddress);
                final boolean _tmpIsActive;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsActive);
                // Any nonzero stored integer becomes true and 0 becomes false.
                _tmpIsActive = _tmp != 0;
                _item.setActive(_tmpIsActive);
                final boolean _tmpShouldReload;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfShouldReload);
                _tmpShouldReload = _tmp_1 != 0;
                _item.setShouldReload(_tmpShouldReload);
                final double _tmpAverageConsumption;
                _tmpAverageConsumption = _cursor.getDouble(_cursorIndexOfAverageConsumption);
                _item.setAverageConsumption(_tmpAverageConsumption);
                final int _tmpGpsStatus;
                _tmpGpsStatus = _cursor.getInt(_cursorIndexOfGpsStatus);
                _item.setGpsStatus(_tmpGpsStatus);
                final String _tmpAdapterName;
                _tmpAdapterName = _cursor.getString(_cursorIndexOfAdapterName);
                _item.setAdapterName(_tmpAdapterName);
                final double _tmpAverageConsumptionDongle;
                _tmpAverageConsumptionDongle = _cursor.getDouble(_cursorIndexOfAverageConsumptionDongle);
                _item.setAverageConsumptionDongle(_tmpAverageConsumptionDongle);
                final double _tmpNextServiceTime;
                _tmpNextServiceTime = _cursor.getDouble(_cursorIndexOfNextServiceTime);
                _item.setNextServiceTime(_tmpNextServiceTime);
                final double _tmpNextServiceDistance;
                _tmpNextServiceDistance = _cursor.getDouble(_cursorIndexOfNextServiceDistance);
                _item.setNextServiceDistance(_tmpNextServiceDistance);
                final double _tmpOilChangeTime;
                _tmpOilChangeTime = _cursor.getDouble(_cursorIndexOfOilChangeTime);
                _item.setOilChangeTime(_tmpOilChangeTime);
                final double _tmpOilChangeDistance;
                _tmpOilChangeDistance = _cursor.getDouble(_cursorIndexOfOilChangeDistance);
                _item.setOilChangeDistance(_tmpOilChangeDistance);
                final boolean _tmpIsDetected;
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfIsDetected);
                _tmpIsDetected = _tmp_2 != 0;
                _item.setDetected(_tmpIsDetected);
                final boolean _tmpHasBeenShown;
                final int _tmp_3;
                _tmp_3 = _cursor.getInt(_cursorIndexOfHasBeenShown);
                _tmpHasBeenShown = _tmp_3 != 0;
                _item.setHasBeenShown(_tmpHasBeenShown);
                // Rows are appended in the order the cursor returns them.
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed and the query released even when a column lookup or setter
            // throws; release returns the query object to Room's pool, so it must not be touched
            // afterwards.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Inserts the list in one transaction with the OR ABORT adapter; if any element conflicts, the
     * exception rolls back every element inserted before it, leaving the table as it was.
     */
    @Override
    public long[] insertAll(List<RefuelStop> ent) {
        __db.beginTransaction();
        try {
            long[] _result =
                    __insertionAdapterOfRefuelStop.insert(ent);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Looks up one stop by primary key, returning null when no row has that _id.
     */
    @Override
    public RefuelStop getById(long id) {
        final String _sql = "SELECT * FROM refuel_stop WHERE _id = ?";
        // Pooled query sized for one argument, the id bound at position 1.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // Any id that is not stored, including 0, leads to the null result below.
        _statement.bindLong(_argIndex, id);
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
            final int _cursorIndexOfServerId = _cursor.getColumnIndexOrThrow("server_id");
            final int _cursorIndexOfUuid = _cursor.getColumnIndexOrThrow("uuid");
            final int _cursorIndexOfVehicleId = _cursor.getColumnIndexOrThrow("vehicle");
            final int _cursorIndexOfFuelState = _cursor.getColumnIndexOrThrow("fuel_state");
            final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
            final int _cursorIndexOfOdometerState = _cursor.getColumnIndexOrThrow("odometer_state");
            final int _cursorIndexOfKilometer = _cursor.getColumnIndexOrThrow("kilometer");
            final int _cursorIndexOfAddedLiter = _cursor.getColumnIndexOrThrow("added_liter");
            final int _cursorIndexOfPayment = _cursor.getColumnIndexOrThrow("payment");
            final int _cursorIndexOfShopName = _cursor.getColumnIndexOrThrow("shop_name");
            final int _cursorIndexOfLatitude = _cursor.getColumnIndexOrThrow("latitude");
            final int _cursorIndexOfLongitude = _cursor.getColumnIndexOrThrow("longitude");
            final int _cursorIndexOfShopLatitude = _cursor.getColumnIndexOrThrow("shop_latitude");
            final int _cursorIndexOfShopLongitude = _cursor.getColumnIndexOrThrow("shop_longitude");
            final int _cursorIndexOfShopAddress = _cursor.getColumnIndexOrThrow("shop_address");
            final int _cursorIndexOfIsActive = _cursor.getColumnIndexOrThrow("is_active");
            final int _cursorIndexOfShouldReload = _cursor.getColumnIndexOrThrow("should_reload");
            final int _cursorIndexOfAverageConsumption = _cursor.getColumnIndexOrThrow("average_consumption");
            final int _cursorIndexOfGpsStatus = _cursor.getColumnIndexOrThrow("gps_status");
            final int _cursorIndexOfAdapterName = _cursor.getColumnIndexOrThrow("adapter_name");
            final int _cursorIndexOfAverageConsumptionDongle = _cursor.getColumnIndexOrThrow("average_consumption_dongle");
            final int _cursorIndexOfNextServiceTime = _cursor.getColumnIndexOrThrow("next_service_time");
            final int _cursorIndexOfNextServiceDistance = _cursor.getColumnIndexOrThrow("next_service_distance");
            final int _cursorIndexOfOilChangeTime = _cursor.getColumnIndexOrThrow("oil_change_time");
            final int _cursorIndexOfOilChangeDistance = _cursor.getColumnIndexOrThrow("oil_change_distance");
            final int _cursorIndexOfIsDetected = _cursor.getColumnIndexOrThrow("is_detected");
            final int _cursorIndexOfHasBeenShown = _cursor.getColumnIndexOrThrow("has_been_shown");
            final RefuelStop _result;
            // Only the first row of the cursor is read; an empty cursor leads to null.
            if(_cursor.moveToFirst()) {
                _result = new RefuelStop();
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                _result.setId(_tmpId);
                final long _tmpServerId;
                _tmpServerId = _cursor.getLong(_cursorIndexOfServerId);
                _result.setServerId(_tmpServerId);
                final String _tmpUuid;
                _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
                _result.setUuid(_tmpUuid);
                final long _tmpVehicleId;
                _tmpVehicleId = _cursor.getLong(_cursorIndexOfVehicleId);
                _result.setVehicleId(_tmpVehicleId);
                final double _tmpFuelState;
                _tmpFuelState = _cursor.getDouble(_cursorIndexOfFuelState);
                _result.setFuelState(_tmpFuelState);
                final long _tmpTimestamp;
                _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                _result.setTimestamp(_tmpTimestamp);
                final double _tmpOdometerState;
                _tmpOdometerState = _cursor.getDouble(_cursorIndexOfOdometerState);
                _result.setOdometerState(_tmpOdometerState);
                final double _tmpKilometer;
                _tmpKilometer = _cursor.getDouble(_cursorIndexOfKilometer);
                _result.setKilometer(_tmpKilometer);
                final double _tmpAddedLiter;
                _tmpAddedLiter = _cursor.getDouble(_cursorIndexOfAddedLiter);
                _result.setAddedLiter(_tmpAddedLiter);
                final double _tmpPayment;
                _tmpPayment = _cursor.getDouble(_cursorIndexOfPayment);
                _result.setPayment(_tmpPayment);
                final String _tmpShopName;
                _tmpShopName = _cursor.getString(_cursorIndexOfShopName);
                _result.setShopName(_tmpShopName);
                final double _tmpLatitude;
                _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
                _result.setLatitude(_tmpLatitude);
                final double _tmpLongitude;
                _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
                _result.setLongitude(_tmpLongitude);
                final double _tmpShopLatitude;
                _tmpShopLatitude = _cursor.getDouble(_cursorIndexOfShopLatitude);
                _result.setShopLatitude(_tmpShopLatitude);
                final double _tmpShopLongitude;
                _tmpShopLongitude = _cursor.getDouble(_cursorIndexOfShopLongitude);
                _result.setShopLongitude(_tmpShopLongitude);
                final String _tmpShopAddress;
                _tmpShopAddress = _cursor.getString(_cursorIndexOfShopAddress);
                _result.setShopAddress(_tmpShopAddress);
                final boolean _tmpIsActive;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsActive);
                _tmpIsActive = _tmp != 0;
                _result.setActive(_tmpIsActive);
                final boolean _tmpShouldReload;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfShouldReload);
                _tmpShouldReload = _tmp_1 != 0;
                _result.setShouldReload(_tmpShouldReload);
                final double _tmpAverageConsumption;
                _tmpAverageConsumption = _cursor.getDouble(_cursorIndexOfAverageConsumption);
                _result.setAverageConsumption(_tmpAverageConsumption);
                final int _tmpGpsStatus;
                _tmpGpsStatus = _cursor.getInt(_cursorIndexOfGpsStatus);
                _result.setGpsStatus(_tmpGpsStatus);
                final String _tmpAdapterName;
                _tmpAdapterName = _cursor.getString(_cursorIndexOfAdapterName);
                _result.setAdapterName(_tmpAdapterName);
                final double _tmpAverageConsumptionDongle;
                _tmpAverageConsumptionDongle = _cursor.getDouble(_cursorIndexOfAverageConsumptionDongle);
                _result.setAverageConsumptionDongle(_tmpAverageConsumptionDongle);
                final double _tmpNextServiceTime;
                _tmpNextServiceTime = _cursor.getDouble(_cursorIndexOfNextServiceTime);
                _result.setNextServiceTime(_tmpNextServiceTime);
                final double _tmpNextServiceDistance;
                _tmpNextServiceDistance = _cursor.getDouble(_cursorIndexOfNextServiceDistance);
                _result.setNextServiceDistance(_tmpNextServiceDistance);
                final double _tmpOilChangeTime;
                _tmpOilChangeTime = _cursor.getDouble(_cursorIndexOfOilChangeTime);
                _result.setOilChangeTime(_tmpOilChangeTime);
                final double _tmpOilChangeDistance;
                _tmpOilChangeDistance = _cursor.getDouble(_cursorIndexOfOilChangeDistance);
                _result.setOilChangeDistance(_tmpOilChangeDistance);
                final boolean _tmpIsDetected;
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfIsDetected);
                _tmpIsDetected = _tmp_2 != 0;
                _result.setDetected(_tmpIsDetected);
                final boolean _tmpHasBeenShown;
                final int _tmp_3;
                _tmp_3 = _cursor.getInt(_cursorIndexOfHasBeenShown);
                _tmpHasBeenShown = _tmp_3 != 0;
                _result.setHasBeenShown(_tmpHasBeenShown);
            } else {
                // null is how a missing row is reported, so callers must check for it before use.
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns the newest stop of the vehicle that still has has_been_shown = 0, or null.
     */
    @Override
    public RefuelStop getLatestUnshown(Vehicle vehicle) {
        // The subquery finds the largest timestamp among the vehicle's unshown stops, and the
        // outer query picks unshown stops with that timestamp. For unshown stops at 100 and 250
        // and a shown one at 300, it returns the stop at 250. If the vehicle has no unshown stop,
        // MAX yields NULL, timestamp = NULL is never true, and the method returns null.
        final String _sql = "SELECT * FROM refuel_stop WHERE has_been_shown = 0 AND vehicle = ? AND timestamp = (SELECT MAX(timestamp) FROM refuel_stop WHERE has_been_shown = 0 AND vehicle = ?)";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        final long _tmp;
        // The vehicle is converted once per placeholder, since the outer query and the subquery
        // each need the same id.
        _tmp = VehicleDataUtil.idOrNegative(vehicle);
        _statement.bindLong(_argIndex, _tmp);
        _argIndex = 2;
        final long _tmp_1;
        _tmp_1 = VehicleDataUtil.idOrNegative(vehicle);
        _statement.bindLong(_argIndex, _tmp_1);
        // Both placeholders carry the same value; if they differed, one vehicle's maximum
        // timestamp would be matched against another vehicle's rows.
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
            final int _cursorIndexOfServerId = _cursor.getColumnIndexOrThrow("server_id");
            final int _cursorIndexOfUuid = _cursor.getColumnIndexOrThrow("uuid");
            final int _cursorIndexOfVehicleId = _cursor.getColumnIndexOrThrow("vehicle");
            final int _cursorIndexOfFuelState = _cursor.getColumnIndexOrThrow("fuel_state");
            final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
            final int _cursorIndexOfOdometerState = _cursor.getColumnIndexOrThrow("odometer_state");
            final int _cursorIndexOfKilometer = _cursor.getColumnIndexOrThrow("kilometer");
            final int _cursorIndexOfAddedLiter = _cursor.getColumnIndexOrThrow("added_liter");
            final int _cursorIndexOfPayment = _cursor.getColumnIndexOrThrow("payment");
            final int _cursorIndexOfShopName = _cursor.getColumnIndexOrThrow("shop_name");
            final int _cursorIndexOfLatitude = _cursor.getColumnIndexOrThrow("latitude");
            final int _cursorIndexOfLongitude = _cursor.getColumnIndexOrThrow("longitude");
            final int _cursorIndexOfShopLatitude = _cursor.getColumnIndexOrThrow("shop_latitude");
            final int _cursorIndexOfShopLongitude = _cursor.getColumnIndexOrThrow("shop_longitude");
            final int _cursorIndexOfShopAddress = _cursor.getColumnIndexOrThrow("shop_address");
            final int _cursorIndexOfIsActive = _cursor.getColumnIndexOrThrow("is_active");
            final int _cursorIndexOfShouldReload = _cursor.getColumnIndexOrThrow("should_reload");
            final int _cursorIndexOfAverageConsumption = _cursor.getColumnIndexOrThrow("average_consumption");
            final int _cursorIndexOfGpsStatus = _cursor.getColumnIndexOrThrow("gps_status");
            final int _cursorIndexOfAdapterName = _cursor.getColumnIndexOrThrow("adapter_name");
            final int _cursorIndexOfAverageConsumptionDongle = _cursor.getColumnIndexOrThrow("average_consumption_dongle");
            final int _cursorIndexOfNextServiceTime = _cursor.getColumnIndexOrThrow("next_service_time");
            final int _cursorIndexOfNextServiceDistance = _cursor.getColumnIndexOrThrow("next_service_distance");
            final int _cursorIndexOfOilChangeTime = _cursor.getColumnIndexOrThrow("oil_change_time");
            final int _cursorIndexOfOilChangeDistance = _cursor.getColumnIndexOrThrow("oil_change_distance");
            final int _cursorIndexOfIsDetected = _cursor.getColumnIndexOrThrow("is_detected");
            final int _cursorIndexOfHasBeenShown = _cursor.getColumnIndexOrThrow("has_been_shown");
            final RefuelStop _result;
            // If several unshown stops share the maximum timestamp, the first row the cursor
            // returns is taken; the query sets no order among them.
            if(_cursor.moveToFirst()) {
                _result = new RefuelStop();
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                _result.setId(_tmpId);
                final long _tmpServerId;
                _tmpServerId = _cursor.getLong(_cursorIndexOfServerId);
                _result.setServerId(_tmpServerId);
                final String _tmpUuid;
                _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
                _result.setUuid(_tmpUuid);
                final long _tmpVehicleId;
                _tmpVehicleId = _cursor.getLong(_cursorIndexOfVehicleId);
                _result.setVehicleId(_tmpVehicleId);
                final double _tmpFuelState;
                _tmpFuelState = _cursor.getDouble(_cursorIndexOfFuelState);
                _result.setFuelState(_tmpFuelState);
                final long _tmpTimestamp;
                _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                _result.setTimestamp(_tmpTimestamp);
                final double _tmpOdometerState;
                _tmpOdometerState = _cursor.getDouble(_cursorIndexOfOdometerState);
                _result.setOdometerState(_tmpOdometerState);
                final double _tmpKilometer;
                _tmpKilometer = _cursor.getDouble(_cursorIndexOfKilometer);
                _result.setKilometer(_tmpKilometer);
                final double _tmpAddedLiter;
                _tmpAddedLiter = _cursor.getDouble(_cursorIndexOfAddedLiter);
                _result.setAddedLiter(_tmpAddedLiter);
                final double _tmpPayment;
                _tmpPayment = _cursor.getDouble(_cursorIndexOfPayment);
                _result.setPayment(_tmpPayment);
                final String _tmpShopName;
                _tmpShopName = _cursor.getString(_cursorIndexOfShopName);
                _result.setShopName(_tmpShopName);
                final double _tmpLatitude;
                _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
                _result.setLatitude(_tmpLatitude);
                final double _tmpLongitude;
                _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
                _result.setLongitude(_tmpLongitude);
                final double _tmpShopLatitude;
                _tmpShopLatitude = _cursor.getDouble(_cursorIndexOfShopLatitude);
                _result.setShopLatitude(_tmpShopLatitude);
                final double _tmpShopLongitude;
                _tmpShopLongitude = _cursor.getDouble(_cursorIndexOfShopLongitude);
                _result.setShopLongitude(_tmpShopLongitude);
                final String _tmpShopAddress;
                _tmpShopAddress = _cursor.getString(_cursorIndexOfShopAddress);
                _result.setShopAddress(_tmpShopAddress);
                final boolean _tmpIsActive;
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfIsActive);
                _tmpIsActive = _tmp_2 != 0;
                _result.setActive(_tmpIsActive);
                final boolean _tmpShouldReload;
                final int _tmp_3;
                _tmp_3 = _cursor.getInt(_cursorIndexOfShouldReload);
                _tmpShouldReload = _tmp_3 != 0;
                _result.setShouldReload(_tmpShouldReload);
                final double _tmpAverageConsumption;
                _tmpAverageConsumption = _cursor.getDouble(_cursorIndexOfAverageConsumption);
                _result.setAverageConsumption(_tmpAverageConsumption);
                final int _tmpGpsStatus;
                _tmpGpsStatus = _cursor.getInt(_cursorIndexOfGpsStatus);
                _result.setGpsStatus(_tmpGpsStatus);
                final String _tmpAdapterName;
                _tmpAdapterName = _cursor.getString(_cursorIndexOfAdapterName);
                _result.setAdapterName(_tmpAdapterName);
                final double _tmpAverageConsumptionDongle;
                _tmpAverageConsumptionDongle = _cursor.getDouble(_cursorIndexOfAverageConsumptionDongle);
                _result.setAverageConsumptionDongle(_tmpAverageConsumptionDongle);
                final double _tmpNextServiceTime;
                _tmpNextServiceTime = _cursor.getDouble(_cursorIndexOfNextServiceTime);
                _result.setNextServiceTime(_tmpNextServiceTime);
                final double _tmpNextServiceDistance;
                _tmpNextServiceDistance = _cursor.getDouble(_cursorIndexOfNextServiceDistance);
                _result.setNextServiceDistance(_tmpNextServiceDistance);
                final double _tmpOilChangeTime;
                _tmpOilChangeTime = _cursor.getDouble(_cursorIndexOfOilChangeTime);
                _result.setOilChangeTime(_tmpOilChangeTime);
                final double _tmpOilChangeDistance;
                _tmpOilChangeDistance = _cursor.getDouble(_cursorIndexOfOilChangeDistance);
                _result.setOilChangeDistance(_tmpOilChangeDistance);
                final boolean _tmpIsDetected;
                final int _tmp_4;
                _tmp_4 = _cursor.getInt(_cursorIndexOfIsDetected);
                _tmpIsDetected = _tmp_4 != 0;
                _result.setDetected(_tmpIsDetected);
                final boolean _tmpHasBeenShown;
                final int _tmp_5;
                _tmp_5 = _cursor.getInt(_cursorIndexOfHasBeenShown);
                _tmpHasBeenShown = _tmp_5 != 0;
                _result.setHasBeenShown(_tmpHasBeenShown);
            } else {
                // null when the vehicle has no unshown stop.
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns the latest stop of the vehicle strictly before the given timestamp, or null. The
     * vehicle is turned into its id through VehicleDataUtil.idOrNegative.
     */
    @Override
    public RefuelStop getPreviousRefuel(Vehicle vehicle, long timestamp) {
        // Strict less-than excludes a stop at exactly the given time: for stops at 100, 200 and
        // 300, passing 300 returns the stop at 200 and passing 100 returns null. Descending order
        // puts the closest earlier stop first.
        final String _sql = "SELECT * FROM refuel_stop WHERE vehicle = ? AND timestamp < ? ORDER BY timestamp DESC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        final long _tmp;
        // The Vehicle parameter is reduced to the long bound at position 1; the long overload
        // below binds a raw id instead.
        _tmp = VehicleDataUtil.idOrNegative(vehicle);
        _statement.bindLong(_argIndex, _tmp);
        _argIndex = 2;
        _statement.bindLong(_argIndex, timestamp);
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
            final int _cursorIndexOfServerId = _cursor.getColumnIndexOrThrow("server_id");
            final int _cursorIndexOfUuid = _cursor.getColumnIndexOrThrow("uuid");
            final int _cursorIndexOfVehicleId = _cursor.getColumnIndexOrThrow("vehicle");
            final int _cursorIndexOfFuelState = _cursor.getColumnIndexOrThrow("fuel_state");
            final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
            final int _cursorIndexOfOdometerState = _cursor.getColumnIndexOrThrow("odometer_state");
            final int _cursorIndexOfKilometer = _cursor.getColumnIndexOrThrow("kilometer");
            final int _cursorIndexOfAddedLiter = _cursor.getColumnIndexOrThrow("added_liter");
            final int _cursorIndexOfPayment = _cursor.getColumnIndexOrThrow("payment");
            final int _cursorIndexOfShopName = _cursor.getColumnIndexOrThrow("shop_name");
            final int _cursorIndexOfLatitude = _cursor.getColumnIndexOrThrow("latitude");
            final int _cursorIndexOfLongitude = _cursor.getColumnIndexOrThrow("longitude");
            final int _cursorIndexOfShopLatitude = _cursor.getColumnIndexOrThrow("shop_latitude");
            final int _cursorIndexOfShopLongitude = _cursor.getColumnIndexOrThrow("shop_longitude");
            final int _cursorIndexOfShopAddress = _cursor.getColumnIndexOrThrow("shop_address");
            final int _cursorIndexOfIsActive = _cursor.getColumnIndexOrThrow("is_active");
            final int _cursorIndexOfShouldReload = _cursor.getColumnIndexOrThrow("should_reload");
            final int _cursorIndexOfAverageConsumption = _cursor.getColumnIndexOrThrow("average_consumption");
            final int _cursorIndexOfGpsStatus = _cursor.getColumnIndexOrThrow("gps_status");
            final int _cursorIndexOfAdapterName = _cursor.getColumnIndexOrThrow("adapter_name");
            final int _cursorIndexOfAverageConsumptionDongle = _cursor.getColumnIndexOrThrow("average_consumption_dongle");
            final int _cursorIndexOfNextServiceTime = _cursor.getColumnIndexOrThrow("next_service_time");
            final int _cursorIndexOfNextServiceDistance = _cursor.getColumnIndexOrThrow("next_service_distance");
            final int _cursorIndexOfOilChangeTime = _cursor.getColumnIndexOrThrow("oil_change_time");
            final int _cursorIndexOfOilChangeDistance = _cursor.getColumnIndexOrThrow("oil_change_distance");
            final int _cursorIndexOfIsDetected = _cursor.getColumnIndexOrThrow("is_detected");
            final int _cursorIndexOfHasBeenShown = _cursor.getColumnIndexOrThrow("has_been_shown");
            final RefuelStop _result;
            // Only the first row, the newest one before the timestamp, is mapped; the remaining
            // rows are left unread.
            if(_cursor.moveToFirst()) {
                _result = new RefuelStop();
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                _result.setId(_tmpId);
                final long _tmpServerId;
                _tmpServerId = _cursor.getLong(_cursorIndexOfServerId);
                _result.setServerId(_tmpServerId);
                final String _tmpUuid;
                _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
                _result.setUuid(_tmpUuid);
                final long _tmpVehicleId;
                _tmpVehicleId = _cursor.getLong(_cursorIndexOfVehicleId);
                _result.setVehicleId(_tmpVehicleId);
                final double _tmpFuelState;
                _tmpFuelState = _cursor.getDouble(_cursorIndexOfFuelState);
                _result.setFuelState(_tmpFuelState);
                final long _tmpTimestamp;
                _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                _result.setTimestamp(_tmpTimestamp);
                final double _tmpOdometerState;
                _tmpOdometerState = _cursor.getDouble(_cursorIndexOfOdometerState);
                _result.setOdometerState(_tmpOdometerState);
                final double _tmpKilometer;
                _tmpKilometer = _cursor.getDouble(_cursorIndexOfKilometer);
                _result.setKilometer(_tmpKilometer);
                final double _tmpAddedLiter;
                _tmpAddedLiter = _cursor.getDouble(_cursorIndexOfAddedLiter);
                _result.setAddedLiter(_tmpAddedLiter);
                final double _tmpPayment;
                _tmpPayment = _cursor.getDouble(_cursorIndexOfPayment);
                _result.setPayment(_tmpPayment);
                final String _tmpShopName;
                _tmpShopName = _cursor.getString(_cursorIndexOfShopName);
                _result.setShopName(_tmpShopName);
                final double _tmpLatitude;
                _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
                _result.setLatitude(_tmpLatitude);
                final double _tmpLongitude;
                _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
                _result.setLongitude(_tmpLongitude);
                final double _tmpShopLatitude;
                _tmpShopLatitude = _cursor.getDouble(_cursorIndexOfShopLatitude);
                _result.setShopLatitude(_tmpShopLatitude);
                final double _tmpShopLongitude;
                _tmpShopLongitude = _cursor.getDouble(_cursorIndexOfShopLongitude);
                _result.setShopLongitude(_tmpShopLongitude);
                final String _tmpShopAddress;
                _tmpShopAddress = _cursor.getString(_cursorIndexOfShopAddress);
                _result.setShopAddress(_tmpShopAddress);
                final boolean _tmpIsActive;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfIsActive);
                _tmpIsActive = _tmp_1 != 0;
                _result.setActive(_tmpIsActive);
                final boolean _tmpShouldReload;
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfShouldReload);
                _tmpShouldReload = _tmp_2 != 0;
                _result.setShouldReload(_tmpShouldReload);
                final double _tmpAverageConsumption;
                _tmpAverageConsumption = _cursor.getDouble(_cursorIndexOfAverageConsumption);
                _result.setAverageConsumption(_tmpAverageConsumption);
                final int _tmpGpsStatus;
                _tmpGpsStatus = _cursor.getInt(_cursorIndexOfGpsStatus);
                _result.setGpsStatus(_tmpGpsStatus);
                final String _tmpAdapterName;
                _tmpAdapterName = _cursor.getString(_cursorIndexOfAdapterName);
                _result.setAdapterName(_tmpAdapterName);
                final double _tmpAverageConsumptionDongle;
                _tmpAverageConsumptionDongle = _cursor.getDouble(_cursorIndexOfAverageConsumptionDongle);
                _result.setAverageConsumptionDongle(_tmpAverageConsumptionDongle);
                final double _tmpNextServiceTime;
                _tmpNextServiceTime = _cursor.getDouble(_cursorIndexOfNextServiceTime);
                _result.setNextServiceTime(_tmpNextServiceTime);
                final double _tmpNextServiceDistance;
                _tmpNextServiceDistance = _cursor.getDouble(_cursorIndexOfNextServiceDistance);
                _result.setNextServiceDistance(_tmpNextServiceDistance);
                final double _tmpOilChangeTime;
                _tmpOilChangeTime = _cursor.getDouble(_cursorIndexOfOilChangeTime);
                _result.setOilChangeTime(_tmpOilChangeTime);
                final double _tmpOilChangeDistance;
                _tmpOilChangeDistance = _cursor.getDouble(_cursorIndexOfOilChangeDistance);
                _result.setOilChangeDistance(_tmpOilChangeDistance);
                final boolean _tmpIsDetected;
                final int _tmp_3;
                _tmp_3 = _cursor.getInt(_cursorIndexOfIsDetected);
                _tmpIsDetected = _tmp_3 != 0;
                _result.setDetected(_tmpIsDetected);
                final boolean _tmpHasBeenShown;
                final int _tmp_4;
                _tmp_4 = _cursor.getInt(_cursorIndexOfHasBeenShown);
                _tmpHasBeenShown = _tmp_4 != 0;
                _result.setHasBeenShown(_tmpHasBeenShown);
            } else {
                // No earlier stop for the vehicle gives null.
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Same query as the Vehicle overload, for callers that already hold the vehicle id.
     */
    @Override
    public RefuelStop getPreviousRefuel(long vehicleId, long timestamp) {
        final String _sql = "SELECT * FROM refuel_stop WHERE vehicle = ? AND timestamp < ? ORDER BY timestamp DESC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        // The id is bound as given, so an id with no stops simply yields null.
        _statement.bindLong(_argIndex, vehicleId);
        _argIndex = 2;
        _statement.bindLong(_argIndex, timestamp);
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
            final int _cursorIndexOfServerId = _cursor.getColumnIndexOrThrow("server_id");
            final int _cursorIndexOfUuid = _cursor.getColumnIndexOrThrow("uuid");
            final int _cursorIndexOfVehicleId = _cursor.getColumnIndexOrThrow("vehicle");
            final int _cursorIndexOfFuelState = _cursor.getColumnIndexOrThrow("fuel_state");
            final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
            final int _cursorIndexOfOdometerState = _cursor.getColumnIndexOrThrow("odometer_state");
            final int _cursorIndexOfKilometer = _cursor.getColumnIndexOrThrow("kilometer");
            final int _cursorIndexOfAddedLiter = _cursor.getColumnIndexOrThrow("added_liter");
            final int _cursorIndexOfPayment = _cursor.getColumnIndexOrThrow("payment");
            final int _cursorIndexOfShopName = _cursor.getColumnIndexOrThrow("shop_name");
            final int _cursorIndexOfLatitude = _cursor.getColumnIndexOrThrow("latitude");
            final int _cursorIndexOfLongitude = _cursor.getColumnIndexOrThrow("longitude");
            final int _cursorIndexOfShopLatitude = _cursor.getColumnIndexOrThrow("shop_latitude");
            final int _cursorIndexOfShopLongitude = _cursor.getColumnIndexOrThrow("shop_longitude");
            final int _cursorIndexOfShopAddress = _cursor.getColumnIndexOrThrow("shop_address");
            final int _cursorIndexOfIsActive = _cursor.getColumnIndexOrThrow("is_active");
            final int _cursorIndexOfShouldReload = _cursor.getColumnIndexOrThrow("should_reload");
            final int _cursorIndexOfAverageConsumption = _cursor.getColumnIndexOrThrow("average_consumption");
            final int _cursorIndexOfGpsStatus = _cursor.getColumnIndexOrThrow("gps_status");
            final int _cursorIndexOfAdapterName = _cursor.getColumnIndexOrThrow("adapter_name");
            final int _cursorIndexOfAverageConsumptionDongle = _cursor.getColumnIndexOrThrow("average_consumption_dongle");
            final int _cursorIndexOfNextServiceTime = _cursor.getColumnIndexOrThrow("next_service_time");
            final int _cursorIndexOfNextServiceDistance = _cursor.getColumnIndexOrThrow("next_service_distance");
            final int _cursorIndexOfOilChangeTime = _cursor.getColumnIndexOrThrow("oil_change_time");
            final int _cursorIndexOfOilChangeDistance = _cursor.getColumnIndexOrThrow("oil_change_distance");
            final int _cursorIndexOfIsDetected = _cursor.getColumnIndexOrThrow("is_detected");
            final int _cursorIndexOfHasBeenShown = _cursor.getColumnIndexOrThrow("has_been_shown");
            final RefuelStop _result;
            // Maps the newest earlier stop, as in the other overload.
            if(_cursor.moveToFirst()) {
                _result = new RefuelStop();
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                _result.setId(_tmpId);
                final long _tmpServerId;
                _tmpServerId = _cursor.getLong(_cursorIndexOfServerId);
                _result.setServerId(_tmpServerId);
                final String _tmpUuid;
                _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
                _result.setUuid(_tmpUuid);
                final long _tmpVehicleId;
                _tmpVehicleId = _cursor.getLong(_cursorIndexOfVehicleId);
                _result.setVehicleId(_tmpVehicleId);
                final double _tmpFuelState;
                _tmpFuelState = _cursor.getDouble(_cursorIndexOfFuelState);
                _result.setFuelState(_tmpFuelState);
                final long _tmpTimestamp;
                _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                _result.setTimestamp(_tmpTimestamp);
                final double _tmpOdometerState;
                _tmpOdometerState = _cursor.getDouble(_cursorIndexOfOdometerState);
                _result.setOdometerState(_tmpOdometerState);
                final double _tmpKilometer;
                _tmpKilometer = _cursor.getDouble(_cursorIndexOfKilometer);
                _result.setKilometer(_tmpKilometer);
                final double _tmpAddedLiter;
                _tmpAddedLiter = _cursor.getDouble(_cursorIndexOfAddedLiter);
                _result.setAddedLiter(_tmpAddedLiter);
                final double _tmpPayment;
                _tmpPayment = _cursor.getDouble(_cursorIndexOfPayment);
                _result.setPayment(_tmpPayment);
                final String _tmpShopName;
                _tmpShopName = _cursor.getString(_cursorIndexOfShopName);
                _result.setShopName(_tmpShopName);
                final double _tmpLatitude;
                _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
                _result.setLatitude(_tmpLatitude);
                final double _tmpLongitude;
                _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
                _result.setLongitude(_tmpLongitude);
                final double _tmpShopLatitude;
                _tmpShopLatitude = _cursor.getDouble(_cursorIndexOfShopLatitude);
                _result.setShopLatitude(_tmpShopLatitude);
                final double _tmpShopLongitude;
                _tmpShopLongitude = _cursor.getDouble(_cursorIndexOfShopLongitude);
                _result.setShopLongitude(_tmpShopLongitude);
                final String _tmpShopAddress;
                _tmpShopAddress = _cursor.getString(_cursorIndexOfShopAddress);
                _result.setShopAddress(_tmpShopAddress);
                final boolean _tmpIsActive;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsActive);
                _tmpIsActive = _tmp != 0;
                _result.setActive(_tmpIsActive);
                final boolean _tmpShouldReload;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfShouldReload);
                _tmpShouldReload = _tmp_1 != 0;
                _result.setShouldReload(_tmpShouldReload);
                final double _tmpAverageConsumption;
                _tmpAverageConsumption = _cursor.getDouble(_cursorIndexOfAverageConsumption);
                _result.setAverageConsumption(_tmpAverageConsumption);
                final int _tmpGpsStatus;
                _tmpGpsStatus = _cursor.getInt(_cursorIndexOfGpsStatus);
                _result.setGpsStatus(_tmpGpsStatus);
                final String _tmpAdapterName;
                _tmpAdapterName = _cursor.getString(_cursorIndexOfAdapterName);
                _result.setAdapterName(_tmpAdapterName);
                final double _tmpAverageConsumptionDongle;
                _tmpAverageConsumptionDongle = _cursor.getDouble(_cursorIndexOfAverageConsumptionDongle);
                _result.setAverageConsumptionDongle(_tmpAverageConsumptionDongle);
                final double _tmpNextServiceTime;
                _tmpNextServiceTime = _cursor.getDouble(_cursorIndexOfNextServiceTime);
                _result.setNextServiceTime(_tmpNextServiceTime);
                final double _tmpNextServiceDistance;
                _tmpNextServiceDistance = _cursor.getDouble(_cursorIndexOfNextServiceDistance);
                _result.setNextServiceDistance(_tmpNextServiceDistance);
                final double _tmpOilChangeTime;
                _tmpOilChangeTime = _cursor.getDouble(_cursorIndexOfOilChangeTime);
                _result.setOilChangeTime(_tmpOilChangeTime);
                final double _tmpOilChangeDistance;
                _tmpOilChangeDistance = _cursor.getDouble(_cursorIndexOfOilChangeDistance);
                _result.setOilChangeDistance(_tmpOilChangeDistance);
                final boolean _tmpIsDetected;
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfIsDetected);
                _tmpIsDetected = _tmp_2 != 0;
                _result.setDetected(_tmpIsDetected);
                final boolean _tmpHasBeenShown;
                final int _tmp_3;
                _tmp_3 = _cursor.getInt(_cursorIndexOfHasBeenShown);
                _tmpHasBeenShown = _tmp_3 != 0;
                _result.setHasBeenShown(_tmpHasBeenShown);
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
     * Sums added_liter over the vehicle's inactive stops whose timestamp lies in the closed range
     * from start to end.
     */
    @Override
    public double sumAddedLiterBetween(Vehicle vehicle, long start, long end) {
        // BETWEEN includes both ends: start 100 and end 200 take in stops at 100, 150 and 200.
        // Only rows with is_active = 0 count, and if start exceeds end no row matches.
        final String _sql = "SELECT SUM(added_liter) FROM refuel_stop WHERE vehicle = ? AND timestamp BETWEEN ? AND ? AND is_active = 0";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        int _argIndex = 1;
        final long _tmp;
        _tmp = VehicleDataUtil.idOrNegative(vehicle);
        _statement.bindLong(_argIndex, _tmp);
        _argIndex = 2;
        _statement.bindLong(_argIndex, start);
        // start and end go to positions 2 and 3 with no check that start is not after end.
        _argIndex = 3;
        _statement.bindLong(_argIndex, end);
        final Cursor _cursor = __db.query(_statement);
        try {
            final double _result;
            // An aggregate without GROUP BY yields one row even when no stop matches, with SUM
            // giving SQL NULL, so this branch is taken in that case too; the else branch covers
            // only a cursor with no row.
            if(_cursor.moveToFirst()) {
                _result = _cursor.getDouble(0);
            } else {
                // Fallback of 0 for a cursor without a row.
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns every stop whose server_id is -1, as a list that is empty rather than null when none
     * qualify.
     */
    @Override
    public List<RefuelStop> getUnsynced() {
        // -1 is the marker resetServerIds writes to every row; a stop stored with server id 12 is
        // not returned until it is reset or updated to -1.
        final String _sql = "SELECT * FROM refuel_stop WHERE server_id = -1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // No arguments to bind; the marker is part of the SQL text.
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
            final int _cursorIndexOfServerId = _cursor.getColumnIndexOrThrow("server_id");
            final int _cursorIndexOfUuid = _cursor.getColumnIndexOrThrow("uuid");
            final int _cursorIndexOfVehicleId = _cursor.getColumnIndexOrThrow("vehicle");
            final int _cursorIndexOfFuelState = _cursor.getColumnIndexOrThrow("fuel_state");
            final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
            final int _cursorIndexOfOdometerState = _cursor.getColumnIndexOrThrow("odometer_state");
            final int _cursorIndexOfKilometer = _cursor.getColumnIndexOrThrow("kilometer");
            final int _cursorIndexOfAddedLiter = _cursor.getColumnIndexOrThrow("added_liter");
            final int _cursorIndexOfPayment = _cursor.getColumnIndexOrThrow("payment");
            final int _cursorIndexOfShopName = _cursor.getColumnIndexOrThrow("shop_name");
            final int _cursorIndexOfLatitude = _cursor.getColumnIndexOrThrow("latitude");
            final int _cursorIndexOfLongitude = _cursor.getColumnIndexOrThrow("longitude");
            final int _cursorIndexOfShopLatitude = _cursor.getColumnIndexOrThrow("shop_latitude");
            final int _cursorIndexOfShopLongitude = _cursor.getColumnIndexOrThrow("shop_longitude");
            final int _cursorIndexOfShopAddress = _cursor.getColumnIndexOrThrow("shop_address");
            final int _cursorIndexOfIsActive = _cursor.getColumnIndexOrThrow("is_active");
            final int _cursorIndexOfShouldReload = _cursor.getColumnIndexOrThrow("should_reload");
            final int _cursorIndexOfAverageConsumption = _cursor.getColumnIndexOrThrow("average_consumption");
            final int _cursorIndexOfGpsStatus = _cursor.getColumnIndexOrThrow("gps_status");
            final int _cursorIndexOfAdapterName = _cursor.getColumnIndexOrThrow("adapter_name");
            final int _cursorIndexOfAverageConsumptionDongle = _cursor.getColumnIndexOrThrow("average_consumption_dongle");
            final int _cursorIndexOfNextServiceTime = _cursor.getColumnIndexOrThrow("next_service_time");
            final int _cursorIndexOfNextServiceDistance = _cursor.getColumnIndexOrThrow("next_service_distance");
            final int _cursorIndexOfOilChangeTime = _cursor.getColumnIndexOrThrow("oil_change_time");
            final int _cursorIndexOfOilChangeDistance = _cursor.getColumnIndexOrThrow("oil_change_distance");
            final int _cursorIndexOfIsDetected = _cursor.getColumnIndexOrThrow("is_detected");
            final int _cursorIndexOfHasBeenShown = _cursor.getColumnIndexOrThrow("has_been_shown");
            // Rows are mapped exactly as in getAll, in the cursor's order.
            final List<RefuelStop> _result = new ArrayList<RefuelStop>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final RefuelStop _item;
                _item = new RefuelStop();
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                _item.setId(_tmpId);
                final long _tmpServerId;
                _tmpServerId = _cursor.getLong(_cursorIndexOfServerId);
                _item.setServerId(_tmpServerId);
                final String _tmpUuid;
                _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
                _item.setUuid(_tmpUuid);
                final long _tmpVehicleId;
                _tmpVehicleId = _cursor.getLong(_cursorIndexOfVehicleId);
                _item.setVehicleId(_tmpVehicleId);
                final double _tmpFuelState;
                _tmpFuelState = _cursor.getDouble(_cursorIndexOfFuelState);
                _item.setFuelState(_tmpFuelState);
                final long _tmpTimestamp;
                _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                _item.setTimestamp(_tmpTimestamp);
                final double _tmpOdometerState;
                _tmpOdometerState = _cursor.getDouble(_cursorIndexOfOdometerState);
                _item.setOdometerState(_tmpOdometerState);
                final double _tmpKilometer;
                _tmpKilometer = _cursor.getDouble(_cursorIndexOfKilometer);
                _item.setKilometer(_tmpKilometer);
                final double _tmpAddedLiter;
                _tmpAddedLiter = _cursor.getDouble(_cursorIndexOfAddedLiter);
                _item.setAddedLiter(_tmpAddedLiter);
                final double _tmpPayment;
                _tmpPayment = _cursor.getDouble(_cursorIndexOfPayment);
                _item.setPayment(_tmpPayment);
                final String _tmpShopName;
                _tmpShopName = _cursor.getString(_cursorIndexOfShopName);
                _item.setShopName(_tmpShopName);
                final double _tmpLatitude;
                _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
                _item.setLatitude(_tmpLatitude);
                final double _tmpLongitude;
                _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
                _item.setLongitude(_tmpLongitude);
                final double _tmpShopLatitude;
                _tmpShopLatitude = _cursor.getDouble(_cursorIndexOfShopLatitude);
                _item.setShopLatitude(_tmpShopLatitude);
                final double _tmpShopLongitude;
                _tmpShopLongitude = _cursor.getDouble(_cursorIndexOfShopLongitude);
                _item.setShopLongitude(_tmpShopLongitude);
                final String _tmpShopAddress;
                _tmpShopAddress = _cursor.getString(_cursorIndexOfShopAddress);
                _item.setShopAddress(_tmpShopAddress);
                final boolean _tmpIsActive;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsActive);
                _tmpIsActive = _tmp != 0;
                _item.setActive(_tmpIsActive);
                final boolean _tmpShouldReload;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfShouldReload);
                _tmpShouldReload = _tmp_1 != 0;
                _item.setShouldReload(_tmpShouldReload);
                final double _tmpAverageConsumption;
                _tmpAverageConsumption = _cursor.getDouble(_cursorIndexOfAverageConsumption);
                _item.setAverageConsumption(_tmpAverageConsumption);
                final int _tmpGpsStatus;
                _tmpGpsStatus = _cursor.getInt(_cursorIndexOfGpsStatus);
                _item.setGpsStatus(_tmpGpsStatus);
                final String _tmpAdapterName;
                _tmpAdapterName = _cursor.getString(_cursorIndexOfAdapterName);
                _item.setAdapterName(_tmpAdapterName);
                final double _tmpAverageConsumptionDongle;
                _tmpAverageConsumptionDongle = _cursor.getDouble(_cursorIndexOfAverageConsumptionDongle);
                _item.setAverageConsumptionDongle(_tmpAverageConsumptionDongle);
                final double _tmpNextServiceTime;
                _tmpNextServiceTime = _cursor.getDouble(_cursorIndexOfNextServiceTime);
                _item.setNextServiceTime(_tmpNextServiceTime);
                final double _tmpNextServiceDistance;
                _tmpNextServiceDistance = _cursor.getDouble(_cursorIndexOfNextServiceDistance);
                _item.setNextServiceDistance(_tmpNextServiceDistance);
                final double _tmpOilChangeTime;
                _tmpOilChangeTime = _cursor.getDouble(_cursorIndexOfOilChangeTime);
                _item.setOilChangeTime(_tmpOilChangeTime);
                final double _tmpOilChangeDistance;
                _tmpOilChangeDistance = _cursor.getDouble(_cursorIndexOfOilChangeDistance);
                _item.setOilChangeDistance(_tmpOilChangeDistance);
                final boolean _tmpIsDetected;
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfIsDetected);
                _tmpIsDetected = _tmp_2 != 0;
                _item.setDetected(_tmpIsDetected);
                final boolean _tmpHasBeenShown;
                final int _tmp_3;
                _tmp_3 = _cursor.getInt(_cursorIndexOfHasBeenShown);
                _tmpHasBeenShown = _tmp_3 != 0;
                _item.setHasBeenShown(_tmpHasBeenShown);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns the vehicle's stops with is_active = 0, oldest first.
     */
    @Override
    public List<RefuelStop> getInactiveForVehicle(Vehicle vehicle) {
        // ORDER BY timestamp is ascending, so stops at 300, 100 and 200 come back as 100, 200,
        // 300; stops with equal timestamps have no fixed order between them.
        final String _sql = "SELECT * FROM refuel_stop WHERE is_active = 0 AND vehicle = ? ORDER BY timestamp";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        final long _tmp;
        _tmp = VehicleDataUtil.idOrNegative(vehicle);
        _statement.bindLong(_argIndex, _tmp);
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
            final int _cursorIndexOfServerId = _cursor.getColumnIndexOrThrow("server_id");
            final int _cursorIndexOfUuid = _cursor.getColumnIndexOrThrow("uuid");
            final int _cursorIndexOfVehicleId = _cursor.getColumnIndexOrThrow("vehicle");
            final int _cursorIndexOfFuelState = _cursor.getColumnIndexOrThrow("fuel_state");
            final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
            final int _cursorIndexOfOdometerState = _cursor.getColumnIndexOrThrow("odometer_state");
            final int _cursorIndexOfKilometer = _cursor.getColumnIndexOrThrow("kilometer");
            final int _cursorIndexOfAddedLiter = _cursor.getColumnIndexOrThrow("added_liter");
            final int _cursorIndexOfPayment = _cursor.getColumnIndexOrThrow("payment");
            final int _cursorIndexOfShopName = _cursor.getColumnIndexOrThrow("shop_name");
            final int _cursorIndexOfLatitude = _cursor.getColumnIndexOrThrow("latitude");
            final int _cursorIndexOfLongitude = _cursor.getColumnIndexOrThrow("longitude");
            final int _cursorIndexOfShopLatitude = _cursor.getColumnIndexOrThrow("shop_latitude");
            final int _cursorIndexOfShopLongitude = _cursor.getColumnIndexOrThrow("shop_longitude");
            final int _cursorIndexOfShopAddress = _cursor.getColumnIndexOrThrow("shop_address");
            final int _cursorIndexOfIsActive = _cursor.getColumnIndexOrThrow("is_active");
            final int _cursorIndexOfShouldReload = _cursor.getColumnIndexOrThrow("should_reload");
            final int _cursorIndexOfAverageConsumption = _cursor.getColumnIndexOrThrow("average_consumption");
            final int _cursorIndexOfGpsStatus = _cursor.getColumnIndexOrThrow("gps_status");
            final int _cursorIndexOfAdapterName = _cursor.getColumnIndexOrThrow("adapter_name");
            final int _cursorIndexOfAverageConsumptionDongle = _cursor.getColumnIndexOrThrow("average_consumption_dongle");
            final int _cursorIndexOfNextServiceTime = _cursor.getColumnIndexOrThrow("next_service_time");
            final int _cursorIndexOfNextServiceDistance = _cursor.getColumnIndexOrThrow("next_service_distance");
            final int _cursorIndexOfOilChangeTime = _cursor.getColumnIndexOrThrow("oil_change_time");
            final int _cursorIndexOfOilChangeDistance = _cursor.getColumnIndexOrThrow("oil_change_distance");
            final int _cursorIndexOfIsDetected = _cursor.getColumnIndexOrThrow("is_detected");
            final int _cursorIndexOfHasBeenShown = _cursor.getColumnIndexOrThrow("has_been_shown");
            // Every element has isActive() false, since only rows storing 0 pass the filter and 0
            // maps to false.
            final List<RefuelStop> _result = new ArrayList<RefuelStop>(_cursor.getCount());
            // Each row goes through the same column-to-setter copying as getAll; adding a column
            // to the table means extending every such block and every bind method in this class.
            while(_cursor.moveToNext()) {
                final RefuelStop _item;
                _item = new RefuelStop();
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                _item.setId(_tmpId);
                final long _tmpServerId;
                _tmpServerId = _cursor.getLong(_cursorIndexOfServerId);
                _item.setServerId(_tmpServerId);
                final String _tmpUuid;
                _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
                _item.setUuid(_tmpUuid);
                final long _tmpVehicleId;
                _tmpVehicleId = _cursor.getLong(_cursorIndexOfVehicleId);
                _item.setVehicleId(_tmpVehicleId);
                final double _tmpFuelState;
                _tmpFuelState = _cursor.getDouble(_cursorIndexOfFuelState);
                _item.setFuelState(_tmpFuelState);
                final long _tmpTimestamp;
                _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                _item.setTimestamp(_tmpTimestamp);
                final double _tmpOdometerState;
                _tmpOdometerState = _cursor.getDouble(_cursorIndexOfOdometerState);
                _item.setOdometerState(_tmpOdometerState);
                final double _tmpKilometer;
                _tmpKilometer = _cursor.getDouble(_cursorIndexOfKilometer);
                _item.setKilometer(_tmpKilometer);
                final double _tmpAddedLiter;
                _tmpAddedLiter = _cursor.getDouble(_cursorIndexOfAddedLiter);
                _item.setAddedLiter(_tmpAddedLiter);
                final double _tmpPayment;
                _tmpPayment = _cursor.getDouble(_cursorIndexOfPayment);
                _item.setPayment(_tmpPayment);
                final String _tmpShopName;
                _tmpShopName = _cursor.getString(_cursorIndexOfShopName);
                _item.setShopName(_tmpShopName);
                final double _tmpLatitude;
                _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
                _item.setLatitude(_tmpLatitude);
                final double _tmpLongitude;
                _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
                _item.setLongitude(_tmpLongitude);
                final double _tmpShopLatitude;
                _tmpShopLatitude = _cursor.getDouble(_cursorIndexOfShopLatitude);
                _item.setShopLatitude(_tmpShopLatitude);
                final double _tmpShopLongitude;
                _tmpShopLongitude = _cursor.getDouble(_cursorIndexOfShopLongitude);
                _item.setShopLongitude(_tmpShopLongitude);
                final String _tmpShopAddress;
                _tmpShopAddress = _cursor.getString(_cursorIndexOfShopAddress);
                _item.setShopAddress(_tmpShopAddress);
                final boolean _tmpIsActive;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfIsActive);
                _tmpIsActive = _tmp_1 != 0;
                _item.setActive(_tmpIsActive);
                final boolean _tmpShouldReload;
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfShouldReload);
                _tmpShouldReload = _tmp_2 != 0;
                _item.setShouldReload(_tmpShouldReload);
                final double _tmpAverageConsumption;
                _tmpAverageConsumption = _cursor.getDouble(_cursorIndexOfAverageConsumption);
                _item.setAverageConsumption(_tmpAverageConsumption);
                final int _tmpGpsStatus;
                _tmpGpsStatus = _cursor.getInt(_cursorIndexOfGpsStatus);
                _item.setGpsStatus(_tmpGpsStatus);
                final String _tmpAdapterName;
                _tmpAdapterName = _cursor.getString(_cursorIndexOfAdapterName);
                _item.setAdapterName(_tmpAdapterName);
                final double _tmpAverageConsumptionDongle;
                _tmpAverageConsumptionDongle = _cursor.getDouble(_cursorIndexOfAverageConsumptionDongle);
                _item.setAverageConsumptionDongle(_tmpAverageConsumptionDongle);
                final double _tmpNextServiceTime;
                _tmpNextServiceTime = _cursor.getDouble(_cursorIndexOfNextServiceTime);
                _item.setNextServiceTime(_tmpNextServiceTime);
                final double _tmpNextServiceDistance;
                _tmpNextServiceDistance = _cursor.getDouble(_cursorIndexOfNextServiceDistance);
                _item.setNextServiceDistance(_tmpNextServiceDistance);
                final double _tmpOilChangeTime;
                _tmpOilChangeTime = _cursor.getDouble(_cursorIndexOfOilChangeTime);
                _item.setOilChangeTime(_tmpOilChangeTime);
                final double _tmpOilChangeDistance;
                _tmpOilChangeDistance = _cursor.getDouble(_cursorIndexOfOilChangeDistance);
                _item.setOilChangeDistance(_tmpOilChangeDistance);
                final boolean _tmpIsDetected;
                final int _tmp_3;
                _tmp_3 = _cursor.getInt(_cursorIndexOfIsDetected);
                _tmpIsDetected = _tmp_3 != 0;
                _item.setDetected(_tmpIsDetected);
                final boolean _tmpHasBeenShown;
                final int _tmp_4;
                _tmp_4 = _cursor.getInt(_cursorIndexOfHasBeenShown);
                _tmpHasBeenShown = _tmp_4 != 0;
                _item.setHasBeenShown(_tmpHasBeenShown);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Counterpart of getInactiveForVehicle for is_active = 1, also oldest first.
     */
    @Override
    public List<RefuelStop> getActiveForVehicle(Vehicle vehicle) {
        // Only rows storing exactly 1 qualify; any other nonzero value would read as active
        // through the != 0 check yet never appear in this list.
        final String _sql = "SELECT * FROM refuel_stop WHERE is_active = 1 AND vehicle = ? ORDER BY timestamp";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        final long _tmp;
        _tmp = VehicleDataUtil.idOrNegative(vehicle);
        _statement.bindLong(_argIndex, _tmp);
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
            final int _cursorIndexOfServerId = _cursor.getColumnIndexOrThrow("server_id");
            final int _cursorIndexOfUuid = _cursor.getColumnIndexOrThrow("uuid");
            final int _cursorIndexOfVehicleId = _cursor.getColumnIndexOrThrow("vehicle");
            final int _cursorIndexOfFuelState = _cursor.getColumnIndexOrThrow("fuel_state");
            final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
            final int _cursorIndexOfOdometerState = _cursor.getColumnIndexOrThrow("odometer_state");
            final int _cursorIndexOfKilometer = _cursor.getColumnIndexOrThrow("kilometer");
            final int _cursorIndexOfAddedLiter = _cursor.getColumnIndexOrThrow("added_liter");
            final int _cursorIndexOfPayment = _cursor.getColumnIndexOrThrow("payment");
            final int _cursorIndexOfShopName = _cursor.getColumnIndexOrThrow("shop_name");
            final int _cursorIndexOfLatitude = _cursor.getColumnIndexOrThrow("latitude");
            final int _cursorIndexOfLongitude = _cursor.getColumnIndexOrThrow("longitude");
            final int _cursorIndexOfShopLatitude = _cursor.getColumnIndexOrThrow("shop_latitude");
            final int _cursorIndexOfShopLongitude = _cursor.getColumnIndexOrThrow("shop_longitude");
            final int _cursorIndexOfShopAddress = _cursor.getColumnIndexOrThrow("shop_address");
            final int _cursorIndexOfIsActive = _cursor.getColumnIndexOrThrow("is_active");
            final int _cursorIndexOfShouldReload = _cursor.getColumnIndexOrThrow("should_reload");
            final int _cursorIndexOfAverageConsumption = _cursor.getColumnIndexOrThrow("average_consumption");
            final int _cursorIndexOfGpsStatus = _cursor.getColumnIndexOrThrow("gps_status");
            final int _cursorIndexOfAdapterName = _cursor.getColumnIndexOrThrow("adapter_name");
            final int _cursorIndexOfAverageConsumptionDongle = _cursor.getColumnIndexOrThrow("average_consumption_dongle");
            final int _cursorIndexOfNextServiceTime = _cursor.getColumnIndexOrThrow("next_service_time");
            final int _cursorIndexOfNextServiceDistance = _cursor.getColumnIndexOrThrow("next_service_distance");
            final int _cursorIndexOfOilChangeTime = _cursor.getColumnIndexOrThrow("oil_change_time");
            final int _cursorIndexOfOilChangeDistance = _cursor.getColumnIndexOrThrow("oil_change_distance");
            final int _cursorIndexOfIsDetected = _cursor.getColumnIndexOrThrow("is_detected");
            final int _cursorIndexOfHasBeenShown = _cursor.getColumnIndexOrThrow("has_been_shown");
            // An empty result yields an empty list.
            final List<RefuelStop> _result = new ArrayList<RefuelStop>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final RefuelStop _item;
                _item = new RefuelStop();
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                _item.setId(_tmpId);
                final long _tmpServerId;
                _tmpServerId = _cursor.getLong(_cursorIndexOfServerId);
                _item.setServerId(_tmpServerId);
                final String _tmpUuid;
                _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
                _item.setUuid(_tmpUuid);
                final long _tmpVehicleId;
                _tmpVehicleId = _cursor.getLong(_cursorIndexOfVehicleId);
                _item.setVehicleId(_tmpVehicleId);
                final double _tmpFuelState;
                _tmpFuelState = _cursor.getDouble(_cursorIndexOfFuelState);
                _item.setFuelState(_tmpFuelState);
                final long _tmpTimestamp;
                _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                _item.setTimestamp(_tmpTimestamp);
                final double _tmpOdometerState;
                _tmpOdometerState = _cursor.getDouble(_cursorIndexOfOdometerState);
                _item.setOdometerState(_tmpOdometerState);
                final double _tmpKilometer;
                _tmpKilometer = _cursor.getDouble(_cursorIndexOfKilometer);
                _item.setKilometer(_tmpKilometer);
                final double _tmpAddedLiter;
                _tmpAddedLiter = _cursor.getDouble(_cursorIndexOfAddedLiter);
                _item.setAddedLiter(_tmpAddedLiter);
                final double _tmpPayment;
                _tmpPayment = _cursor.getDouble(_cursorIndexOfPayment);
                _item.setPayment(_tmpPayment);
                final String _tmpShopName;
                _tmpShopName = _cursor.getString(_cursorIndexOfShopName);
                _item.setShopName(_tmpShopName);
                final double _tmpLatitude;
                _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
                _item.setLatitude(_tmpLatitude);
                final double _tmpLongitude;
                _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
                _item.setLongitude(_tmpLongitude);
                final double _tmpShopLatitude;
                _tmpShopLatitude = _cursor.getDouble(_cursorIndexOfShopLatitude);
                _item.setShopLatitude(_tmpShopLatitude);
                final double _tmpShopLongitude;
                _tmpShopLongitude = _cursor.getDouble(_cursorIndexOfShopLongitude);
                _item.setShopLongitude(_tmpShopLongitude);
                final String _tmpShopAddress;
                _tmpShopAddress = _cursor.getString(_cursorIndexOfShopAddress);
                _item.setShopAddress(_tmpShopAddress);
                final boolean _tmpIsActive;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfIsActive);
                _tmpIsActive = _tmp_1 != 0;
                _item.setActive(_tmpIsActive);
                final boolean _tmpShouldReload;
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfShouldReload);
                _tmpShouldReload = _tmp_2 != 0;
                _item.setShouldReload(_tmpShouldReload);
                final double _tmpAverageConsumption;
                _tmpAverageConsumption = _cursor.getDouble(_cursorIndexOfAverageConsumption);
                _item.setAverageConsumption(_tmpAverageConsumption);
                final int _tmpGpsStatus;
                _tmpGpsStatus = _cursor.getInt(_cursorIndexOfGpsStatus);
                _item.setGpsStatus(_tmpGpsStatus);
                final String _tmpAdapterName;
                _tmpAdapterName = _cursor.getString(_cursorIndexOfAdapterName);
                _item.setAdapterName(_tmpAdapterName);
                final double _tmpAverageConsumptionDongle;
                _tmpAverageConsumptionDongle = _cursor.getDouble(_cursorIndexOfAverageConsumptionDongle);
                _item.setAverageConsumptionDongle(_tmpAverageConsumptionDongle);
                final double _tmpNextServiceTime;
                _tmpNextServiceTime = _cursor.getDouble(_cursorIndexOfNextServiceTime);
                _item.setNextServiceTime(_tmpNextServiceTime);
                final double _tmpNextServiceDistance;
                _tmpNextServiceDistance = _cursor.getDouble(_cursorIndexOfNextServiceDistance);
                _item.setNextServiceDistance(_tmpNextServiceDistance);
                final double _tmpOilChangeTime;
                _tmpOilChangeTime = _cursor.getDouble(_cursorIndexOfOilChangeTime);
                _item.setOilChangeTime(_tmpOilChangeTime);
                final double _tmpOilChangeDistance;
                _tmpOilChangeDistance = _cursor.getDouble(_cursorIndexOfOilChangeDistance);
                _item.setOilChangeDistance(_tmpOilChangeDistance);
                final boolean _tmpIsDetected;
                final int _tmp_3;
                _tmp_3 = _cursor.getInt(_cursorIndexOfIsDetected);
                _tmpIsDetected = _tmp_3 != 0;
                _item.setDetected(_tmpIsDetected);
                final boolean _tmpHasBeenShown;
                final int _tmp_4;
                _tmp_4 = _cursor.getInt(_cursorIndexOfHasBeenShown);
                _tmpHasBeenShown = _tmp_4 != 0;
                _item.setHasBeenShown(_tmpHasBeenShown);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Inserts one stop with the OR IGNORE adapter and returns its row id, or -1 when a conflict
     * made SQLite skip the row.
     */
    long insertIgnore(RefuelStop ent) {
        __db.beginTransaction();
        try {
            final long _result =
                    __insertionAdapterOfRefuelStop_1.insertAndReturnId(ent);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Same range and is_active = 0 rules as sumAddedLiterBetween, applied to the payment column.
     */
    @Override
    public double sumPaymentBetween(Vehicle vehicle, long start, long end) {
        // For inactive stops paying 40.0 at 100 and 25.5 at 200, with start 100 and end 200, the
        // result is 65.5; a stop at 201 would be left out.
        final String _sql = "SELECT SUM(payment) FROM refuel_stop WHERE vehicle = ? AND timestamp BETWEEN ? AND ? AND is_active = 0";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        int _argIndex = 1;
        final long _tmp;
        _tmp = VehicleDataUtil.idOrNegative(vehicle);
        _statement.bindLong(_argIndex, _tmp);
        _argIndex = 2;
        _statement.bindLong(_argIndex, start);
        _argIndex = 3;
        _statement.bindLong(_argIndex, end);
        final Cursor _cursor = __db.query(_statement);
        try {
            final double _result;
            if(_cursor.moveToFirst()) {
                _result = _cursor.getDouble(0);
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
     * Reads only server_id for the given local id.
     */
    @Override
    long getServerIdById(long refuelStopId) {
        // The query selects a single column, so it is read at position 0 rather than by name.
        final String _sql = "SELECT server_id FROM refuel_stop WHERE _id = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, refuelStopId);
        final Cursor _cursor = __db.query(_statement);
        try {
            final long _result;
            if(_cursor.moveToFirst()) {
                _result = _cursor.getLong(0);
            } else {
                // A missing row returns 0, which callers cannot tell apart from a row that stores
                // 0; a stored -1 comes back as -1.
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Shared, reusable statement that marks every row unsynced.
     */
    private final SharedSQLiteStatement __preparedStmtOfResetServerIds;

    /**
     * Sets server_id to -1 on all rows in one transaction.
     */
    @Override
    public void resetServerIds() {
        // The statement is acquired before the transaction and released only after it ends, in
        // finally, so it is handed back even when execution throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfResetServerIds.acquire();
        __db.beginTransaction();
        try {
            // The affected row count is discarded; callers learn nothing about how many rows
            // changed.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfResetServerIds.release(_stmt);
        }
    }

    /**
     * Deletes each listed stop by its id in one transaction without returning the counts; items
     * with no stored row are passed over without error.
     */
    @Override
    public void deleteList(List<RefuelStop> items) {
        __db.beginTransaction();
        try {
            // An exception on any item leaves the success mark unset, so none of the deletions
            // from this list persist.
            __deletionAdapterOfRefuelStop.handleMultiple(items);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Shared statement that empties the table.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    /**
     * Removes every refuel stop in one transaction, with the same acquire and release order as
     * resetServerIds.
     */
    @Override
    public void deleteAll() {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
            // The number of rows removed is discarded.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteAll.release(_stmt);
        }
    }
}
