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
import de.daldazo.avacar.data_processing.NotificationReceiver;
import de.daldazo.avacar.lifecycle.BootReceiver;
import de.daldazo.avacar.model.car.Vehicle;
import de.daldazo.avacar.ui.connect.settings.DongleOverviewActivity;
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

    public static void await(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what + " (connection " + CarConnectionManager.INSTANCE.getConnectionState() + ")");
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
        // the app disconnects on threads of its own (disconnect2): let them end, or one would still tell the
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

    /** Job 10: the dongle connects, the car reports its VIN and a speed: a trip is recorded for it. */
    @Test
    public void drivingWithTheDongleRecordsATrip() throws Exception {
        StandInDongle dongle = carWithDongle("WVWZZZ1KZAW000001", "DP21-000123");
        UrlTranslationCache urls = UrlTranslationCache.getInstance();

        CarConnectionManager.INSTANCE.connectWithPin(ADDRESS, PIN);
        await("dongle ready with the car's VIN", () -> CarConnectionManager.INSTANCE.getConnectionState() == ConnectionState.BLUETOOTH_OK_DONGLE_OK
                && "WVWZZZ1KZAW000001".equals(CarConnectionManager.INSTANCE.getVin()));

        // the car reports its speed every second while it drives: a trip starts for the car's vehicle
        Vehicle[] vehicle = new Vehicle[1];
        await("trip stored", () -> {
            dongle.feed(urls.getUrlId("VehicleSpeed"), 42.0);
            vehicle[0] = AvaCarDatabase.getInstance().getNotificationDao().findByVin("WVWZZZ1KZAW000001");
            return vehicle[0] != null && AvaCarDatabase.getInstance().getAssetDao().getActiveTrip(vehicle[0]) != null;
        });
        Vehicle car = vehicle[0];
        Trip trip = AvaCarDatabase.getInstance().getAssetDao().getActiveTrip(car);
        assertTrue(trip.isActive());
        assertTrue(trip.getStartTime() > 0);
        assertEquals(car.getId(), trip.getVehicleId());
    }

    /** Job 3: the PIN screen of the connect flow filters the typed PIN and hands it back to its caller. */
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

    /** Job 39: the dongle list shows the stored dongles still paired with the phone and forgets the others. */
    @Test
    public void dongleOverviewListsPairedDongles() {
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

        DongleOverviewActivity activity = Robolectric.buildActivity(DongleOverviewActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.findViewById(R.id.dongleList);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(ADDRESS, ((PersistedItem) list.getAdapter().getItem(0)).getName());
        assertEquals(1, dongles.getAll().size());
    }

    /** Job 40: switching hands-free compatibility on (phone permission given) is stored. */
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

    /** Job 45: after a reboot the oil-service reminder of a stored vehicle is set again. */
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
}
