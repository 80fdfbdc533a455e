package de.daldazo.avacar.backend_integration.backup_restore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import app.core.BackUpManager;
import app.core.BackendStandInServer;
import app.core.CarProfileManager;
import app.core.PreferenceStore;
import app.core.StandInSignIn;
import app.core.TripStatisticRepository;
import de.daldazo.avacar.model.car.Trip;
import de.daldazo.avacar.model.car.Vehicle;
import de.daldazo.avacar.persistence.AvaCarDatabase;
import de.daldazo.avacar.settings.LabeledEntry;

/**
 * Backup and restore (job 42): a stored trip goes to the stand-in server with a manual backup and
 * comes back, with its figures, into the emptied database when the user signs in again.
 * One test method: the app's singletons hold on to the first test's application, so a second
 * method in this class would write its settings where the backup no longer listens.
 */
@RunWith(RobolectricTestRunner.class)
public class BackendDataSyncTest {

    @After
    public void stopServer() {
        StandInSignIn.stop();
    }

    @Test
    public void aTripBackedUpByHandIsRestoredIntoAnEmptyDatabase() throws Exception {
        // the user picks the country (a change the backup queues, whatever was stored before)
        PreferenceStore.INSTANCE.setString("chosen_country", "");
        PreferenceStore.INSTANCE.setString("chosen_country", "DE");
        StandInSignIn.signIn("driver@example.com");
        // a fresh account: the restore check reads "no backup yet" from a value-less setting
        LabeledEntry missing = BackendDataSync.fetchAccount("last_backup_time");
        assertEquals("last_backup_time", missing.getTitle());
        assertNull(missing.getDescription());
        // the backend's answer to the backup check (the stand-in stores it like any document)
        StandInSignIn.put("isBackupNecessary", "{\"backupNecessary\":true}");
        AvaCarDatabase db = AvaCarDatabase.getInstance();
        Vehicle vehicle = CarProfileManager.getInstance().getCurrentProfile();
        vehicle.setVin("WVWZZZAUZGW000001");
        vehicle.setName("Estate");
        db.getNotificationDao().saveAndNotify(vehicle);
        Trip trip = new Trip();
        trip.setVehicleId(vehicle.getId());
        trip.setStartTime(1_700_000_000_000L);
        trip.setEndTime(1_700_001_800_000L);
        trip.setEndOdometer(1012.5);
        trip.setDistance(12.5);
        trip.setActive(false);
        // stored as the recorder does: the DAOs tell the backup, which queues the changes
        db.getAssetDao().insertReporting(trip);
        TripStatisticRepository.getTripStatisticRepository().getOrCreateStatistic(trip);
        StandInSignIn.await(() -> !db.getRemoteCommandDao().findByTableName("trip").isEmpty());

        AtomicReference<String> backedUp = new AtomicReference<>();
        BackUpManager.getInstance().triggerManualBackUp(new BackUpManager.BackUpListener() {
            @Override public void onSuccess(int status) { backedUp.set("success " + status); }
            @Override public void onFailed(int error) { backedUp.set("failed " + error); }
        });
        StandInSignIn.await(() -> backedUp.get() != null);
        assertTrue(backedUp.get(), backedUp.get().startsWith("success"));
        // the changed setting went along (the stand-in keeps it under the key the backup names)
        String country = BackendStandInServer.startHttps().get("user-settings/current_country");
        assertTrue(country, country != null && country.contains("\"DE\""));

        BackUpManager.getInstance().clearAllData();
        assertEquals(0, db.getAssetDao().countTrips());
        AtomicReference<String> restored = new AtomicReference<>();
        BackUpManager.getInstance().handleLogin(new BackUpManager.BackUpListener() {
            @Override public void onSuccess(int status) { restored.set("success " + status); }
            @Override public void onFailed(int error) { restored.set("failed " + error); }
        });
        StandInSignIn.await(() -> restored.get() != null);
        assertTrue(restored.get(), restored.get().startsWith("success"));
        assertEquals(1, db.getAssetDao().countTrips());
        Trip back = db.getAssetDao().getAllTrips().get(0);
        assertEquals(1_700_000_000_000L, back.getStartTime());
        assertEquals(1_700_001_800_000L, back.getEndTime());
        assertEquals(12.5, back.getDistance(), 0.001);
    }
}
