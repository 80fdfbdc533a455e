/*
 * Maps ContractMaintenance entities to the contract_maintenance table through Room. The
 * constructor prepares statement adapters for insert-or-abort, insert-or-ignore, delete by _id and
 * full-row update, plus a shared delete-all statement. Each write method runs its adapter in its
 * own transaction. Each read acquires a RoomSQLiteQuery, maps cursor columns by name onto new
 * entities, then closes the cursor and releases the query. Every query and write method first
 * asserts that it is not called inside a suspending transaction.
 */
package app.core;

import androidx.room.util.DBUtil;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import android.database.Cursor;

import androidx.room.RoomDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ContractMaintenanceDao extends ServiceAppointmentList {
    /**
     * Every statement and query in this DAO runs against this database.
     */
    private final RoomDatabase db;
    /**
     * Used by insertRecords. With OR ABORT, a conflicting row makes the statement throw. That
     * skips setTransactionSuccessful, so the whole batch is rolled back.
     */
    private final EntityInsertionAdapter<ContractMaintenance> insertAdapter;
    /**
     * Used by insert. A conflicting row is silently skipped instead of failing the call.
     */
    private final EntityInsertionAdapter<ContractMaintenance> insertOrIgnoreAdapter;
    private final EntityDeletionOrUpdateAdapter<ContractMaintenance> deleteAdapter;
    private final EntityDeletionOrUpdateAdapter<ContractMaintenance> updateAdapter;
    /**
     * One compiled DELETE is reused across calls, so every acquire must be paired with a release.
     */
    private final SharedSQLiteStatement deleteAllStatement;

    public ContractMaintenanceDao(RoomDatabase database) {
        db = database;
        // An _id of 0 is turned into NULL so that SQLite assigns a new row id.
        insertAdapter = new EntityInsertionAdapter<ContractMaintenance>(database) {
            @Override
            public String createQuery() {
                return "INSERT OR ABORT INTO `contract_maintenance` (`_id`,`appliedfor`,`monthlyfee`,`contractperiod`,`milageyear`) VALUES (nullif(?, 0),?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, ContractMaintenance entity) {
                // The binding order must match the column list in createQuery: _id, appliedfor,
                // monthlyfee, contractperiod, milageyear.
                statement.bindLong(1, entity.getId());
                statement.bindLong(2, entity.getAppliedFor());
                // The fee is the one bound value that may be null, so it needs an explicit
                // bindNull instead of bindString.
                if (entity.getMonthlyFee() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.getMonthlyFee());
                }
                statement.bindLong(4, entity.getContractPeriod());
                statement.bindLong(5, entity.getMileageYear());
            }
        };
        insertOrIgnoreAdapter = new EntityInsertionAdapter<ContractMaintenance>(database) {
            @Override
            public String createQuery() {
                return "INSERT OR IGNORE INTO `contract_maintenance` (`_id`,`appliedfor`,`monthlyfee`,`contractperiod`,`milageyear`) VALUES (nullif(?, 0),?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, ContractMaintenance entity) {
                statement.bindLong(1, entity.getId());
                statement.bindLong(2, entity.getAppliedFor());
                if (entity.getMonthlyFee() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.getMonthlyFee());
                }
                statement.bindLong(4, entity.getContractPeriod());
                statement.bindLong(5, entity.getMileageYear());
            }
        };
        deleteAdapter = new EntityDeletionOrUpdateAdapter<ContractMaintenance>(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM `contract_maintenance` WHERE `_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, ContractMaintenance entity) {
                statement.bindLong(1, entity.getId());
            }
        };
        updateAdapter = new EntityDeletionOrUpdateAdapter<ContractMaintenance>(database) {
            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `contract_maintenance` SET `_id` = ?,`appliedfor` = ?,`monthlyfee` = ?,`contractperiod` = ?,`milageyear` = ? WHERE `_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, ContractMaintenance entity) {
                statement.bindLong(1, entity.getId());
                statement.bindLong(2, entity.getAppliedFor());
                if (entity.getMonthlyFee() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.getMonthlyFee());
                }
                statement.bindLong(4, entity.getContractPeriod());
                statement.bindLong(5, entity.getMileageYear());
                // The sixth parameter repeats the id for the WHERE clause, so the row is matched
                // and rewritten under the same _id. If no row has that id, nothing changes.
                statement.bindLong(6, entity.getId());
            }
        };
        deleteAllStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM contract_maintenance";
            }
        };
    }

    /**
     * Reports no dependent classes; the returned list is immutable.
     */
    public static List<Class<?>> getDependencies() {
        return Collections.emptyList();
    }

    @Override
    public int update(ContractMaintenance entity) {
        // Returns the number of rows changed, which is 0 when no row has the entity's id. If
        // handle throws, setTransactionSuccessful is skipped and endTransaction rolls back.
        db.assertNotSuspendingTransaction();
        db.beginTransaction();
        int count;
        try {
            count = updateAdapter.handle(entity) + 0;
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return count;
    }

    @Override
    public ContractMaintenance getItemById(long id) {
        // Returns null when no row has the id; only the first matching row is read.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM contract_maintenance WHERE _id = ? ", 1);
        query.bindLong(1, id);
        db.assertNotSuspendingTransaction();
        ContractMaintenance entity = null;
        Cursor cursor = DBUtil.query(db, query, false, null);
        try {
            // Indexes are looked up by name once per query. A missing column throws
            // IllegalArgumentException rather than reading the wrong field.
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
            int appliedForIndex = CursorUtil.getColumnIndexOrThrow(cursor, "appliedfor");
            int monthlyFeeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "monthlyfee");
            int contractPeriodIndex = CursorUtil.getColumnIndexOrThrow(cursor, "contractperiod");
            int mileageYearIndex = CursorUtil.getColumnIndexOrThrow(cursor, "milageyear");
            if (cursor.moveToFirst()) {
                entity = new ContractMaintenance();
                entity.setId(cursor.getLong(idIndex));
                entity.setAppliedFor(cursor.getLong(appliedForIndex));
                // The isNull check keeps a NULL fee as null instead of reading it as a string.
                entity.setMonthlyFee(cursor.isNull(monthlyFeeIndex) ? null : cursor.getString(monthlyFeeIndex));
                entity.setContractPeriod(cursor.getInt(contractPeriodIndex));
                entity.setMileageYear(cursor.getInt(mileageYearIndex));
            }
        } finally {
            // Runs even when mapping throws. Release returns the query to Room's pool, so it must
            // not be used afterwards.
            cursor.close();
            query.release();
        }
        return entity;
    }

    @Override
    public void deleteAll() {
        db.assertNotSuspendingTransaction();
        // The statement is acquired before the transaction and released in finally after
        // endTransaction, so the shared statement is returned even when the delete fails.
        SupportSQLiteStatement statement = deleteAllStatement.acquire();
        db.beginTransaction();
        try {
            statement.executeUpdateDelete();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            deleteAllStatement.release(statement);
        }
    }

    @Override
    public List<ContractMaintenance> getAll() {
        // Yields an empty list, never null, for an empty table. The list is presized to the
        // cursor's row count.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM contract_maintenance", 0);
        db.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(db, query, false, null);
        List<ContractMaintenance> list;
        try {
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
            int appliedForIndex = CursorUtil.getColumnIndexOrThrow(cursor, "appliedfor");
            int monthlyFeeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "monthlyfee");
            int contractPeriodIndex = CursorUtil.getColumnIndexOrThrow(cursor, "contractperiod");
            int mileageYearIndex = CursorUtil.getColumnIndexOrThrow(cursor, "milageyear");
            list = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                ContractMaintenance entity = new ContractMaintenance();
                entity.setId(cursor.getLong(idIndex));
                entity.setAppliedFor(cursor.getLong(appliedForIndex));
                entity.setMonthlyFee(cursor.isNull(monthlyFeeIndex) ? null : cursor.getString(monthlyFeeIndex));
                entity.setContractPeriod(cursor.getInt(contractPeriodIndex));
                entity.setMileageYear(cursor.getInt(mileageYearIndex));
                list.add(entity);
            }
        } finally {
            cursor.close();
            query.release();
        }
        return list;
    }

    @Override
    public int delete(ContractMaintenance entity) {
        // Only the entity's id is bound, so its other fields are ignored. Returns the number of
        // rows removed, 0 if none.
        db.assertNotSuspendingTransaction();
        db.beginTransaction();
        int count;
        try {
            count = deleteAdapter.handle(entity) + 0;
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return count;
    }

    @Override
    public long[] insertRecords(List<? extends ContractMaintenance> list) {
        db.assertNotSuspendingTransaction();
        db.beginTransaction();
        long[] ids;
        try {
            ids = insertAdapter.insertAndReturnIdsArray(list);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return ids;
    }

    @Override
    public long getRevisionForId(long id) {
        // Reads server_id from the tires row with the given _id and returns 0 when no such row
        // exists.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT server_id FROM tires WHERE _id = ?", 1);
        query.bindLong(1, id);
        db.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(db, query, false, null);
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0L;
        } finally {
            cursor.close();
            query.release();
        }
    }

    @Override
    public long insert(ContractMaintenance entity) {
        // Returns the new row id. An entity id of 0 lets SQLite choose the id through nullif in
        // the insert query.
        db.assertNotSuspendingTransaction();
        db.beginTransaction();
        long id;
        try {
            id = insertOrIgnoreAdapter.insertAndReturnId(entity);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return id;
    }
}
