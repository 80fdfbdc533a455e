package de.daldazo.avacar.backend_integration.backup_restore;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.core.BackUpManager;
import app.core.CarProfileManager;
import app.core.PreferenceStore;
import app.core.StandInSignIn;
import app.core.TripStatisticRepository;
import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.model.car.Trip;
import de.daldazo.avacar.model.car.Vehicle;
import de.daldazo.avacar.persistence.AvaCarDatabase;
import de.daldazo.vwconnect.jobs.DongleJobsTest;

/** Restore (job 42) with the backend failing, in a process of its own: the full restore leaves the app's singletons restored. */
@RunWith(RobolectricTestRunner.class)
public class BackendRestoreFailureTest {

    @After
    public void stopServer() {
        StandInSignIn.stop();
    }

    /**
     * A backend that can't be reached while a restored trip's route comes in (its notes come back as none): the
     * app keeps running, nothing is thrown on the restore's thread, and the next start, with the backend back,
     * restores the route.
     */
    @Test
    public void aRouteRestoreWithTheBackendUnreachableLeavesTheAppRunning() throws Exception {
        java.util.List<Throwable> thrown = new java.util.concurrent.CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler processEnd = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> thrown.add(error)); // would end the app's process
        try {
            StandInSignIn.signIn("driver@example.com");
            AvaCarDatabase db = AvaCarDatabase.getInstance();
            Vehicle vehicle = CarProfileManager.getInstance().getCurrentProfile();
            vehicle.setVin("WVWZZZ1KZBW123456");
            vehicle.setName("Estate");
            db.getNotificationDao().saveAndNotify(vehicle);
            Trip trip = new Trip();
            trip.setVehicleId(vehicle.getId());
            trip.setStartTime(System.currentTimeMillis() - 3_600_000L);
            trip.setEndTime(System.currentTimeMillis() - 1_800_000L);
            trip.setActive(false);
            db.getAssetDao().insertReporting(trip);
            TripStatisticRepository.getTripStatisticRepository().getOrCreateStatistic(trip);
            java.util.concurrent.atomic.AtomicBoolean backedUp = new java.util.concurrent.atomic.AtomicBoolean();
            BackUpManager.getInstance().triggerManualBackUp(new BackUpManager.BackUpListener() {
                @Override
                public void onSuccess(int items) {
                    backedUp.set(true);
                }
            });
            DongleJobsTest.await("the backup", () -> { BackendDataSyncTest.idle(); return backedUp.get(); });
            // wiped, then restored as after a sign-in; the routes follow on a thread of their own
            BackUpManager.getInstance().clearAllData();
            BackUpManager.getInstance().handleLogin(null);
            DongleJobsTest.await("the restore", () -> { BackendDataSyncTest.idle(); return db.getAssetDao().countTrips() == 1 && !PreferenceStore.INSTANCE.getBoolean("restore_started"); });
            // the backend out of reach when the restore's retry brings the routes in
            String backend = System.getProperty(app.core.EnvironmentConfig.BASE_URL_SETTING);
            System.setProperty(app.core.EnvironmentConfig.BASE_URL_SETTING, "https://127.0.0.1:1/"); // nothing answers there
            AvaCarApp.getInstance().initBackend();
            DongleJobsTest.await("the routes' restore to end", () -> { BackendDataSyncTest.idle(); return BackUpManager.getInstance().hasMoreTrips()
                    && Thread.getAllStackTraces().values().stream().flatMap(java.util.Arrays::stream).noneMatch(frame -> frame.getMethodName().equals("restoreTripsForced")); });
            assertEquals("[]", thrown.toString());
            System.setProperty(app.core.EnvironmentConfig.BASE_URL_SETTING, backend);
            AvaCarApp.getInstance().initBackend();
            BackUpManager.getInstance().start(); // as the app's next start (AvaCarApp.onCreate)
            long restored = db.getAssetDao().getAllTrips().get(0).getId();
            DongleJobsTest.await("the route", () -> { BackendDataSyncTest.idle(); return db.getLocationDao().countByTrip(restored) > 0; });
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(processEnd);
        }
    }
}
