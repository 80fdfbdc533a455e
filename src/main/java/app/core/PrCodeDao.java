/*
 * Reads and writes PrCode rows in the pr_code table through four Room adapters built once in the
 * constructor: an aborting insert, an ignoring insert, a delete by _id and an update by _id. Each
 * write method wraps its adapter call in a transaction and marks it successful only after the call
 * returns. It ends the transaction in finally, so an exception rolls the work back and propagates.
 * The entity methods cast a TimestampHolder to PrCode and forward to delete, update or doInsert,
 * and computeTimestamp reads a server_id from the tires table.
 */
package app.core;

import androidx.room.EntityInsertionAdapter;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import android.database.Cursor;

import de.daldazo.avacar.persistence.TimestampHolder;

import java.util.List;

public class PrCodeDao extends PrCodeDaoBase {
    private final RoomDatabase database;
    private final EntityInsertionAdapter<PrCode> insertAdapter;
    private final EntityInsertionAdapter<PrCode> insertIgnoreAdapter;
    private final EntityDeletionOrUpdateAdapter<PrCode> deleteAdapter;
    private final EntityDeletionOrUpdateAdapter<PrCode> updateAdapter;

    public PrCodeDao(RoomDatabase aDatabase) {
        this.database = aDatabase;
        // Binds the six columns in the order of the column list: id, then name into option_code,
        // label into family, value into equipment_class, code into description and createdAt into
        // carport. Null strings are bound as SQL NULL.
        this.insertAdapter = new EntityInsertionAdapter<PrCode>(aDatabase) {
            @Override
            public String createQuery() {
                // nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns a new rowid; a
                // conflict aborts the statement with an exception.
                return "INSERT OR ABORT INTO `pr_code`(`_id`,`option_code`,`family`,`equipment_class`,`description`,`carport`) VALUES (nullif(?, 0),?,?,?,?,?)";
            }
            @Override
            public void bind(SupportSQLiteStatement statement, PrCode value) {
                statement.bindLong(1, value.getId());
                if (value.getName() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getName());
                }

                if (value.getLabel() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.getLabel());
                }

                if (value.getValue() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, value.getValue());
                }

                if (value.getCode() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, value.getCode());
                }

                statement.bindLong(6, value.getCreatedAt());
            }
        };

        this.insertIgnoreAdapter = new EntityInsertionAdapter<PrCode>(aDatabase) {
            @Override
            public String createQuery() {
                // Binds the same way as insertAdapter, but OR IGNORE skips a conflicting row
                // instead of failing, and the reported id is then -1.
                return "INSERT OR IGNORE INTO `pr_code`(`_id`,`option_code`,`family`,`equipment_class`,`description`,`carport`) VALUES (nullif(?, 0),?,?,?,?,?)";
            }
            @Override
            public void bind(SupportSQLiteStatement statement, PrCode value) {
                statement.bindLong(1, value.getId());
                if (value.getName() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getName());
                }

                if (value.getLabel() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.getLabel());
                }

                if (value.getValue() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, value.getValue());
                }

                if (value.getCode() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, value.getCode());
                }

                statement.bindLong(6, value.getCreatedAt());
            }
        };

        this.deleteAdapter = new EntityDeletionOrUpdateAdapter<PrCode>(aDatabase) {
            @Override
            public String createQuery() {
                // Only the id is bound, so the row is matched by primary key alone.
                return "DELETE FROM `pr_code` WHERE `_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, PrCode value) {
                statement.bindLong(1, value.getId());
            }
        };

        this.updateAdapter = new EntityDeletionOrUpdateAdapter<PrCode>(aDatabase) {
            @Override
            public String createQuery() {
                // Seven parameters: the six new column values and, seventh, the current id for the
                // WHERE clause. Both come from getId, so _id is rewritten to its own value.
                return "UPDATE OR ABORT `pr_code` SET `_id` = ?,`option_code` = ?,`family` = ?,`equipment_class` = ?,`description` = ?,`carport` = ? WHERE `_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, PrCode value) {
                statement.bindLong(1, value.getId());
                if (value.getName() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getName());
                }

                if (value.getLabel() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.getLabel());
                }

                if (value.getValue() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, value.getValue());
                }

                if (value.getCode() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, value.getCode());
                }

                statement.bindLong(6, value.getCreatedAt());
                statement.bindLong(7, value.getId());
            }
        };
    }

    @Override
    public int updateAll(List<PrCode> aListValue) {
        this.database.beginTransaction();
        int total;
        try {
            int change = 0;
            // handleMultiple runs the update once per element and returns the sum of affected
            // rows, which is 0 when no id matches.
            change += this.updateAdapter.handleMultiple(aListValue);
            total = change;
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
        return total;
    }

    int delete(PrCode value) {
        this.database.beginTransaction();
        int total;
        try {
            int change = 0;
            // Returns the number of rows removed, 0 if no row has this id.
            change += this.deleteAdapter.handle(value);
            total = change;
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }

        return total;
    }

    int update(PrCode value) {
        this.database.beginTransaction();
        int total;
        try {
            int change = 0;
            change += this.updateAdapter.handle(value);
            total = change;
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }

        return total;
    }

    /**
     * A TimestampHolder that is not a PrCode throws ClassCastException here, before any
     * transaction starts.
     */
    int updateEntity(TimestampHolder entity) {
        return update((PrCode) entity);
    }

    long insertEntity(TimestampHolder entity) {
        return doInsert((PrCode) entity);
    }

    int deleteEntity(TimestampHolder entity) {
        return delete((PrCode) entity);
    }

    @Override
    long computeTimestamp(long localId) {
        // Returns the server_id of the tires row with this local _id, or 0 when no row matches;
        // this read is not wrapped in a transaction.
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT server_id FROM tires WHERE _id = ?", 1);
        statement.bindLong(1, localId);
        Cursor cursor = this.database.query(statement);

        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0L;
        } finally {
            // The cursor is closed and the pooled query released even when reading throws.
            cursor.close();
            statement.release();
        }
    }

    @Override
    long doInsert(PrCode value) {
        this.database.beginTransaction();
        long id;
        try {
            long result = 0L;
            // Uses the ignoring adapter, so a conflicting row yields -1 instead of an exception.
            result = this.insertIgnoreAdapter.insertAndReturnId(value);
            id = result;
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }

        return id;
    }

    @Override
    public long[] insertAllReturnIds(List<PrCode> aListValue) {
        this.database.beginTransaction();
        long[] ids;
        try {
            // Uses the aborting adapter, so one conflicting element throws. The transaction is
            // then not marked successful, and every insert from the list is rolled back.
            ids = this.insertAdapter.insertAndReturnIdsArray(aListValue);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
        return ids;
    }
}
