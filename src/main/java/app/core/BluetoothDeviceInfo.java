/*
 * Wraps a Bluetooth device together with scan and connect timestamps, both -1 until set. Instances
 * are identified only by the device's hardware address, so the same device maps to one entry in
 * hash-based sets and maps.
 */
package app.core;

import android.bluetooth.BluetoothDevice;

public final class BluetoothDeviceInfo {
    private BluetoothDevice device;
    private long scanTime;
    private long connectTime;

    public BluetoothDeviceInfo(BluetoothDevice bluetoothDevice) {
        this.device = bluetoothDevice;
        this.scanTime = -1L;
        this.connectTime = -1L;
    }

    public final BluetoothDevice getDevice() {
        return this.device;
    }

    public final void setScanTime(long j) {
        this.scanTime = j;
    }

    public final long getScanTime() {
        return this.scanTime;
    }

    /**
     * Equality ignores the timestamps, so two wrappers for the same address are equal even with
     * different scan times. hashCode uses the same address.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof BluetoothDeviceInfo) {
            return kotlin.jvm.internal.Intrinsics.areEqual(((BluetoothDeviceInfo) obj).device.getAddress(), this.device.getAddress());
        }
        return false;
    }

    @Override
    public int hashCode() {
        String address = this.device.getAddress();
        return address == null ? 0 : address.hashCode();
    }

    public final long getConnectTime() {
        return this.connectTime;
    }

    public final void setConnectTime(long j) {
        this.connectTime = j;
    }
}
