/*
 * Reads and writes CarCardData rows in the motor_insurance table through Room. The constructor
 * builds one prepared-statement adapter per kind of write, and each write method runs its adapter
 * inside its own transaction, ending it in a finally block so a thrown error leaves it
 * uncommitted. Lookups bind the id to a pooled Room query, read the first matching row through a
 * cursor, and close the cursor and release the query even on failure. Item fields map to
 * differently named columns: deadline to begindate, title to monthlyfee, subtitle to type, vin to
 * additional and imageUrl to insuranceDescription.
 */
package app.core;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;

public final class MotorInsuranceDaoImpl extends InsuranceDao {
    private final RoomDatabase database;

    /**
     * Used by insertRecords; with OR ABORT a conflicting row throws, which skips
     * setTransactionSuccessful so the whole batch is rolled back.
     */
    private final EntityInsertionAdapter<CarCardData> insertionAdapter;

    /**
     * Used by insert; a conflicting row is skipped by SQLite instead of raising an error.
     */
    private final EntityInsertionAdapter<CarCardData> insertOrIgnoreAdapter;

    /**
     * Matches rows by _id alone; every other field of the passed item is ignored.
     */
    private final EntityDeletionOrUpdateAdapter<CarCardData> deletionAdapter;

    private final EntityDeletionOrUpdateAdapter<CarCardData> updateAdapter;

    /**
     * One compiled statement shared across calls, so each acquire in deleteAll must be paired with
     * a release.
     */
    private final SharedSQLiteStatement deleteAllStatement;

    public MotorInsuranceDaoImpl(final RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<CarCardData>(database) {
            @Override
            public String createQuery() {
                // nullif turns an id of 0 into NULL, so an item with id 0 lets SQLite pick the key
                // when _id is an integer primary key; any other id is written as given.
                return "INSERT OR ABORT INTO `motor_insurance` (`_id`,`begindate`,`monthlyfee`,`type`,`additional`,`insuranceDescription`) VALUES (nullif(?, 0),?,?,?,?,?)";
            }

            @Override
            public void bind(final SupportSQLiteStatement stmt, final CarCardData value) {
                stmt.bindLong(1, value.getId());
                stmt.bindLong(2, value.getDeadline());
                // Each nullable string is bound with bindNull when absent, keeping placeholders 3
                // to 6 in the same order as the column list.
                if (value.getTitle() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getTitle());
                }
                if (value.getSubtitle() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getSubtitle());
                }
                if (value.getVin() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getVin());
                }
                if (value.getImageUrl() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getImageUrl());
                }
            }
        };
        this.insertOrIgnoreAdapter = new EntityInsertionAdapter<CarCardData>(database) {

            @Override
            public String createQuery() {
                return "INSERT OR IGNORE INTO `motor_insurance` (`_id`,`begindate`,`monthlyfee`,`type`,`additional`,`insuranceDescription`) VALUES (nullif(?, 0),?,?,?,?,?)";
            }

            @Override
            public void bind(final SupportSQLiteStatement stmt, final CarCardData value) {
                stmt.bindLong(1, value.getId());
                stmt.bindLong(2, value.getDeadline());
                if (value.getTitle() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getTitle());
                }
                if (value.getSubtitle() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getSubtitle());
                }
                if (value.getVin() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getVin());
                }
                if (value.getImageUrl() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getImageUrl());
                }
            }
        };
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<CarCardData>(database) {

            @Override
            public String createQuery() {
                return "DELETE FROM `motor_insurance` WHERE `_id` = ?";
            }

            @Override
            public void bind(final SupportSQLiteStatement stmt, final CarCardData value) {
                stmt.bindLong(1, value.getId());
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<CarCardData>(database) {

            @Override
            public String createQuery() {
                // The first and seventh placeholders both receive the item's id, so the row is
                // found and rewritten under the same key.
                return "UPDATE OR ABORT `motor_insurance` SET `_id` = ?,`begindate` = ?,`monthlyfee` = ?,`type` = ?,`additional` = ?,`insuranceDescription` = ? WHERE `_id` = ?";
            }

            @Override
            public void bind(final SupportSQLiteStatement stmt, final CarCardData value) {
                stmt.bindLong(1, value.getId());
                stmt.bindLong(2, value.getDeadline());
                if (value.getTitle() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getTitle());
                }
                if (value.getSubtitle() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getSubtitle());
                }
                if (value.getVin() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getVin());
                }
                if (value.getImageUrl() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getImageUrl());
                }
                stmt.bindLong(7, value.getId());
            }
        };
        deleteAllStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM motor_insurance";
            }
        };
    }

    @Override
    public void deleteAll() {
        // Room's guard against running this blocking write while a suspending transaction is open.
        database.assertNotSuspendingTransaction();
        // The statement is acquired before the transaction and released in finally after
        // endTransaction, so it returns to the shared slot even when the delete throws.
        SupportSQLiteStatement statement = deleteAllStatement.acquire();
        database.beginTransaction();
        try {
            // The statement has no WHERE clause, so every row in the table is removed.
            statement.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            deleteAllStatement.release(statement);
        }
    }

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public int delete(final CarCardData item) {
        database.assertNotSuspendingTransaction();
        int _total = 0;
        database.beginTransaction();
        try {
            // handle returns the number of rows removed, which is 0 when no row has the item's id.
            _total += deletionAdapter.handle(item);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        return _total;
    }

    @Override
    public CarCardData findById(final long entId) {
        final String sql = "SELECT * FROM motor_insurance WHERE _id = ? ";
        // Room's pooled query with room for one argument; it is returned to the pool in the
        // finally block.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire(sql, 1);
        int _argIndex = 1;
        query.bindLong(_argIndex, entId);
        database.assertNotSuspendingTransaction();
        // The query runs with no cancellation signal.
        final Cursor cursor = DBUtil.query(database,query,false,null);
        try {
            // Column indices are resolved by name once before reading, and a missing column throws
            // instead of reading the wrong position.
            final int cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
            final int cursorIndexOfDeadline = CursorUtil.getColumnIndexOrThrow(cursor, "begindate");
            final int cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(cursor, "monthlyfee");
            final int cursorIndexOfSubtitle = CursorUtil.getColumnIndexOrThrow(cursor, "type");
            final int cursorIndexOfVin = CursorUtil.getColumnIndexOrThrow(cursor, "additional");
            final int cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(cursor, "insuranceDescription");
            final CarCardData _result;
            // Only the first row is read, and an empty result makes the method return null.
            if (cursor.moveToFirst()) {
                _result = new CarCardData();
                final long _tmpBillingid;
                // Only the four text columns are null-checked; the two numeric columns are read
                // straight into primitives.
                _tmpBillingid = cursor.getLong(cursorIndexOfId);
                _result.setId(_tmpBillingid);
                final long _tmpDeadline;
                _tmpDeadline = cursor.getLong(cursorIndexOfDeadline);
                _result.setDeadline(_tmpDeadline);
                final String _tmpTitle;
                // The isNull check keeps a NULL text column as null on the item.
                if (cursor.isNull(cursorIndexOfTitle)) {
                    _tmpTitle = null;
                } else {
                    _tmpTitle = cursor.getString(cursorIndexOfTitle);
                }
                _result.setTitle(_tmpTitle);
                final String _tmpSubtitle;
                if (cursor.isNull(cursorIndexOfSubtitle)) {
                    _tmpSubtitle = null;
                } else {
                    _tmpSubtitle = cursor.getString(cursorIndexOfSubtitle);
                }
                _result.setSubtitle(_tmpSubtitle);
                final String _tmpVin;
                if (cursor.isNull(cursorIndexOfVin)) {
                    _tmpVin = null;
                } else {
                    _tmpVin = cursor.getString(cursorIndexOfVin);
                }
                _result.setVin(_tmpVin);
                final String _tmpImageUrl;
                if (cursor.isNull(cursorIndexOfImageUrl)) {
                    _tmpImageUrl = null;
                } else {
                    _tmpImageUrl = cursor.getString(cursorIndexOfImageUrl);
                }
                _result.setImageUrl(_tmpImageUrl);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // Both steps run even when reading throws, so the cursor is closed and the pooled
            // query is handed back.
            cursor.close();
            query.release();
        }
    }


    @Override
    public int update(final CarCardData item) {
        database.assertNotSuspendingTransaction();
        int _total = 0;
        database.beginTransaction();
        try {
            // handle returns the number of rows changed, which is 0 if no row has the item's id.
            _total += updateAdapter.handle(item);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        return _total;
    }

    @Override
    public long insert(final CarCardData item) {
        database.assertNotSuspendingTransaction();
        long _result = 0;
        database.beginTransaction();
        try {
            // Returns the new row id; when OR IGNORE skips the row, SQLite's insert reports -1
            // because nothing was added.
            _result = insertOrIgnoreAdapter.insertAndReturnId(item);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        return _result;
    }

    @Override
    public long[] insertRecords(final List<? extends CarCardData> items) {
        database.assertNotSuspendingTransaction();
        final long[] _result;
        database.beginTransaction();
        try {
            // Returns one id per item in list order; all rows are written in a single transaction,
            // so one conflict rolls back the rest.
            _result = insertionAdapter.insertAndReturnIdsArray(items);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        return _result;
    }

    @Override
    public long getRevisionForId(long id) {
        // Reads server_id from the tires table, not from motor_insurance, using the given _id.
        final String sql = "SELECT server_id FROM tires WHERE _id = ?";
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire(sql, 1);
        int _argIndex = 1;
        query.bindLong(_argIndex, id);
        database.assertNotSuspendingTransaction();
        final Cursor cursor = DBUtil.query(database,query,false,null);
        try {
            final long revision;
            // Column 0 is the only selected column, and no matching row yields 0.
            if (cursor.moveToFirst()) {
                revision = cursor.getLong(0);
            } else {
                revision = 0;
            }
            return revision;
        } finally {
            cursor.close();
            query.release();
        }
    }
}
