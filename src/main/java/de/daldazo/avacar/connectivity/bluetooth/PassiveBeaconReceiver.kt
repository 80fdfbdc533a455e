/*
 * Handles BLE scan result broadcasts on Android O and later and ignores them on earlier versions.
 * A beacon is dropped when Bluetooth is off, when a dongle is already connected, or when the
 * connection guard's discovery is running. Otherwise the intent is handed to BeaconScanTask on the
 * app executor. The task reads the scan result list in the background and passes each result to
 * BeaconReceiver.handleReceivedBeacon with the receiver's context.
 */
package de.daldazo.avacar.connectivity.bluetooth

import app.core.CarConnectionManager
import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanResult
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import app.core.BackgroundTask
import app.core.BeaconReceiver
import app.core.DongleConnectionManager
import app.core.VwcLogger
import de.daldazo.avacar.AvaCarApp
import de.daldazo.avacar.connectivity.ConnectionState

class PassiveBeaconReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!DongleConnectionManager.isBluetoothEnabled()) {
                VwcLogger.debug(TAG, "Bluetooth is turned off, do not handle beacon")
                return
            }
            // Only intents carrying a callback type are treated as scan results. Any other intent
            // reaching this receiver is ignored.
            if (intent.getIntExtra(BluetoothLeScanner.EXTRA_CALLBACK_TYPE, -1) != -1) {
                VwcLogger.debug(TAG, "beacon received")

                if (DongleConnectionManager.isConnected()) {
                    VwcLogger.debug(TAG, "already connected - do not handle beacon")
                    return
                }

                // Beacons are skipped while the guard's own discovery is running, so two
                // connection attempts do not overlap.
                if (CarConnectionManager.getConnectionState() == ConnectionState.BLUETOOTH_DISCOVERY_STARTED) {
                    VwcLogger.debug(
                        TAG,
                        "ConnectionGuard discovery started - do not handle beacon"
                    )
                    return
                }

                // The work is queued on the app executor, and onReceive returns without waiting
                // for the beacons to be handled.
                BeaconScanTask(intent, context).executeOnExecutor(AvaCarApp.getInstance().executor)
            }
        }
    }

    /**
     * The task keeps the intent and context until it runs, because the scan results are read only
     * in doInBackground.
     */
    class BeaconScanTask(val intent: Intent, val context: Context) :
        BackgroundTask<Void, Void, Void>(TAG + " - onReceive") {

        override fun onPreExecute() {
        }

        override fun doInBackground(vararg params: Void?): Void? {
            val scanResultList: List<ScanResult?>? = intent.getParcelableArrayListExtra(
                BluetoothLeScanner.EXTRA_LIST_SCAN_RESULT
            )
            // A missing list means nothing is handled. A null entry in the list throws at the !!
            // call.
            if (scanResultList != null) {
                for (scanResult in scanResultList) {
                    BeaconReceiver.handleReceivedBeacon(scanResult!!, context)
                }
            }
            return null
        }

        override fun onPostExecute(result: Void?) {

        }

    }

    companion object {
        private val TAG = PassiveBeaconReceiver::class.java.simpleName
    }


}
