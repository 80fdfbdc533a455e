/*
 * Reads and writes rows of the uds_vehicle_data table through Room's low-level adapters, mapping
 * each row to a VehicleStatus and back. The constructor builds one adapter or shared statement per
 * write operation, all bound to the same RoomDatabase. Each write method opens a transaction, runs
 * its adapter or statement, marks success and ends the transaction in a finally block, so a thrown
 * exception rolls the work back. The read methods bind their arguments to a pooled
 * RoomSQLiteQuery, copy each cursor row into a new VehicleStatus column by column, and close the
 * cursor and release the query in finally. The insertEntity, updateEntity and deleteEntity
 * overrides cast the generic TimestampHolder to VehicleStatus and forward to the typed methods.
 */
package app.core;

import de.daldazo.avacar.model.car.Vehicle;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import android.database.Cursor;

import de.daldazo.avacar.persistence.TimestampHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Data Access Object for the uds_vehicle_data table
 */

public class UdsVehicleDataDao extends BaseDao2  {

    /**
     * Database that every adapter, shared statement and query in this class runs against; its
     * transaction calls wrap each write method.
     */
    private final RoomDatabase __db;

    /**
     * Insert adapter with OR ABORT, so a constraint conflict throws; used by insertAll, where the
     * throw also rolls back the whole list.
     */
    private final EntityInsertionAdapter<VehicleStatus> __insertionAdapterOfVehicleStatus;

    /**
     * Second insert adapter with OR IGNORE, so a conflicting row is skipped instead of throwing;
     * used by insertIgnore and through it by insertEntity.
     */
    private final EntityInsertionAdapter<VehicleStatus> __insertionAdapterOfVehicleStatus_1;

    /**
     * Deletes one row matched only by _id; no other field of the passed VehicleStatus is bound.
     */
    private final EntityDeletionOrUpdateAdapter<VehicleStatus> __deletionAdapterOfVehicleStatus;

    /**
     * Rewrites every column of the row whose _id matches the entity's id.
     */
    private final EntityDeletionOrUpdateAdapter<VehicleStatus> __updateAdapterOfVehicleStatus;

    /**
     * Updates six columns of the rows matched by name and vehicle; its parameters are bound in
     * updateFields.
     */
    private final SharedSQLiteStatement __preparedStmtOfUpdateFieldsByName;

    /**
     * Empties the table; the statement has no WHERE clause.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    /**
     * Sets server_id to -1 on every row.
     */
    private final SharedSQLiteStatement __preparedStmtOfResetServerId;

    /**
     * Builds every adapter and shared statement once, up front; they are reused for the life of
     * the DAO, so each write method only binds values and executes.
     */
    public UdsVehicleDataDao(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfVehicleStatus = new EntityInsertionAdapter<VehicleStatus>(__db) {
            @Override
            public String createQuery() {
                // nullif(?, 0) stores NULL in place of an id of 0, so an entity whose id is still
                // 0 is inserted without an explicit _id. The column order here must match bind
                // indexes 1 to 8 below.
                return "INSERT OR ABORT INTO `uds_vehicle_data`(`_id`,`vehicle`,`name`,`timestamp`,`double_value`,`url`,`attribute_url`,`server_id`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(final SupportSQLiteStatement __stmt,
                                  final VehicleStatus value) {
                // Column names differ from the entity properties. isEnabled goes to double_value
                // via ValueConverters.fromBoolean, signal strength goes to url, and index goes to
                // attribute_url. The read methods reverse this mapping, so change both sides
                // together.
                __stmt.bindLong(1, value.getId());
                // The vehicle column holds only the numeric id from VehicleConverter.idOf, not the
                // Vehicle object; the readers rebuild it with VehicleConverter.findVehicle.
                __stmt.bindLong(2, VehicleConverter.idOf(value.getDetail()));
                // A null name goes through bindNull; the string binder is only given non-null
                // values.
                if (value.getName() == null) {
                    __stmt.bindNull(3);
                } else {
                    __stmt.bindString(3, value.getName());
                }
                __stmt.bindLong(4, value.getLastUpdate());
                __stmt.bindDouble(5, ValueConverters.fromBoolean(value.isEnabled()));
                __stmt.bindLong(6, value.getSignalStrength());
                __stmt.bindLong(7, value.getIndex());
                __stmt.bindLong(8, value.getServerId());
            }
        };
        this.__insertionAdapterOfVehicleStatus_1 = new EntityInsertionAdapter<VehicleStatus>(__db) {
            @Override
            public String createQuery() {
                // Same column list and bindings as the OR ABORT adapter, with only the conflict
                // clause different, so the two bind bodies have to be kept in step.
                return "INSERT OR IGNORE INTO `uds_vehicle_data`(`_id`,`vehicle`,`name`,`timestamp`,`double_value`,`url`,`attribute_url`,`server_id`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(final SupportSQLiteStatement __stmt,
                                  final VehicleStatus value) {
                __stmt.bindLong(1, value.getId());
                __stmt.bindLong(2, VehicleConverter.idOf(value.getDetail()));
                if (value.getName() == null) {
                    __stmt.bindNull(3);
                } else {
                    __stmt.bindString(3, value.getName());
                }
                __stmt.bindLong(4, value.getLastUpdate());
                __stmt.bindDouble(5, ValueConverters.fromBoolean(value.isEnabled()));
                __stmt.bindLong(6, value.getSignalStrength());
                __stmt.bindLong(7, value.getIndex());
                __stmt.bindLong(8, value.getServerId());
            }
        };
        this.__deletionAdapterOfVehicleStatus = new EntityDeletionOrUpdateAdapter<VehicleStatus>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `uds_vehicle_data` WHERE `_id` = ?";
            }

            @Override
            public void bind(final SupportSQLiteStatement __stmt, final VehicleStatus value) {
                __stmt.bindLong(1, value.getId());
            }
        };
        this.__updateAdapterOfVehicleStatus = new EntityDeletionOrUpdateAdapter<VehicleStatus>(__db) {
            @Override
            public String createQuery() {
                // _id is both set and matched. bind passes the same id to parameters 1 and 9,
                // so a row's key never changes here. OR ABORT makes a constraint conflict throw.
                return "UPDATE OR ABORT `uds_vehicle_data` SET `_id` = ?,`vehicle` = ?,`name` = ?,`timestamp` = ?,`double_value` = ?,`url` = ?,`attribute_url` = ?,`server_id` = ? WHERE `_id` = ?";
            }

            @Override
            public void bind(final SupportSQLiteStatement __stmt, final VehicleStatus value) {
                __stmt.bindLong(1, value.getId());
                __stmt.bindLong(2, VehicleConverter.idOf(value.getDetail()));
                if (value.getName() == null) {
                    __stmt.bindNull(3);
                } else {
                    __stmt.bindString(3, value.getName());
                }
                __stmt.bindLong(4, value.getLastUpdate());
                __stmt.bindDouble(5, ValueConverters.fromBoolean(value.isEnabled()));
                __stmt.bindLong(6, value.getSignalStrength());
                __stmt.bindLong(7, value.getIndex());
                __stmt.bindLong(8, value.getServerId());
                __stmt.bindLong(9, value.getId());
            }
        };
        this.__preparedStmtOfUpdateFieldsByName = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // name and vehicle appear both in SET and in WHERE; updateFields binds the same
                // name to parameters 3 and 7 and the same vehicle id to 2 and 8, so the matched
                // rows keep those values.
                final String query = "UPDATE uds_vehicle_data SET double_value = ?, vehicle = ?, name = ?, url = ?, attribute_url = ?, timestamp = ? WHERE name = ? AND vehicle = ?";
                return query;
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String query = "DELETE FROM uds_vehicle_data";
                return query;
            }
        };
        this.__preparedStmtOfResetServerId = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // -1 is the reset value here, while getServerIdById reports 0, not -1, for an id
                // that has no row.
                final String query = "UPDATE uds_vehicle_data SET server_id = -1";
                return query;
            }
        };
    }

    /**
     * Updates each status by _id in one transaction and returns the summed count of changed rows;
     * a status whose id matches no row adds 0. If any update throws, every update from the list is
     * rolled back.
     */
    @Override
    public int updateAll(final List<VehicleStatus> listOfStatuses) {
        int _total = 0;
        __db.beginTransaction();
        try {
            _total += this.__updateAdapterOfVehicleStatus.handleMultiple(listOfStatuses);
            __db.setTransactionSuccessful();
            return _total;
        } finally {
            // endTransaction runs on every path and commits only if setTransactionSuccessful was
            // reached first.
            __db.endTransaction();
        }
    }


    /**
     * Inserts one status with OR IGNORE and returns its new row id. A conflicting row is skipped
     * without an exception; SupportSQLiteStatement.executeInsert then reports -1 instead of a row
     * id.
     */
    long insertIgnore(final VehicleStatus status) {
        __db.beginTransaction();
        try {
            long _result = __insertionAdapterOfVehicleStatus_1.insertAndReturnId(status);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Returns every status of the vehicle whose double_value is exactly 1.0, the same condition
     * that countFlaggedByVehicle counts. Gives an empty list, not null, when nothing matches.
     */
    @Override
    public List<VehicleStatus> findFlaggedByVehicle(Vehicle vehicle) {
        final String _sql = "SELECT * FROM uds_vehicle_data WHERE double_value = 1.0 AND vehicle = ?";
        // The second argument is the number of bind parameters; the pooled query goes back to the
        // pool in finally, after the cursor is closed.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, VehicleConverter.idOf(vehicle));
        final Cursor _cursor = __db.query(_statement);
        try {
            // Column positions are looked up once by name before the loop, so the column order of
            // SELECT * does not matter; a missing column throws IllegalArgumentException.
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
            final int _cursorIndexOfVehicle = _cursor.getColumnIndexOrThrow("vehicle");
            final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
            final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
            final int _cursorIndexOfDoubleValue = _cursor.getColumnIndexOrThrow("double_value");
            final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
            final int _cursorIndexOfAttributeUrl = _cursor.getColumnIndexOrThrow("attribute_url");
            final int _cursorIndexOfServerId = _cursor.getColumnIndexOrThrow("server_id");
            // getCount sizes the list to the row count before the loop.
            final List<VehicleStatus> _result = new ArrayList<VehicleStatus>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final VehicleStatus _item;
                _item = new VehicleStatus();
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                _item.setId(_tmpId);
                final long _tmpVehicleId;
                _tmpVehicleId = _cursor.getLong(_cursorIndexOfVehicle);
                // findVehicle turns the stored id back into a Vehicle, reversing idOf in the
                // insert and update bindings.
                _item.setDetail(VehicleConverter.findVehicle(_tmpVehicleId));
                final String _tmpName;
                _tmpName = _cursor.getString(_cursorIndexOfName);
                _item.setName(_tmpName);
                final long _tmpTimestamp;
                _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                _item.setLastUpdate(_tmpTimestamp);
                final boolean _tmpDoubleValue;
                // double_value is read back as a boolean through ValueConverters.toBoolean, the
                // counterpart of fromBoolean in the insert and update bindings.
                _tmpDoubleValue = ValueConverters.toBoolean(_cursor.getDouble(_cursorIndexOfDoubleValue));
                _item.setEnabled(_tmpDoubleValue);
                final int _tmpUrl;
                // The url column fills signalStrength and attribute_url fills index, both read
                // with getInt to match the int setters.
                _tmpUrl = _cursor.getInt(_cursorIndexOfUrl);
                _item.setSignalStrength(_tmpUrl);
                final int _tmpAttributeUrl;
                _tmpAttributeUrl = _cursor.getInt(_cursorIndexOfAttributeUrl);
                _item.setIndex(_tmpAttributeUrl);
                final long _tmpServerId;
                _tmpServerId = _cursor.getLong(_cursorIndexOfServerId);
                _item.setServerId(_tmpServerId);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Looks up a single status by _id.
     */
    @Override
    public VehicleStatus findById(long id) {
        final String _sql = "SELECT * FROM uds_vehicle_data WHERE _id = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, id);
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
            final int _cursorIndexOfVehicle = _cursor.getColumnIndexOrThrow("vehicle");
            final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
            final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
            final int _cursorIndexOfDoubleValue = _cursor.getColumnIndexOrThrow("double_value");
            final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
            final int _cursorIndexOfAttributeUrl = _cursor.getColumnIndexOrThrow("attribute_url");
            final int _cursorIndexOfServerId = _cursor.getColumnIndexOrThrow("server_id");
            final VehicleStatus _result;
            // Only the first row is copied; moveToFirst returns false on an empty cursor, and that
            // selects the null result.
            if (_cursor.moveToFirst()) {
                _result = new VehicleStatus();
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                _result.setId(_tmpId);
                final long _tmpVehicleId;
                _tmpVehicleId = _cursor.getLong(_cursorIndexOfVehicle);
                _result.setDetail(VehicleConverter.findVehicle(_tmpVehicleId));
                final String _tmpName;
                _tmpName = _cursor.getString(_cursorIndexOfName);
                _result.setName(_tmpName);
                final long _tmpTimestamp;
                _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                _result.setLastUpdate(_tmpTimestamp);
                final boolean _tmpDoubleValue;
                _tmpDoubleValue = ValueConverters.toBoolean(_cursor.getDouble(_cursorIndexOfDoubleValue));
                _result.setEnabled(_tmpDoubleValue);
                final int _tmpUrl;
                _tmpUrl = _cursor.getInt(_cursorIndexOfUrl);
                _result.setSignalStrength(_tmpUrl);
                final int _tmpAttributeUrl;
                _tmpAttributeUrl = _cursor.getInt(_cursorIndexOfAttributeUrl);
                _result.setIndex(_tmpAttributeUrl);
                final long _tmpServerId;
                _tmpServerId = _cursor.getLong(_cursorIndexOfServerId);
                _result.setServerId(_tmpServerId);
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
     * Deletes the row with the status's _id and returns the number of rows removed, which is 0 if
     * no row had that id.
     */
    int deleteStatus(final VehicleStatus status) {
        __db.beginTransaction();
        try {
            int _detectedRows = 0;
            _detectedRows += __deletionAdapterOfVehicleStatus.handle(status);
            __db.setTransactionSuccessful();
            return _detectedRows;
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Removes every row in one statement. The shared statement is acquired before the transaction
     * and released in finally, only after endTransaction.
     */
    @Override
    public void deleteAll() {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteAll.release(_stmt);
        }
    }

    /**
     * The cast means any other TimestampHolder subtype throws ClassCastException before the
     * database is touched.
     */
    @Override
    int updateEntity(TimestampHolder t) {
        return updateStatus((VehicleStatus)t);
    }

    /**
     * Updates one row by _id and returns the number of rows changed, which is 0 when no row has
     * that id.
     */
    int updateStatus(final VehicleStatus status) {
        int _total = 0;
        __db.beginTransaction();
        try {
            _total += this.__updateAdapterOfVehicleStatus.handle(status);
            __db.setTransactionSuccessful();
            return _total;
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Generic inserts go through the OR IGNORE adapter, so a conflicting entity is skipped instead
     * of throwing, unlike in insertAll.
     */
    @Override
    long insertEntity(TimestampHolder t) {
        return insertIgnore((VehicleStatus)t);
    }

    /**
     * Runs the reset of server_id for all rows in one transaction.
     */
    @Override
    public void resetServerIds() {
        final SupportSQLiteStatement _stmt = __preparedStmtOfResetServerId.acquire();
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfResetServerId.release(_stmt);
        }
    }

    /**
     * Same cast as updateEntity, then deletes by _id.
     */
    @Override
    int deleteEntity(TimestampHolder t) {
        return deleteStatus((VehicleStatus)t);
    }

    /**
     * Overwrites double_value, vehicle, name, url, attribute_url and timestamp on every row whose
     * name and vehicle match, and leaves _id and server_id as they are. For example, name "A" with
     * vehicleId 7 updates every row holding name "A" and vehicle 7, which can be zero, one or
     * several rows.
     */
    @Override
    protected int updateFields(double doubleValue, long vehicleId, String name, int url, int attributeUrl, long timestamp) {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateFieldsByName.acquire();
        __db.beginTransaction();
        try {
            int _argIndex = 1;
            _stmt.bindDouble(_argIndex, doubleValue);
            _argIndex = 2;
            _stmt.bindLong(_argIndex, vehicleId);
            _argIndex = 3;
            if (name == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, name);
            }
            _argIndex = 4;
            _stmt.bindLong(_argIndex, url);
            _argIndex = 5;
            _stmt.bindLong(_argIndex, attributeUrl);
            _argIndex = 6;
            _stmt.bindLong(_argIndex, timestamp);
            _argIndex = 7;
            // With a null name the WHERE test name = NULL is never true in SQL, so no row matches
            // and the call returns 0.
            if (name == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, name);
            }
            _argIndex = 8;
            _stmt.bindLong(_argIndex, vehicleId);
            // executeUpdateDelete returns how many rows the UPDATE changed, and that count is the
            // method's result.
            final int _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
            __preparedStmtOfUpdateFieldsByName.release(_stmt);
        }
    }

    /**
     * Counts the statuses that findFlaggedByVehicle would return for the same vehicle.
     */
    @Override
    public int countFlaggedByVehicle(Vehicle vehicle) {
        final String _sql = "SELECT COUNT(*) FROM uds_vehicle_data WHERE double_value = 1.0 AND vehicle = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, VehicleConverter.idOf(vehicle));
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _result;
            // COUNT(*) yields one row even when nothing matches, so the 0 branch only covers an
            // empty cursor.
            if (_cursor.moveToFirst()) {
                _result = _cursor.getInt(0);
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
     * Returns the server_id stored for this _id, or 0 when no row has it, so a caller cannot tell
     * a missing row from a stored 0. Rows cleared by resetServerIds hold -1.
     */
    @Override
    long getServerIdById(long id) {
        final String _sql = "SELECT server_id FROM uds_vehicle_data WHERE _id = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, id);
        final Cursor _cursor = __db.query(_statement);
        try {
            final long _result;
            if (_cursor.moveToFirst()) {
                _result = _cursor.getLong(0);
            } else {
                _result = 0L;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns the statuses whose attribute_url column, which holds index, equals attrUrl for a raw
     * vehicle id. Unlike the other finders it takes the id, not a Vehicle, and gives an empty list
     * when nothing matches.
     */
    @Override
    public List<VehicleStatus> findByAttributeUrlAndVehicle(int attrUrl, long vehicleId) {
        final String _sql = "SELECT * FROM uds_vehicle_data WHERE attribute_url = ? AND vehicle = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        // The binding order, attribute_url first and vehicle second, follows the placeholders;
        // findByVehicleAndUrl binds the vehicle first.
        _statement.bindLong(_argIndex, attrUrl);
        _argIndex = 2;
        _statement.bindLong(_argIndex, vehicleId);
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
            final int _cursorIndexOfVehicle = _cursor.getColumnIndexOrThrow("vehicle");
            final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
            final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
            final int _cursorIndexOfDoubleValue = _cursor.getColumnIndexOrThrow("double_value");
            final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
            final int _cursorIndexOfAttributeUrl = _cursor.getColumnIndexOrThrow("attribute_url");
            final int _cursorIndexOfServerId = _cursor.getColumnIndexOrThrow("server_id");
            final List<VehicleStatus> _result = new ArrayList<VehicleStatus>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final VehicleStatus _item;
                _item = new VehicleStatus();
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                _item.setId(_tmpId);
                final long _tmpVehicleId;
                _tmpVehicleId = _cursor.getLong(_cursorIndexOfVehicle);
                _item.setDetail(VehicleConverter.findVehicle(_tmpVehicleId));
                final String _tmpName;
                _tmpName = _cursor.getString(_cursorIndexOfName);
                _item.setName(_tmpName);
                final long _tmpTimestamp;
                _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                _item.setLastUpdate(_tmpTimestamp);
                final boolean _tmpDoubleValue;
                _tmpDoubleValue = ValueConverters.toBoolean(_cursor.getDouble(_cursorIndexOfDoubleValue));
                _item.setEnabled(_tmpDoubleValue);
                final int _tmpUrl;
                _tmpUrl = _cursor.getInt(_cursorIndexOfUrl);
                _item.setSignalStrength(_tmpUrl);
                final int _tmpAttributeUrl;
                _tmpAttributeUrl = _cursor.getInt(_cursorIndexOfAttributeUrl);
                _item.setIndex(_tmpAttributeUrl);
                final long _tmpServerId;
                _tmpServerId = _cursor.getLong(_cursorIndexOfServerId);
                _item.setServerId(_tmpServerId);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Matches the url column, which holds signalStrength, against url for the vehicle's id; rows
     * are copied the same way as in findFlaggedByVehicle.
     */
    @Override
    protected List<VehicleStatus> findByVehicleAndUrl(Vehicle vehicle, int url) {
        final String _sql = "SELECT * FROM uds_vehicle_data WHERE vehicle = ? and url = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, VehicleConverter.idOf(vehicle));
        _argIndex = 2;
        _statement.bindLong(_argIndex, url);
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
            final int _cursorIndexOfVehicle = _cursor.getColumnIndexOrThrow("vehicle");
            final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
            final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
            final int _cursorIndexOfDoubleValue = _cursor.getColumnIndexOrThrow("double_value");
            final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
            final int _cursorIndexOfAttributeUrl = _cursor.getColumnIndexOrThrow("attribute_url");
            final int _cursorIndexOfServerId = _cursor.getColumnIndexOrThrow("server_id");
            final List<VehicleStatus> _result = new ArrayList<VehicleStatus>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final VehicleStatus _item;
                _item = new VehicleStatus();
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                _item.setId(_tmpId);
                final long _tmpVehicleId;
                _tmpVehicleId = _cursor.getLong(_cursorIndexOfVehicle);
                _item.setDetail(VehicleConverter.findVehicle(_tmpVehicleId));
                final String _tmpName;
                _tmpName = _cursor.getString(_cursorIndexOfName);
                _item.setName(_tmpName);
                final long _tmpTimestamp;
                _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                _item.setLastUpdate(_tmpTimestamp);
                final boolean _tmpDoubleValue;
                _tmpDoubleValue = ValueConverters.toBoolean(_cursor.getDouble(_cursorIndexOfDoubleValue));
                _item.setEnabled(_tmpDoubleValue);
                final int _tmpUrl;
                _tmpUrl = _cursor.getInt(_cursorIndexOfUrl);
                _item.setSignalStrength(_tmpUrl);
                final int _tmpAttributeUrl;
                _tmpAttributeUrl = _cursor.getInt(_cursorIndexOfAttributeUrl);
                _item.setIndex(_tmpAttributeUrl);
                final long _tmpServerId;
                _tmpServerId = _cursor.getLong(_cursorIndexOfServerId);
                _item.setServerId(_tmpServerId);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Inserts the whole list with OR ABORT in one transaction and returns the new row ids in list
     * order. A conflict on any element throws, and then none of the list is kept.
     */
    @Override
    public long[] insertAll(final List<VehicleStatus> vehicleStatusList) {
        long[] _ids;
        __db.beginTransaction();
        try {
            _ids = __insertionAdapterOfVehicleStatus.insertAndReturnIdsArray(vehicleStatusList);
            __db.setTransactionSuccessful();
            return _ids;
        } finally {
            __db.endTransaction();
        }
    }
}
