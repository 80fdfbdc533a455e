/*
 * Records when a beacon device was last handled so BeaconScanHandler can skip repeats within a
 * 5-second window.
 */
package de.daldazo.avacar.connectivity.bluetooth;

import android.bluetooth.BluetoothDevice;

public class BeaconSighting {

  private BluetoothDevice device;

  private static final long MAX_AGE = 5000L;

  private long timestamp;

  public void setTimestamp(long timestamp) {
    this.timestamp = timestamp;
  }

  public void setDevice(BluetoothDevice device) {
    this.device = device;
  }

  public boolean isRecent() {
    // The comparison is strict: a sighting exactly 5000 ms old no longer counts as recent.
    return timestamp + MAX_AGE > System.currentTimeMillis();
  }
}
