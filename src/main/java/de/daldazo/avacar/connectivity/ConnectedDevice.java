/*
 * Pairs a Bluetooth device with its last connect and disconnect times in milliseconds, where -1
 * means unset. Equality and hash code use only the device address, so two wrappers for one address
 * are equal whatever their times.
 */
package de.daldazo.avacar.connectivity;

import android.bluetooth.BluetoothDevice;

public class ConnectedDevice {

    /**
     * Both times start at -1; isDeviceActive needs a positive connect time and a negative
     * disconnect time.
     */
    private long connectTime = -1;
    private long disconnectTime = -1;
    private BluetoothDevice device;


    public ConnectedDevice(BluetoothDevice device) {
        this.device = device;
    }
    public long getConnectTime() {
        return connectTime;
    }

    public void setDisconnectTime(long disconnectTime) {
        this.disconnectTime = disconnectTime;
    }

    public long getDisconnectTime() {
        return disconnectTime;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public void setConnectTime(long connectTime) {
        this.connectTime = connectTime;
    }

    @Override
    public boolean equals(Object obj) {
        if(obj instanceof ConnectedDevice)  {
            return ((ConnectedDevice)obj).getDevice().getAddress().equals(device.getAddress());
        }
        return false;
    }

    @Override
    public int hashCode() {
        return device.getAddress().hashCode();
    }
}
