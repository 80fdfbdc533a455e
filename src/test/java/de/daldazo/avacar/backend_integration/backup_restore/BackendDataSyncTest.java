package de.daldazo.avacar.backend_integration.backup_restore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.PowerManager;
import android.os.Looper;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;

import app.core.AuthManager;
import app.core.BackUpManager;
import app.core.CarProfileManager;
import app.core.DialogBuilder;
import app.core.PreferenceStore;
import app.core.StandInSignIn;
import app.core.TripStatisticRepository;
import app.core.UnitFormatter;
import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.model.car.Trip;
import de.daldazo.avacar.model.car.Vehicle;
import de.daldazo.avacar.persistence.AvaCarDatabase;
import de.daldazo.vwconnect.R;
import de.daldazo.vwconnect.jobs.DongleJobsTest;
import de.daldazo.vwconnect.jobs.TripsJobsTest;
import de.daldazo.weconnect.ui.MainActivity;

/**
 * Backup and restore (job 42), from the bottom-bar host: the trips and settings go to the stand-in
 * with "back up now" on the backup settings, which tells of its success, and come back, after a wipe,
 * when the user signs in again.
 */
@RunWith(RobolectricTestRunner.class)
public class BackendDataSyncTest {

    @After
    public void stopServer() {
        StandInSignIn.stop();
    }

    /** Runs the main looper, with the time DialogManager waits before it shows a queued dialog. */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * A backend that can't be reached while a restored trip's route comes in (its notes come back as none): the
     * app keeps running, nothing is thrown on the restore's thread, and the next start, with the backend back,
     * restores the routes.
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
            DongleJobsTest.await("the backup", () -> { idle(); return backedUp.get(); });
            // wiped, then restored as after a sign-in; the routes follow on a thread of their own
            BackUpManager.getInstance().clearAllData();
            BackUpManager.getInstance().handleLogin(null);
            DongleJobsTest.await("the restore", () -> { idle(); return db.getAssetDao().countTrips() > 0 && !PreferenceStore.INSTANCE.getBoolean("restore_started"); });
            // the backend out of reach when the restore's retry brings the routes in
            String backend = System.getProperty(app.core.EnvironmentConfig.BASE_URL_SETTING);
            System.setProperty(app.core.EnvironmentConfig.BASE_URL_SETTING, "https://127.0.0.1:1/"); // nothing answers there
            AvaCarApp.getInstance().initBackend();
            DongleJobsTest.await("the routes' restore to end", () -> { idle(); return BackUpManager.getInstance().hasMoreTrips()
                    && Thread.getAllStackTraces().values().stream().flatMap(java.util.Arrays::stream).noneMatch(frame -> frame.getMethodName().equals("restoreTripsForced")); });
            assertEquals("[]", thrown.toString());
            System.setProperty(app.core.EnvironmentConfig.BASE_URL_SETTING, backend);
            AvaCarApp.getInstance().initBackend();
            BackUpManager.getInstance().start(); // as the app's next start (AvaCarApp.onCreate)
            DongleJobsTest.await("the routes", () -> { idle(); return db.getAssetDao().getAllTrips().stream().allMatch(restored -> db.getLocationDao().countByTrip(restored.getId()) > 0); });
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(processEnd);
        }
    }

    @Test
    public void tripsAndSettingsBackedUpFromTheSettingsComeBackAfterAWipe() throws Exception {
        AvaCarApp app = StandInSignIn.startServer();
        AuthManager auth = app.getDataStore();
        shadowOf(app).declareActionUnbindable("android.support.customtabs.action.CustomTabsService");
        // the app is exempt from battery optimization: no prompt for it
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        // on Wi-Fi
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        MainActivity host = Robolectric.buildActivity(MainActivity.class).setup().get();
        host.bottomNavigation.setSelectedItemId(R.id.more_overview);
        idle();
        TextView signIn = host.findViewById(R.id.more_login_button);
        Activity signInScreen = StandInSignIn.signInAtBrowser(signIn, "driver@example.com");
        StandInSignIn.awaitSignIn(auth);

        // the car (no service partner chosen: the backup asks the backend to drop the car's dealer), the default
        // trip type and the trip-complete time changed twice, three trips stored as the recorder does (the DAOs
        // tell the backup)
        AvaCarDatabase db = AvaCarDatabase.getInstance();
        Vehicle vehicle = CarProfileManager.getInstance().getCurrentProfile();
        vehicle.setVin("WVWZZZ1KZBW123456");
        vehicle.setName("Estate");
        db.getNotificationDao().saveAndNotify(vehicle);
        PreferenceStore.INSTANCE.setString("default_trip_type", Trip.TripType.BUSINESS.getValue());
        PreferenceStore.INSTANCE.setInt("automatic_trip_finish_minutes", 25);
        idle();
        PreferenceStore.INSTANCE.setInt("automatic_trip_finish_minutes", 35);
        double[] km = {31.4, 8.2, 57.9};
        long today = java.time.LocalDate.now().atStartOfDay(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli();
        for (int i = 0; i < km.length; i++) {
            long start = Math.max(System.currentTimeMillis() - (i + 1) * 3_600_000L, today);
            Trip trip = new Trip();
            trip.setVehicleId(vehicle.getId());
            trip.setStartTime(start);
            trip.setEndTime(start + 1_800_000L);
            trip.setDistance(km[i]);
            trip.setActive(false);
            trip.setOilTemperatureAvg(92.5); // each holds an oil-temperature reading
            db.getAssetDao().insertReporting(trip);
            TripStatisticRepository.getTripStatisticRepository().getOrCreateStatistic(trip);
        }

        // a dialog the closed sign-in screen left in the queue does not hold back the reminder
        new DialogBuilder(signInScreen).setMessage(R.string.logged_in).show();
        host.findViewById(R.id.more_settings_button).performClick();
        idle();
        host.findViewById(R.id.setting_cloud_backup).performClick();
        idle();
        TextView reminder = ShadowDialog.getLatestDialog().findViewById(R.id.headline);
        assertEquals(app.getString(R.string.databackup_reminder_dialog_title), reminder.getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.sp_ok_button).performClick();
        idle();
        host.findViewById(R.id.backupButtonView).performClick();
        TextView lastBackup = host.findViewById(R.id.backupLastImageText);
        DongleJobsTest.await("the backup", () -> lastBackup.getText().length() > 0);
        // ... and tells so
        java.util.List<String> notice = new java.util.ArrayList<>();
        DongleJobsTest.await("the success notice", () -> {
            idle();
            notice.clear();
            de.daldazo.vwconnect.StartApp.collectTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), notice);
            return notice.contains(app.getString(R.string.all_data_transferred_success));
        });
        ShadowDialog.getLatestDialog().findViewById(R.id.sp_ok_button).performClick();

        // wiped twice (the restore wipes once more)
        BackUpManager.getInstance().clearAllData();
        BackUpManager.getInstance().clearAllData();
        assertEquals(0, db.getAssetDao().countTrips());
        assertNotEquals(35, PreferenceStore.INSTANCE.getInt("automatic_trip_finish_minutes", 15));
        // the wipe keeps the car; named otherwise since, it takes the backup's name back with the restore
        Vehicle kept = db.getNotificationDao().findByVin("WVWZZZ1KZBW123456");
        kept.setName("Hatchback");
        db.getNotificationDao().saveAndNotify(kept);
        // back to the More tab: it signs out, then in again
        host.onBackPressed();
        host.onBackPressed();
        idle();
        signIn = host.findViewById(R.id.more_login_button);
        TextView button = signIn;
        button.performClick();
        StandInSignIn.await(() -> app.getString(R.string.title_section_login).equals(button.getText().toString()));
        StandInSignIn.signInAtBrowser(button, "driver@example.com");
        DongleJobsTest.await("the restore", () -> db.getAssetDao().countTrips() == 3);
        assertEquals(35, PreferenceStore.INSTANCE.getInt("automatic_trip_finish_minutes", 15));
        assertEquals(Trip.TripType.BUSINESS.getValue(), PreferenceStore.INSTANCE.getStringWithDefault("default_trip_type", null));
        // a restored trip's detail opened from the drawer at once, while the trips' routes come in in the background:
        // once they are in, its map area shows the trip's image and no longer the restore's spinner
        Activity restoring = TripsJobsTest.drawerTripDetail();
        DongleJobsTest.await("the trips' routes", () -> {
            idle();
            return db.getAssetDao().getAllTrips().stream().allMatch(trip -> db.getLocationDao().countByTrip(trip.getId()) > 0)
                    && !restoring.findViewById(R.id.map_progress).isShown() && restoring.findViewById(R.id.iv_map).isShown();
        });
        // the oil temperature switched on in a restored trip's detail: its tile reads the trip's value, in both hosts
        MainActivity detail = TripsJobsTest.tripDetailFromTheTripsEntry();
        detail.findViewById(R.id.gearWheel).performClick();
        idle();
        CompoundButton oil = (CompoundButton) TripsJobsTest.switchOf(detail.findViewById(R.id.locked_widgets_list), app.getString(R.string.provalues_oiltemp));
        if (!oil.isChecked()) {
            oil.performClick();
        }
        detail.onBackPressed();
        String reading = UnitFormatter.temperatureText(92.5);
        java.util.List<String> bottomBar = new java.util.ArrayList<>(), drawer = new java.util.ArrayList<>();
        DongleJobsTest.await("the oil tile", () -> {
            idle();
            bottomBar.clear();
            de.daldazo.vwconnect.StartApp.collectTexts(detail.findViewById(R.id.tripDetailRecyclerView), bottomBar);
            return bottomBar.contains(reading);
        });
        de.daldazo.vwconnect.StartApp.collectTexts(TripsJobsTest.drawerTripDetail().findViewById(R.id.infoGrid), drawer);
        assertTrue(drawer.toString(), drawer.contains(reading));
        // one car, named and in use: the settings' vehicle row opens its detail, not a list of cars
        host.bottomNavigation.setSelectedItemId(R.id.more_overview);
        idle();
        host.findViewById(R.id.more_settings_button).performClick();
        idle();
        host.findViewById(R.id.setting_manage_cars).performClick();
        idle();
        TextView name = host.findViewById(R.id.nameText);
        assertEquals("Estate", name == null ? "a list of cars" : name.getText().toString());
    }
}
