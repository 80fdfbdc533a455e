/*
 * Data access for the `fingerprintEcus` table on a `RoomDatabase`. The constructor prepares
 * reusable insert, delete, update and bulk-delete statements. `add`, `remove` and `clear` each run
 * one statement inside its own transaction and then commit it. `getCount`, `getItemsFor` and
 * `getItems` run queries and map cursor rows into `FingerprintEcu` objects. Entity deletes and
 * updates identify a row by `vin` together with `asamFileName`. Acquired statements and queries
 * are released in finally blocks so they can be reused after failures.
 */
package app.core;

import java.util.Collections;

import androidx.room.EntityInsertionAdapter;
import androidx.room.SharedSQLiteStatement;

import androidx.sqlite.db.SupportSQLiteStatement;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class FingerprintEcuDao extends ItemRepository {
    /**
     * Every prepared statement below is tied to this database, and all writes run inside its
     * transactions.
     */
    private final RoomDatabase database;
    private final EntityInsertionAdapter<FingerprintEcu> insertionAdapter;
    private final EntityDeletionOrUpdateAdapter<FingerprintEcu> deletionAdapter;
    private final EntityDeletionOrUpdateAdapter<FingerprintEcu> updateAdapter;
    private final SharedSQLiteStatement deleteByVinStatement;
    private final SharedSQLiteStatement deleteAllStatement;

    public FingerprintEcuDao(final RoomDatabase appDatabase) {
        this.database = appDatabase;
        this.insertionAdapter = new EntityInsertionAdapter<FingerprintEcu>(appDatabase) {
            @Override
            public String createQuery() {
                // `OR IGNORE` makes SQLite skip a row that violates a constraint without raising
                // an error, so adding a conflicting entity leaves the stored row unchanged.
                return "INSERT OR IGNORE INTO `fingerprintEcus`(`vin`,`nodeId`,`ecuId`,`asamFileName`,`asamFileVersion`,`timeNeededToRetrieve`,`jobId`) VALUES (?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement timedStatus, FingerprintEcu fingerprintEcu) {
                // Bind positions 1 to 7 must follow the column order in the query; each nullable
                // String field is bound as SQL NULL rather than passing null to `bindString`.
                if (fingerprintEcu.getVin() == null) {
                    timedStatus.bindNull(1);
                } else {
                    timedStatus.bindString(1, fingerprintEcu.getVin());
                }
                timedStatus.bindLong(2, fingerprintEcu.getNodeId());
                timedStatus.bindLong(3, fingerprintEcu.getEcuId());
                if (fingerprintEcu.getAsamFileName() == null) {
                    timedStatus.bindNull(4);
                } else {
                    timedStatus.bindString(4, fingerprintEcu.getAsamFileName());
                }
                if (fingerprintEcu.getAsamFileVersion() == null) {
                    timedStatus.bindNull(5);
                } else {
                    timedStatus.bindString(5, fingerprintEcu.getAsamFileVersion());
                }
                timedStatus.bindLong(6, fingerprintEcu.getTimeNeededToRetrieve());
                if (fingerprintEcu.getJobId() == null) {
                    timedStatus.bindNull(7);
                } else {
                    timedStatus.bindString(7, fingerprintEcu.getJobId());
                }
            }
        };
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<FingerprintEcu>(appDatabase) {
            @Override
            public String createQuery() {
                // In SQL, comparing with a bound NULL is never true, so an entity whose `vin` or
                // `asamFileName` is null deletes no rows.
                return "DELETE FROM `fingerprintEcus` WHERE `vin` = ? AND `asamFileName` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement timedStatus, FingerprintEcu fingerprintEcu) {
                if (fingerprintEcu.getVin() == null) {
                    timedStatus.bindNull(1);
                } else {
                    timedStatus.bindString(1, fingerprintEcu.getVin());
                }
                if (fingerprintEcu.getAsamFileName() == null) {
                    timedStatus.bindNull(2);
                } else {
                    timedStatus.bindString(2, fingerprintEcu.getAsamFileName());
                }
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<FingerprintEcu>(appDatabase) {
            @Override
            public String createQuery() {
                // `OR ABORT` stops the statement and throws on a constraint violation, undoing
                // that statement's changes.
                return "UPDATE OR ABORT `fingerprintEcus` SET `vin` = ?,`nodeId` = ?,`ecuId` = ?,`asamFileName` = ?,`asamFileVersion` = ?,`timeNeededToRetrieve` = ?,`jobId` = ? WHERE `vin` = ? AND `asamFileName` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement timedStatus, FingerprintEcu fingerprintEcu) {
                if (fingerprintEcu.getVin() == null) {
                    timedStatus.bindNull(1);
                } else {
                    timedStatus.bindString(1, fingerprintEcu.getVin());
                }
                timedStatus.bindLong(2, fingerprintEcu.getNodeId());
                timedStatus.bindLong(3, fingerprintEcu.getEcuId());
                if (fingerprintEcu.getAsamFileName() == null) {
                    timedStatus.bindNull(4);
                } else {
                    timedStatus.bindString(4, fingerprintEcu.getAsamFileName());
                }
                if (fingerprintEcu.getAsamFileVersion() == null) {
                    timedStatus.bindNull(5);
                } else {
                    timedStatus.bindString(5, fingerprintEcu.getAsamFileVersion());
                }
                timedStatus.bindLong(6, fingerprintEcu.getTimeNeededToRetrieve());
                if (fingerprintEcu.getJobId() == null) {
                    timedStatus.bindNull(7);
                } else {
                    timedStatus.bindString(7, fingerprintEcu.getJobId());
                }
                // Positions 8 and 9 take the key from the same entity as the SET values, so this
                // update rewrites the other columns of the row with that key and cannot move a row
                // to a new `vin` or `asamFileName`.
                if (fingerprintEcu.getVin() == null) {
                    timedStatus.bindNull(8);
                } else {
                    timedStatus.bindString(8, fingerprintEcu.getVin());
                }
                if (fingerprintEcu.getAsamFileName() == null) {
                    timedStatus.bindNull(9);
                } else {
                    timedStatus.bindString(9, fingerprintEcu.getAsamFileName());
                }
            }
        };
        // A `SharedSQLiteStatement` compiles once and is handed out through `acquire`; each use
        // must be matched by `release`.
        this.deleteByVinStatement = new SharedSQLiteStatement(appDatabase) {
            @Override
            public String createQuery() {
                return "DELETE FROM fingerprintEcus WHERE vin = ?";
            }
        };
        this.deleteAllStatement = new SharedSQLiteStatement(appDatabase) {
            @Override
            public String createQuery() {
                return "DELETE FROM fingerprintEcus";
            }
        };
    }

    @Override
    public void add(final FingerprintEcu fingerprintEcu) {
        // `setTransactionSuccessful` is reached only if the insert returns; `endTransaction` in
        // finally then commits, or rolls back when the insert threw.
        this.database.beginTransaction();
        try {
            this.insertionAdapter.insert(fingerprintEcu);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void remove(final String vin) {
        // The statement is acquired before the transaction and released after `endTransaction`, so
        // it is returned for reuse even when the delete throws.
        SupportSQLiteStatement timedStatusAcquire = this.deleteByVinStatement.acquire();
        this.database.beginTransaction();
        try {
            // A null `vin` is bound as NULL, which matches no row, so `remove(null)` deletes
            // nothing.
            if (vin == null) {
                timedStatusAcquire.bindNull(1);
            } else {
                timedStatusAcquire.bindString(1, vin);
            }
            timedStatusAcquire.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.deleteByVinStatement.release(timedStatusAcquire);
        }
    }

    @Override
    public void clear() {
        SupportSQLiteStatement timedStatusAcquire = this.deleteAllStatement.acquire();
        this.database.beginTransaction();
        try {
            // With no WHERE clause, this deletes every row in the table in one statement.
            timedStatusAcquire.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.deleteAllStatement.release(timedStatusAcquire);
        }
    }

    @Override
    public int getCount(final String vin) {
        int i = 0;
        // The second argument is the number of bind arguments the query holds, here the single
        // `vin` placeholder.
        final RoomSQLiteQuery sqlQueryCreate = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM fingerprintEcus WHERE vin = ?", 1);
        if (vin == null) {
            sqlQueryCreate.bindNull(1);
        } else {
            sqlQueryCreate.bindString(1, vin);
        }
        final Cursor query = this.database.query(sqlQueryCreate);
        try {
            // `COUNT(*)` yields one row even when nothing matches; for example, with three rows
            // for the given `vin` this returns 3, with none it returns 0.
            if (query.moveToFirst()) {
                i = query.getInt(0);
            }
            return i;
        } finally {
            query.close();
            // The cursor is closed before the query object is released, both in finally, so a
            // failed read still frees them.
            sqlQueryCreate.release();
        }
    }

    @Override public List<FingerprintEcu> getItemsFor(final String vin) {
        final RoomSQLiteQuery sqlQueryCreate = RoomSQLiteQuery.acquire("SELECT * FROM fingerprintEcus WHERE vin = ?", 1);
        if (vin == null) {
            sqlQueryCreate.bindNull(1);
        } else {
            sqlQueryCreate.bindString(1, vin);
        }
        final Cursor query = this.database.query(sqlQueryCreate);
        try {
            // Column positions are resolved by name once before the loop, so the order of columns
            // returned by `SELECT *` does not matter; a missing column throws
            // `IllegalArgumentException`.
            final int columnIndexOrThrow = query.getColumnIndexOrThrow("vin");
            final int columnIndexOrThrow2 = query.getColumnIndexOrThrow("nodeId");
            final int columnIndexOrThrow3 = query.getColumnIndexOrThrow("ecuId");
            final int columnIndexOrThrow4 = query.getColumnIndexOrThrow("asamFileName");
            final int columnIndexOrThrow5 = query.getColumnIndexOrThrow("asamFileVersion");
            final int columnIndexOrThrow6 = query.getColumnIndexOrThrow("timeNeededToRetrieve");
            final int columnIndexOrThrow7 = query.getColumnIndexOrThrow("jobId");
            // The list is presized to the cursor's row count to avoid regrowth while filling it.
            final ArrayList<FingerprintEcu> list = new ArrayList<FingerprintEcu>(query.getCount());
            // The cursor starts before the first row, so `moveToNext` visits each row once; no
            // rows gives an empty list, never null.
            while (query.moveToNext()) {
                final FingerprintEcu fingerprintEcu = new FingerprintEcu();
                fingerprintEcu.setVin(query.getString(columnIndexOrThrow));
                fingerprintEcu.setNodeId(query.getInt(columnIndexOrThrow2));
                fingerprintEcu.setEcuId(query.getInt(columnIndexOrThrow3));
                fingerprintEcu.setAsamFileName(query.getString(columnIndexOrThrow4));
                fingerprintEcu.setAsamFileVersion(query.getString(columnIndexOrThrow5));
                fingerprintEcu.setTimeNeededToRetrieve(query.getLong(columnIndexOrThrow6));
                fingerprintEcu.setJobId(query.getString(columnIndexOrThrow7));
                list.add(fingerprintEcu);
            }
            return list;
        } finally {
            query.close();
            sqlQueryCreate.release();
        }
    }

    @Override public List<FingerprintEcu> getItems() {
        // Zero bind arguments, since this query has no placeholders and returns every row
        // regardless of `vin`.
        final RoomSQLiteQuery sqlQueryCreate = RoomSQLiteQuery.acquire("SELECT * FROM fingerprintEcus", 0);
        final Cursor query = this.database.query(sqlQueryCreate);
        try {
            final int columnIndexOrThrow = query.getColumnIndexOrThrow("vin");
            final int columnIndexOrThrow2 = query.getColumnIndexOrThrow("nodeId");
            final int columnIndexOrThrow3 = query.getColumnIndexOrThrow("ecuId");
            final int columnIndexOrThrow4 = query.getColumnIndexOrThrow("asamFileName");
            final int columnIndexOrThrow5 = query.getColumnIndexOrThrow("asamFileVersion");
            final int columnIndexOrThrow6 = query.getColumnIndexOrThrow("timeNeededToRetrieve");
            final int columnIndexOrThrow7 = query.getColumnIndexOrThrow("jobId");
            final ArrayList<FingerprintEcu> list = new ArrayList<FingerprintEcu>(query.getCount());
            while (query.moveToNext()) {
                final FingerprintEcu fingerprintEcu = new FingerprintEcu();
                fingerprintEcu.setVin(query.getString(columnIndexOrThrow));
                fingerprintEcu.setNodeId(query.getInt(columnIndexOrThrow2));
                fingerprintEcu.setEcuId(query.getInt(columnIndexOrThrow3));
                fingerprintEcu.setAsamFileName(query.getString(columnIndexOrThrow4));
                fingerprintEcu.setAsamFileVersion(query.getString(columnIndexOrThrow5));
                fingerprintEcu.setTimeNeededToRetrieve(query.getLong(columnIndexOrThrow6));
                fingerprintEcu.setJobId(query.getString(columnIndexOrThrow7));
                list.add(fingerprintEcu);
            }
            return list;
        } finally {
            query.close();
            sqlQueryCreate.release();
        }
    }

    public static List<Class<?>> getRequiredConverters() {
        // An empty list means this data-access class needs no extra type converters registered.
        return Collections.emptyList();
    }
}
