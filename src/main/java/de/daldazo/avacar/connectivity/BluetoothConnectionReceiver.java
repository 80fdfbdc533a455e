/*
 * Watches Bluetooth link connect and disconnect broadcasts and phone call state changes through
 * one shared receiver, and keeps a map from address to connect and disconnect times for devices
 * other than the data plug. When a trip finishes, or a tracked device disconnects, a tracked
 * device whose connect and disconnect times each fall within three minutes of the trip's start and
 * end is saved as the current vehicle's partner device. During a ringing or off-hook call, if the
 * hands-free setting is on and that partner device is connected, the connection guard is paused
 * and the data plug is disconnected; an idle call state resumes the guard. Nothing is received
 * until register has been called.
 */
package de.daldazo.avacar.connectivity;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.telephony.TelephonyManager;

import de.daldazo.avacar.connectivity.bluetooth.BluetoothDongleConnection;
import de.daldazo.avacar.persistence.AvaCarDatabase;
import de.daldazo.avacar.settings.PreferenceStore;

import java.util.HashMap;
import java.util.Map;

import app.core.AppLog;
import app.core.CarConnectionManager;
import de.daldazo.avacar.model.car.Vehicle;
import app.core.CarProfileManager;
import de.daldazo.avacar.model.car.Trip;
import app.core.TripListener;
import app.core.TripTracker;

public class BluetoothConnectionReceiver extends BroadcastReceiver {

    public final static String TAG = "de.daldazo.avacar.connectivity.Z6UX4s4OjC";
    /**
     * Created eagerly; the constructor is private, so getInstance is the only way to reach it.
     */
    private static BluetoothConnectionReceiver INSTANCE = new BluetoothConnectionReceiver();
    /**
     * Keyed by device address; entries are added only in onDeviceConnected and never removed, and
     * a disconnect just stamps a time, so isDeviceActive tells live entries from stale ones.
     */
    private Map<String, ConnectedDevice> connectedDevices = new HashMap<>();
    private ConnectionListener listener;

    /**
     * Added to TripTracker in register, so each finished trip is matched against the tracked
     * devices.
     */
    private TripListener deviceCallback = new TripListener() {
        @Override
        public void onTripFinished(Trip trip) {
            storeDevice(trip);
        }
    };

    private BluetoothConnectionReceiver() {

    }

    /**
     * Idle resumes the guard, while off-hook or ringing goes through applyCallGuard; any other
     * state changes nothing.
     */
    private void onPhoneStateChanged(Intent intent) {
        String state = intent.getExtras().getString(TelephonyManager.EXTRA_STATE);
        if (state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
            onCallIdle();
        }
        if (state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK) || state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
            applyCallGuard();
        }
    }

    /**
     * The guard is paused only when the setting is on and the partner device is active; in every
     * other case it is resumed, so a call never leaves it paused by mistake.
     */
    private void applyCallGuard() {
        boolean handsFreeFeatureActive = PreferenceStore.INSTANCE.getFlagOrDefault("settings_hands_free_compatiblity", false);
        if (!handsFreeFeatureActive) {
            unlockGuard();
            return;
        }

        // if the last vehicle's device is not active, we do not need to disconnect
        if (!isLastDeviceActive()) {
            unlockGuard();
            return;
        }

        lockAndDisconnect();
    }

    /**
     * hasMatchingDevice is checked first, so findMatchingDevice returns non-null here; if several
     * devices match, the first in map iteration order is stored.
     */
    private void storeDevice(Trip trip) {
        if (hasMatchingDevice(trip)) {
            Vehicle vehicle = CarProfileManager.getInstance().getCurrentProfile();
            // The matching device's address is stored as the vehicle's partner device, saved, and
            // then the profile is reloaded.
            vehicle.setPartnerBTDeviceMacAddress(findMatchingDevice(trip).getAddress());
            AvaCarDatabase.requireInstance().getNotificationDao().saveVehicle(vehicle);
            CarProfileManager.getInstance().reloadCurrentProfile();
        }
    }

    private void lockAndDisconnect() {

        // first suspend connection guards
        AppLog.debug(TAG, "lock ConnectionGuard");
        // The guard is paused before the data plug is closed, and it stays paused until
        // unlockGuard runs on idle or on the partner device's disconnect.
        ConnectionGuard.instance.pauseGuard(false);

        // close connection, if open
        if (BluetoothDongleConnection.getInstance().isConnected()) {
            AppLog.debug(TAG, "disconnect from data plug");
            BluetoothDongleConnection.getInstance().disconnect();
        }
    }

    private void onCallIdle() {
        unlockGuard();
    }

    public static BluetoothConnectionReceiver getInstance() {
        return INSTANCE;
    }

    private void unlockGuard() {

        AppLog.debug(TAG, "unlock ConnectionGuard");
        // reactivate guards
        ConnectionGuard.instance.resumeGuard(false);
    }

    public void onDeviceDisconnected(BluetoothDevice device) {
        // The data plug is checked first, then the partner device, then the listener, then the
        // tracked-device map.
        String lastConnectedAddress = BluetoothDongleConnection.getInstance().getConnectedAddress();
        String disconnectedAddressToCompare = device.getAddress();

        // the disconnected device is the data plug: report the connection as closed
        if(lastConnectedAddress.equals(disconnectedAddressToCompare)) {
            CarConnectionManager.getInstance().onConnectionClosed(false);
        }

        String lastProfileAddress = CarProfileManager.getInstance().getCurrentProfile().getPartnerBTDeviceMacAddress();
        // The address may be null when no device was ever stored, which leaves the guard untouched.
        if (lastProfileAddress != null && lastProfileAddress.equalsIgnoreCase(device.getAddress())) {
            unlockGuard();
        }

        if(listener != null) {
            listener.onDeviceReady(device);
        }

        // Only tracked devices are matched again; a trip that finished while this device was still
        // connected had a disconnect time of -1 and could not match, so the vehicle's last trip is
        // tried again now that a real disconnect time exists.
        if(connectedDevices.containsKey(device.getAddress())) {
            ConnectedDevice existingDevice = connectedDevices.get(device.getAddress());
            existingDevice.setDisconnectTime(System.currentTimeMillis());
            connectedDevices.put(device.getAddress(), existingDevice);
            Trip trip = AvaCarDatabase.requireInstance().getAssetDao().findLastTripByVehicle(CarProfileManager.getInstance().getCurrentProfile());
            if(trip != null) {
                storeDevice(trip);
            }
        }
    }

    public boolean isLastDeviceActive() {
        return isDeviceActive(CarProfileManager.getInstance().getCurrentProfile().getPartnerBTDeviceMacAddress());
    }

    public boolean hasMatchingDevice(Trip trip) {
        for(ConnectedDevice device : connectedDevices.values()) {
            if(isTimeMatching(trip, device)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same scan as hasMatchingDevice; returns the first time-matching device, or null when none
     * matches.
     */
    public BluetoothDevice findMatchingDevice(Trip trip) {
        for(ConnectedDevice device : connectedDevices.values()) {
            if(isTimeMatching(trip, device)) {
                return device.getDevice();
            }
        }
        return null;
    }
    public void onDeviceConnected(BluetoothDevice device) {
        // An existing entry is reused, so a known device keeps its object, and its times are
        // updated in place even if the check below keeps it out of the map.
        ConnectedDevice connectedDevice = new ConnectedDevice(device);
        if(connectedDevices.containsKey(device.getAddress())) {
            connectedDevice = connectedDevices.get(device.getAddress());
        }
        connectedDevice.setConnectTime(System.currentTimeMillis());
        // A disconnect time of -1 marks the entry as active until the next disconnect.
        connectedDevice.setDisconnectTime(-1);
        // Tracked only while the dongle profile is connected and the device is not a data plug,
        // read after the delay set in onReceive.
        if(BluetoothDongleConnection.getInstance().isProfileConnected() && !DataPlugDevices.isDataPlugDevice(device)) {
            connectedDevices.put(device.getAddress(), connectedDevice);
        }
    }

    public void register(Context context) {
        context.getApplicationContext().registerReceiver(this, new IntentFilter("android.bluetooth.device.action.ACL_CONNECTED"));
        context.getApplicationContext().registerReceiver(this, new IntentFilter("android.bluetooth.device.action.ACL_DISCONNECTED"));
        context.getApplicationContext().registerReceiver(this, new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        TripTracker.INSTANCE.addListener(deviceCallback);
    }

    public void setListener(ConnectionListener listener) {
        this.listener = listener;
    }

    /**
     * Active means tracked, connected at least once (connect time above 0) and not yet
     * disconnected (disconnect time below 0).
     */
    public boolean isDeviceActive(String address) {
        return connectedDevices.containsKey(address) && connectedDevices.get(address).getDisconnectTime() < 0 && connectedDevices.get(address).getConnectTime() > 0;
    }

    public boolean isTimeMatching(Trip trip, ConnectedDevice device) {

        // allowed difference between device connect/disconnect and trip start/end = 3 minutes
        final int allowedDifference = 1 * 60 * 3 * 1000;

        long startTimeDifference = Math.abs(trip.getStartTime() - device.getConnectTime());
        long endTimeDifference = Math.abs(trip.getEndTime() - device.getDisconnectTime());

        return startTimeDifference <= allowedDifference && endTimeDifference <= allowedDifference;
    }

    @Override
    public void onReceive(Context context, final Intent intent) {

        AppLog.debug(TAG, "broadcast received: " + intent.getAction());
        switch (intent.getAction()) {
            case "android.bluetooth.device.action.ACL_CONNECTED":

                // evaluate the connected device after a delay of 3 seconds
                new Handler().postDelayed(() -> onDeviceConnected((BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE)), 3000);
                break;
            case "android.bluetooth.device.action.ACL_DISCONNECTED":
                // A disconnect is handled at once, unlike a connect; any other action falls
                // through the switch and is ignored.
                onDeviceDisconnected((BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE));
                break;
            case TelephonyManager.ACTION_PHONE_STATE_CHANGED:
                onPhoneStateChanged(intent);
                break;
        }

    }

    /**
     * Called from onDeviceDisconnected for every disconnected device, not only the data plug or
     * the partner device.
     */
    public interface ConnectionListener {
        void onDeviceReady(BluetoothDevice device);
    }
}
