/*
 * Checks two things. First, the Room database built in memory opens at schema version 150000 and
 * holds each table named in TABLES. Second, deleteAll on the pro value DAO leaves no row, whether
 * looked up by vehicle or over the whole table. The two tests share no state: the second uses the
 * app's DAO singleton, not the in-memory database.
 */
package de.daldazo.avacar.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import androidx.room.Room;
import androidx.sqlite.db.SupportSQLiteDatabase;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Opens the Room database from its generated AvaCarDatabase_Impl: schema version 150000 with every
 * table createAllTables makes.
 */
@RunWith(RobolectricTestRunner.class)
public class AvaCarDatabaseTest {

    /**
     * Twenty-eight table names. The test only checks that each is present, so extra tables such as
     * Room's own bookkeeping table don't fail it.
     */
    private static final String[] TABLES = {"anonymous_data", "automatic_service_lead", "consent", "vehicle",
            "service_partner", "carport_data", "challenge", "parking", "dongle", "pr_code", "refuel_stop", "score",
            "log_settings", "smooth_drive", "smooth_drive_criteria", "tires", "trip", "trip_statistic", "back_up",
            "service_appointment", "additional_url", "uds_vehicle_data", "contract_warranty", "contract_maintenance",
            "pro_values", "contract_insurance", "guide_inform", "motor_insurance"};

    @Test
    public void opensAtVersion150000WithAllTables() {
        Context context = RuntimeEnvironment.getApplication();
        // An in-memory database leaves no file behind. allowMainThreadQueries lets the queries run
        // on the test's own thread.
        AvaCarDatabase db = Room.inMemoryDatabaseBuilder(context, AvaCarDatabase.class).allowMainThreadQueries().build();
        // Room opens lazily. Asking for the writable database forces creation, which makes the
        // tables and sets the version read next.
        SupportSQLiteDatabase sql = db.getOpenHelper().getWritableDatabase();
        assertEquals(150000, sql.getVersion());
        Set<String> tables = new HashSet<>();
        // The type filter keeps indexes, views and triggers out of the set.
        try (Cursor c = sql.query("SELECT name FROM sqlite_master WHERE type = 'table'")) {
            while (c.moveToNext()) {
                tables.add(c.getString(0));
            }
        }
        for (String table : TABLES) {
            // The table name is the failure message, so a failing run names the missing table.
            assertTrue(table, tables.contains(table));
        }
        db.close();
    }

    /** Clearing the pro values removes every row: none is left to come back as unsynced. */
    @Test
    public void proValuesDeleteAllEmptiesTheTable() {
        // The inserted value needs a vehicle id, taken from the vehicle ensureCurrentVehicle
        // returns.
        long vehicle = app.core.ActiveVehicleManager.ensureCurrentVehicle().getId();
        app.core.ProValue value = new app.core.ProValue();
        value.setVehicleId(vehicle);
        value.setType(de.daldazo.avacar.ui.trips.provalues.TripProValue.END_TIME);
        app.core.ProValueDao.getInstance().insert(value);
        app.core.ProValueDao.getInstance().deleteAll();
        // Checked both per vehicle and across all rows, so a row left under any vehicle fails the
        // test.
        assertTrue(app.core.ProValueDao.getInstance().loadProValues(vehicle).isEmpty());
        assertTrue(app.core.ProValueDao.getInstance().getAll().isEmpty());
    }
}
