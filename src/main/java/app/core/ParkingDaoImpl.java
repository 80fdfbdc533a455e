/*
 * Stores and reads parking records for vehicles through Room, mapping each Parking object to a row
 * of the parking table and back. The constructor builds reusable insert, update and delete
 * adapters and two shared whole-table statements over one RoomDatabase. Each write runs inside its
 * own transaction, which is committed only if the step before setTransactionSuccessful returns.
 * Each blocking read acquires a RoomSQLiteQuery, binds it, runs it through DBUtil.query, builds
 * Parking objects column by column, and then closes the cursor and releases the query.
 * observeParking instead hands its query to the invalidation tracker, which reruns it whenever the
 * parking table changes.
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

import de.daldazo.avacar.model.car.Parking;
import de.daldazo.avacar.model.car.Vehicle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

public final class ParkingDaoImpl extends ParkingRepository {

    /**
     * Every adapter, shared statement and query in this class is bound to this one database, so
     * all their transactions and change notifications go through it.
     */
    private final RoomDatabase database;

    /**
     * Used only for batch inserts by insertRecords; OR ABORT makes a conflicting row raise an
     * error instead of being skipped.
     */
    private final EntityInsertionAdapter<Parking> insertAdapter;

    /**
     * Used only by the single-record insert, where a conflicting row is silently skipped instead
     * of failing the call.
     */
    private final EntityInsertionAdapter<Parking> insertOrIgnoreAdapter;

    /**
     * Compiled once and reused; each use must pair acquire with release, which clear does in its
     * finally block.
     */
    private final SharedSQLiteStatement clearServerIdStatement;

    /**
     * Reused the same way as clearServerIdStatement, by refresh, and empties the whole table.
     */
    private final SharedSQLiteStatement deleteAllStatement;

    /**
     * Matches rows by _id alone, so only the record's id matters when deleting.
     */
    private final EntityDeletionOrUpdateAdapter<Parking> deleteAdapter;

    /**
     * Rewrites every column of the row whose _id equals the record's id.
     */
    private final EntityDeletionOrUpdateAdapter<Parking> updateAdapter;

    public ParkingDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertAdapter = new EntityInsertionAdapter<Parking>(database) {
            @Override
            public String createQuery() {
                // nullif turns a bound id of 0 into NULL, so a record whose id is 0 is inserted
                // without a given _id value. The twelve placeholders follow the column list in
                // order, and bind must fill them in exactly that order.
                return "INSERT OR ABORT INTO `parking` (`_id`,`vehicle`,`longitude`,`latitude`,`timestamp`," +
                        "`street`,`zip_code`,`city`,`map`,`map_home`,`server_id`,`odometer`) " +
                        "VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Parking value) {
                // Positions 1 to 12 follow the column list in createQuery; moving a column in one
                // place without the other would store values in the wrong columns.
                stmt.bindLong(1, value.getId());
                stmt.bindLong(2, value.getVehicleId());
                stmt.bindDouble(3, value.getLongitude());
                stmt.bindDouble(4, value.getLatitude());
                stmt.bindLong(5, value.getTimestamp());
                // Nullable text fields are bound as SQL NULL instead of being passed to bindString
                // as null.
                if (value.getStreet() == null) stmt.bindNull(6);
                else stmt.bindString(6, value.getStreet());
                if (value.getZipCode() == null) stmt.bindNull(7);
                else stmt.bindString(7, value.getZipCode());
                if (value.getCity() == null) stmt.bindNull(8);
                else stmt.bindString(8, value.getCity());
                // Both images are turned into bytes by ValueConverters.toBytes; a null result is
                // stored as NULL.
                byte[] map = ValueConverters.toBytes(value.getMap());
                if (map == null) stmt.bindNull(9);
                else stmt.bindBlob(9, map);
                byte[] homeMap = ValueConverters.toBytes(value.getHomeMap());
                if (homeMap == null) stmt.bindNull(10);
                else stmt.bindBlob(10, homeMap);
                stmt.bindLong(11, value.getInterval());
                stmt.bindDouble(12, value.getOdometer());
            }
        };
        this.insertOrIgnoreAdapter = new EntityInsertionAdapter<Parking>(database) {
            @Override
            public String createQuery() {
                // Same columns and placeholders as the OR ABORT insert, so the two bind methods
                // must be kept identical.
                return "INSERT OR IGNORE INTO `parking` (`_id`,`vehicle`,`longitude`,`latitude`,`timestamp`," +
                        "`street`,`zip_code`,`city`,`map`,`map_home`,`server_id`,`odometer`) " +
                        "VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Parking value) {
                stmt.bindLong(1, value.getId());
                stmt.bindLong(2, value.getVehicleId());
                stmt.bindDouble(3, value.getLongitude());
                stmt.bindDouble(4, value.getLatitude());
                stmt.bindLong(5, value.getTimestamp());
                if (value.getStreet() == null) stmt.bindNull(6);
                else stmt.bindString(6, value.getStreet());
                if (value.getZipCode() == null) stmt.bindNull(7);
                else stmt.bindString(7, value.getZipCode());
                if (value.getCity() == null) stmt.bindNull(8);
                else stmt.bindString(8, value.getCity());
                byte[] map = ValueConverters.toBytes(value.getMap());
                if (map == null) stmt.bindNull(9);
                else stmt.bindBlob(9, map);
                byte[] homeMap = ValueConverters.toBytes(value.getHomeMap());
                if (homeMap == null) stmt.bindNull(10);
                else stmt.bindBlob(10, homeMap);
                stmt.bindLong(11, value.getInterval());
                stmt.bindDouble(12, value.getOdometer());
            }
        };
        this.deleteAdapter = new EntityDeletionOrUpdateAdapter<Parking>(database) {
            @Override
            public String createQuery() {
                // The record's id is the only value bound; a record with no matching row deletes
                // nothing.
                return "DELETE FROM `parking` WHERE `_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Parking value) {
                stmt.bindLong(1, value.getId());
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<Parking>(database) {
            @Override
            public String createQuery() {
                // The id is bound twice: position 1 writes _id back unchanged and position 13
                // picks the row in the WHERE clause. That is thirteen placeholders in all, one
                // more than the insert.
                return "UPDATE OR ABORT `parking` SET `_id` = ?,`vehicle` = ?,`longitude` = ?,`latitude` = ?," +
                        "`timestamp` = ?,`street` = ?,`zip_code` = ?,`city` = ?,`map` = ?,`map_home` = ?,`server_id` = ?,`odometer` = ? " +
                        "WHERE `_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Parking value) {
                stmt.bindLong(1, value.getId());
                stmt.bindLong(2, value.getVehicleId());
                stmt.bindDouble(3, value.getLongitude());
                stmt.bindDouble(4, value.getLatitude());
                stmt.bindLong(5, value.getTimestamp());
                if (value.getStreet() == null) stmt.bindNull(6);
                else stmt.bindString(6, value.getStreet());
                if (value.getZipCode() == null) stmt.bindNull(7);
                else stmt.bindString(7, value.getZipCode());
                if (value.getCity() == null) stmt.bindNull(8);
                else stmt.bindString(8, value.getCity());
                byte[] map = ValueConverters.toBytes(value.getMap());
                if (map == null) stmt.bindNull(9);
                else stmt.bindBlob(9, map);
                byte[] homeMap = ValueConverters.toBytes(value.getHomeMap());
                if (homeMap == null) stmt.bindNull(10);
                else stmt.bindBlob(10, homeMap);
                stmt.bindLong(11, value.getInterval());
                stmt.bindDouble(12, value.getOdometer());
                // The WHERE id must be the same value as position 1; a record with no stored row
                // updates nothing and handle reports 0.
                stmt.bindLong(13, value.getId());
            }
        };
        clearServerIdStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Marks every row with server_id -1, which is exactly the filter getAllParkings
                // selects on.
                return "UPDATE parking SET server_id = -1";
            }
        };
        deleteAllStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM parking";
            }
        };
    }

    /**
     * Returns an immutable empty list; the byte and bitmap conversions are called directly on
     * ValueConverters rather than supplied here.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public long insert(Parking record) {
        // Room refuses a blocking call made inside a suspending transaction, so this check fails
        // fast instead of risking a deadlock.
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // A row that conflicts is skipped under OR IGNORE, and Room then reports -1 instead of
            // a new row id, so callers should check for -1.
            long result = insertOrIgnoreAdapter.insertAndReturnId(record);
            database.setTransactionSuccessful();
            return result;
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public LiveData<Parking> observeParking(Vehicle vehicle) {
        // The query is acquired once and bound to one vehicle key, so the returned LiveData always
        // follows that same vehicle.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM parking WHERE vehicle = ?", 1);
        long v = VehicleDataUtil.idOrNegative(vehicle);
        statement.bindLong(1, v);
        // Passing false means the query is not run inside a transaction; naming only the parking
        // table means changes to other tables never trigger a rerun.
        return database.getInvalidationTracker().createLiveData(new String[]{"parking"}, false, new Callable<Parking>() {
            // The query is shared by every run of this callable, so it is only released once the callable is collected
            @Override
            protected void finalize() {
                statement.release();
            }

            @Override
            public Parking call() throws Exception {
                // Runs again on each invalidation with the same bound query; only the cursor is
                // closed per run, because the query must stay alive for the next run.
                Cursor cursor = DBUtil.query(database, statement, false, null);
                try {
                    // Indexes are looked up by name, so the column order of SELECT * does not
                    // matter.
                    int columnIndexOrThrow = CursorUtil.getColumnIndex(cursor, "_id");
                    int columnIndexOrThrow2 = CursorUtil.getColumnIndex(cursor, "vehicle");
                    int columnIndexOrThrow3 = CursorUtil.getColumnIndex(cursor, "longitude");
                    int columnIndexOrThrow4 = CursorUtil.getColumnIndex(cursor, "latitude");
                    int columnIndexOrThrow5 = CursorUtil.getColumnIndex(cursor, "timestamp");
                    int columnIndexOrThrow6 = CursorUtil.getColumnIndex(cursor, "street");
                    int columnIndexOrThrow7 = CursorUtil.getColumnIndex(cursor, "zip_code");
                    int columnIndexOrThrow8 = CursorUtil.getColumnIndex(cursor, "city");
                    int columnIndexOrThrow9 = CursorUtil.getColumnIndex(cursor, "map");
                    int columnIndexOrThrow10 = CursorUtil.getColumnIndex(cursor, "map_home");
                    int columnIndexOrThrow11 = CursorUtil.getColumnIndex(cursor, "server_id");
                    int columnIndexOrThrow12 = CursorUtil.getColumnIndex(cursor, "odometer");
                    Parking result = null;
                    // Only the first matching row is used. If the vehicle has no row the LiveData
                    // emits null, and if it has several the SQL sets no order for which one comes
                    // first.
                    if (cursor.moveToFirst()) {
                        result = new Parking(
                                cursor.getLong(columnIndexOrThrow),
                                cursor.getLong(columnIndexOrThrow2),
                                cursor.getDouble(columnIndexOrThrow3),
                                cursor.getDouble(columnIndexOrThrow4),
                                cursor.getLong(columnIndexOrThrow5),
                                cursor.isNull(columnIndexOrThrow6) ? null : cursor.getString(columnIndexOrThrow6),
                                cursor.isNull(columnIndexOrThrow7) ? null : cursor.getString(columnIndexOrThrow7),
                                cursor.isNull(columnIndexOrThrow8) ? null : cursor.getString(columnIndexOrThrow8),
                                ValueConverters.toBitmap(cursor.isNull(columnIndexOrThrow9) ? null : cursor.getBlob(columnIndexOrThrow9)),
                                ValueConverters.toBitmap(cursor.isNull(columnIndexOrThrow10) ? null : cursor.getBlob(columnIndexOrThrow10)),
                                cursor.getLong(columnIndexOrThrow11),
                                cursor.getDouble(columnIndexOrThrow12)
                        );
                    }
                    return result;
                } finally {
                    cursor.close();
                }
            }
        });
    }

    @Override
    public int update(Parking record) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // handle returns the number of rows changed, so 0 means no row had the record's id;
            // the transaction still commits in that case.
            final int result = updateAdapter.handle(record);
            database.setTransactionSuccessful();
            return result;
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public Parking findById(long id) {
        // Looks up a single row by _id; the query is released in finally only after the cursor is
        // closed.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM parking WHERE _id = ?", 1);
        statement.bindLong(1, id);
        database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(database, statement, false, null);
        try {
            int columnIndexOrThrow = CursorUtil.getColumnIndex(cursor, "_id");
            int columnIndexOrThrow2 = CursorUtil.getColumnIndex(cursor, "vehicle");
            int columnIndexOrThrow3 = CursorUtil.getColumnIndex(cursor, "longitude");
            int columnIndexOrThrow4 = CursorUtil.getColumnIndex(cursor, "latitude");
            int columnIndexOrThrow5 = CursorUtil.getColumnIndex(cursor, "timestamp");
            int columnIndexOrThrow6 = CursorUtil.getColumnIndex(cursor, "street");
            int columnIndexOrThrow7 = CursorUtil.getColumnIndex(cursor, "zip_code");
            int columnIndexOrThrow8 = CursorUtil.getColumnIndex(cursor, "city");
            int columnIndexOrThrow9 = CursorUtil.getColumnIndex(cursor, "map");
            int columnIndexOrThrow10 = CursorUtil.getColumnIndex(cursor, "map_home");
            int columnIndexOrThrow11 = CursorUtil.getColumnIndex(cursor, "server_id");
            int columnIndexOrThrow12 = CursorUtil.getColumnIndex(cursor, "odometer");
            Parking result = null;
            // Returns null when no row has this id; since _id is matched exactly, at most the
            // first row is read.
            if (cursor.moveToFirst()) {
                result = new Parking(
                        cursor.getLong(columnIndexOrThrow),
                        cursor.getLong(columnIndexOrThrow2),
                        cursor.getDouble(columnIndexOrThrow3),
                        cursor.getDouble(columnIndexOrThrow4),
                        cursor.getLong(columnIndexOrThrow5),
                        cursor.isNull(columnIndexOrThrow6) ? null : cursor.getString(columnIndexOrThrow6),
                        cursor.isNull(columnIndexOrThrow7) ? null : cursor.getString(columnIndexOrThrow7),
                        cursor.isNull(columnIndexOrThrow8) ? null : cursor.getString(columnIndexOrThrow8),
                        ValueConverters.toBitmap(cursor.isNull(columnIndexOrThrow9) ? null : cursor.getBlob(columnIndexOrThrow9)),
                        ValueConverters.toBitmap(cursor.isNull(columnIndexOrThrow10) ? null : cursor.getBlob(columnIndexOrThrow10)),
                        cursor.getLong(columnIndexOrThrow11),
                        cursor.getDouble(columnIndexOrThrow12)
                );
            }
            return result;
        } finally {
            cursor.close();
            statement.release();
        }
    }

    @Override
    public List<Parking> getAllParkings() {
        // Acquired with zero arguments because the -1 filter is part of the SQL text. After clear
        // has run, every row matches.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM parking WHERE server_id = -1", 0);
        database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(database, statement, false, null);
        try {
            int columnIndexOrThrow = CursorUtil.getColumnIndex(cursor, "_id");
            int columnIndexOrThrow2 = CursorUtil.getColumnIndex(cursor, "vehicle");
            int columnIndexOrThrow3 = CursorUtil.getColumnIndex(cursor, "longitude");
            int columnIndexOrThrow4 = CursorUtil.getColumnIndex(cursor, "latitude");
            int columnIndexOrThrow5 = CursorUtil.getColumnIndex(cursor, "timestamp");
            int columnIndexOrThrow6 = CursorUtil.getColumnIndex(cursor, "street");
            int columnIndexOrThrow7 = CursorUtil.getColumnIndex(cursor, "zip_code");
            int columnIndexOrThrow8 = CursorUtil.getColumnIndex(cursor, "city");
            int columnIndexOrThrow9 = CursorUtil.getColumnIndex(cursor, "map");
            int columnIndexOrThrow10 = CursorUtil.getColumnIndex(cursor, "map_home");
            int columnIndexOrThrow11 = CursorUtil.getColumnIndex(cursor, "server_id");
            int columnIndexOrThrow12 = CursorUtil.getColumnIndex(cursor, "odometer");
            // The list is sized from the row count before the loop. When no rows match, it comes
            // back empty, never null.
            List<Parking> result = new ArrayList<>(cursor.getCount());
            // moveToNext starts before the first row, so this loop visits every row exactly once.
            while (cursor.moveToNext()) {
                Parking item = new Parking(
                        cursor.getLong(columnIndexOrThrow),
                        cursor.getLong(columnIndexOrThrow2),
                        cursor.getDouble(columnIndexOrThrow3),
                        cursor.getDouble(columnIndexOrThrow4),
                        cursor.getLong(columnIndexOrThrow5),
                        cursor.isNull(columnIndexOrThrow6) ? null : cursor.getString(columnIndexOrThrow6),
                        cursor.isNull(columnIndexOrThrow7) ? null : cursor.getString(columnIndexOrThrow7),
                        cursor.isNull(columnIndexOrThrow8) ? null : cursor.getString(columnIndexOrThrow8),
                        ValueConverters.toBitmap(cursor.isNull(columnIndexOrThrow9) ? null : cursor.getBlob(columnIndexOrThrow9)),
                        ValueConverters.toBitmap(cursor.isNull(columnIndexOrThrow10) ? null : cursor.getBlob(columnIndexOrThrow10)),
                        cursor.getLong(columnIndexOrThrow11),
                        cursor.getDouble(columnIndexOrThrow12)
                );
                result.add(item);
            }
            return result;
        } finally {
            cursor.close();
            statement.release();
        }
    }

    @Override
    public void clear() {
        database.assertNotSuspendingTransaction();
        // The shared statement is acquired before the transaction begins and released only after
        // it ends, both inside finally, so a failed update still returns it for reuse.
        final SupportSQLiteStatement stmt = clearServerIdStatement.acquire();
        database.beginTransaction();
        try {
            // Changes every row's server_id regardless of its current value, so calling clear
            // twice has the same effect as calling it once.
            stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            clearServerIdStatement.release(stmt);
        }
    }

    @Override
    public void refresh() {
        database.assertNotSuspendingTransaction();
        // Follows the same acquire, transaction and release order as clear; the table is emptied
        // but keeps its structure.
        final SupportSQLiteStatement stmt = deleteAllStatement.acquire();
        database.beginTransaction();
        try {
            // Deletes all rows at once; observers of the parking table, such as the LiveData from
            // observeParking, are then notified and read null.
            stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            deleteAllStatement.release(stmt);
        }
    }

    @Override
    Parking loadParking(Vehicle vehicle) {
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM parking WHERE vehicle = ?", 1);
        long v = VehicleDataUtil.idOrNegative(vehicle);
        statement.bindLong(1, v);
        database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(database, statement, false, null);
        try {
            int columnIndexOrThrow = CursorUtil.getColumnIndex(cursor, "_id");
            int columnIndexOrThrow2 = CursorUtil.getColumnIndex(cursor, "vehicle");
            int columnIndexOrThrow3 = CursorUtil.getColumnIndex(cursor, "longitude");
            int columnIndexOrThrow4 = CursorUtil.getColumnIndex(cursor, "latitude");
            int columnIndexOrThrow5 = CursorUtil.getColumnIndex(cursor, "timestamp");
            int columnIndexOrThrow6 = CursorUtil.getColumnIndex(cursor, "street");
            int columnIndexOrThrow7 = CursorUtil.getColumnIndex(cursor, "zip_code");
            int columnIndexOrThrow8 = CursorUtil.getColumnIndex(cursor, "city");
            int columnIndexOrThrow9 = CursorUtil.getColumnIndex(cursor, "map");
            int columnIndexOrThrow10 = CursorUtil.getColumnIndex(cursor, "map_home");
            int columnIndexOrThrow11 = CursorUtil.getColumnIndex(cursor, "server_id");
            int columnIndexOrThrow12 = CursorUtil.getColumnIndex(cursor, "odometer");
            Parking entity = null;
            // As in observeParking, only the first row is taken and null is returned when the
            // vehicle has none.
            if (cursor.moveToFirst()) {
                entity = new Parking(
                        cursor.getLong(columnIndexOrThrow),
                        cursor.getLong(columnIndexOrThrow2),
                        cursor.getDouble(columnIndexOrThrow3),
                        cursor.getDouble(columnIndexOrThrow4),
                        cursor.getLong(columnIndexOrThrow5),
                        cursor.isNull(columnIndexOrThrow6) ? null : cursor.getString(columnIndexOrThrow6),
                        cursor.isNull(columnIndexOrThrow7) ? null : cursor.getString(columnIndexOrThrow7),
                        cursor.isNull(columnIndexOrThrow8) ? null : cursor.getString(columnIndexOrThrow8),
                        ValueConverters.toBitmap(cursor.isNull(columnIndexOrThrow9) ? null : cursor.getBlob(columnIndexOrThrow9)),
                        ValueConverters.toBitmap(cursor.isNull(columnIndexOrThrow10) ? null : cursor.getBlob(columnIndexOrThrow10)),
                        cursor.getLong(columnIndexOrThrow11),
                        cursor.getDouble(columnIndexOrThrow12)
                );
            }
            return entity;
        } finally {
            cursor.close();
            statement.release();
        }
    }

    @Override
    public int delete(Parking record) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // Returns how many rows were removed: 1 when a row had the record's id, 0 when none
            // did.
            int result = deleteAdapter.handle(record);
            database.setTransactionSuccessful();
            return result;
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public long[] insertRecords(List<? extends Parking> items) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // All items go through one transaction under OR ABORT. If any item conflicts, the
            // exception skips setTransactionSuccessful and endTransaction rolls back the earlier
            // items of the batch too. Result ids come in the same order as the items.
            long[] result = insertAdapter.insertAndReturnIdsArray(items);
            database.setTransactionSuccessful();
            return result;
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public long getRevisionForId(long id) {
        // Reads only the server_id column, so column 0 of the cursor is that value.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT server_id FROM parking WHERE _id = ?", 1);
        statement.bindLong(1, id);
        database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(database, statement, false, null);
        try {
            // 0 is returned when no row has this id, so callers cannot tell a missing row from a
            // stored 0.
            long result = 0L;
            if (cursor.moveToFirst()) {
                result = cursor.getLong(0);
            }
            return result;
        } finally {
            cursor.close();
            statement.release();
        }
    }
}
