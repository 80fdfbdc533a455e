/*
 * On Android O and above, receives batches of BLE scan results delivered by a PendingIntent-based
 * scan. It drops a delivery when Bluetooth is off, when the intent carries no scan callback type,
 * or when the dongle is already connected. Otherwise it hands each ScanResult to BeaconScanHandler
 * on the app executor.
 */
package de.daldazo.avacar.connectivity.bluetooth;

import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.connectivity.ConnectionStatus;

import java.util.ArrayList;

import app.core.AppLog;
import app.core.CarConnectionManager;

public class PassiveBeaconReceiver extends BroadcastReceiver {
  private static final String TAG = PassiveBeaconReceiver.class.getName();

  @Override
  public void onReceive(Context context, Intent intent) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
      // invalid API level - do not process beacons.
      return;
    }

    if (!BluetoothDongleConnection.getInstance().isBluetoothEnabled()) {
      AppLog.error(TAG, "Bluetooth is turned off, do not handle beacon");
      return;
    }

    // The system sets EXTRA_CALLBACK_TYPE on scan-result deliveries, so the -1 default marks an
    // intent that carries no results.
    int callbackType = intent.getIntExtra(BluetoothLeScanner.EXTRA_CALLBACK_TYPE, -1);
    if (callbackType == -1) {
      // Not a scan result delivery
      return;
    }

    AppLog.error(TAG, "beacon received");

    if (BluetoothDongleConnection.getInstance().isConnected()) {
      AppLog.error(TAG, "already connected - do not handle beacon");
      return;
    }

    // This check only logs, and the beacons are still handed on below.
    if (CarConnectionManager.getInstance().getDongleState()
        == ConnectionStatus.ConnectionPhase.BLUETOOTH_DISCOVERY_STARTED) {
      AppLog.error(TAG, "ConnectionGuard discovery started - do not handle beacon");
    }

    // The lambda captures intent and context, so the result list is read on the executor thread
    // and not at broadcast time.
    AvaCarApp.getInstance().getExecutor().execute(() -> {

      // execute the beacon handler in another thread to not block the main thread
      ArrayList<ScanResult> scanResults =
          intent.getParcelableArrayListExtra(BluetoothLeScanner.EXTRA_LIST_SCAN_RESULT);

      // Results are processed one by one, and BeaconScanHandler skips any address it handled
      // within the last 5 seconds.
      for (ScanResult scanResult : scanResults) {
        BeaconScanHandler.handleScanResult(scanResult, intent, context);
      }
    });
  }
}
