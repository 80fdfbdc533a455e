/*
 * Maps Tire objects to and from the tires table through Room insertion, update and delete adapters
 * plus hand-written cursor reads. Every write runs inside its own database transaction, which is
 * rolled back if the adapter throws. The three read paths that build Tire objects use one shared
 * column-to-setter mapping, which must stay in step with the bind order of the write adapters. The
 * server_id column doubles as a marker: sync sets it to -1 on every row, and getAll returns only
 * rows carrying that value.
 */
package app.core;

import de.daldazo.avacar.model.car.Tire;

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

public abstract class TireDao extends TireRepository {
    /**
     * Shared by every adapter and query below; all transactions are opened and ended on it.
     */
    private final RoomDatabase database;

    private final EntityDeletionOrUpdateAdapter<Tire> deleteAdapter;

    /**
     * Used only by insertAllReturnIds, so a key conflict there aborts the statement and the
     * surrounding transaction is not marked successful.
     */
    private final EntityInsertionAdapter<Tire> insertOrAbortAdapter;

    /**
     * Used only by doInsert, so a row whose key already exists is skipped instead of failing.
     */
    private final EntityInsertionAdapter<Tire> insertOrIgnoreAdapter;

    /**
     * Rewrites every column of the row whose _id matches the Tire's timestamp.
     */
    private final EntityDeletionOrUpdateAdapter<Tire> updateAdapter;

    /**
     * Reused statement that marks all rows with server_id -1; see sync.
     */
    private final SharedSQLiteStatement clearServerIdStatement;

    private final SharedSQLiteStatement deleteAllStatement;

    public TireDao(final RoomDatabase __db) {
        this.database = __db;
        this.insertOrAbortAdapter = new EntityInsertionAdapter<Tire>(__db) {
            @Override
            public String createQuery() {
                // nullif turns a bound id of 0 into NULL, so a Tire whose timestamp was never set
                // is stored without an explicit key of 0.
                return "INSERT OR ABORT INTO `tires`(`_id`,`vehicle`,`type`,`mileage`,`manufacturing_date`,`manufacturer`,`tires_image`,`tires_change_date`,`tires_change_reminder`,`info`,`server_id`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Tire value) {
                // Parameter positions follow the column list above: 1 is _id from the timestamp,
                // 11 is server_id.
                stmt.bindLong(1, value.getTimestamp());
                stmt.bindLong(2, value.getVehicleId());
                // A null season name is stored as SQL NULL rather than a string; the read side
                // passes the stored value back through EnumParsers.parseTireType.
                final String _tmp = EnumParsers.seasonName(value.getTireType());
                if (_tmp == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, _tmp);
                }
                // Mileage is kept as a floating value and read back with getDouble.
                stmt.bindDouble(4, value.getMileage());
                stmt.bindLong(5, value.getManufacturingDate());
                if (value.getManufacturer() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getManufacturer());
                }
                if (value.getTirePhoto() == null) {
                    stmt.bindNull(7);
                } else {
                    // The photo is stored as raw bytes in tires_image; a null photo becomes NULL.
                    stmt.bindBlob(7, value.getTirePhoto());
                }
                stmt.bindLong(8, value.getTireChangeDate());
                stmt.bindLong(9, value.getReminderForPush());
                if (value.getLabel() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getLabel());
                }
                // server_id is taken from getInterval, and the readers below put the server_id
                // column back through setInterval.
                stmt.bindLong(11, value.getInterval());
            }
        };
        this.insertOrIgnoreAdapter = new EntityInsertionAdapter<Tire>(__db) {
            @Override
            public String createQuery() {
                // Same column list and binding as the abort adapter; only the conflict rule
                // differs.
                return "INSERT OR IGNORE INTO `tires`(`_id`,`vehicle`,`type`,`mileage`,`manufacturing_date`,`manufacturer`,`tires_image`,`tires_change_date`,`tires_change_reminder`,`info`,`server_id`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Tire value) {
                stmt.bindLong(1, value.getTimestamp());
                stmt.bindLong(2, value.getVehicleId());
                final String _tmp = EnumParsers.seasonName(value.getTireType());
                if (_tmp == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, _tmp);
                }
                stmt.bindDouble(4, value.getMileage());
                stmt.bindLong(5, value.getManufacturingDate());
                if (value.getManufacturer() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getManufacturer());
                }
                if (value.getTirePhoto() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindBlob(7, value.getTirePhoto());
                }
                stmt.bindLong(8, value.getTireChangeDate());
                stmt.bindLong(9, value.getReminderForPush());
                if (value.getLabel() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getLabel());
                }
                stmt.bindLong(11, value.getInterval());
            }
        };
        this.deleteAdapter = new EntityDeletionOrUpdateAdapter<Tire>(__db) {
            @Override
            public String createQuery() {
                // Deletion matches only on the key, so the other fields of the passed Tire do not
                // matter.
                return "DELETE FROM `tires` WHERE `_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Tire value) {
                stmt.bindLong(1, value.getTimestamp());
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<Tire>(__db) {
            @Override
            public String createQuery() {
                // Twelve placeholders: eleven for the SET list in insert order and a twelfth for
                // the WHERE key.
                return "UPDATE OR ABORT `tires` SET `_id` = ?,`vehicle` = ?,`type` = ?,`mileage` = ?,`manufacturing_date` = ?,`manufacturer` = ?,`tires_image` = ?,`tires_change_date` = ?,`tires_change_reminder` = ?,`info` = ?,`server_id` = ? WHERE `_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Tire value) {
                stmt.bindLong(1, value.getTimestamp());
                stmt.bindLong(2, value.getVehicleId());
                final String _tmp = EnumParsers.seasonName(value.getTireType());
                if (_tmp == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, _tmp);
                }
                stmt.bindDouble(4, value.getMileage());
                stmt.bindLong(5, value.getManufacturingDate());
                if (value.getManufacturer() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getManufacturer());
                }
                if (value.getTirePhoto() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindBlob(7, value.getTirePhoto());
                }
                stmt.bindLong(8, value.getTireChangeDate());
                stmt.bindLong(9, value.getReminderForPush());
                if (value.getLabel() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getLabel());
                }
                stmt.bindLong(11, value.getInterval());
                // The WHERE key is the same timestamp as parameter 1, so the row keeps its _id and
                // only its other columns change.
                stmt.bindLong(12, value.getTimestamp());
            }
        };
        this.clearServerIdStatement = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // No WHERE clause: every row in the table is marked, and getAll then selects them
                // all.
                return "UPDATE tires SET server_id = -1";
            }
        };
        this.deleteAllStatement = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Empties the whole table.
                return "DELETE FROM tires";
            }
        };
    }

    @Override
    public int updateAll(final List<Tire> tires) {
        database.beginTransaction();
        try {
            final int _total = 0 + updateAdapter.handleMultiple(tires);
            database.setTransactionSuccessful();
            return _total;
        } finally {
            // Ending without setTransactionSuccessful, as happens when an adapter throws, rolls
            // back every update in the batch.
            database.endTransaction();
        }
    }

    /**
     * Returns the number of rows deleted: 1 when a row with the Tire's timestamp exists, otherwise
     * 0.
     */
    int delete(final Tire tire) {
        database.beginTransaction();
        try {
            final int _total = 0 + deleteAdapter.handle(tire);
            database.setTransactionSuccessful();
            return _total;
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public Tire findById(final long timestamp) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM tires WHERE _id = ?", 1);
        _statement.bindLong(1, timestamp);
        final Cursor _cursor = database.query(_statement);
        try {
            // Columns are found by name, so the select order does not matter; a missing column
            // makes getColumnIndexOrThrow throw.
            final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("_id");
            final int _cursorIndexOfVehicleId = _cursor.getColumnIndexOrThrow("vehicle");
            final int _cursorIndexOfTireType = _cursor.getColumnIndexOrThrow("type");
            final int _cursorIndexOfMileage = _cursor.getColumnIndexOrThrow("mileage");
            final int _cursorIndexOfManufacturingDate = _cursor.getColumnIndexOrThrow("manufacturing_date");
            final int _cursorIndexOfManufacturer = _cursor.getColumnIndexOrThrow("manufacturer");
            final int _cursorIndexOfTirePhoto = _cursor.getColumnIndexOrThrow("tires_image");
            final int _cursorIndexOfTireChangeDate = _cursor.getColumnIndexOrThrow("tires_change_date");
            final int _cursorIndexOfReminderForPush = _cursor.getColumnIndexOrThrow("tires_change_reminder");
            final int _cursorIndexOfLabel = _cursor.getColumnIndexOrThrow("info");
            final int _cursorIndexOfRemoteId = _cursor.getColumnIndexOrThrow("server_id");
            final Tire _result;
            // Only the first row is read; with no row the result is null.
            if (_cursor.moveToFirst()) {
                _result = new Tire();
                _result.setTimestamp(_cursor.getLong(_cursorIndexOfTimestamp));
                _result.setVehicleId(_cursor.getLong(_cursorIndexOfVehicleId));
                _result.setTireType(EnumParsers.parseTireType(_cursor.getString(_cursorIndexOfTireType)));
                _result.setMileage(_cursor.getDouble(_cursorIndexOfMileage));
                _result.setManufacturingDate(_cursor.getLong(_cursorIndexOfManufacturingDate));
                _result.setManufacturer(_cursor.getString(_cursorIndexOfManufacturer));
                _result.setTirePhoto(_cursor.getBlob(_cursorIndexOfTirePhoto));
                _result.setTireChangeDate(_cursor.getLong(_cursorIndexOfTireChangeDate));
                _result.setReminderForPush(_cursor.getLong(_cursorIndexOfReminderForPush));
                _result.setLabel(_cursor.getString(_cursorIndexOfLabel));
                // Reads server_id into the interval field, mirroring how the insert and update
                // adapters bind it.
                _result.setInterval(_cursor.getLong(_cursorIndexOfRemoteId));
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // Closing the cursor and releasing the pooled query happen even when a column lookup
            // throws.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns 1 when the row with the Tire's _id was rewritten, 0 when no such row exists.
     */
    int update(final Tire tire) {
        database.beginTransaction();
        try {
            final int _total = 0 + updateAdapter.handle(tire);
            database.setTransactionSuccessful();
            return _total;
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Casts to Tire, so any other TimestampHolder type throws ClassCastException.
     */
    int updateEntity(TimestampHolder entity) {
        return update((Tire) entity);
    }

    @Override
    public void deleteAll() {
        // The shared statement is taken before the transaction and handed back only after it ends,
        // so it is returned even if execute throws.
        final SupportSQLiteStatement _stmt = deleteAllStatement.acquire();
        database.beginTransaction();
        try {
            _stmt.execute();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            deleteAllStatement.release(_stmt);
        }
    }

    /**
     * Casts to Tire before inserting through doInsert, so conflicting keys are ignored rather than
     * failing.
     */
    long insertEntity(TimestampHolder entity) {
        return doInsert((Tire) entity);
    }

    @Override
    public List<Tire> getAll() {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM tires WHERE server_id = -1", 0);
        final Cursor _cursor = database.query(_statement);
        try {
            final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("_id");
            final int _cursorIndexOfVehicleId = _cursor.getColumnIndexOrThrow("vehicle");
            final int _cursorIndexOfTireType = _cursor.getColumnIndexOrThrow("type");
            final int _cursorIndexOfMileage = _cursor.getColumnIndexOrThrow("mileage");
            final int _cursorIndexOfManufacturingDate = _cursor.getColumnIndexOrThrow("manufacturing_date");
            final int _cursorIndexOfManufacturer = _cursor.getColumnIndexOrThrow("manufacturer");
            final int _cursorIndexOfTirePhoto = _cursor.getColumnIndexOrThrow("tires_image");
            final int _cursorIndexOfTireChangeDate = _cursor.getColumnIndexOrThrow("tires_change_date");
            final int _cursorIndexOfReminderForPush = _cursor.getColumnIndexOrThrow("tires_change_reminder");
            final int _cursorIndexOfLabel = _cursor.getColumnIndexOrThrow("info");
            final int _cursorIndexOfRemoteId = _cursor.getColumnIndexOrThrow("server_id");
            // The list is sized from the cursor count up front; an empty result gives an empty
            // list, never null.
            final List<Tire> _result = new ArrayList<Tire>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final Tire _item;
                _item = new Tire();
                _item.setTimestamp(_cursor.getLong(_cursorIndexOfTimestamp));
                _item.setVehicleId(_cursor.getLong(_cursorIndexOfVehicleId));
                _item.setTireType(EnumParsers.parseTireType(_cursor.getString(_cursorIndexOfTireType)));
                _item.setMileage(_cursor.getDouble(_cursorIndexOfMileage));
                _item.setManufacturingDate(_cursor.getLong(_cursorIndexOfManufacturingDate));
                _item.setManufacturer(_cursor.getString(_cursorIndexOfManufacturer));
                _item.setTirePhoto(_cursor.getBlob(_cursorIndexOfTirePhoto));
                _item.setTireChangeDate(_cursor.getLong(_cursorIndexOfTireChangeDate));
                _item.setReminderForPush(_cursor.getLong(_cursorIndexOfReminderForPush));
                _item.setLabel(_cursor.getString(_cursorIndexOfLabel));
                _item.setInterval(_cursor.getLong(_cursorIndexOfRemoteId));
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Casts to Tire, so passing another TimestampHolder type throws ClassCastException.
     */
    int deleteEntity(TimestampHolder entity) {
        return delete((Tire) entity);
    }

    @Override
    public long computeTimestamp(final long timestamp) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT server_id FROM tires WHERE _id = ?", 1);
        _statement.bindLong(1, timestamp);
        final Cursor _cursor = database.query(_statement);
        try {
            final long _result;
            if (_cursor.moveToFirst()) {
                // Only server_id is selected, so it sits at column 0.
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

    @Override
    long doInsert(final Tire tire) {
        database.beginTransaction();
        try {
            final long _result = insertOrIgnoreAdapter.insertAndReturnId(tire);
            database.setTransactionSuccessful();
            return _result;
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public List<Tire> query(final Vehicle vehicle) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM tires WHERE vehicle = ?", 1);
        _statement.bindLong(1, VehicleDataUtil.idOrNegative(vehicle));
        final Cursor _cursor = database.query(_statement);
        try {
            final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("_id");
            final int _cursorIndexOfVehicleId = _cursor.getColumnIndexOrThrow("vehicle");
            final int _cursorIndexOfTireType = _cursor.getColumnIndexOrThrow("type");
            final int _cursorIndexOfMileage = _cursor.getColumnIndexOrThrow("mileage");
            final int _cursorIndexOfManufacturingDate = _cursor.getColumnIndexOrThrow("manufacturing_date");
            final int _cursorIndexOfManufacturer = _cursor.getColumnIndexOrThrow("manufacturer");
            final int _cursorIndexOfTirePhoto = _cursor.getColumnIndexOrThrow("tires_image");
            final int _cursorIndexOfTireChangeDate = _cursor.getColumnIndexOrThrow("tires_change_date");
            final int _cursorIndexOfReminderForPush = _cursor.getColumnIndexOrThrow("tires_change_reminder");
            final int _cursorIndexOfLabel = _cursor.getColumnIndexOrThrow("info");
            final int _cursorIndexOfRemoteId = _cursor.getColumnIndexOrThrow("server_id");
            final List<Tire> _result = new ArrayList<Tire>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final Tire _item;
                _item = new Tire();
                _item.setTimestamp(_cursor.getLong(_cursorIndexOfTimestamp));
                _item.setVehicleId(_cursor.getLong(_cursorIndexOfVehicleId));
                _item.setTireType(EnumParsers.parseTireType(_cursor.getString(_cursorIndexOfTireType)));
                _item.setMileage(_cursor.getDouble(_cursorIndexOfMileage));
                _item.setManufacturingDate(_cursor.getLong(_cursorIndexOfManufacturingDate));
                _item.setManufacturer(_cursor.getString(_cursorIndexOfManufacturer));
                _item.setTirePhoto(_cursor.getBlob(_cursorIndexOfTirePhoto));
                _item.setTireChangeDate(_cursor.getLong(_cursorIndexOfTireChangeDate));
                _item.setReminderForPush(_cursor.getLong(_cursorIndexOfReminderForPush));
                _item.setLabel(_cursor.getString(_cursorIndexOfLabel));
                _item.setInterval(_cursor.getLong(_cursorIndexOfRemoteId));
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public long[] insertAllReturnIds(final List<Tire> tires) {
        database.beginTransaction();
        try {
            final long[] _result = insertOrAbortAdapter.insertAndReturnIdsArray(tires);
            database.setTransactionSuccessful();
            return _result;
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void sync() {
        final SupportSQLiteStatement _stmt = clearServerIdStatement.acquire();
        database.beginTransaction();
        try {
            _stmt.execute();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            clearServerIdStatement.release(_stmt);
        }
    }

    // Implemented by TireDaoImpl, the Room implementation that AvaCarDatabase hands out.
    public abstract int updateTire(Tire tire);
    public abstract long insertTire(Tire tire);
    public abstract int deleteTire(Tire tire);
    public abstract Tire getTireById(long id);
    public abstract List<Tire> getAllTires();
    public abstract List<Tire> getTiresByVehicle(Vehicle vehicle);
    public abstract long[] insertTires(List<? extends Tire> tires);
    public abstract long getServerId(long id);
    public abstract void resetServerIds();
}
