/*
 * Reacts to Bluetooth broadcasts only on Android versions below O and ignores them entirely on O
 * and later. Once the app is initialized, an adapter state change starts the guard service when
 * Bluetooth turns on. Otherwise it stops the service and cancels an idle trip notification, and
 * then the base receiver's handling runs. The discovery, bond and power hooks are empty here.
 * Unsupported devices show a toast at most once per ten minutes, using a stored timestamp.
 */
package de.daldazo.avacar.connectivity.bluetooth

import app.core.BluetoothHelper
import app.core.AlertHelper
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.content.Intent
import android.os.Build
import app.core.VwcLogger
import app.core.PreferenceStore
import de.daldazo.avacar.AvaCarApp
import de.daldazo.avacar.data_processing.AppNotificationManager
import de.daldazo.vwconnect.R

class BackgroundBluetoothBroadcastReceiver : BaseBluetoothReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // The early return also skips super.onReceive, so the base class tracks no discovery or
        // bond state on O and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return
        }

        // Broadcasts that arrive before initialization are dropped, including the base handling,
        // not queued.
        if (AvaCarApp.getInstance() == null || !AvaCarApp.getInstance().isInitialized) {
            VwcLogger.debug(TAG, "Wait for App Initialization")
            return
        }

        if (BluetoothAdapter.ACTION_STATE_CHANGED == intent.action) {
            val state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1)
            var action = "STOPPING SERVICE"
            // Any state other than STATE_ON stops the guard service. This includes the turning-on
            // and turning-off transitions and -1 for a missing extra.
            if (state == BluetoothAdapter.STATE_ON) {
                BluetoothHelper.startGuardService(context, null)
                action = "STARTING SERVICE"
            } else {
                BluetoothHelper.stopGuardService(context)
                AppNotificationManager.cancelTripNotificationIfIdle()
            }
            VwcLogger.debug(TAG, action)
        }

        // The base class handles the same state change again and calls onBluetoothOn or
        // onBluetoothOff, which do nothing here.
        super.onReceive(context, intent)
    }

    /**
     * This is left empty, so connectToDongle is never triggered from this receiver.
     */
    public override fun onDiscoveryUpdate() {

    }


    override fun onDiscoveryStarted() {
        VwcLogger.debug(TAG, "onDiscoveryStarted")

    }

    override fun onBluetoothOn() {

    }

    override fun onBluetoothOff() {

    }

    override fun onBondStateChanged(device: BluetoothDevice?) {

    }

    override fun onUnsupportedDevice(device: BluetoothDevice) {
        val time: Long = System.currentTimeMillis()
        // The window is 10*60*1000 = 600000 ms. If the toast was shown at time T, a device
        // reported at T+599999 shows nothing and one at T+600001 shows the toast again.
        if(time - PreferenceStore.getLong("unsupported_dataplug_message_shown_timestamp") > (10*60*1000L)) {
            PreferenceStore.setLong(
                "unsupported_dataplug_message_shown_timestamp",
                System.currentTimeMillis()
            )
            AlertHelper.showToastResource(R.string.dongle_connection_problem_message_dp_1_0)
        }
    }


    companion object {
        private const val TAG = "BackgroundBluetoothBroadcastReceiver"
    }
}
