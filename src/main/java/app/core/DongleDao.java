/*
 * Reads and writes rows of the dongle table, and one column of the tires table, through Room's
 * runtime classes. Each row maps to a PersistedItem: _id to timestamp, mac to name, name to value
 * and last_connection_timestamp to lastUpdate. The constructor builds one prepared-statement
 * adapter per kind of write. Each write method wraps its adapter call in a transaction that is
 * marked successful only after the call returns, so an exception rolls it back. Reads acquire a
 * RoomSQLiteQuery, copy cursor columns into new PersistedItem objects and release both the cursor
 * and the query in finally.
 */
package app.core;

import java.util.Collections;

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

public class DongleDao extends CarportDataDao {
    private final RoomDatabase database;
    /**
     * Used by insertAllReturnIds. OR ABORT makes a constraint conflict throw, and because the
     * transaction is then never marked successful, no row of the batch is kept.
     */
    private final EntityInsertionAdapter<PersistedItem> insertAdapter;
    /**
     * Used by insertItem. OR IGNORE skips a conflicting row instead of throwing.
     */
    private final EntityInsertionAdapter<PersistedItem> insertIgnoreAdapter;
    private final EntityDeletionOrUpdateAdapter<PersistedItem> deleteAdapter;
    private final EntityDeletionOrUpdateAdapter<PersistedItem> updateAdapter;
    private final SharedSQLiteStatement deleteAllStatement;

    public DongleDao(RoomDatabase database) {
        this.database = database;
        this.insertAdapter = new EntityInsertionAdapter<PersistedItem>(database) {
            @Override
            public String createQuery() {
                // nullif turns an id of 0 into NULL so that SQLite assigns a new row id
                return "INSERT OR ABORT INTO `dongle`(`_id`,`mac`,`name`,`last_connection_timestamp`) VALUES (nullif(?, 0),?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, PersistedItem value) {
                // The bind order must match the column list in createQuery: parameter 1 is _id, 2
                // is mac, 3 is name and 4 is last_connection_timestamp.
                stmt.bindLong(1, value.getTimestamp());
                if (value.getName() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getName());
                }

                if (value.getValue() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getValue());
                }

                stmt.bindLong(4, value.getLastUpdate());
            }
        };
        this.insertIgnoreAdapter = new EntityInsertionAdapter<PersistedItem>(database) {
            @Override
            public String createQuery() {
                return "INSERT OR IGNORE INTO `dongle`(`_id`,`mac`,`name`,`last_connection_timestamp`) VALUES (nullif(?, 0),?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, PersistedItem value) {
                stmt.bindLong(1, value.getTimestamp());
                if (value.getName() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getName());
                }

                if (value.getValue() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getValue());
                }

                stmt.bindLong(4, value.getLastUpdate());
            }
        };
        this.deleteAdapter = new EntityDeletionOrUpdateAdapter<PersistedItem>(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM `dongle` WHERE `_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, PersistedItem value) {
                // Only _id selects the row, so the item's other properties do not affect what is
                // deleted.
                stmt.bindLong(1, value.getTimestamp());
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<PersistedItem>(database) {
            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `dongle` SET `_id` = ?,`mac` = ?,`name` = ?,`last_connection_timestamp` = ? WHERE `_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, PersistedItem value) {
                // Parameters 1 and 5 both come from getTimestamp, so the row's id is rewritten with its
                // own value and never changes.
                stmt.bindLong(1, value.getTimestamp());
                if (value.getName() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getName());
                }

                if (value.getValue() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getValue());
                }

                stmt.bindLong(4, value.getLastUpdate());
                stmt.bindLong(5, value.getTimestamp());
            }
        };
        this.deleteAllStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM dongle";
            }
        };
    }

    @Override
    public int updateAll(List<PersistedItem> value) {
        int total = 0;
        this.database.beginTransaction();

        try {
            // Returns the summed count of affected rows; an item whose _id matches no row adds 0.
            total += this.updateAdapter.handleMultiple(value);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }

        return total;
    }

    /**
     * Returns the new row id, or -1 when SQLite skips the row as a conflict. A timestamp of 0
     * becomes NULL through nullif, so SQLite picks the id.
     */
    long insertItem(PersistedItem value) {
        long id = 0L;
        this.database.beginTransaction();

        try {
            id = this.insertIgnoreAdapter.insertAndReturnId(value);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
        return id;
    }

    @Override
    public PersistedItem findById(String name) {
        PersistedItem item = null;
        String queryFormat = "SELECT * FROM dongle WHERE mac = ?";
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(queryFormat, 1);
        // The argument is matched against mac. A null binds NULL, and mac = NULL is never true in
        // SQL, so a null argument always returns null.
        if (name == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, name);
        }

        Cursor cursor = this.database.query(statement);

        try {
            int idIndex = cursor.getColumnIndexOrThrow("_id");
            int macIndex = cursor.getColumnIndexOrThrow("mac");
            int nameIndex = cursor.getColumnIndexOrThrow("name");
            int timestampIndex = cursor.getColumnIndexOrThrow("last_connection_timestamp");
            // Only the first matching row is read; with no match the method returns null.
            if (cursor.moveToFirst()) {
                item = new PersistedItem();
                item.setTimestamp(cursor.getLong(idIndex));
                item.setName(cursor.getString(macIndex));
                item.setValue(cursor.getString(nameIndex));
                item.setLastUpdate(cursor.getLong(timestampIndex));
            }
        } finally {
            cursor.close();
            statement.release();
        }

        return item;
    }

    int deleteItem(PersistedItem item) {
        int total = 0;
        this.database.beginTransaction();

        try {
            total += this.deleteAdapter.handle(item);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }

        return total;
    }

    @Override
    public int count() {
        String queryFormat = "SELECT COUNT(*) FROM dongle";
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(queryFormat, 0);
        Cursor cursor = this.database.query(statement);
        try {
            // COUNT(*) yields one row; the 0 fallback only covers a cursor with no rows.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;

        } finally {
            cursor.close();
            statement.release();
        }
    }

    @Override
    int update(PersistedItem item) {
        int total = 0;
        this.database.beginTransaction();

        try {
            total += this.updateAdapter.handle(item);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }

        return total;
    }

    @Override
    long doInsert(PersistedItem v) {
        // Delegates to insertItem, so single inserts use OR IGNORE while batch inserts through
        // insertAllReturnIds use OR ABORT.
        return this.insertItem(v);
    }

    @Override
    public List<PersistedItem> getAll() {
        // Rows come with the newest last_connection_timestamp first; an empty table gives an empty
        // list, not null.
        String queryFormat = "SELECT * FROM dongle ORDER BY last_connection_timestamp DESC";
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(queryFormat, 0);
        Cursor cursor = this.database.query(statement);
        try {
            int idIndex = cursor.getColumnIndexOrThrow("_id");
            int macIndex = cursor.getColumnIndexOrThrow("mac");
            int nameIndex = cursor.getColumnIndexOrThrow("name");
            int timestampIndex = cursor.getColumnIndexOrThrow("last_connection_timestamp");

            // getCount only presizes the list; the loop below adds the rows.
            List<PersistedItem> result = new ArrayList<>(cursor.getCount());

            while (cursor.moveToNext()) {
                PersistedItem dongle = new PersistedItem();
                dongle.setTimestamp(cursor.getLong(idIndex));
                dongle.setName(cursor.getString(macIndex));
                dongle.setValue(cursor.getString(nameIndex));
                dongle.setLastUpdate(cursor.getLong(timestampIndex));
                result.add(dongle);
            }
            return result;

        } finally {
            cursor.close();
            statement.release();
        }
    }

    @Override
    int delete(PersistedItem item) {
        // Returns the number of deleted rows, 0 when no row has the item's _id.
        return this.deleteItem(item);
    }

    // Reads server_id of the tires row with the given id, 0 if there is none
    @Override
    long computeTimestamp(long id) {
        long timestamp = 0L;
        String queryFormat = "SELECT server_id FROM tires WHERE _id = ?";
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(queryFormat, 1);
        statement.bindLong(1, id);
        Cursor cursor = this.database.query(statement);

        try {
            if (cursor.moveToFirst()) {
                timestamp = cursor.getLong(0);
            }
        } finally {
            cursor.close();
            statement.release();
        }

        return timestamp;
    }

    @Override
    public long[] insertAllReturnIds(List<PersistedItem> value) {
        long[] ids = new long[0];
        this.database.beginTransaction();

        try {
            // Returns one id per item, in the order of the list.
            ids = this.insertAdapter.insertAndReturnIdsArray(value);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }

        return ids;
    }

    @Override
    public PersistedItem getFirst() {
        PersistedItem item = null;
        // Matches every row sharing the largest last_connection_timestamp. With ties, only the
        // first row the cursor returns is used. On an empty table MAX gives NULL, nothing matches
        // and the method returns null.
        String queryFormat = "SELECT * FROM dongle WHERE last_connection_timestamp = ( SELECT MAX(last_connection_timestamp) FROM dongle )";
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(queryFormat, 0);
        Cursor cursor = this.database.query(statement);

        try {
            int idIndex = cursor.getColumnIndexOrThrow("_id");
            int macIndex = cursor.getColumnIndexOrThrow("mac");
            int nameIndex = cursor.getColumnIndexOrThrow("name");
            int timestampIndex = cursor.getColumnIndexOrThrow("last_connection_timestamp");
            if (cursor.moveToFirst()) {
                item = new PersistedItem();
                item.setTimestamp(cursor.getLong(idIndex));
                item.setName(cursor.getString(macIndex));
                item.setValue(cursor.getString(nameIndex));
                item.setLastUpdate(cursor.getLong(timestampIndex));
            }
        } finally {
            cursor.close();
            statement.release();
        }

        return item;
    }

    public static List<Class<?>> getRequiredConverters() {
        // No type converters are listed, as every mapped column is read as a long or a String.
        return Collections.emptyList();
    }
}
