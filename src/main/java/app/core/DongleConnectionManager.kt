/*
 * Keeps one process-wide Bluetooth link to a bonded dongle and runs the BLE scans that find it.
 * Every scan start goes through runWhenScanAllowed, which checks the OS level, the adapter state
 * and, on Android 12 and higher, runtime permissions before starting either a PendingIntent scan
 * or a callback scan whose state is tracked in the scanning flag. connectToDevice calls
 * tryConnect, which opens an RFCOMM socket on a worker thread and waits on a latch, then stores
 * socket, streams and connectedDevice in shared fields that disconnect clears under the same lock.
 * Adapter state broadcasts arriving in onReceive re-request scans and inform scan listeners, while
 * repeated failed connects inform connection listeners.
 */
package app.core

import app.core.VwcLogger as Logger
import android.annotation.SuppressLint
import android.app.PendingIntent
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.bluetooth.BluetoothSocket
import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanSettings
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.ParcelUuid
import android.util.Log
import de.daldazo.avacar.AvaCarApp
import de.daldazo.avacar.connectivity.bluetooth.PassiveBeaconReceiver
import de.daldazo.avacar.data_processing.AppNotificationManager
import de.daldazo.avacar.persistence.AvaCarDatabase
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.ArrayList
import java.util.LinkedList
import java.util.UUID
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * This one is responsible for the connection to the dongle.
 */
object DongleConnectionManager : BroadcastReceiver() {

    /** The forms Java and older callers use for this object. */
    @JvmField val instance = this

    @JvmStatic fun getInstance() = this

    private val tag = DongleConnectionManager::class.java.simpleName
    /**
     * Service record UUID given to both socket factories in connectSocket.
     */
    private val sppUuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")

    /**
     * Null when the device has no Bluetooth adapter; each use below goes through a null-safe call
     * or an explicit null check. Evaluated once, when the object is first touched, so the
     * application instance must already exist then.
     */
    private val bluetoothAdapter: BluetoothAdapter? = run {
        val bluetoothManager = AvaCarApp.getInstance().applicationContext.getSystemService(
            Context.BLUETOOTH_SERVICE
        ) as BluetoothManager
        bluetoothManager.adapter
    }
    /**
     * Built once in init from the rows stored at that moment; dongles saved later are not part of
     * these filters for the life of the process.
     */
    private val scanFilters: List<ScanFilter>
    private val foregroundSettings: ScanSettings
    private val backgroundSettings: ScanSettings

    /**
     * Stays null until runWhenScanAllowed or stopScan fetch it from the adapter; once set it is
     * reused and not fetched again.
     */
    private var leScanner: BluetoothLeScanner? = null
    /**
     * Tracks whether the callback scan from startNormalScan is registered, as far as this object
     * knows; it stops that scan from being registered twice and is cleared by stopScan and by
     * connectToDevice after a successful connect.
     */
    private var scanning: Boolean = false

    /**
     * Written by connectSocket on its worker thread and cleared by disconnect; both run while
     * holding this object's lock.
     */
    private var socket: BluetoothSocket? = null
    private var connectedDevice: BluetoothDevice? = null
    /**
     * Device that connectToDevice uses when called without an argument; set in init and after each
     * successful connect, and not cleared by disconnect.
     */
    private var lastDevice: BluetoothDevice? = null

    /**
     * Taken from the socket after a successful connect and null again after disconnect, so readers
     * must fetch them anew after every reconnect.
     */
    private var inputStream: InputStream? = null
    private var outputStream: OutputStream? = null

    /**
     * Counts failed socket attempts in a row; only a successful connect resets it to zero.
     */
    private var connectAttempts = 0

    private val connectionListeners: MutableList<ConnectionListener> = LinkedList()
    private val scanListeners: MutableList<ScanListener> = mutableListOf()

    /**
     * Starts true so versions below Android 12, which have no runtime Bluetooth scan or connect
     * permissions, always pass; on Android 12 and higher it is recomputed before each use.
     */
    private var permissionsGranted: Boolean = true

    /**
     * Runs on first access of the object, so that first access also pays for a database read and a
     * bonded-device lookup.
     */
    init {
        scanFilters = buildScanFilters()
        // Low-latency mode with a report delay of 0 delivers each result at once; startNormalScan
        // picks these settings when includeMacAddress is true.
        foregroundSettings = ScanSettings.Builder().apply {
            setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
            setReportDelay(0)
        }.build()

        // This scan is meant for detecting dongles in background
        backgroundSettings = ScanSettings.Builder().apply {
            // Used for the PendingIntent scan and for callback scans started with
            // includeMacAddress false.
            setScanMode(ScanSettings.SCAN_MODE_LOW_POWER)
            setReportDelay(0)
        }.build()

        // Only the first stored row is used; its name field holds a MAC address matched against
        // bonded devices, and if that device is no longer bonded lastDevice stays null.
        AvaCarDatabase.getInstance().getEventDao().getFirst()?.let {
            lastDevice = findBondedDevice(it.name)
        }
    }

    /**
     * Only changes the flag; it neither starts nor stops a scan, so callers must keep it in step
     * with the scanner themselves.
     */
    fun setScanning(scanning: Boolean) {
        this.scanning = scanning
    }

    fun isScanning(): Boolean {
        return scanning
    }

    /**
     * Builds the broadcast PendingIntent through which the background scan delivers results,
     * carrying the o-scan extra set to true.
     */
    @SuppressLint("UnspecifiedImmutableFlag")
    private fun buildScanIntent(context: Context): PendingIntent {
        val intent = Intent(context, PassiveBeaconReceiver::class.java)
        intent.putExtra("o-scan", true)
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            Logger.debug(tag, "Using new pendingIntent")
            // The request code, target and extra are the same on every call, so with
            // FLAG_UPDATE_CURRENT the PendingIntent returned here matches the one used earlier.
            // That lets stopScan(scanIntent) find it. Android 12 and higher require an explicit
            // mutability flag, hence FLAG_MUTABLE there, so the scanner can add its results.
            PendingIntent.getBroadcast(
                AvaCarApp.getInstance().applicationContext, 6662, intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
            )
        } else {
            // Below Android 12 no mutability flag is required, so only FLAG_UPDATE_CURRENT is
            // passed.
            Logger.debug(tag, "Using old pendingIntent")
            PendingIntent.getBroadcast(
                AvaCarApp.getInstance().applicationContext, 6662, intent,
                PendingIntent.FLAG_UPDATE_CURRENT
            )
        }
    }

    fun getInputStream(): InputStream? {
        return inputStream
    }

    /**
     * Only bonded devices are found; an unknown or unpaired address gives null, and
     * connectToDevice then returns false without opening a socket.
     */
    fun connectByMacAddress(macAddress: String): Boolean {
        val device = findBondedDevice(macAddress)
        return connectToDevice(device)
    }

    fun addScanListener(listener: ScanListener) {
        if (!scanListeners.contains(listener)) {
            scanListeners.add(listener)
        }
    }

    /**
     * Prefers the socket's remote address, falls back to connectedDevice, and returns an empty
     * string when neither is set.
     */
    fun getConnectedAddress(): String {
        return if (socket != null) {
            socket!!.remoteDevice.address
        } else {
            connectedDevice?.address ?: ""
        }
    }

    /**
     * socket is assigned in connectSocket before connect() returns, so non-null alone is not
     * enough and the socket's own state is asked too.
     */
    fun isConnected(): Boolean {
        return socket != null && socket?.isConnected ?: false
    }

    /**
     * Each close has its own try so a failing stream does not keep the others or the socket from
     * closing. The lock is the one connectSocket holds, so this waits while a connect attempt is
     * running.
     */
    @Synchronized
    fun disconnect() {
        if (isConnected()) {
            Logger.debug(tag, "disconnectWithDongle called")
        }
        try {
            outputStream?.close()
            outputStream = null
        } catch (e: IOException) {
            Logger.trace(tag, e.toString())
        }
        try {
            inputStream?.close()
            inputStream = null
        } catch (e: IOException) {
            Logger.trace(tag, e.toString())
        }
        try {
            socket?.close()
            socket = null
        } catch (e: IOException) {
            Logger.logThrowable(e)
        }

        // Streams are nulled again here because the assignments inside the try blocks are skipped
        // when close throws.
        connectedDevice = null
        inputStream = null
        outputStream = null

        // The guard service is stopped only on Android 8 and higher and only while the trip
        // receiver reports no current device connection.
        if (!TripConnectionReceiver.isCurrentDeviceConnected) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && BluetoothHelper.isGuardRunning()) {
                BluetoothHelper.stopGuardService(AvaCarApp.getInstance())
            }
        }

        // Ends the car connection as well, then refreshes the version blacklist, which can post a
        // forced-update notification.
        CarConnectionManager.instance.disconnect()

        checkBlacklistedVersion()
    }

    /**
     * Compares the connected device's MAC address with the stored item's name; false when either
     * side is null.
     */
    fun isConnectedTo(dongle: PersistedItem?): Boolean {
        return if (null != connectedDevice && null != dongle) {
            connectedDevice!!.address == dongle.name
        } else false
    }

    fun getBluetoothAdapter(): BluetoothAdapter? {
        return bluetoothAdapter
    }

    fun isBluetoothEnabled(): Boolean {
        return isBluetoothAvailable() && bluetoothAdapter?.isEnabled ?: false
    }

    fun isBluetoothAvailable(): Boolean {
        return bluetoothAdapter != null
    }

    /**
     * Reports whether any A2DP or headset device is connected on the adapter, not the dongle
     * socket; on Android 12 and higher it is false without both permissions, and the check's
     * result is stored in permissionsGranted.
     */
    fun isProfileConnected(): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            permissionsGranted = hasBluetoothPermissions()
        }
        return permissionsGranted && (bluetoothAdapter?.getProfileConnectionState(BluetoothProfile.A2DP) == BluetoothProfile.STATE_CONNECTED
                || bluetoothAdapter?.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED)
    }

    /**
     * If the device runs Android 8 or higher, start a background scan
     * for recognition of the beacon, otherwise start a normal scan.
     */
    fun startScan(includeMacAddress: Boolean): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Logger.debug(tag, "as it is android >= 8 device, also start beacon detection")
            // On Android 8 and higher includeMacAddress is passed on, so a normal scan started
            // from there uses the matching settings.
            startBackgroundScan(AvaCarApp.getInstance().applicationContext, includeMacAddress)
        } else {
            startNormalScan(includeMacAddress)
        }
    }

    /**
     * Both runtime permissions are required; either one missing makes the result false.
     */
    private fun hasBluetoothPermissions(): Boolean {
        return PermissionHelper.hasPermission(PermissionHelper.Permission.BLUETOOTH_SCAN)
                && PermissionHelper.hasPermission(PermissionHelper.Permission.BLUETOOTH_CONNECT)
    }

    /**
     * Prepare bluetoothAdapter, check constraints and execute the method if ready to do scan.
     */
    private fun runWhenScanAllowed(onAllowed: () -> Unit) {
        // Reset before the checks so the value reflects this call only.
        permissionsGranted = true
        val minVersionCheck = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O

        // If the adapter offers no scanner the field stays null, and later start and stop calls
        // through the safe call do nothing.
        bluetoothAdapter?.let {
            if (leScanner == null) {
                Logger.debug(tag, "Set BLE scanner with bluetoothLeScanner")
                leScanner = it.bluetoothLeScanner
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            permissionsGranted = hasBluetoothPermissions()
            Logger.debug(tag, "Permissions for android 12 or higher: $permissionsGranted")
        }

        // When all three checks pass, onAllowed runs synchronously inside this call; otherwise it
        // can only run later from the permission callbacks below.
        if (minVersionCheck && isBluetoothEnabled() && permissionsGranted) {
            onAllowed.invoke()
        } else {
            Logger.debug(
                tag,
                "CheckForScan fail! [minVersionCheck] [isBluetoothEnabled] [checkPermissionsAndroid12OrHigher] - [${minVersionCheck}] [${isBluetoothEnabled()}] [${permissionsGranted}]"
            )

            //conditions fail
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !permissionsGranted) {
                // CONNECT is requested first and SCAN only from inside its grant callback, so
                // onAllowed runs only when both are granted. It then runs after this method has
                // returned, so a result that onAllowed sets is not seen by a caller that already
                // returned.
                Logger.debug(tag, "Try request permissions...")
                // Need request permissions
                val activity = AvaCarApp.getInstance().getRunningActivity()
                // Without a running activity no request dialog can be shown, and the scan is not
                // started.
                if (activity == null) {
                    Logger.debug(tag, "Runtime permissions need a activity. Abort")
                } else {
                    PermissionHelper.requestPermission(
                        activity,
                        PermissionHelper.Permission.BLUETOOTH_CONNECT,
                        object : PermissionCallback {
                            override fun onGranted() {
                                PermissionHelper.requestPermission(
                                    AvaCarApp.getInstance().getRunningActivity(),
                                    PermissionHelper.Permission.BLUETOOTH_SCAN,
                                    object : PermissionCallback {
                                        override fun onGranted() {
                                            onAllowed.invoke()
                                        }

                                        override fun onDenied() {
                                            Log.d(
                                                tag,
                                                "Missing BLUETOOTH_SCAN permissions."
                                            )
                                            Logger.debug(
                                                tag,
                                                "Start background aborted! [minVersionCheck] [isBluetoothEnabled] [checkPermissionsAndroid12OrHigher] - [${minVersionCheck}] [${isBluetoothEnabled()}] [${permissionsGranted}]"
                                            )
                                        }
                                    })
                            }

                            override fun onDenied() {
                                Log.d(
                                    tag,
                                    "Missing BLUETOOTH_CONNECT permissions."
                                )
                                Logger.debug(
                                    tag,
                                    "Start background aborted! [minVersionCheck] [isBluetoothEnabled] [checkPermissionsAndroid12OrHigher] - [${minVersionCheck}] [${isBluetoothEnabled()}] [${permissionsGranted}]"
                                )
                            }
                        })
                }
            }
        }
    }

    /**
     * Also sets the connection_problem_notification preference to true; nothing in this object
     * clears it again.
     */
    private fun notifyConnectionLost() {
        for (listener in connectionListeners) {
            listener.onConnectionLost()
        }
        PreferenceStore.setBoolean("connection_problem_notification", true)
    }

    /**
     * Returns true if the PendingIntent scan starts or, on Android 12 and higher, if the callback
     * scan is running; it stays false when the scan is not allowed or is allowed only later
     * through a permission grant.
     */
    private fun startBackgroundScan(context: Context, includeMacAddress: Boolean): Boolean {
        Logger.debug(tag, "Start background Scan...")

        var result = false

        runWhenScanAllowed {
            Logger.debug(tag, "Start background Scan... try init scanner")

            val scanIntent = buildScanIntent(context)

            try {
                // Stops the scan registered earlier with the same PendingIntent first, so repeated
                // calls, such as on each adapter state change, leave only one registration; any
                // failure is logged and ignored.
                leScanner?.stopScan(scanIntent)
            } catch (e: Exception) {
                Logger.error(tag, e.message, e)
            }

            // On Android 12 and higher the callback scan is started as well, alongside the
            // PendingIntent scan.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                result = startNormalScan(includeMacAddress)
            }

            // startScan with a PendingIntent returns 0 on success and an error code otherwise; a
            // null scanner yields null, which the check below also treats as failure.
            val status = leScanner?.startScan(scanFilters, backgroundSettings, scanIntent)
            Logger.debug(tag, "start of beacon background scan result:$status")

            if (status != 0) {
                Logger.trace(tag, "Beacon Scan failed:$status")
            } else {
                result = true
            }
        }

        return result
    }

    /**
     * Checks adapter, device and permissions in that order and logs the first that fails; these
     * early exits return false without counting as a connect attempt.
     */
    private fun tryConnect(device: BluetoothDevice?): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            permissionsGranted = hasBluetoothPermissions()
        }

        // One-element array through which the connect thread hands back its result; it is read
        // after the latch wait.
        var isSocketConnected = BooleanArray(1) { false }

        if (!isBluetoothEnabled()) {
            Logger.debug(tag, "BluetoothAdapter State is not ON")
        } else if (null == device) {
            Logger.debug(tag, "No Bluetooth device")
        } else if (!permissionsGranted) {
            Logger.debug(tag, "No Permissions")
        } else {
            val latch = CountDownLatch(1)
            // The caller waits at most three seconds; a connect that finishes after that is not
            // counted in this call's result.
            Thread { connectSocket(device, isSocketConnected, latch) }.start()
            try {
                latch.await(3L, TimeUnit.SECONDS)
            } catch (e: InterruptedException) {
                Logger.logThrowable(e)
                // Restores the interrupt flag so code further up can still see the interrupt.
                Thread.currentThread().interrupt()
            }
            // On success the streams are taken from the current socket; if that throws, the link
            // is torn down and false is returned.
            if (isSocketConnected[0]) {
                connectAttempts = 0
                try {
                    inputStream = socket?.inputStream
                    outputStream = socket?.outputStream
                    connectedDevice = device
                } catch (e: Exception) {
                    Logger.error(
                        tag, String.format(
                            "Opening I/O Streams failed with exception %S",
                            e.toString()
                        ), e
                    )
                    isSocketConnected[0] = false
                    disconnect()
                }
            } else {
                // Example: the tenth failure in a row raises connectAttempts to 10 and notifies
                // listeners, and each failure after that notifies again until a success resets the
                // count.
                if (++connectAttempts >= 10) {
                    notifyConnectionLost()
                }
            }
        }
        return isSocketConnected[0]
    }

    /**
     * Tries three ways in order: an insecure RFCOMM socket, then a secure one, then
     * createRfcommSocket fetched by reflection and called with 2. Each success sets the flag and
     * releases the latch; if all three fail, the link is torn down and the finally block releases
     * the latch, so the waiting caller returns at once instead of after three seconds.
     */
    private fun connectSocket(
        device: BluetoothDevice,
        isSocketConnected: BooleanArray,
        lock: CountDownLatch
    ) {
        // Holding the object's lock keeps disconnect from closing the socket partway through an
        // attempt.
        synchronized(this) {
            try {
                Logger.debug(tag, "trying to tryToConnect with bluetooth..... create socket....")
                if (!isBluetoothEnabled()) {
                    Logger.debug(tag, "BluetoothAdapter State is not ON")
                } else {
                    socket = device.createInsecureRfcommSocketToServiceRecord(sppUuid)
                    socket?.connect()
                    isSocketConnected[0] = true
                    lock.countDown()
                }
            } catch (e: Exception) {
                try {
                    if (!isBluetoothEnabled()) {
                        Logger.debug(tag, "BluetoothAdapter State is not ON")
                    } else {
                        // The socket left from the first try is closed before it is replaced.
                        closeSocketQuietly()
                        socket = device.createRfcommSocketToServiceRecord(sppUuid)
                        socket?.connect()
                        isSocketConnected[0] = true
                        lock.countDown()
                    }
                } catch (e1: Exception) {
                    try {
                        closeSocketQuietly()
                        socket = null
                        val m = device.javaClass.getMethod(
                            "createRfcommSocket", Int::class.javaPrimitiveType
                        )
                        m.isAccessible = true
                        socket = m.invoke(device, 2) as BluetoothSocket
                        if (!isBluetoothEnabled()) {
                            Logger.debug(tag, "BluetoothAdapter State is not ON")
                        } else {
                            socket?.connect()
                            isSocketConnected[0] = true
                            lock.countDown()
                        }
                    } catch (e2: Exception) {
                        Logger.trace(
                            tag, String.format(
                                "Attempt establishing bluetooth connection to %S failed with exception %S",
                                device.address,
                                e2.toString()
                            )
                        )
                        disconnect()
                    } finally {
                        lock.countDown()
                    }
                }
            }
        }
    }

    /**
     * Closes without clearing the field; each caller assigns socket right after.
     */
    private fun closeSocketQuietly() {
        try {
            socket?.close()
        } catch (e: IOException) {
            Logger.trace(tag, e.toString())
        }
    }

    /**
     * The blacklist is refreshed first so that isBlacklisted reflects this check.
     */
    private fun checkBlacklistedVersion() {
        AppVersionBlacklist.checkVersionBlacklist()
        if (AppVersionBlacklist.isBlacklisted()) {
            AppNotificationManager.showForcedUpdateNotification()
        }
    }

    /**
     * Addresses are compared ignoring case, so lower- and upper-case forms of the same address
     * match; null when the adapter is missing, its bonded set is null, or nothing matches.
     */
    private fun findBondedDevice(macAddress: String): BluetoothDevice? {
        val pairedDevices = bluetoothAdapter?.bondedDevices
        pairedDevices ?: return null
        for (device in pairedDevices) {
            if (device.address.equals(macAddress, ignoreCase = true)) {
                return device
            }
        }
        return null
    }

    /**
     * Informs scan listeners first, then re-requests the background scan with low-power settings;
     * runWhenScanAllowed decides whether it actually starts.
     */
    private fun onBluetoothTurningOff() {
        for (listener in scanListeners) {
            listener.onScanDisabled()
        }

        // on Android 8 and higher restart the background scan
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startBackgroundScan(AvaCarApp.getInstance().applicationContext, false)
        }
    }

    /**
     * The first filter matches the service UUID alone; each stored dongle adds one more with the
     * same UUID plus its address.
     */
    private fun buildScanFilters(): List<ScanFilter> {
        val scanFilters: MutableList<ScanFilter> = ArrayList()

        scanFilters.add(ScanFilter.Builder().apply {
            setServiceUuid(ParcelUuid(UUID.fromString("732DB477-BFD6-4694-9378-86C246F35DEF")))
        }.build())

        for (dongle in AvaCarDatabase.getInstance().getEventDao().getAll()) {
            try {
                val scanFilter = ScanFilter.Builder()
                    .setServiceUuid(ParcelUuid(UUID.fromString("732DB477-BFD6-4694-9378-86C246F35DEF")))
                    .setDeviceAddress(dongle.name)
                    .build()
                scanFilters.add(scanFilter)
            } catch (e: IllegalArgumentException) {
                Logger.error(tag, e.message, e)
            }
        }

        Logger.debug(tag, "scan filter created. size: ${scanFilters.size}")

        return scanFilters
    }

    /**
     * The return value is read right after runWhenScanAllowed, so it is true only when the adapter
     * is on and the callback scan was already running or started synchronously.
     */
    private fun startNormalScan(includeMacAddress: Boolean): Boolean {
        Logger.debug(tag, "Start normal Scan...")

        runWhenScanAllowed {
            Logger.debug(tag, "Start normal Scan... try init scanner")

            //do not start multiple times
            if (!scanning) {
                // includeMacAddress only picks the settings, true for the low-latency ones and
                // false for the low-power ones; the same filters are used either way.
                val settings2 = if (includeMacAddress) foregroundSettings else backgroundSettings
                // Registers the shared BleScanCallback instance, the same object stopScan
                // unregisters.
                leScanner?.startScan(scanFilters, settings2, BleScanCallback.getInstance())
                setScanning(true)
                Logger.debug(
                    tag,
                    (if (includeMacAddress) "Foreground" else "Background") + " scan started..."
                )
            }
        }

        return isBluetoothEnabled() && scanning
    }

    /**
     * Defaults to lastDevice, so a bare call reconnects to the last device or the one read at
     * startup. Below Android 8 any existing link is dropped first. A null device returns false
     * without trying.
     */
    fun connectToDevice(device: BluetoothDevice? = lastDevice): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            disconnect()
        }

        var result = false

        device?.let {
            if (!tryConnect(it)) {
                Logger.debug(
                    tag, "could not tryToConnect to: " + it.name
                )
                disconnect()
            } else {
                connectedDevice = it
                lastDevice = it
                // Only the flag is cleared here; the callback scan itself is not stopped.
                setScanning(false)
                result = true
                Logger.debug(
                    tag,
                    "Successfully connected to: ${it.name}\t\tstart handling connection"
                )
                // Called only after the streams are set, so the car connection starts on an open
                // link.
                CarConnectionManager.instance.startBluetoothConnection()
            }
        }

        return result
    }

    /**
     * Informs scan listeners with onScanEnabled; onReceive has already called startScan(false)
     * before this, so on Android 8 and higher the background scan is requested twice in a row,
     * each request stopping the previous registration first.
     */
    private fun onBluetoothTurningOn() {
        for (listener in scanListeners) {
            listener.onScanEnabled()
        }

        // on Android 8 and higher restart the background scan
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startBackgroundScan(AvaCarApp.getInstance().applicationContext, false)
        }
    }

    /**
     * Only the callback scan is stopped; the PendingIntent background scan stays registered.
     */
    fun stopScan() {
        if (isBluetoothAvailable()) {
            if (bluetoothAdapter != null && leScanner == null) {
                leScanner = bluetoothAdapter.bluetoothLeScanner
            }

            // Stops the callback scan while the adapter is enabled; an adapter that is off runs
            // none. The cleared flag lets the next startNormalScan register its callback again.
            if (isBluetoothEnabled()) {
                try {
                    leScanner?.stopScan(BleScanCallback.getInstance())
                } catch (e: Exception) {
                    Logger.error(tag, e.message, e)
                }
            }
            scanning = false
        }

        Logger.debug(tag, "Scan stopped...")
    }

    /**
     * Only adapter state changes are handled: TURNING_ON and ON both request a background-settings
     * scan, TURNING_OFF informs scan listeners, and STATE_OFF or a missing state, which reads as
     * ERROR, cause no action.
     */
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action == BluetoothAdapter.ACTION_STATE_CHANGED) {
            when (intent.getIntExtra(
                BluetoothAdapter.EXTRA_STATE,
                BluetoothAdapter.ERROR
            )) {
                BluetoothAdapter.STATE_TURNING_ON -> {
                    startScan(false)
                    onBluetoothTurningOn()
                }
                BluetoothAdapter.STATE_ON -> {
                    startScan(false)
                }
                BluetoothAdapter.STATE_TURNING_OFF -> {
                    onBluetoothTurningOff()
                }
            }
        }
    }

    fun getConnectedDevice(): BluetoothDevice? {
        return connectedDevice
    }

    fun addConnectionListener(listener: ConnectionListener) {
        if (!connectionListeners.contains(listener)) {
            connectionListeners.add(listener)
        }
    }

    /**
     * Accepts null, which matches no entry because the add method takes only non-null listeners.
     */
    fun removeConnectionListener(listener: ConnectionListener?) {
        connectionListeners.remove(listener)
    }

    fun getOutputStream(): OutputStream? {
        return outputStream
    }

    /**
     * Both methods are called from onReceive on adapter state changes, before the background scan
     * is re-requested.
     */
    interface ScanListener {
        fun onScanEnabled()
        fun onScanDisabled()
    }

    /**
     * Called on the thread running tryConnect once ten or more attempts in a row have failed.
     */
    interface ConnectionListener {
        fun onConnectionLost()
    }
}
