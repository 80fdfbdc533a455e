package de.daldazo.avacar.backend_integration.backup_restore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import app.core.BackUpManager;
import app.core.CarProfileManager;
import app.core.PreferenceStore;
import app.core.StandInSignIn;
import de.daldazo.avacar.model.car.Trip;
import de.daldazo.avacar.model.car.Vehicle;
import de.daldazo.avacar.persistence.AvaCarDatabase;

/**
 * Backup and restore (job 42): a trip backed up by hand comes back into an emptied database.
 * HELD (not passing yet): the manual backup reports success (onSuccess(-1)) after storing only
 * user-settings/last_backup_time and backup_start_timestamp at the stand-in; the queued trip row
 * (BackUpDao2 count > 0 after insertReporting) is not sent, so the restore has nothing to bring
 * back. Next step: follow BackUpService.runBackUp's per-type loop for "trip" (findByTableName key).
 */
@RunWith(RobolectricTestRunner.class)
public class BackupRestoreTest {

    @After
    public void stopServer() {
        StandInSignIn.stop();
    }

    @Test
    public void aBackedUpTripIsRestoredIntoAnEmptyDatabase() throws Exception {
        PreferenceStore.INSTANCE.setString("chosen_country", "DE");
        StandInSignIn.signIn("driver@example.com");
        // the backend's answer to the backup check (the stand-in stores it like any document)
        StandInSignIn.put("isBackupNecessary", "{\"backupNecessary\":true}");
        Vehicle vehicle = CarProfileManager.getInstance().getCurrentProfile();
        vehicle.setName("WVWZZZAUZGW000001");
        AvaCarDatabase.getInstance().getNotificationDao().update(vehicle);
        Trip trip = new Trip();
        trip.setVehicleId(vehicle.getId());
        trip.setStartTime(1_700_000_000_000L);
        trip.setEndTime(1_700_001_800_000L);
        trip.setDistance(12.5);
        trip.setActive(false);
        // stored as a change the backup picks up (the DAO tells its listeners, the backup queues it)
        AvaCarDatabase.getInstance().getAssetDao().insertReporting(trip);
        StandInSignIn.await(() -> AvaCarDatabase.getInstance().getRemoteCommandDao().count() > 0);

        AtomicReference<String> backedUp = new AtomicReference<>();
        BackUpManager.getInstance().triggerManualBackUp(new BackUpManager.BackUpListener() {
            @Override public void onSuccess(int status) { backedUp.set("success " + status); }
            @Override public void onFailed(int error) { backedUp.set("failed " + error); }
        });
        StandInSignIn.await(() -> backedUp.get() != null);
        assertTrue(backedUp.get(), backedUp.get().startsWith("success"));

        BackUpManager.getInstance().clearAllData();
        assertEquals(0, AvaCarDatabase.getInstance().getAssetDao().countTrips());
        BackUpManager.getInstance().handleLogin(new BackUpManager.BackUpListener() { });
        StandInSignIn.await(() -> AvaCarDatabase.getInstance().getAssetDao().countTrips() == 1);
    }
}
