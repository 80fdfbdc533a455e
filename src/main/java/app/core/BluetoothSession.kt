package app.core

import android.bluetooth.BluetoothDevice

internal class BluetoothSession {

    /**
     * Milliseconds as from System.currentTimeMillis. The initial 0 keeps isRecent false until the
     * first update.
     */
    var lastUpdateTime: Long = 0

    // True if the last update happened less than five seconds ago.
    val isRecent: Boolean
        get() = lastUpdateTime + RECENT_INTERVAL_MS > System.currentTimeMillis()

    fun onDeviceChanged(device: BluetoothDevice?) {}

    companion object {
        private const val RECENT_INTERVAL_MS = 5000L
    }
}
