/*
 * Debounces BLE beacon sightings per device address and routes each remaining one. An unknown data
 * plug goes to BleScanCallback while a dongle search is active. A known dongle, when nothing is
 * connected, starts ConnectionGuard as a foreground service if it is not running. It is then fed
 * to the guard's Bluetooth receiver as a synthetic ACTION_FOUND. The static sightings map is
 * shared by all calls, including those from PassiveBeaconReceiver's executor threads.
 */
package de.daldazo.avacar.connectivity.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.connectivity.ConnectionGuard;
import de.daldazo.avacar.connectivity.ConnectionStatus;
import de.daldazo.avacar.connectivity.DataPlugDevices;
import de.daldazo.avacar.data_processing.NotificationHelper;

import java.util.HashMap;
import java.util.Map;

import app.core.AppLog;

public class BeaconScanHandler {
  private static final String TAG = "de.daldazo.avacar.connectivity.bluetooth.JHUKvtD3OU";

  /**
   * Keyed by MAC address. Entries are only added or refreshed, never removed.
   */
  private static final Map<String, BeaconSighting> sightings = new HashMap<>();

  private BeaconScanHandler() {
    // Utility class

  }

  /**
   * Example: a device handled at 0 ms is skipped at 3000 ms and handled again at 6000 ms, which
   * refreshes its timestamp.
   */
  public static void handleScanResult(ScanResult scanResult, Intent intent, Context context) {
    final BluetoothDevice device = scanResult.getDevice();

    // Ignore devices that were already handled within the last few seconds
    BeaconSighting currentSighting = new BeaconSighting();
    if (sightings.containsKey(device.getAddress())) {
      currentSighting = sightings.get(device.getAddress());
      if (currentSighting.isRecent()) {
        return;
      }
    }

    // The timestamp is set before routing, so sightings that end up doing nothing still start a
    // new 5-second window.
    currentSighting.setTimestamp(System.currentTimeMillis());
    currentSighting.setDevice(device);
    sightings.put(device.getAddress(), currentSighting);
    AvaCarApp.getInstance().onEmptyHook();
    // This branch returns whatever the connection state is, so unknown plugs reach the active
    // search even while a dongle is connected.
    if (DataPlugDevices.isDataPlugDevice(device) && !DataPlugDevices.isKnownDongle(device)
        && BleScanCallback.getInstance().isDongleSearchActive()) {
      BleScanCallback.getInstance().handleScanResult(0, scanResult, false);
      return;
    }

    if (BluetoothDongleConnection.getInstance().isConnected()) {
      return;
    }

    if (DataPlugDevices.isDataPlugDevice(device) && DataPlugDevices.isKnownDongle(device)) {
      AppLog.error(TAG, "Beacon device is known dongle: " + device.getName());
      // The phase is updated first so that the notification passed to the service reflects the
      // connection start.
      if (!AvaCarApp.getInstance().isServiceRunning(ConnectionGuard.class)) {
        NotificationHelper.getInstance()
            .onPhaseChanged(ConnectionStatus.ConnectionPhase.BLUETOOTH_CONNECTION_STARTED);
        Intent guardIntent = new Intent(context, ConnectionGuard.class);
        guardIntent.putExtra("NOTIFCIATION",
            NotificationHelper.getInstance().getForegroundNotification());
        guardIntent.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
        AppLog.error(TAG, "Starting ConnectionGuard as ForegroundService");
        context.startForegroundService(guardIntent);
      }

      // Reusing the guard's receiver with ACTION_FOUND sends the known dongle down the same path
      // as a device found by classic discovery.
      Intent connectIntent = new Intent();
      connectIntent.setAction(BluetoothDevice.ACTION_FOUND);
      connectIntent.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
      ConnectionGuard.instance.getBluetoothReceiver().onReceive(context, connectIntent);
    }
  }
}
