/*
 * Routes Bluetooth LE scan results for the whole app through one shared instance, which comes from
 * getInstance. onScanResult passes each platform result to handleScanResult with fromDiscovery set
 * to true. On Android O and later, those results go to BeaconReceiver. Otherwise they are matched
 * against KnownDongles for whichever BaseBluetoothReceiver was last given to setListener. A match
 * notifies the listener, stops the scan through DongleConnectionManager, and then triggers a
 * discovery update. onScanFailed clears the manager's scanning flag unless the scan was already
 * running.
 */
package app.core

import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.os.Build
import de.daldazo.avacar.AvaCarApp
import de.daldazo.avacar.connectivity.bluetooth.BaseBluetoothReceiver

/**
 * The private constructor leaves Holder.instance, reached through getInstance, as the only way to
 * get an instance.
 */
class BleScanCallback private constructor() : ScanCallback() {
    /**
     * Shared by every caller of the singleton; while it is null, non-beacon results are logged and
     * then dropped.
     */
    private var listener: BaseBluetoothReceiver? = null

    private val hasListener: Boolean
        get() = listener != null

    /**
     * True only when a listener is set and reports auto-bond enabled; no Bluetooth link state is
     * read.
     */
    val isDongleConnected: Boolean
        get() = hasListener && listener!!.isAutoBondEnabled

    /**
     * Passing null detaches the current receiver, so later non-beacon results reach no one.
     */
    fun setListener(listener: BaseBluetoothReceiver?) {
        this.listener = listener
    }

    /** Hands discovery results to the beacon receiver, otherwise checks whether the device is the dongle. */
    fun handleScanResult(
        callbackType: Int,
        result: ScanResult?,
        fromDiscovery: Boolean,
    ) {
        VwcLogger.debug(
            tag, "onScanResult, callbackType: " + callbackType + ", ScanResult: " + (result?.device
                ?: "null") + ", fromDiscovery:" + fromDiscovery
        )
        // A null result, or a result with no device, stops here after the log line above.
        val device = result?.device ?: return
        if (fromDiscovery && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            BeaconReceiver.handleReceivedBeacon(result, AvaCarApp.getInstance())
            return
        }
        // The field is read once, so the null check and every later call use the same receiver
        // even if setListener runs meanwhile.
        val listener = listener
        if (listener != null) {
            VwcLogger.debug(tag, "BLE device detected, mac: " + device.address + ", name: " + device.name)
            val registry = KnownDongles
            // A match needs a known dongle name plus either a known address or auto-bond. For
            // example, a known name with an unknown address and auto-bond off is not a match and,
            // because auto-bond is off, is not reported as unsupported either.
            if ((registry.hasDongleName(device) && (registry.hasDongleAddress(device) || listener.isAutoBondEnabled))
            ) {
                VwcLogger.debug(
                    tag, "BLE device " + device.name + " identified as Dongle."
                )
                // The listener gets the device before the scan is stopped and before the discovery
                // update is sent.
                listener.onDeviceFound(device)
                VwcLogger.debug(tag, "Cancelling scan.")
                DongleConnectionManager.instance.stopScan()
                listener.onDiscoveryUpdate()
            } else {
                // Non-matching devices are reported only in auto-bond mode; otherwise they are
                // silently ignored.
                if (listener.isAutoBondEnabled) {
                    listener.onUnsupportedDevice(device)
                }
            }
            // Runs for every result that reaches a listener, whether or not it matched.
            AvaCarApp.getInstance().onEmptyHook()
        }
    }

    override fun onBatchScanResults(results: List<ScanResult>) {
        VwcLogger.debug(tag, "Bluetooth LE Scan finished. Found " + results.size + " devices.")
    }

    override fun onScanFailed(errorCode: Int) {
        val scanErrorMsg = StringBuilder()
        scanErrorMsg.append("Bluetooth LE Scan failed ")
        when (errorCode) {
            SCAN_FAILED_ALREADY_STARTED -> scanErrorMsg.append(" because it was already started.")
            SCAN_FAILED_APPLICATION_REGISTRATION_FAILED -> scanErrorMsg.append(" because the application registration failed.")
            SCAN_FAILED_FEATURE_UNSUPPORTED -> scanErrorMsg.append(" because the feature is unsupported.")
            SCAN_FAILED_INTERNAL_ERROR -> scanErrorMsg.append(" due to an internal error.")
            else -> scanErrorMsg.append(" due to an unknown error.")
        }
        // ALREADY_STARTED means a scan is still running, so the scanning flag is kept; every other
        // code clears it.
        if (errorCode != SCAN_FAILED_ALREADY_STARTED) {
            DongleConnectionManager.instance.setScanning(false)
        }
        VwcLogger.trace(tag, "$scanErrorMsg ( ErrorCode: $errorCode)")
    }

    override fun onScanResult(
        callbackType: Int,
        result: ScanResult?,
    ) {
        super.onScanResult(callbackType, result)
        VwcLogger.wtf(tag, "device found!")
        // Platform callbacks always count as discovery, so on Android O and later they never reach
        // the dongle matching.
        handleScanResult(callbackType, result, true)
    }

    companion object {
        private val tag = BleScanCallback::class.java.simpleName

        /**
         * The delegate reads Holder.instance on first access, so the instance is created once, at
         * that point.
         */
        @JvmStatic
        val lazy: BleScanCallback by lazy { Holder.instance }

        @JvmStatic
        fun getInstance(): BleScanCallback = lazy
    }

    private object Holder {
        val instance = BleScanCallback()
    }
}
