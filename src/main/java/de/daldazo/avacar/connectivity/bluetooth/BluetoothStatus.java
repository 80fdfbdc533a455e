/*
 * Reports whether a default Bluetooth adapter exists and is on. Devices without Bluetooth report
 * false.
 */
package de.daldazo.avacar.connectivity.bluetooth;

import android.bluetooth.BluetoothAdapter;

public class BluetoothStatus {
  public static boolean isBluetoothEnabled() {
    BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
  }
}
