/*
 * Room-style data access for the configurations table. It inserts ServiceStatusRecord rows with
 * insert-or-replace, reads one row by vin and deletes rows by vin or all at once. Each write runs
 * one statement inside a transaction that commits only after the statement succeeds. Shared
 * statements are acquired before each use and released in finally, so they can be reused. Reading
 * looks up columns by name and turns the stored JSON text back into configuration objects through
 * the same converter that wrote it.
 */
package app.core;

import de.daldazo.pdu.persistence.JsonConverter;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import android.database.Cursor;

import androidx.room.RoomDatabase;

import java.util.Collections;
import java.util.List;

/**
 * Stores one configurations row per record. Each configuration object is converted to text by
 * JsonConverter, and a null conversion is stored as SQL NULL.
 */
public final class ConfigurationDaoImpl extends ConfigurationStore {
    /**
     * Used in both directions, so each to-JSON call in bind must stay paired with the matching
     * parse call in getByVin.
     */
    private final JsonConverter converters = new JsonConverter();
    private final RoomDatabase database;
    /**
     * Compiled once and reused through acquire and release.
     */
    private final SharedSQLiteStatement deleteAllStatement;
    private final SharedSQLiteStatement deleteByVinStatement;
    /**
     * Its bind fills placeholders 1 to 5 in the column order of the INSERT text.
     */
    private final EntityInsertionAdapter<ServiceStatusRecord> insertionAdapter;

    /**
     * No extra type converters are needed, so an empty immutable list is returned.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    public ConfigurationDaoImpl(RoomDatabase roomDatabase) {
        this.database = roomDatabase;
        this.insertionAdapter = new EntityInsertionAdapter<ServiceStatusRecord>(roomDatabase) {
            @Override
            public String createQuery() {
                // OR REPLACE makes a row that conflicts with an existing key replace that row
                // instead of failing the insert.
                return "INSERT OR REPLACE INTO `configurations` (`tingelTourConfiguration`,`dataCollectorConfiguration`,`healthCheckConfiguration`,`createdAt`,`vin`) VALUES (?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement timedItem, ServiceStatusRecord serviceStatusRecord) {
                // The tingel tour uses toJsonCarData while the other two use toJsonConfiguration;
                // getByVin reads them back with parseCarData and parseConfiguration in the same
                // pairing.
                String tingelTourConfiguration = ConfigurationDaoImpl.this.converters.toJsonCarData(serviceStatusRecord.getTingelTour());
                if (tingelTourConfiguration == null) {
                    timedItem.bindNull(1);
                } else {
                    timedItem.bindString(1, tingelTourConfiguration);
                }
                String dataCollectorConfiguration = ConfigurationDaoImpl.this.converters.toJsonConfiguration(serviceStatusRecord.getDataCollector());
                if (dataCollectorConfiguration == null) {
                    timedItem.bindNull(2);
                } else {
                    timedItem.bindString(2, dataCollectorConfiguration);
                }
                String healthCheckConfiguration = ConfigurationDaoImpl.this.converters.toJsonConfiguration(serviceStatusRecord.getHealthCheck());
                if (healthCheckConfiguration == null) {
                    timedItem.bindNull(3);
                } else {
                    timedItem.bindString(3, healthCheckConfiguration);
                }
                // createdAt is bound as a primitive long, so this column never receives NULL.
                timedItem.bindLong(4, serviceStatusRecord.getTimestamp());
                // A null vin is bound as NULL; each index here must match its column's position in
                // the INSERT.
                if (serviceStatusRecord.getVin() == null) {
                    timedItem.bindNull(5);
                } else {
                    timedItem.bindString(5, serviceStatusRecord.getVin());
                }
            }
        };
        // The update adapter is created but not kept
        new EntityDeletionOrUpdateAdapter<ServiceStatusRecord>(roomDatabase) {
            @Override
            public String createQuery() {
                // Six placeholders: the five new column values, then the vin used in the WHERE
                // clause.
                return "UPDATE OR ABORT `configurations` SET `tingelTourConfiguration` = ?,`dataCollectorConfiguration` = ?,`healthCheckConfiguration` = ?,`createdAt` = ?,`vin` = ? WHERE `vin` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement timedItem, ServiceStatusRecord serviceStatusRecord) {
                String tingelTourConfiguration = ConfigurationDaoImpl.this.converters.toJsonCarData(serviceStatusRecord.getTingelTour());
                if (tingelTourConfiguration == null) {
                    timedItem.bindNull(1);
                } else {
                    timedItem.bindString(1, tingelTourConfiguration);
                }
                String dataCollectorConfiguration = ConfigurationDaoImpl.this.converters.toJsonConfiguration(serviceStatusRecord.getDataCollector());
                if (dataCollectorConfiguration == null) {
                    timedItem.bindNull(2);
                } else {
                    timedItem.bindString(2, dataCollectorConfiguration);
                }
                String healthCheckConfiguration = ConfigurationDaoImpl.this.converters.toJsonConfiguration(serviceStatusRecord.getHealthCheck());
                if (healthCheckConfiguration == null) {
                    timedItem.bindNull(3);
                } else {
                    timedItem.bindString(3, healthCheckConfiguration);
                }
                timedItem.bindLong(4, serviceStatusRecord.getTimestamp());
                if (serviceStatusRecord.getVin() == null) {
                    timedItem.bindNull(5);
                } else {
                    timedItem.bindString(5, serviceStatusRecord.getVin());
                }
                // Placeholder 6 repeats the vin bound at 5, so the row is matched by the same vin
                // it keeps.
                if (serviceStatusRecord.getVin() == null) {
                    timedItem.bindNull(6);
                } else {
                    timedItem.bindString(6, serviceStatusRecord.getVin());
                }
            }
        };
        // A null vin becomes "vin = NULL" in SQL, which matches no rows.
        this.deleteByVinStatement = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                return "DELETE FROM configurations WHERE vin = ?";
            }
        };
        // Deletes every row, with no WHERE clause.
        this.deleteAllStatement = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                return "DELETE FROM configurations";
            }
        };
    }

    @Override
    public void insert(ServiceStatusRecord serviceStatusRecord) {
        // Room's guard against running this blocking call inside a suspending transaction.
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            this.insertionAdapter.insert(serviceStatusRecord);
            // Marks the transaction for commit only after the insert returns; if insert throws,
            // endTransaction rolls it back.
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void deleteAll() {
        this.database.assertNotSuspendingTransaction();
        // Acquired before the transaction begins and released in finally, so the statement goes
        // back to the shared pool even when the delete fails.
        SupportSQLiteStatement statement = this.deleteAllStatement.acquire();
        this.database.beginTransaction();
        try {
            statement.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.deleteAllStatement.release(statement);
        }
    }

    @Override
    public ServiceStatusRecord getByVin(String str) {
        String str2;
        String string;
        // Pooled query with one argument slot; it must be released after use, which the finally
        // block does.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM configurations WHERE vin = ?", 1);
        // A null vin is bound as NULL, which "vin = ?" never matches, so the result is null.
        if (str == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, str);
        }
        this.database.assertNotSuspendingTransaction();
        ServiceStatusRecord serviceStatusRecord = null;
        Cursor cursor = DBUtil.query(this.database, query, false, null);
        try {
            // Indices are found by column name and throw if a column is missing, so a change in
            // column order has no effect here.
            int tingelTourIndex = CursorUtil.getColumnIndexOrThrow(cursor, "tingelTourConfiguration");
            int dataCollectorIndex = CursorUtil.getColumnIndexOrThrow(cursor, "dataCollectorConfiguration");
            int healthCheckIndex = CursorUtil.getColumnIndexOrThrow(cursor, "healthCheckConfiguration");
            int createdAtIndex = CursorUtil.getColumnIndexOrThrow(cursor, "createdAt");
            int vinIndex = CursorUtil.getColumnIndexOrThrow(cursor, "vin");
            // Only the first row is read; with no matching row, serviceStatusRecord stays null and
            // null is returned.
            if (cursor.moveToFirst()) {
                if (cursor.isNull(tingelTourIndex)) {
                    str2 = null;
                } else {
                    str2 = cursor.getString(tingelTourIndex);
                }
                // A NULL column is passed on to the parser as null.
                VehicleConfiguration tingelTourConfiguration = this.converters.parseCarData(str2);
                if (cursor.isNull(dataCollectorIndex)) {
                    string = null;
                } else {
                    string = cursor.getString(dataCollectorIndex);
                }
                CollectorConfiguration dataCollectorConfiguration = this.converters.parseConfiguration(string);
                // Constructor arguments follow the table's column order: the three configurations,
                // createdAt, then vin.
                serviceStatusRecord = new ServiceStatusRecord(tingelTourConfiguration, dataCollectorConfiguration, this.converters.parseConfiguration(cursor.isNull(healthCheckIndex) ? null : cursor.getString(healthCheckIndex)), cursor.getLong(createdAtIndex), cursor.isNull(vinIndex) ? null : cursor.getString(vinIndex));
            }
            return serviceStatusRecord;
        } finally {
            // The cursor is closed and the pooled query released even if reading a column throws.
            cursor.close();
            query.release();
        }
    }

    @Override
    public void deleteByVin(String str) {
        this.database.assertNotSuspendingTransaction();
        SupportSQLiteStatement statement = this.deleteByVinStatement.acquire();
        // As in getByVin, a null vin deletes nothing.
        if (str == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, str);
        }
        this.database.beginTransaction();
        try {
            statement.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.deleteByVinStatement.release(statement);
        }
    }
}
