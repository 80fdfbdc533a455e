/*
 * Acts as a single shared LocationListener that asks the system for GPS and network fixes, filters
 * each incoming fix, keeps the latest accepted one and then tells registered callbacks. Two flags
 * record whether fine or coarse tracking was asked for. requestUpdates turns them into an update
 * interval, with fine taking precedence, and stopTracking clears one flag and either re-requests
 * with the other or removes updates. The record-GPS-during-trip preference gates requests,
 * availability and status. When the last Bluetooth device is active but the dongle is not
 * connected, each accepted fix's speed is also fed to the car connection as a VehicleSpeed packet.
 */
package app.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;

import com.mivanix.datlib.Connection;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.connectivity.BluetoothConnectionReceiver;
import de.daldazo.avacar.connectivity.ConnectionGuard;
import de.daldazo.avacar.connectivity.bluetooth.BluetoothDongleConnection;
import de.daldazo.avacar.settings.PreferenceStore;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Helper to send {@link Location} update to the listeners.
 */
public class LocationTracker implements LocationListener {

    public static final String LOG_TAG = "XIBPSdTmgf";
    private static final String tag = "XIBPSdTmgf";
    /**
     * Created lazily by the first getInstance call.
     */
    private static LocationTracker instance;
    private LocationManager locationManager;
    /**
     * Callbacks run in registration order, and adding the same one twice makes it run twice.
     */
    private List<LocationCallback> listeners = new ArrayList<>();
    private Location lastLocation;
    /**
     * These flags persist across preference-driven stop and start, so tracking resumes in the last
     * requested mode.
     */
    private AtomicBoolean fineRequested = new AtomicBoolean(false);
    private AtomicBoolean coarseRequested = new AtomicBoolean(false);
    private AtomicBoolean trackingActive = new AtomicBoolean(false);

    private LocationTracker() {

    }

    public static LocationTracker getInstance() {
        if (instance == null) {
            instance = new LocationTracker();
        }
        return instance;
    }

    public void startTrackingFromPreference() {
        AppLog.error(LOG_TAG, "startTrackingOnPreferenceChanged");
        requestUpdates();
    }

    public void removeListener(LocationCallback listener) {
        listeners.remove(listener);
    }

    @SuppressLint("MissingPermission")
    private void requestUpdates() {

        if(locationManager == null)
            locationManager = ((LocationManager) AvaCarApp.getInstance().getSystemService(Context.LOCATION_SERVICE));

        // Set before the branch and cleared only when neither mode is requested. stopTracking
        // reads it afterwards to decide whether to remove updates.
        trackingActive.set(true);

        if (PermissionHelper.hasPermission(PermissionHelper.Permission.LOCATION_FINE)) {

            long minTime;
            float minMeters;

            // Fine wins when both are set: 3000 ms and 10 m. Coarse alone uses 5 * 60 * 1000 =
            // 300000 ms and 500 m.
            if (fineRequested.get()) {
                AppLog.error(LOG_TAG, "request fine location");
                minTime = 3000;
                minMeters = 10;
            } else if (coarseRequested.get()) {
                AppLog.error(LOG_TAG, "request coarse location");
                minTime = 5 * 60 * 1000;
                minMeters = 500;
            } else {
                trackingActive.set(false);
                return;
            }

            // Both providers report to this listener on the main thread, so onLocationChanged runs
            // there.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime, minMeters, this, Looper.getMainLooper());
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, minTime, minMeters, this, Looper.getMainLooper());
        }
    }

    /**
     * Stopping one mode while the other is still requested switches intervals. For example,
     * stopping fine with coarse set re-requests at 300000 ms and 500 m. With neither flag left, or
     * the preference off, updates are removed.
     */
    public void stopTracking(boolean fine) {
        AppLog.error(LOG_TAG, "stopTracking called" + fine);

        if(locationManager == null)
            locationManager = ((LocationManager) AvaCarApp.getInstance().getSystemService(Context.LOCATION_SERVICE));

        if (fine)
            fineRequested.set(false);
        else coarseRequested.set(false);

        if (PreferenceStore.INSTANCE.isRecordGpsDuringTrip())
            requestUpdates();
        else trackingActive.set(false);

        if (!trackingActive.get()) {
            AppLog.error(LOG_TAG, "stopped Tracking");
            locationManager.removeUpdates(this);
        }

        // From API 26 the ConnectionGuard service is stopped. On older versions a running guard
        // gets clearStop, and otherwise it is started.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AvaCarApp.getInstance().stopService(new Intent(AvaCarApp.getInstance(), ConnectionGuard.class));
        } else {
            if (AvaCarApp.getInstance().isServiceRunning(ConnectionGuard.class)) {
                ConnectionGuard.instance.clearStop();
            } else
                AvaCarApp.getInstance().startService(new Intent(AvaCarApp.getInstance(), ConnectionGuard.class));
        }
    }

    /**
     * Removes updates but keeps both mode flags, so startTrackingFromPreference can resume in the
     * same mode.
     */
    public void stopTrackingFromPreference() {
        AppLog.error(LOG_TAG, "stopTrackingOnPreferenceChanged called");
        if(locationManager == null)
            locationManager = ((LocationManager) AvaCarApp.getInstance().getSystemService(Context.LOCATION_SERVICE));
        locationManager.removeUpdates(this);
        trackingActive.set(false);
    }

    /**
     * Helper method to check whether any location data from system
     * might be available on the device at the moment.
     *
     * @return <code>true</code> if location is available,
     * otherwise <code>false</code>.
     */
    public boolean isLocationAvailable() {
        // locationManager stays null until a tracking or status method has run, so this returns
        // false before then. A false result also clears lastLocation, which makes getLastLocation
        // return null afterwards.
        if ((locationManager == null) || !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            lastLocation = null;
            return false;
        }

        if (!PreferenceStore.INSTANCE.isRecordGpsDuringTrip()) {
            lastLocation = null;
            return false;
        }

        return true;
    }

    /**
     * Helper method to allow location listener
     * to be registered.
     */
    public void addListener(LocationCallback listener) {
        listeners.add(listener);
    }

    /**
     * Starts the location gathering.
     */
    public void startTracking(boolean fineList) {
        // Always records the mode. With the preference off nothing is requested yet, and a later
        // startTrackingFromPreference uses the recorded mode.
        AppLog.error(LOG_TAG, "startTracking");
        if (fineList)
            fineRequested.set(true);
        else coarseRequested.set(true);
        if (PreferenceStore.INSTANCE.isRecordGpsDuringTrip())
            requestUpdates();
    }


    /**
     * @return the latest geolocation information.
     */
    public Location getLastLocation() {
        return lastLocation;
    }

    /**
     * Get fresh location information.
     *
     * @return location information.
     */
    public Location getFreshLocation() {
        // Age is measured from the time stored on receipt, not from the fix itself. A fix accepted
        // at T and checked at T + 200000 ms exceeds 180000 ms and yields null. Exact 0,0
        // coordinates are also rejected.
        if (!isLocationAvailable()) return null;
        if (lastLocation != null) {
            if ((lastLocation.getLatitude() == 0) && (lastLocation.getLongitude() == 0)) {
                return null;
            }

            long currentTime = System.currentTimeMillis();
            if (Math.abs(currentTime - lastLocation.getTime()) > 3 * 60 * 1000) {
                return null;
            }

            return lastLocation;
        }

        return null;
    }

    @Override
    public void onLocationChanged(Location location) {

        Connection baseConnection = CarConnectionManager.getInstance().getConnection();

        try {

            // With the mock connection active only fixes from the "mock" provider pass. When that
            // class is absent the exception is printed on every fix and filtering goes on.
            if (Class.forName("de.daldazo.avacar.test.mock.MockConnectionImpl").isInstance(baseConnection)) {
                if (!location.getProvider().equalsIgnoreCase("mock"))
                    return;
            }

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        // The nested if binds to the outer one. In fine mode, network fixes and fixes with
        // accuracy above 50 m are dropped.
        if (fineRequested.get())
            if (location.getProvider().equals(LocationManager.NETWORK_PROVIDER) || location.getAccuracy() > 50)
                return;
        if (BluetoothConnectionReceiver.getInstance().isLastDeviceActive())
            if (location.getProvider().equals(LocationManager.NETWORK_PROVIDER))
                return;

        AppLog.error(tag, "onLocationChanged" + location.toString());

        // Stores the passed object itself and overwrites its time with the reception time, which
        // getFreshLocation relies on.
        lastLocation = location;
        lastLocation.setTime(System.currentTimeMillis());

        // Callbacks get no data and must read getLastLocation.
        if (!listeners.isEmpty()) {
            for (LocationCallback listener : listeners) {
                listener.onLocationUpdated();
            }
        }

        if(BluetoothConnectionReceiver.getInstance().isLastDeviceActive() && !BluetoothDongleConnection.getInstance().isConnected()) {

            TimestampedDataObject packet = new TimestampedDataObject(UrlTranslationCache.getInstance().getUrlId("VehicleSpeed"));

            // speed in km/h from m/s
            Double speed = Math.floor(lastLocation.getSpeed() * 3.6);
            int attributeId = UrlTranslationCache.getInstance().getAttributeId("VehicleSpeed");
            UrlDataElement sValue = new UrlDataElement(packet.getUrl(), attributeId, speed, 7, 0, "");
            packet.addElement(sValue);
            CarConnectionManager.INSTANCE.onData(packet);
        }

        try {

            // Found by reflection. If the recorder class or its methods are missing, the exception
            // is printed and the fix is not recorded.
            Class cls = Class.forName("de.daldazo.avacar.test.mock.TripRecorder");

            Object obj = cls.getMethod("getInstance").invoke(null);
            if ((Boolean) cls.getMethod("isRecordingStarted").invoke(obj))
                cls.getMethod("addLocation", Location.class).invoke(obj, location);

        } catch (ClassNotFoundException | IllegalAccessException | NoSuchMethodException | InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        AppLog.error(LOG_TAG, "onStatusChanged");
    }

    @Override
    public void onProviderEnabled(String provider) {
        AppLog.error(LOG_TAG, "onProviderEnabled");
    }

    @Override
    public void onProviderDisabled(String provider) {
        AppLog.error(LOG_TAG, "onProviderDisabled");
    }

    /**
     * The GPS check comes first. It returns 2 when the GPS provider is off, 1 when only the
     * preference is off, and 0 otherwise.
     */
    public int getLocationStatus() {
        if(locationManager == null)
            locationManager = ((LocationManager) AvaCarApp.getInstance().getSystemService(Context.LOCATION_SERVICE));

        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
            return 2;
        if (!PreferenceStore.INSTANCE.isRecordGpsDuringTrip())
            return 1;
        return 0;
    }

    /**
     * A callback to receive the location information.
     */
    public interface LocationCallback {

        void onLocationUpdated();
    }
}
