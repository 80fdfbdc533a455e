/*
 * Reads and writes DataRecord rows of the contract_warranty table through Room adapters built once
 * in the constructor. Each write opens a database transaction, runs one adapter and marks success,
 * then ends the transaction in finally, so a thrown error rolls the change back. Record getters
 * map onto columns in a fixed order: getTimestamp is the _id, and getLastAttempt, getDeadline,
 * getRetryCount and getPriority fill insurancebeginn, contractbegin, contractperiod and
 * milagetotal. The Base methods cast a TimestampHolder to DataRecord and forward it to the typed
 * methods.
 */
package app.core;

import androidx.room.EntityInsertionAdapter;
import androidx.room.SharedSQLiteStatement;

import java.util.Collections;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import android.database.Cursor;

import de.daldazo.avacar.persistence.TimestampHolder;

import java.util.List;

public class ContractWarrantyDao extends AbstractDao {
    private final EntityInsertionAdapter<DataRecord> insertAdapter;
    private final EntityInsertionAdapter<DataRecord> insertIgnoreAdapter;
    private final EntityDeletionOrUpdateAdapter<DataRecord> deleteAdapter;
    private final EntityDeletionOrUpdateAdapter<DataRecord> updateAdapter;
    private final RoomDatabase database;
    private final SharedSQLiteStatement deleteAllAdapter;

    public ContractWarrantyDao(RoomDatabase appDatabase) {
        this.database = appDatabase;
        this.insertAdapter = new EntityInsertionAdapter<DataRecord>(appDatabase) {
            @Override
            public String createQuery() {
                // nullif turns an id of 0 into NULL, so SQLite assigns a fresh _id to a record
                // that has none yet; ABORT makes a conflicting row fail the statement.
                return "INSERT OR ABORT INTO `contract_warranty`(`_id`,`insurancebeginn`,`contractbegin`,`contractperiod`,`milagetotal`) VALUES (nullif(?, 0),?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, DataRecord dataRecord) {
                // Parameter positions must follow the column list in the query above, so the first
                // binds the _id.
                statement.bindLong(1, dataRecord.getTimestamp());
                statement.bindLong(2, dataRecord.getLastAttempt());
                statement.bindLong(3, dataRecord.getDeadline());
                statement.bindLong(4, dataRecord.getRetryCount());
                statement.bindLong(5, dataRecord.getPriority());
            }
        };
        this.insertIgnoreAdapter = new EntityInsertionAdapter<DataRecord>(appDatabase) {
            @Override
            public String createQuery() {
                // Same statement as above, except that a row whose _id already exists is skipped
                // instead of raising an error.
                return "INSERT OR IGNORE INTO `contract_warranty`(`_id`,`insurancebeginn`,`contractbegin`,`contractperiod`,`milagetotal`) VALUES (nullif(?, 0),?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, DataRecord dataRecord) {
                statement.bindLong(1, dataRecord.getTimestamp());
                statement.bindLong(2, dataRecord.getLastAttempt());
                statement.bindLong(3, dataRecord.getDeadline());
                statement.bindLong(4, dataRecord.getRetryCount());
                statement.bindLong(5, dataRecord.getPriority());
            }
        };
        this.deleteAdapter = new EntityDeletionOrUpdateAdapter<DataRecord>(appDatabase) {
            @Override
            public String createQuery() {
                return "DELETE FROM `contract_warranty` WHERE `_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, DataRecord dataRecord) {
                statement.bindLong(1, dataRecord.getTimestamp());
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<DataRecord>(appDatabase) {
            @Override
            public String createQuery() {
                // The sixth parameter repeats the id in the WHERE clause, so the row is matched by
                // its current _id and _id is set to that same value.
                return "UPDATE OR ABORT `contract_warranty` SET `_id` = ?,`insurancebeginn` = ?,`contractbegin` = ?,`contractperiod` = ?,`milagetotal` = ? WHERE `_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, DataRecord dataRecord) {
                statement.bindLong(1, dataRecord.getTimestamp());
                statement.bindLong(2, dataRecord.getLastAttempt());
                statement.bindLong(3, dataRecord.getDeadline());
                statement.bindLong(4, dataRecord.getRetryCount());
                statement.bindLong(5, dataRecord.getPriority());
                statement.bindLong(6, dataRecord.getTimestamp());
            }
        };
        // Takes no parameters; it is acquired and released around each deleteAll call.
        this.deleteAllAdapter = new SharedSQLiteStatement(appDatabase) {
            @Override
            public String createQuery() {
                return "DELETE FROM contract_warranty";
            }
        };
    }

    long insert(DataRecord dataRecord) {
        this.database.beginTransaction();
        try {
            // Uses the IGNORE variant, so a record whose _id already exists leaves the table
            // unchanged instead of throwing.
            long handle = this.insertIgnoreAdapter.insertAndReturnId(dataRecord);
            this.database.setTransactionSuccessful();
            return handle;
        } finally {
            this.database.endTransaction();
        }
    }

    int delete(DataRecord dataRecord) {
        this.database.beginTransaction();
        try {
            // Yields the number of rows removed, which is 0 when no row has the record's _id.
            int handle = 0 + this.deleteAdapter.handle(dataRecord);
            this.database.setTransactionSuccessful();
            return handle;
        } finally {
            this.database.endTransaction();
        }
    }

    int updateRow(DataRecord dataRecord) {
        this.database.beginTransaction();
        try {
            int handle = 0 + this.updateAdapter.handle(dataRecord);
            this.database.setTransactionSuccessful();
            return handle;
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public long[] insertAll(List<DataRecord> list) {
        this.database.beginTransaction();
        try {
            // Unlike insert, this batch uses the ABORT variant, so one conflicting _id throws,
            // setTransactionSuccessful is skipped, and the whole batch rolls back.
            long[] writeAll = this.insertAdapter.insertAndReturnIdsArray(list);
            this.database.setTransactionSuccessful();
            return writeAll;
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public int updateAll(List<DataRecord> list) {
        this.database.beginTransaction();
        try {
            // Runs the UPDATE once per record and sums the affected row counts, all inside one
            // transaction.
            int handle = 0 + this.updateAdapter.handleMultiple(list);
            this.database.setTransactionSuccessful();
            return handle;
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    long getServerId(long localId) {
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT server_id FROM tires WHERE _id = ?", 1);
        acquire.bindLong(1, localId);
        Cursor rawQuery = this.database.query(acquire);
        try {
            // Reads the first column of the first row and falls back to 0 when no row matches the
            // id.
            return rawQuery.moveToFirst() ? rawQuery.getLong(0) : 0L;
        } finally {
            // Cursor and query are freed in finally, so a failing read still releases them.
            rawQuery.close();
            acquire.release();
        }
    }

    @Override
    long insertBase(TimestampHolder timestampHolder) {
        return insert((DataRecord) timestampHolder);
    }

    @Override
    int updateBase(TimestampHolder timestampHolder) {
        return updateRow((DataRecord) timestampHolder);
    }

    @Override
    int deleteBase(TimestampHolder timestampHolder) {
        return delete((DataRecord) timestampHolder);
    }

    @Override
    public void deleteAll() {
        // The statement is acquired before the transaction starts and handed back in finally once
        // it has ended.
        SupportSQLiteStatement acquire = this.deleteAllAdapter.acquire();
        this.database.beginTransaction();
        try {
            acquire.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.deleteAllAdapter.release(acquire);
        }
    }

    @Override
    public DataRecord getById(long id) {
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT * FROM contract_warranty WHERE _id = ? ", 1);
        acquire.bindLong(1, id);
        Cursor rawQuery = this.database.query(acquire);
        try {
            // Columns are looked up by name, so SELECT * works regardless of column order; a
            // missing column throws.
            int columnIndexOrThrow = rawQuery.getColumnIndexOrThrow("_id");
            int columnIndexOrThrow2 = rawQuery.getColumnIndexOrThrow("insurancebeginn");
            int columnIndexOrThrow3 = rawQuery.getColumnIndexOrThrow("contractbegin");
            int columnIndexOrThrow4 = rawQuery.getColumnIndexOrThrow("contractperiod");
            int columnIndexOrThrow5 = rawQuery.getColumnIndexOrThrow("milagetotal");
            // Stays null when no row has this id, so callers get null rather than an empty record.
            DataRecord dataRecord = null;
            if (rawQuery.moveToFirst()) {
                dataRecord = new DataRecord();
                dataRecord.setTimestamp(rawQuery.getLong(columnIndexOrThrow));
                dataRecord.setLastAttempt(rawQuery.getLong(columnIndexOrThrow2));
                dataRecord.setDeadline(rawQuery.getLong(columnIndexOrThrow3));
                dataRecord.setRetryCount(rawQuery.getInt(columnIndexOrThrow4));
                dataRecord.setPriority(rawQuery.getInt(columnIndexOrThrow5));
            }
            return dataRecord;
        } finally {
            rawQuery.close();
            acquire.release();
        }
    }

    public static List<Class<?>> getRequiredConverters() {
        // No type converters are needed, because every column is bound and read as a plain
        // integer.
        return Collections.emptyList();
    }
}
