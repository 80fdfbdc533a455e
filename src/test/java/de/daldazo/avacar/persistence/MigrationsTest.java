/*
 * Builds the current schema with Room, then lowers it by hand with plain SQLite. It drops
 * motor_insurance, rebuilds vehicle and pro_values without their newer columns, inserts rows and
 * stamps version 120000. It then reopens the file through Room with Migrations.getMigrations() and
 * checks the version, the migrated column values, a copied pro value row and the new empty table.
 * rebuildWithout recreates a table from its stored CREATE text minus given column text; longOf
 * reads one number from a query.
 */
package de.daldazo.avacar.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.room.Room;
import androidx.sqlite.db.SupportSQLiteDatabase;
import org.robolectric.RuntimeEnvironment;

import app.core.Migrations;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A database left at schema 120000 (pro_values without activated/is_manual_trip/is_proValue, no
 * motor_insurance table, vehicle without motorInsurance) migrates up to 150000 through Migrations
 * and passes Room's schema check.
 */
@RunWith(RobolectricTestRunner.class)
public class MigrationsTest {

    @Test
    public void migratesFrom120000To150000() {
        Context context = RuntimeEnvironment.getApplication();
        String name = "migration-test.db";
        // Removes any file a previous run left, so Room creates the schema from scratch instead of
        // opening an old database.
        context.deleteDatabase(name);
        // The current schema, written by Room, is turned back into the 120000 one.
        AvaCarDatabase fresh = Room.databaseBuilder(context, AvaCarDatabase.class, name).allowMainThreadQueries().build();
        // Forces Room to create the file and its tables now. The close that follows frees the file
        // for the raw SQLite connection.
        fresh.getOpenHelper().getWritableDatabase();
        fresh.close();
        SQLiteDatabase old = SQLiteDatabase.openDatabase(context.getDatabasePath(name).getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        old.execSQL("DROP TABLE motor_insurance");
        // The removed text must match, byte for byte, how Room wrote the column, including the
        // leading comma. rebuildWithout asserts this.
        rebuildWithout(old, "vehicle", ", `motorInsurance` INTEGER NOT NULL");
        rebuildWithout(old, "pro_values", ", `activated` INTEGER NOT NULL, `is_manual_trip` INTEGER NOT NULL, `is_proValue` INTEGER NOT NULL");
        // Inserts happen only after the rebuilds, because rebuilding recreates each table empty.
        // The column list omits motorInsurance, which no longer exists at this point.
        old.execSQL("INSERT INTO vehicle (_id, photo_id, connection_timestamp, odometer_value, odometer_timestamp, fuel_state_value, fuel_state_timestamp, registration_date, next_check_timestamp, next_oil_change_days, max_service_days_timestamp, next_oil_change_kilometer, max_service_kilometer_timestamp, days_since_service, days_since_service_timestamp, kilometer_since_service_, kilometer_since_service__timestamp, next_oil_change_days_timestamp, next_oil_change_kilometer_timestamp, average_consumption_value, average_consumption_timestamp, service_partner_for_oil_contacted, service_partner_for_service_contacted, summer_contaced, hide_new_tire_card, platform, counter_for_oil_expired, counter_for_service_expired, timeSinceLastTimeBasedService, mileageSinceLastMileageBasedService, maxDaysToNextService, maxMileageToNextService, distanceSinceLastFuel, vehicle_small_resolution, vehicleVoltage, automaticServiceLeadInspection, automaticServiceLeadOil, vehicleServicesCardShown, vehicleServicesActivated, server_id, contractWarranty, contractMaintenance, cruising_range_kilometer, ad_blue_range_kilometer, ad_blue_warn_one, ad_blue_warn_two, Oil_change_status_distance, Oil_change_distance, Oil_change_unit_of_distance, Oil_change_status_time, Oil_change_time, Inspection_status_distance, Inspection_unit_of_distance, Inspection_distance, Inspection_status_time, Inspection_time, Fuel_type, is_active, guide_inform) VALUES (1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -1, -1, -1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, -1)");
        old.execSQL("INSERT INTO pro_values (_id, vehicle, type, unlocked, value_order, new_counter, server_id) VALUES (1, 1, 'SPEED_AVG', 1, -1, 0, -1)");
        old.execSQL("INSERT INTO pro_values (_id, vehicle, type, unlocked, value_order, new_counter, server_id) VALUES (2, 1, 'RPM', 1, 3, 0, -1)");
        // Writes SQLite's user_version, which Room reads as the schema version, so it runs
        // migrations starting from 120000.
        old.setVersion(120000);
        old.close();

        // Room needs a migration path from 120000 to 150000 in the added migrations. Without one,
        // opening fails instead of upgrading.
        AvaCarDatabase db = Room.databaseBuilder(context, AvaCarDatabase.class, name)
                .allowMainThreadQueries()
                .addMigrations(Migrations.getMigrations())
                .build();
        // Opening runs the migrations and then Room's schema check. Any column or table that
        // differs from the expected schema makes this call throw.
        SupportSQLiteDatabase sql = db.getOpenHelper().getWritableDatabase();
        assertEquals(150000, sql.getVersion());
        // The migration must fill motorInsurance with -1 on the existing vehicle row.
        assertEquals(-1, longOf(sql, "SELECT motorInsurance FROM vehicle WHERE _id = 1"));
        assertEquals(0, longOf(sql, "SELECT activated FROM pro_values WHERE _id = 1"));
        // RPM is not one of the eight excluded types, so it gets a manual-trip copy at MAX(_id) + 2.
        assertEquals(1, longOf(sql, "SELECT is_manual_trip FROM pro_values WHERE _id = 4"));
        // The recreated table starts with no rows.
        assertEquals(0, longOf(sql, "SELECT COUNT(*) FROM motor_insurance"));
        db.close();
    }

    /**
     * Returns the first column of the first row as a long. It fails with the query as the message
     * when there is no row, and try-with-resources closes the cursor either way.
     */
    private static long longOf(SupportSQLiteDatabase sql, String query) {
        try (Cursor c = sql.query(query)) {
            assertTrue(query, c.moveToFirst());
            return c.getLong(0);
        }
    }

    /**
     * Recreates a table without some columns. DROP TABLE also deletes the table's indices, so
     * their CREATE statements are read first. The filter sql IS NOT NULL skips SQLite's automatic
     * indices, which have no statement and come back with the CREATE TABLE. Foreign keys are
     * switched off so dropping a table that others reference neither fails nor cascades. The table
     * comes back empty, and its old rows are not kept.
     */
    private static void rebuildWithout(SQLiteDatabase db, String table, String columns) {
        String create;
        try (Cursor c = db.rawQuery("SELECT sql FROM sqlite_master WHERE type = 'table' AND name = ?", new String[]{table})) {
            c.moveToFirst();
            create = c.getString(0);
        }
        // Stops the test if the stored CREATE text no longer contains the columns. Otherwise the
        // replace below would change nothing and the table would silently keep them.
        assertTrue(create, create.contains(columns));
        java.util.List<String> indices = new java.util.ArrayList<>();
        try (Cursor c = db.rawQuery("SELECT sql FROM sqlite_master WHERE type = 'index' AND tbl_name = ? AND sql IS NOT NULL", new String[]{table})) {
            while (c.moveToNext()) {
                indices.add(c.getString(0));
            }
        }
        db.execSQL("PRAGMA foreign_keys = OFF");
        db.execSQL("DROP TABLE `" + table + "`");
        db.execSQL(create.replace(columns, ""));
        for (String index : indices) {
            db.execSQL(index);
        }
    }
}
