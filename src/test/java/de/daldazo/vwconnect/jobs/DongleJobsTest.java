package de.daldazo.vwconnect.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import app.core.CarportDataDao;
import app.core.DongleConnectionManager;
import app.core.PersistedItem;
import app.core.PreferenceStore;
import app.core.ServiceController;
import de.daldazo.avacar.data_processing.NotificationReceiver;
import de.daldazo.avacar.lifecycle.BootReceiver;
import de.daldazo.avacar.model.car.Vehicle;
import de.daldazo.avacar.ui.firststart.ConnectActivity;
import de.daldazo.avacar.ui.settings.HandsFreeSettingsActivity;
import de.daldazo.vwconnect.R;

import com.mivanix.datlib.DiagnosticStatus;
import com.mivanix.datlib.StandInDongle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.Callable;

import app.core.CarConnectionManager;
import app.core.UrlTranslationCache;
import de.daldazo.avacar.connectivity.ConnectionState;
import de.daldazo.avacar.model.car.Trip;
import de.daldazo.avacar.persistence.AvaCarDatabase;

@RunWith(RobolectricTestRunner.class)
public class DongleJobsTest {

    public static final String ADDRESS = "00:11:22:33:44:55";
    public static final String PIN = "12345678";
    public static final String VIN = "WVWZZZ1KZAW000001";

    /**
     * Polls condition, idling the main looper between polls, for 20 s of the polls' own sleeps: time in which a busy
     * machine runs neither this test nor the app's threads (the recorder's 5 s timer) doesn't count.
     */
    public static void await(String what, Callable<Boolean> condition) throws Exception {
        for (int slept = 0; !condition.call(); slept += 50) {
            if (slept >= 20000) throw new AssertionError("timed out waiting for " + what + " (connection " + CarConnectionManager.INSTANCE.getConnectionState() + ")");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /**
     * As a fresh process starts: no link to the dongle. Tests share the dongle, the Bluetooth socket and
     * the connection managers; a test that ends (or fails) with the dongle connected leaves the socket
     * up, and connectWithPin then starts no connect task (connection stays BLUETOOTH_CONNECTION_STARTED).
     * Connect and auth tasks whose main-thread end (onPostExecute) was dropped with an earlier test's
     * looper never finish, and the manager starts no new one while they run: they are forgotten too.
     */
    @Before
    public void noDongleConnected() throws Exception {
        dropDongle();
    }

    /** The car is switched off: the device and the phone's Bluetooth link to it drop, its tasks are forgotten. */
    public static void dropDongle() throws Exception {
        StandInDongle.getInstance().dropConnection();
        DongleConnectionManager.INSTANCE.disconnect();
        CarConnectionManager.INSTANCE.resetState();
        // the app disconnects on threads of its own (disconnect): let them end, or one would still tell the
        // listeners while the next test's Application is made, and both would wait for each other
        for (int quiet = 0; quiet < 3; ) {
            Thread.sleep(30);
            quiet++;
            for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
                for (StackTraceElement frame : thread.getValue()) {
                    if (frame.getMethodName().startsWith("disconnect")
                            && frame.getClassName().startsWith(CarConnectionManager.class.getName())) {
                        thread.getKey().join(10000);
                        quiet = 0;
                        break;
                    }
                }
            }
        }
        for (String name : new String[]{"connectTask", "authTask"}) {
            java.lang.reflect.Field task = CarConnectionManager.class.getDeclaredField(name);
            task.setAccessible(true);
            task.set(CarConnectionManager.INSTANCE, null);
        }
    }

    /** A bonded dongle in a switched-on Bluetooth, the app allowed to use it. */
    public static Application bluetoothWithDongle() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // the connection manager keeps the adapter it found first (tests share its object)
        BluetoothAdapter adapter = DongleConnectionManager.INSTANCE.getBluetoothAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true); // this test's own, which the devices ask
        BluetoothDevice dongle = adapter.getRemoteDevice(ADDRESS);
        shadowOf(dongle).setName("DataPlug");
        shadowOf(adapter).setBondedDevices(Collections.singleton(dongle));
        return app;
    }

    /** The car is switched on with the dongle plugged in: the device knows its PIN, serial and firmware and the car's VIN. */
    public static StandInDongle carWithDongle(String vin, String serial) {
        bluetoothWithDongle();
        StandInDongle dongle = StandInDongle.getInstance();
        dongle.setPin(PIN);
        dongle.setSerialNumber(serial);
        dongle.setFirmware("5", "1.0.3"); // mapping-table (DB) version and firmware the device reports
        dongle.setDiagnosticStatus(DiagnosticStatus.CONFIGUREDANDCONNECTED); // the car is switched on
        dongle.feed(UrlTranslationCache.getInstance().getUrlId("VehicleIdentificationNumber"), vin);
        return dongle;
    }

    /**
     * Trip recording: two drives, the car switched on and off, each paused trip finished when its alarm goes off: each
     * trip is stored with the length its speeds give, the first keeps it through the second drive, and each
     * finished trip is counted once.
     */
    @Test
    public void drivingWithTheDongleRecordsATrip() throws Exception {
        StandInDongle dongle = carWithDongle(VIN, "DP21-000123");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.SCHEDULE_EXACT_ALARM);
        PreferenceStore.INSTANCE.setInt("automatic_trip_finish_minutes", 0); // a paused trip finishes when its alarm goes off
        int finished = PreferenceStore.INSTANCE.getInt("TRIPS_FINISHED_KEY", 0);

        Trip first = drive(dongle, 0, 72.0, 3, 52.50); // 20 m/s, positions 550 m apart
        Trip second = drive(dongle, 5500, 36.0, 1, 52.60); // 10 m/s, 9 km away; stands while the recorder's 5 s tick runs

        // tens of metres, as the speeds give: not the positions' kilometres, nor an odometer reading
        assertTrue("first " + first.getDistance(), first.getDistance() > 0.01 && first.getDistance() < 1);
        assertTrue("second " + second.getDistance(), second.getDistance() > 0.004 && second.getDistance() < 1);
        for (Trip trip : new Trip[]{first, second}) {
            Trip stored = AvaCarDatabase.getInstance().getAssetDao().findTrip(trip.getId());
            assertEquals(trip.getDistance(), stored.getDistance(), 0.0);
            assertEquals(trip.getDistance(), stored.getTripLength(), 0.0);
        }
        assertEquals(finished + 2, PreferenceStore.INSTANCE.getInt("TRIPS_FINISHED_KEY", 0));
    }

    /** Trip recording without the exact alarm permission (not granted): the paused trip's finish alarm is still set. */
    @Test
    public void aPausedTripIsFinishedByItsAlarmWithoutExactAlarms() throws Exception {
        StandInDongle dongle = carWithDongle(VIN, "DP21-000123");
        PreferenceStore.INSTANCE.setInt("automatic_trip_finish_minutes", 0);

        Trip trip = drive(dongle, 0, 72.0, 2, 52.50);

        assertFalse(trip.isActive());
        AvaCarDatabase.getInstance().getAssetDao().delete(trip); // not the car's last trip for the tests after this
    }

    /**
     * The car switched on (standing for standMillis), driven at kmh for seconds with a position each second, and
     * switched off; the paused trip's finish alarm goes off. Returns the stored trip. Each second the car also reports
     * the engine readings given as signal name and value (its object's element of the same name).
     */
    public static Trip drive(StandInDongle dongle, long standMillis, double kmh, int seconds, double latitude, Object... readings) throws Exception {
        UrlTranslationCache urls = UrlTranslationCache.getInstance();
        CarConnectionManager.INSTANCE.connectWithPin(ADDRESS, PIN);
        await("dongle ready with the car's VIN", () -> CarConnectionManager.INSTANCE.getConnectionState() == ConnectionState.BLUETOOTH_OK_DONGLE_OK
                && VIN.equals(CarConnectionManager.INSTANCE.getVin()));
        dongle.feed(urls.getUrlId("Odometer"), 12345.0);
        dongle.feed(urls.getUrlId("VehicleSpeed"), 0.0);
        Thread.sleep(standMillis);
        Trip[] trip = new Trip[1];
        for (int i = 0; i < seconds || trip[0] == null; i++) {
            Location here = new Location(LocationManager.GPS_PROVIDER);
            here.setLatitude(latitude + i * 0.005);
            here.setLongitude(13.4);
            here.setAccuracy(5);
            ServiceController.INSTANCE.onLocationChanged(here);
            dongle.feed(urls.getUrlId("VehicleSpeed"), kmh);
            for (int r = 0; r < readings.length; r += 2) {
                dongle.feed(urls.getUrlId((String) readings[r]), readings[r + 1]);
            }
            Thread.sleep(1000);
            trip[0] = AvaCarDatabase.getInstance().getAssetDao().getActiveTrip(AvaCarDatabase.getInstance().getNotificationDao().findByVin(VIN));
        }
        long id = trip[0].getId();
        dropDongle();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm[] finish = new ShadowAlarmManager.ScheduledAlarm[1];
        await("finish alarm of the paused trip", () -> {
            for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
                if (shadowOf(alarm.operation).getSavedIntent().getLongExtra("trip_to_finish_id", -1) == id) finish[0] = alarm;
            }
            return finish[0] != null;
        });
        alarms.fireAlarm(finish[0]);
        await("trip finished", () -> !AvaCarDatabase.getInstance().getAssetDao().findTrip(id).isActive());
        return AvaCarDatabase.getInstance().getAssetDao().findTrip(id);
    }

    /** Trip recording rule: a finished trip that starts within 150 m of where the car's last trip ended starts there. */
    @Test
    public void aTripStartingBesideTheLastTripsEndStartsThere() {
        Vehicle car = app.core.ActiveVehicleManager.INSTANCE.ensureCurrentVehicle();
        car.setVin(VIN);
        AvaCarDatabase.getInstance().getNotificationDao().updateVehicle(car);
        Trip last = new Trip();
        last.setVehicleId(car.getId());
        last.setStartTime(1000);
        last.setEndLatitude(52.5);
        last.setEndLongitude(13.4);
        last.setActive(false);
        AvaCarDatabase.getInstance().getAssetDao().insert(last);
        Trip trip = new Trip();
        trip.setVehicleId(car.getId());
        trip.setStartTime(2000);
        trip.setStartLatitude(52.5);
        trip.setStartLongitude(13.402); // 135 m east of the last trip's end
        trip.setActive(true);
        trip.setId(AvaCarDatabase.getInstance().getAssetDao().insert(trip));
        app.core.TripStatistic statistic = new app.core.TripStatistic(); // stored as the trip starts
        statistic.setTripId(trip.getId());
        AvaCarDatabase.getInstance().getDebugDao().insert(statistic);

        app.core.TripTracker.INSTANCE.finishTrip(trip);

        assertEquals(13.4, AvaCarDatabase.getInstance().getAssetDao().findTrip(trip.getId()).getStartLongitude(), 0.0);
    }

    /** Trip recording rule: an open trip that ended longer ago than the automatic finish time is finished, a month-old one too. */
    @Test
    public void aMonthOldOpenTripIsFinishedOnTimeout() {
        Vehicle car = app.core.ActiveVehicleManager.INSTANCE.ensureCurrentVehicle();
        car.setVin(VIN);
        AvaCarDatabase.getInstance().getNotificationDao().updateVehicle(car);
        long ended = System.currentTimeMillis() - 30L * 24 * 60 * 60 * 1000;
        Trip trip = new Trip();
        trip.setVehicleId(car.getId());
        trip.setStartTime(ended - 60 * 60 * 1000);
        trip.setEndTime(ended);
        trip.setActive(true);
        trip.setId(AvaCarDatabase.getInstance().getAssetDao().insert(trip));
        app.core.TripStatistic statistic = new app.core.TripStatistic(); // stored as the trip starts
        statistic.setTripId(trip.getId());
        AvaCarDatabase.getInstance().getDebugDao().insert(statistic);

        app.core.TripTracker.INSTANCE.finishAllTimedOutTrips();

        assertFalse(AvaCarDatabase.getInstance().getAssetDao().findTrip(trip.getId()).isActive());
        AvaCarDatabase.getInstance().getAssetDao().delete(trip); // not the car's last trip for the tests after this
    }

    /**
     * The texts a user reads below root: shown text views in the window that no opaque view drawn after them
     * covers (the pages ConnectActivity stacks are drawn in the order they were added).
     */
    private static java.util.List<String> textsSeen(android.view.View root) {
        java.util.List<android.view.View> drawn = new java.util.ArrayList<>();
        inDrawingOrder(root, drawn);
        java.util.List<String> seen = new java.util.ArrayList<>();
        for (int i = 0; i < drawn.size(); i++) {
            android.graphics.Rect text = new android.graphics.Rect();
            if (!(drawn.get(i) instanceof android.widget.TextView) || !drawn.get(i).getGlobalVisibleRect(text)
                    || ((android.widget.TextView) drawn.get(i)).getText().length() == 0) continue;
            boolean covered = false;
            for (int j = i + 1; j < drawn.size() && !covered; j++) {
                android.graphics.Rect over = new android.graphics.Rect();
                covered = drawn.get(j).isOpaque() && drawn.get(j).getGlobalVisibleRect(over) && over.contains(text);
            }
            if (!covered) seen.add(((android.widget.TextView) drawn.get(i)).getText().toString());
        }
        return seen;
    }

    private static void inDrawingOrder(android.view.View view, java.util.List<android.view.View> drawn) {
        if (!view.isShown()) return;
        drawn.add(view);
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            inDrawingOrder(((android.view.ViewGroup) view).getChildAt(i), drawn);
        }
    }

    /**
     * Dongle pairing from the bottom-bar host (the host the launcher opens): More, settings, "new data plug" opens the
     * pairing pages; welcome, PIN, plug-in and engine pages lead to the connection page, which pairs with the dongle
     * the phone finds and shows its success. Each page covers the ones below it: on the success page the user reads
     * none of the earlier pages' texts.
     */
    @Test
    public void pairingFromTheSettingsEndsOnTheSuccessPageAlone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        carWithDongle(VIN, "DP21-000123");
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        PersistedItem known = new PersistedItem(); // a dongle paired before: the settings offer a new one
        known.setName(ADDRESS);
        known.setValue("DP_2_1 paired");
        AvaCarDatabase.getInstance().getEventDao().upsert(known);
        ActivityController<de.daldazo.weconnect.ui.MainActivity> bar = openSettingsInTheBottomBar();
        de.daldazo.weconnect.ui.MainActivity host = bar.get();
        shadowOf(app).clearNextStartedActivities();
        host.findViewById(R.id.setting_new_data_plug).performClick();
        Intent pairing = shadowOf(app).getNextStartedActivity();
        assertEquals(ConnectActivity.class.getName(), pairing.getComponent().getClassName());

        ActivityController<ConnectActivity> controller = Robolectric.buildActivity(ConnectActivity.class, pairing).setup();
        ConnectActivity activity = controller.get();
        idle();
        activity.findViewById(R.id.dongle_welcome_button1).performClick();
        idle();
        ((EditText) activity.findViewById(R.id.dongle_pin_edittext)).setText(PIN);
        activity.findViewById(R.id.fake_view_for_listening_to_buttonclick).performClick();
        idle();
        clickTopmost(activity, R.id.onboard_pager_main_button); // the dongle is plugged in
        clickTopmost(activity, R.id.onboard_pager_main_button); // the engine runs
        // the phone's Bluetooth finds the dongle, paired with it before
        BluetoothDevice found = DongleConnectionManager.INSTANCE.getBluetoothAdapter().getBondedDevices().iterator().next();
        shadowOf(found).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(found).setName("DP_2_1_000123"); // the name a dongle advertises
        // the platform's "device found" broadcast, handed to the receivers registered for it
        Intent foundIntent = new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found);
        for (org.robolectric.shadows.ShadowApplication.Wrapper registered : shadowOf(app).getRegisteredReceivers()) {
            if (registered.getIntentFilter().hasAction(BluetoothDevice.ACTION_FOUND)) {
                registered.getBroadcastReceiver().onReceive(registered.getContext(), foundIntent);
            }
        }
        await("dongle paired", () -> CarConnectionManager.INSTANCE.getConnectionState() == ConnectionState.BLUETOOTH_OK_DONGLE_OK);
        idle();

        java.util.List<String> seen = textsSeen(activity.getWindow().getDecorView());
        android.widget.TextView header = activity.findViewById(R.id.connection_header);
        assertTrue(seen.toString(), seen.contains(header.getText().toString()));
        assertTrue(header.getText().toString(), header.getText().toString().equals(app.getString(R.string.connection_success_title))
                || header.getText().toString().equals(app.getString(R.string.connection_success)));
        for (int earlier : new int[]{R.string.insert_dongle, R.string.start_engine}) {
            assertFalse(seen.toString(), seen.contains(app.getString(earlier)));
        }
        // closed, the screens no longer listen to the app's connection and trips (the next test's are its own)
        controller.pause().stop().destroy();
        bar.pause().stop().destroy();
    }

    /** Taps the button with this id on the page on top (earlier pages keep theirs below it). */
    private static void clickTopmost(ConnectActivity activity, int id) {
        java.util.List<androidx.fragment.app.Fragment> pages = activity.getSupportFragmentManager().getFragments();
        pages.get(pages.size() - 1).requireView().findViewById(id).performClick();
        idle();
    }

    /** The PIN screen of the connect flow filters the typed PIN and hands it back to its caller. */
    @Test
    public void pinEnteredInConnectFlowGoesBackToCaller() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConnectActivity.class).putExtra("GET_PIN", true);
        ActivityController<ConnectActivity> controller = Robolectric.buildActivity(ConnectActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        ConnectActivity activity = controller.get();
        EditText pin = activity.findViewById(R.id.dongle_pin_edittext);
        pin.setText("ab1-2cd3");
        assertFalse(activity.findViewById(R.id.dongle_pin_continue_button).isEnabled());
        pin.setText("ab12-cd34");
        assertTrue(activity.findViewById(R.id.dongle_pin_continue_button).isEnabled());
        activity.findViewById(R.id.fake_view_for_listening_to_buttonclick).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(8532, shadowOf(activity).getResultCode());
        assertEquals("AB12CD34", shadowOf(activity).getResultIntent().getStringExtra("PIN_DATA"));
    }

    /** Dongle pairing: a typed-over character of a full PIN is filtered too, and the PIN handed back is the one shown. */
    @Test
    public void pinCorrectedInPlaceGoesBackAsShown() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConnectActivity.class).putExtra("GET_PIN", true);
        ActivityController<ConnectActivity> controller = Robolectric.buildActivity(ConnectActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        ConnectActivity activity = controller.get();
        EditText pin = activity.findViewById(R.id.dongle_pin_edittext);
        pin.setText("ab12cd34");
        pin.getText().replace(7, 8, "x");
        assertEquals("AB12CD3X", pin.getText().toString());
        activity.findViewById(R.id.fake_view_for_listening_to_buttonclick).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("AB12CD3X", shadowOf(activity).getResultIntent().getStringExtra("PIN_DATA"));
    }

    /**
     * Dongle list in the bottom-bar host (the host the launcher opens): More, settings, the dongle list shows the stored
     * dongles still paired with the phone and forgets the others; then, on the data-plug software page, the car is
     * switched on with a dongle that holds an older mapping table: the app hands it the bundled table, and once the
     * dongle reports in with it, the page shows the table's version as the dongle's and no update is needed.
     */
    @Test
    public void dongleOverviewAndMappingTableUpdate() throws Exception {
        bluetoothWithDongle();
        CarportDataDao dongles = AvaCarDatabase.getInstance().getEventDao();
        PersistedItem paired = new PersistedItem();
        paired.setName(ADDRESS);
        paired.setValue("DP_2_1 paired");
        dongles.upsert(paired);
        PersistedItem gone = new PersistedItem();
        gone.setName("66:77:88:99:AA:BB");
        gone.setValue("DP_2_1 gone");
        dongles.upsert(gone);
        ActivityController<de.daldazo.weconnect.ui.MainActivity> bar = openSettingsInTheBottomBar();
        de.daldazo.weconnect.ui.MainActivity host = bar.get();
        host.findViewById(R.id.setting_dongle_overview).performClick();
        idle();
        ListView list = host.getCurrentNavFragment().requireView().findViewById(R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(ADDRESS, ((PersistedItem) list.getAdapter().getItem(0)).getName());
        assertEquals(1, dongles.getAll().size());

        host.onBackPressed();
        idle();
        host.findViewById(R.id.setting_data_plug_software).performClick();
        idle();
        android.view.View page = host.getCurrentNavFragment().requireView();
        StandInDongle dongle = carWithDongle(VIN, "DP21-000123");
        dongle.setFirmware("4", "1.0.3"); // the table the dongle holds is older than the app's
        CarConnectionManager.INSTANCE.connectWithPin(ADDRESS, PIN);
        await("the dongle took the table", () -> app.core.UpdateManager.INSTANCE.getState() == app.core.UpdateManager.UpdateState.CONNECTION_INPROGRESS);
        dongle.setDiagnosticStatus(DiagnosticStatus.CONFIGUREDANDCONNECTED); // the dongle reports in with the car
        await("dongle ready", () -> CarConnectionManager.INSTANCE.getConnectionState() == ConnectionState.BLUETOOTH_OK_DONGLE_OK);
        idle();
        java.util.List<String> texts = new java.util.ArrayList<>();
        de.daldazo.vwconnect.StartApp.collectTexts(page, texts);
        assertTrue(texts.toString(), texts.contains("5"));
        assertTrue(texts.toString(), texts.contains(RuntimeEnvironment.getApplication().getString(R.string.mapping_table_update_manuel_not_needed)));
        bar.pause().stop().destroy(); // closed, it no longer listens to the app's connection and trips
    }

    /**
     * The bottom-bar host as the launcher opens it, then its More tab and the settings there. No browser with custom
     * tabs is on the device (the settings bind to one). Frames come only as the clock is moved in bounded steps
     * (idleFor): with Bluetooth on, the bar's connection indicator pulses without end, and a free-running
     * choreographer would keep one idle drawing it.
     */
    private static ActivityController<de.daldazo.weconnect.ui.MainActivity> openSettingsInTheBottomBar() {
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("android.support.customtabs.action.CustomTabsService");
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        ActivityController<de.daldazo.weconnect.ui.MainActivity> bar = Robolectric.buildActivity(de.daldazo.weconnect.ui.MainActivity.class).setup();
        idle();
        bar.get().findViewById(R.id.more_overview).performClick();
        idle();
        bar.get().findViewById(R.id.more_settings_button).performClick();
        idle();
        return bar;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    /** Switching hands-free compatibility on (phone permission given) is stored. */
    @Test
    public void handsFreeCompatibilitySwitchIsStored() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        HandsFreeSettingsActivity activity = Robolectric.buildActivity(HandsFreeSettingsActivity.class).setup().get();
        CompoundButton toggle = activity.findViewById(R.id.compatibility_switch);
        assertFalse(toggle.isChecked());
        toggle.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PreferenceStore.INSTANCE.getBoolean("settings_hands_free_compatiblity"));
    }

    /** After a reboot the oil-service reminder of a stored vehicle is set again. */
    @Test
    public void bootSchedulesServiceReminders() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Vehicle vehicle = new Vehicle();
        vehicle.setVin("WVWZZZ1KZAW000002");
        vehicle.setOilChangeStatusTime(2);
        vehicle.setOilChangeTime(10);
        long id = AvaCarDatabase.getInstance().getNotificationDao().insertVehicle(vehicle);

        // the receiver keeps the AlarmManager of the first Application it saw; each test has a new one
        java.lang.reflect.Field cached = NotificationReceiver.class.getDeclaredField("alarmManager");
        cached.setAccessible(true);
        cached.set(null, null);

        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));

        boolean oilAlarm = false;
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            Intent fired = shadowOf(alarm.operation).getSavedIntent();
            if ("action.vwconnect.oil_service".equals(fired.getAction())) {
                oilAlarm = true;
                assertEquals(id, fired.getLongExtra("vehicle_id", -1));
                assertEquals(NotificationReceiver.class.getName(), fired.getComponent().getClassName());
                long days = (alarm.getTriggerAtMs() - System.currentTimeMillis()) / (24L * 60 * 60 * 1000);
                assertTrue("alarm in " + days + " days", days >= 9 && days <= 10);
            }
        }
        assertTrue(oilAlarm);
    }

    /** Dongle list before the app may use Bluetooth: the dongle list's clean-up keeps the stored dongles. */
    @Test
    public void dongleListWithoutBluetoothPermissionKeepsStoredDongles() {
        bluetoothWithDongle();
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        CarportDataDao dongles = AvaCarDatabase.getInstance().getEventDao();
        PersistedItem paired = new PersistedItem();
        paired.setName(ADDRESS);
        paired.setValue("DP_2_1 kept");
        dongles.upsert(paired);
        int stored = dongles.getAll().size();
        app.core.KnownDongles.pruneUnknownDongles();
        assertEquals(stored, dongles.getAll().size());
        for (PersistedItem item : dongles.getAll()) {
            if ("DP_2_1 kept".equals(item.getValue())) dongles.deleteAndLog(item); // the other tests find the list as it was
        }
    }
}
