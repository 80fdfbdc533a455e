package de.daldazo.avacar.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import androidx.room.Room;
import androidx.sqlite.db.SupportSQLiteDatabase;
import org.robolectric.RuntimeEnvironment;

import app.core.CachedRecord;
import app.core.SmoothDriveCriteria;
import app.core.SmoothDriveCriteriaType;
import de.daldazo.avacar.model.car.Vehicle;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Opens the Room database from its generated AvaCarDatabase_Impl: schema version 150000 with every
 * table createAllTables makes, and a DAO that reads back what it wrote.
 */
@RunWith(RobolectricTestRunner.class)
public class AvaCarDatabaseTest {

    private static final String[] TABLES = {"anonymous_data", "automatic_service_lead", "consent", "vehicle",
            "service_partner", "carport_data", "challenge", "parking", "dongle", "pr_code", "refuel_stop", "score",
            "log_settings", "smooth_drive", "smooth_drive_criteria", "tires", "trip", "trip_statistic", "back_up",
            "service_appointment", "additional_url", "uds_vehicle_data", "contract_warranty", "contract_maintenance",
            "pro_values", "contract_insurance", "guide_inform", "motor_insurance"};

    @Test
    public void opensAtVersion150000WithAllTables() {
        Context context = RuntimeEnvironment.getApplication();
        AvaCarDatabase db = Room.inMemoryDatabaseBuilder(context, AvaCarDatabase.class).allowMainThreadQueries().build();
        SupportSQLiteDatabase sql = db.getOpenHelper().getWritableDatabase();
        assertEquals(150000, sql.getVersion());
        Set<String> tables = new HashSet<>();
        try (Cursor c = sql.query("SELECT name FROM sqlite_master WHERE type = 'table'")) {
            while (c.moveToNext()) {
                tables.add(c.getString(0));
            }
        }
        for (String table : TABLES) {
            assertTrue(table, tables.contains(table));
        }

        CachedRecord record = new CachedRecord();
        record.setTitle("log");
        record.setSubtitle("on");
        record.setUpdatedAt(1234L);
        record.setCreatedAt(7L);
        long id = db.getSyncDao().insert(record);
        List<CachedRecord> all = db.getSyncDao().getAll();
        assertEquals(1, all.size());
        assertEquals(id, all.get(0).getTimestamp());
        assertEquals("on", db.getSyncDao().findByNameAndTimestamp("log", 1234L).getSubtitle());
        db.close();
    }

    @Test
    public void criteriaAndVehicleDaosReadBack() {
        Context context = RuntimeEnvironment.getApplication();
        AvaCarDatabase db = Room.inMemoryDatabaseBuilder(context, AvaCarDatabase.class).allowMainThreadQueries().build();
        // getTripDao() holds the smooth-drive zones (smooth_drive_criteria), as SmoothDriveZones uses it.
        SmoothDriveCriteria zone = new SmoothDriveCriteria(0, 2250, 1);
        zone.setMode(SmoothDriveCriteriaType.RPM);
        db.getTripDao().insert(zone);
        assertEquals(1, db.getTripDao().count());
        List<SmoothDriveCriteria> rpm = db.getTripDao().findByType(SmoothDriveCriteriaType.RPM);
        assertEquals(1, rpm.size());
        assertEquals(2250.0, rpm.get(0).getTo(), 0.0);
        assertEquals(Integer.valueOf(1), rpm.get(0).getValue());
        assertTrue(db.getTripDao().findByType(SmoothDriveCriteriaType.SPEED).isEmpty());

        Vehicle vehicle = new Vehicle();
        vehicle.setVin("TESTVIN0000000001");
        vehicle.setServerId(42L);
        long id = db.getNotificationDao().insert(vehicle);
        assertEquals("TESTVIN0000000001", db.getNotificationDao().findById(id).getVin());
        assertEquals(42L, db.getNotificationDao().findById(id).getServerId());
        // A full backup marks every vehicle unsynced.
        db.getNotificationDao().refreshAll();
        assertEquals(-1L, db.getNotificationDao().findById(id).getServerId());
        db.close();
    }
}
