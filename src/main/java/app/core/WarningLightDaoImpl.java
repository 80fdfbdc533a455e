/*
 * Reads and writes the warning_lights table through TripSource's method names. addTrips inserts or
 * replaces rows, selectTrip deletes the rows of one VIN, clear deletes every row, and getTrips
 * reads every row whose status differs from one excluded value. Each method first asserts it is
 * not inside a suspending transaction. Each write runs in its own transaction and uses a reusable
 * statement that is acquired before the call and released in a finally block.
 */
package app.core;

import androidx.room.util.DBUtil;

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

public final class WarningLightDaoImpl extends TripSource {
    private final RoomDatabase database;
    /**
     * Binds the four string columns in the order name, status, timeStamp, vin.
     */
    private final EntityInsertionAdapter<WarningLight> insertionAdapter;
    /**
     * Shared statements are compiled once and reused; each acquire must be paired with a release.
     */
    private final SharedSQLiteStatement deleteAllStatement;
    private final SharedSQLiteStatement deleteByVinStatement;

    /**
     * No type converters are needed because every column is read and written as a string.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    public WarningLightDaoImpl(RoomDatabase roomDatabase) {
        this.database = roomDatabase;
        this.insertionAdapter = new EntityInsertionAdapter<WarningLight>(roomDatabase) {
            @Override
            public String createQuery() {
                // With OR REPLACE, a row that conflicts with an existing one replaces it instead
                // of raising an error.
                return "INSERT OR REPLACE INTO `warning_lights` (`name`,`status`,`timeStamp`,`vin`) VALUES (?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, WarningLight value) {
                // Each null field is bound as SQL NULL; indexes 1 to 4 follow the column list of
                // the insert.
                if (value.getName() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, value.getName());
                }
                if (value.getStatus() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getStatus());
                }
                if (value.getTimeStamp() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.getTimeStamp());
                }
                if (value.getVin() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, value.getVin());
                }
            }
        };
        this.deleteAllStatement = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                return "DELETE FROM warning_lights";
            }
        };
        this.deleteByVinStatement = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                return "DELETE FROM warning_lights WHERE vin = ?";
            }
        };
    }

    /**
     * Deletes every row for the given VIN; a null VIN binds NULL, and vin = NULL matches no row.
     */
    @Override
    public void selectTrip(String vin) {
        this.database.assertNotSuspendingTransaction();
        SupportSQLiteStatement acquire = this.deleteByVinStatement.acquire();
        if (vin == null) {
            acquire.bindNull(1);
        } else {
            acquire.bindString(1, vin);
        }
        this.database.beginTransaction();
        try {
            acquire.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            // If the delete throws, endTransaction runs without setTransactionSuccessful and rolls
            // it back, and the statement is still released.
            this.database.endTransaction();
            this.deleteByVinStatement.release(acquire);
        }
    }

    @Override
    public void addTrips(WarningLight[] warningLights) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            this.insertionAdapter.insert(warningLights);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void clear() {
        this.database.assertNotSuspendingTransaction();
        SupportSQLiteStatement acquire = this.deleteAllStatement.acquire();
        this.database.beginTransaction();
        try {
            acquire.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.deleteAllStatement.release(acquire);
        }
    }

    @Override
    public List<WarningLight> getTrips() {
        // IS NOT treats NULL as a value, so rows whose status is NULL are still returned.
        RoomSQLiteQuery sqliteQuery = RoomSQLiteQuery.acquire("SELECT * FROM warning_lights WHERE status IS NOT 'not_available_due_specific_system'", 0);
        this.database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.database, sqliteQuery, false, null);
        try {
            // Columns are found by name, so column order in the table does not matter; a missing
            // column throws.
            int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(cursor, "name");
            int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(cursor, "status");
            int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(cursor, "timeStamp");
            int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(cursor, "vin");
            // Presized to the cursor's row count.
            List<WarningLight> arrayList = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                String str = null;
                String string = cursor.isNull(columnIndexOrThrow) ? null : cursor.getString(columnIndexOrThrow);
                String string2 = cursor.isNull(columnIndexOrThrow2) ? null : cursor.getString(columnIndexOrThrow2);
                String string3 = cursor.isNull(columnIndexOrThrow3) ? null : cursor.getString(columnIndexOrThrow3);
                if (!cursor.isNull(columnIndexOrThrow4)) {
                    str = cursor.getString(columnIndexOrThrow4);
                }
                arrayList.add(new WarningLight(string, string2, string3, str));
            }
            return arrayList;
        } finally {
            // The cursor is closed and the query released even if reading a row throws.
            cursor.close();
            sqliteQuery.release();
        }
    }
}
