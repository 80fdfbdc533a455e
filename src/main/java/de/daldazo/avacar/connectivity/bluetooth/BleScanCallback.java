/*
 * Receives Bluetooth LE scan callbacks through one shared lazily created instance and decides
 * whether a scanned device is a dongle. Each result is first handed to the beacon scan handler on
 * Android O and later, whether or not a listener is set. It then goes to the registered
 * BluetoothDiscoveryReceiver, which records the dongle before the scan is stopped and discovery is
 * reported finished. Scan failures are logged, and most failure codes also clear the scanning flag
 * of BluetoothDongleConnection.
 */
package de.daldazo.avacar.connectivity.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.os.Build;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.connectivity.DataPlugDevices;

import java.util.List;

import app.core.AppLog;

/**
 * Bluetooth LE Scan result receiver.
 * Handles found bluetooth LE devices and checks for dongle devices.
 */
public class BleScanCallback extends ScanCallback {
    private static final String logTag = "oBdpKEGVNR";

    /**
     * Discovery receiver that gets accepted devices; null means results are only logged and passed
     * to beacon handling.
     */
    private BluetoothDiscoveryReceiver listener;
    private static BleScanCallback instance = null;

    public static BleScanCallback getInstance(){
        if( instance == null ){
            instance = new BleScanCallback();
        }
        return instance;
    }

    public boolean hasListener(){
        return ( listener != null );
    }

    /**
     * True only while a listener is registered and reports auto-connect, which makes any data plug
     * device acceptable in handleScanResult.
     */
    public boolean isDongleSearchActive(){
        return ( hasListener() && listener.isAutoConnectEnabled() );
    }

    @Override
    public void onScanResult(int callbackType, ScanResult result) {
        AppLog.debug(logTag, "device found!");
        handleScanResult(callbackType, result, true);
    }

    /**
     * Processes a scan result; when sentFromAndroidHandler is set, the result
     * is also passed to the beacon scan handler (Android O and later).
     */
    public void handleScanResult(int callbackType, ScanResult result, boolean sentFromAndroidHandler) {

        if (result == null) {
            return;
        }

        BluetoothDevice currentDevice = result.getDevice();

        if (currentDevice == null) {
            return;
        }

        // Beacon handling runs before the listener check, so beacons are still processed when no
        // discovery receiver is registered.
        if( sentFromAndroidHandler && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final Intent intent = new Intent();
            BeaconScanHandler.handleScanResult(result, intent, AvaCarApp.getInstance());
        }

        if (listener == null) {
            return;
        }

        AppLog.error(logTag, "BLE device detected, mac: " + currentDevice.getAddress() + ", name: " + currentDevice.getName());

        // A data plug device is taken if it is a known dongle or auto-connect is on. For example,
        // an unknown data plug device with auto-connect off matches neither branch and is only
        // logged. The device is recorded through handleFoundDevice before the scan stops, so its
        // address is in the found set when onDiscoveryFinished runs.
        if (DataPlugDevices.isDataPlugDevice(currentDevice) && (DataPlugDevices.isKnownDongle(currentDevice) || listener.isAutoConnectEnabled())) {
            AppLog.error(logTag, "BLE device " + currentDevice.getName() + " identified as Dongle.");
            listener.handleFoundDevice(currentDevice);
            AppLog.error(logTag, "Cancelling scan.");
            BluetoothDongleConnection.getInstance().stopScan();
            listener.onDiscoveryFinished();
        } else if (listener.isAutoConnectEnabled()){
            listener.onNonDongleDetected(currentDevice);
        }
        AvaCarApp.getInstance().onEmptyHook();
    }

    /**
     * Registers the listener for found devices; null removes it.
     *
     * @param listener
     */
    public void setListener(BluetoothDiscoveryReceiver listener) {
        this.listener = listener;
    }


    @Override
    public void onBatchScanResults(List<ScanResult> results) {
        AppLog.error(logTag, "Bluetooth LE Scan finished. Found " + results.size() + " devices.");
    }

    @Override
    public void onScanFailed(int errorCode) {
        String failureMessage = "Bluetooth LE Scan failed ";

        switch (errorCode) {
            // Only this code keeps the scanning flag as it is, because a scan is already running;
            // every other code marks scanning as stopped.
            case SCAN_FAILED_ALREADY_STARTED:
                failureMessage = failureMessage + " because it was already started.";
                break;
            case SCAN_FAILED_FEATURE_UNSUPPORTED:
                failureMessage = failureMessage + " because the feature is unsupported.";
                BluetoothDongleConnection.getInstance().setScanning(false);
                break;
            case SCAN_FAILED_INTERNAL_ERROR:
                failureMessage = failureMessage + " due to an internalt error.";
                BluetoothDongleConnection.getInstance().setScanning(false);
                break;
            case SCAN_FAILED_APPLICATION_REGISTRATION_FAILED:
                failureMessage = failureMessage + " because the application registration failed.";
                BluetoothDongleConnection.getInstance().setScanning(false);
                break;
            default:
                failureMessage = failureMessage + " due to an unknown error.";
                BluetoothDongleConnection.getInstance().setScanning(false);
                break;
        }

        AppLog.warn(logTag, failureMessage + " ( ErrorCode: " + errorCode + ")");
    }
}
