/*
 * Filters BLE beacon scan results and decides whether a sighting should lead to a dongle
 * connection. Each device's last sighting is kept in a static map keyed by Bluetooth address, so a
 * beacon whose stored sighting is still recent stops the call early. A sighting that passes is
 * stamped and stored. It then goes to the scan callback, or, when no connection exists and both
 * name and address match, to a new guard service or the running guard.
 */
package app.core;

import android.bluetooth.BluetoothDevice;
import de.daldazo.avacar.connectivity.bluetooth.BeaconSighting;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.connectivity.ConnectionState;
import de.daldazo.avacar.data_processing.AppNotificationManager;

import java.util.HashMap;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public final class BeaconReceiver {

    private static final String tag;
    /**
     * Shared by all calls and never cleared here; a stored sighting is reused and overwritten once
     * it is no longer recent.
     */
    private static final Map<String, BeaconSighting> receivedDevices;

    public static final void handleReceivedBeacon(ScanResult scanResult, Context context) {
        Intrinsics.checkNotNullParameter(scanResult, "scanResult");
        Intrinsics.checkNotNullParameter(context, "context");
        String logTag =
                BeaconReceiver.tag;
        Object nullText = "null";
        Object scannedDevice = scanResult.getDevice();
        VwcLogger.debug(logTag, Intrinsics.stringPlus("handleReceivedBeacon, ScanResult: ", scannedDevice != null ? scannedDevice : nullText));
        BluetoothDevice device = scanResult.getDevice();
        BeaconSighting session = new BeaconSighting();
        Map<String, BeaconSighting> devices =
                BeaconReceiver.receivedDevices;
        // A stale entry for this address is reused, keeping its object identity; a new sighting is
        // created only for addresses not yet stored.
        BeaconSighting knownSession = devices.get(device.getAddress());
        if (knownSession != null) {
            // A device seen again shortly after the last beacon is ignored
            if (knownSession.isRecent()) {
                BluetoothDevice receivedDevice = scanResult.getDevice();
                VwcLogger.debug(logTag, Intrinsics.stringPlus("Stop. Device has already been received: ", receivedDevice != null ? receivedDevice : nullText));
                return;
            }
            session = knownSession;
        }
        // The timestamp is refreshed before storing, so the recent window restarts from this
        // beacon even when a later check ends the call.
        session.setTimestamp(System.currentTimeMillis());
        session.setDevice(device);
        String address = device.getAddress();
        Intrinsics.checkNotNullExpressionValue(address, "device.address");
        devices.put(address, session);
        AvaCarApp.getInstance().onEmptyHook();
        KnownDongles registry = KnownDongles.INSTANCE;
        // The name matches but the address is unregistered: the raw result goes to the scan
        // callback only while a dongle is connected, otherwise the call falls through.
        if (registry.hasDongleName(device) && !registry.hasDongleAddress(device)) {
            BleScanCallback.Companion scanCallbackCompanion = BleScanCallback.Companion;
            if (scanCallbackCompanion.getInstance().isDongleConnected()) {
                scanCallbackCompanion.getInstance().handleScanResult(0, scanResult, false);
                return;
            }
        }
        if (DongleConnectionManager.instance.isConnected()) {
            BluetoothDevice connectedDevice = scanResult.getDevice();
            VwcLogger.debug(logTag, Intrinsics.stringPlus(
                    "Stop. Device has already connected: ", connectedDevice != null ? connectedDevice : nullText));
        } else {
            if (registry.hasDongleName(device) && registry.hasDongleAddress(device)) {
                // The name is logged only when BLUETOOTH_CONNECT is granted (0 is
                // PERMISSION_GRANTED), since reading it needs that permission on newer Android.
                if (ContextCompat.checkSelfPermission(context,
                        "android.permission.BLUETOOTH_CONNECT") == 0) {
                    VwcLogger.debug(logTag, Intrinsics.stringPlus(
                            "Beacon device is known dongle: ", device.getName()));
                }

                if (!BluetoothHelper.isGuardRunning()) {
                    AppNotificationManager.INSTANCE.onConnectionStateChanged(ConnectionState.BLUETOOTH_CONNECTION_STARTED);
                    BluetoothHelper.startGuardService(context, device);
                } else {
                    // The running guard gets the device as a regular discovery broadcast
                    Intent foundIntent = new Intent();
                    foundIntent.setAction("android.bluetooth.device.action.FOUND");
                    foundIntent.putExtra("android.bluetooth.device.extra.DEVICE", device);
                    BluetoothHelper.instance.onBluetoothIntent(context, foundIntent);
                }
            }

        }
    }

    static {
        // Builds an unused instance, then sets the tag to the fully qualified class name and
        // creates the sighting map.
        new BeaconReceiver();
        tag = BeaconReceiver.class.getName();
        receivedDevices = new HashMap<>();
    }

    private BeaconReceiver() {
    }
}
