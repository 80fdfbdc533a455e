/*
 * Drives the dongle connection lifecycle as a process-wide singleton. It opens the Bluetooth link
 * through DongleConnectionManager, hands its streams to the library Connection, authenticates by
 * PIN or token, and marks the dongle ready once data or a status arrives. Readiness triggers VIN
 * reading, vehicle-profile matching and replay of the stored signal subscriptions. Library
 * callbacks (connection success, authentication results, data, device status, close and failure)
 * drive the state machine, and each change of connectionState is pushed to the registered status
 * listeners. Shared state such as connectionState, pendingPin, vin and dongleReady is touched from
 * background tasks, timer threads and plain threads; only claimDongleReady and the listener lists
 * are synchronized.
 */
package app.core

import com.mivanix.datlib.Connection
import com.mivanix.datlib.ConnectionFactory
import com.mivanix.datlib.CymlibException
import com.mivanix.datlib.DataObject
import com.mivanix.datlib.DiagnosticStatus
import com.mivanix.datlib.IConnectionListener
import com.mivanix.datlib.IDataListener
import com.mivanix.datlib.IDongleStatus
import com.mivanix.datlib.IUpdateProgressListener
import com.mivanix.datlib.PDUResponse

import de.daldazo.avacar.AvaCarApp
import de.daldazo.avacar.connectivity.ConnectionState
import de.daldazo.avacar.model.car.Vehicle
import de.daldazo.avacar.persistence.AvaCarDatabase

import java.io.FileInputStream
import java.io.IOException
import java.util.ArrayList
import java.util.Collections
import java.util.Date
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

object CarConnectionManager : IConnectionListener, IDataListener, ConnectionHolder {

    /** The forms Java and older callers use for this object. */
    @JvmField val instance = this

    @JvmStatic fun getInstance() = this


    val tag: String = CarConnectionManager::class.java.simpleName

    /**
     * Created once when the object is initialised and only read afterwards in this code; every
     * dongle operation and callback registration goes through this instance.
     */
    private var connection: Connection? = ConnectionFactory.create()
    /**
     * MAC address that ConnectTask passes to connectByMacAddress; seeded in init from the
     * persisted dongle record and replaced by connectWithPin or connectAutomatically.
     */
    private var dongleAddress: String? = null
    private var connectionState = ConnectionState.NOT_STARTED

    /**
     * PIN that AuthTask will send; a non-empty value selects the PIN path over token
     * authentication, and it is cleared only after a successful PIN check.
     */
    private var pendingPin: String? = null

    /**
     * PIN supplied by callers ahead of a connection; onConnectionSuccessful copies it into
     * pendingPin when it is non-empty.
     */
    private var extraPin: String? = null

    /**
     * Last known VIN; emptied when a connect attempt starts or the connection is reset, and filled
     * by handleVin once the dongle is ready.
     */
    private var vin = ""

    private var connectTask: ConnectTask? = null

    /**
     * Subscriptions replayed on each dongle-ready event; kept even while unauthenticated so they
     * can be applied later.
     */
    private val signalsToSubscribe = Collections.synchronizedList(ArrayList<Subscription>())

    private val dongleDataListeners = Collections.synchronizedList(ArrayList<IDataListener>())

    private val dongleConnectionStatusListeners = Collections.synchronizedList(ArrayList<ConnectionStatusListener>())

    /**
     * Pending 3-second PIN failure timer from onAuthenticateByPIN; null when none is scheduled.
     */
    private var authTimer: Timer? = null

    private var discoveryActive = false

    private var authTask: AuthTask? = null

    /**
     * Set through claimDongleReady so onDongleReady runs once per connection; cleared on
     * disconnect, on reset and when a firmware update starts.
     */
    private var dongleReady = false

    init {
        // register for data and connection callbacks
        connection!!.addDataListener(this)
        connection!!.addConnectionListener(this)
        // restore the address of the last connected dongle
        val lastDongle = CarportDataDao.getInstance().getFirst()
        if (lastDongle != null) {
            dongleAddress = lastDongle.name
        }
    }

    /**
     * handleStateChange runs before the field is assigned so it can still compare against the
     * previous state; listeners only see the new value afterwards.
     */
    private fun setConnectionState(newState: ConnectionState) {
        handleStateChange(newState)
        this.connectionState = newState
        notifyConnectionStateListeners()
    }

    private fun notifyConnectionStateListeners() {
        synchronized(dongleConnectionStatusListeners, {
            for (listener in dongleConnectionStatusListeners) {
                listener.onConnectionStateChanged(this.connectionState)
            }
        })
    }

    /**
     * Stops trip tracking and location tracking only on a transition from a started state back to
     * NOT_STARTED, and only when TripConnectionReceiver reports the current device as not
     * connected. States set by direct assignment elsewhere skip this check.
     */
    private fun handleStateChange(newState: ConnectionState) {
        if (connectionState != ConnectionState.NOT_STARTED && newState == ConnectionState.NOT_STARTED &&
                !TripConnectionReceiver.isCurrentDeviceConnected) {
            ServiceController.stopTracking()
            AvaCarApp.getInstance().stopLocationTracking()
        }
    }

    /**
     * Moves to BLUETOOTH_CONNECTION_STARTED, stops scanning, and starts a ConnectTask only if none
     * is running and Bluetooth is not already connected. Returns false whether or not a task was
     * started.
     */
    private fun startConnection(): Boolean {
        setConnectionState(ConnectionState.BLUETOOTH_CONNECTION_STARTED)
        val instance = DongleConnectionManager.getInstance()
        instance.stopScan()
        VwcLogger.debug(tag, "connect()")

        VwcLogger.debug(tag, "connect")
        // A task whose status is anything but FINISHED blocks a second one, so repeated calls do
        // not open parallel connections.
        if (connectTask == null || (connectTask!!.status == BackgroundTask.Status.FINISHED)) {
            if (!instance.isConnected()) {
                connectTask = ConnectTask()
                connectTask!!.executeOnExecutor(AvaCarApp.getInstance().executor)
            }
        }

        return false
    }

    /**
     * Queries the library even when the state is not BLUETOOTH_OK_DONGLE_OK, only logging the
     * state; an IO or library error yields an empty list, which getCarPlatform then passes to
     * CarPlatformResolver.
     */
    private val availableDiagParameters: List<Int>
        get() {
            val list = ArrayList<Int>()
            if (connectionState != ConnectionState.BLUETOOTH_OK_DONGLE_OK) {
                VwcLogger.debug(tag,
                        "Error while receiving available Diag Parameters. Cannot getAvailableDiagParameters when not connected! connection state is: " + connectionState.name)
            }
            try {
                return connection!!.availableDiagParameters
            } catch (e: IOException) {
                VwcLogger.debug(tag, "IOException while connection.getAvailableDiagParameters(): " + e)
            } catch (e: CymlibException) {
                VwcLogger.debug(tag, "CymlibException while connection.getAvailableDiagParameters(): " + e)
            }

            return list
        }

    fun setManualPin(pin: String?) {
        this.extraPin = pin
    }

    /**
     * Allows one AuthTask at a time; a call while one is running is dropped, so a newly set
     * pendingPin is only used by the next task.
     */
    private fun startAuthTask() {
        if (authTask != null && (authTask!!.status != BackgroundTask.Status.FINISHED)) {
            return
        }
        authTask = AuthTask()
        authTask!!.executeOnExecutor(AvaCarApp.getInstance().executor)
    }

    /**
     * Persists the firmware database version, serial number and app version under three preference
     * keys; if one library read throws, the keys after it are not written.
     */
    private fun saveDongleData() {
        try {
            val z = PreferenceStore
            z.setString("settings_dongle_db", this.connection!!.firmwareStatus.dbVersion)
            z.setString("settings_dongle_serial", this.connection!!.dongleSerialNumber)
            z.setString("settings_dongle_sw_version", this.connection!!.firmwareStatus.userAppVersion)
        } catch (e: IOException) {
            VwcLogger.error(this.tag, "Exception during saveDongleData", e)
        } catch (e: CymlibException) {
            VwcLogger.error(this.tag, "Exception during saveDongleData", e)
        }

    }

    /**
     * Runs on a helper thread for startBluetoothConnection. It hands the open Bluetooth streams
     * and device address to the library, clears threadFrozen[0] once connect() returns, then polls
     * isConnected up to 60 times at 500 ms (about 30 s). The latch is counted down only after that
     * loop or an exception, so the caller's 3-second wait can end before this method does.
     */
    private fun runConnectAttempt(threadFrozen: BooleanArray, lock: CountDownLatch) {
        try {
            val z = DongleConnectionManager.getInstance()
            if (z.getInputStream() != null && z.getOutputStream() != null) {
                this@CarConnectionManager.connection!!.connect(z.getInputStream(), z.getOutputStream(),
                        z.getConnectedDevice()!!.address)
                threadFrozen[0] = false
                for (i in 0..59) {
                    if (this@CarConnectionManager.connection!!.isConnected) {
                        break
                    }
                    Thread.sleep(500)
                }
            }
        } catch (e: Exception) {
            VwcLogger.error(this.tag, "Exception in connectTask", e)
        }

        // Reached after a normal return or any caught Exception, so the waiting thread is released
        // on both paths.
        lock.countDown()
    }

    /**
     * Stores the connected dongle only when authenticated: the MAC address as name, the Bluetooth
     * name (null or empty becomes an empty string) as value, and the current time in milliseconds.
     */
    private fun saveConnectedDevice() {
        val d = PersistedItem()
        if (isAuthenticated()) {
            val device = DongleConnectionManager.getInstance().getConnectedDevice() ?: return
            d.name = device.address
            var name = device.name
            if (name == null || name.length == 0) {
                name = ""
            }
            d.value = name
            d.lastUpdate = Date().time
            CarportDataDao.getInstance().upsert(d)
        }
    }

    /**
     * Background authentication. With a pendingPin it sends the PIN and polls for about 45 s;
     * without one it triggers token authentication and checks once after 20 s. Every outcome
     * except success ends in resetConnection.
     */
    private class AuthTask : BackgroundTask<Any, Any, Any>("DATCarConnectionManager - AuthTask") {

        override fun onPreExecute() {

        }

        override fun doInBackground(vararg params: Any?): Any? {
            VwcLogger.debug(CarConnectionManager.tag, "Authentication started.")
            try {
                val pin = CarConnectionManager.pendingPin
                if (pin != null && pin.length > 0) {
                    val connection = CarConnectionManager.connection!!
                    connection.authenticateByPIN(pin)
                    // tries is raised before each check, so the PIN state is checked 90 times with
                    // a 500 ms sleep after each failure (90 × 0.5 s = 45 s) before
                    // AUTHORIZATION_FAILURE is set and the loop breaks to resetConnection.
                    var tries = 0
                    while (true) {
                        tries++
                        val bConnection = CarConnectionManager.connection!!
                        if ((bConnection.isAuthenticatedByPIN)) {
                            CarConnectionManager.pendingPin = null
                            CarConnectionManager.extraPin = null
                            return null
                        } else {
                            Thread.sleep(500)
                        }

                        if (tries > 89) {
                            CarConnectionManager.setConnectionState(ConnectionState.AUTHORIZATION_FAILURE)
                            break
                        }
                    }
                } else {
                    // no PIN given, try the authentication by token
                    Thread(Runnable { this.runTokenAuth() }).start()
                    // Token authentication runs on its own thread while this task sleeps a fixed
                    // 20 s; the connection is kept only if isAuthenticated() is true at that
                    // point.
                    Thread.sleep(20000)
                    if (CarConnectionManager.isAuthenticated()) {
                        return null
                    }
                }

            } catch (e: Exception) {
                VwcLogger.error(CarConnectionManager.tag, "texaConnection.authenticate by token failed", e)
            }

            // Reached after a PIN timeout, a failed token check or any exception, and drops the
            // Bluetooth link.
            CarConnectionManager.resetConnection()
            return null
        }

        /**
         * A thrown exception is reported as a failed authorization, which sets
         * AUTHORIZATION_FAILURE via handleAuthorization.
         */
        private fun runTokenAuth() {
            try {
                val connection = CarConnectionManager.connection!!

                connection.authenticateByToken()
            } catch (e: Exception) {
                CarConnectionManager.handleAuthorization(false)
            }

        }

        override fun onPostExecute(result: Any?) {}
    }

    /**
     * Opens the link. It clears the VIN, and only when neither the library connection nor
     * Bluetooth is connected, it either connects the library directly (when the connection is an
     * instance of the class loaded by name) or connects Bluetooth by the stored MAC address.
     */
    private class ConnectTask : BackgroundTask<Any, Any, Any>("DATCarConnectionManager - ConnectTask") {

        override fun onPreExecute() {

        }

        override fun doInBackground(vararg params: Any?): Any? {
            val tag = CarConnectionManager.tag

            CarConnectionManager.vin = ""
            VwcLogger.debug(tag, "ConnectTask: set vin to empty")

            val connection = CarConnectionManager.connection!!
            if (!connection.isConnected && !DongleConnectionManager.getInstance().isConnected()) {
                VwcLogger.debug(tag, "connecting texaConnectionState = ConnectionState.CONNECTING")

                try {
                    // If that class cannot be loaded or its connect throws, the exception is
                    // logged and the code falls through to the Bluetooth path below.
                    if (Class.forName("de.daldazo.avacar.test.mock.MockConnectionImpl").isInstance(CarConnectionManager.connection)) {
                        try {
                            val connection = CarConnectionManager.connection!!
                            connection.connect(null, null, null)
                            return null
                        } catch (e: IOException) {
                            VwcLogger.logThrowable(e)
                        } catch (e: CymlibException) {
                            VwcLogger.logThrowable(e)
                        }

                    }
                } catch (e: ClassNotFoundException) {
                    VwcLogger.logThrowable(e)
                }
                // A null or empty address, or a failed connect, sets NOT_STARTED; success returns
                // true and leaves the state unchanged.
                val address = CarConnectionManager.dongleAddress
                if (address != null && address.length != 0) {
                    val z = DongleConnectionManager.getInstance()
                    if (z.connectByMacAddress(address)) {
                        VwcLogger.debug(tag, "Bluetooth Connection successful")
                        return true
                    }
                }

                VwcLogger.debug(tag, "Bluetooth Connection failed")
                CarConnectionManager.setConnectionState(ConnectionState.NOT_STARTED)
            } else {
                VwcLogger.debug(tag, "Connection process was already started, aborting....")
            }
            return null
        }

        override fun onPostExecute(result: Any?) {

        }
    }

    /**
     * Disconnects only when the library connection is not connected, then stops scanning in either
     * case; a connected session is left as is.
     */
    fun reconnect() {
        if (this.connection != null) {
            if (!this.connection!!.isConnected) {
                disconnect()
            }
        }
        DongleConnectionManager.getInstance().stopScan()
    }

    /**
     * Status handed to onDeviceStatus after successful authorization: both authentication checks
     * answer true, and if reading the live diagnostic status throws, it reports
     * CONFIGUREDANDCONNECTED.
     */
    private class ConnectedDongleStatus : IDongleStatus {


        override fun getDiagnosticStatus(): DiagnosticStatus {
            val diagStatus: DiagnosticStatus
            try {
                val connection = CarConnectionManager.connection!!

                diagStatus = connection.diagStatus
            } catch (e: Exception) {
                VwcLogger.logThrowable(e)
                return DiagnosticStatus.CONFIGUREDANDCONNECTED
            }

            return diagStatus
        }

        override fun isAuthenticatedByPIN(): Boolean {
            return true
        }

        override fun isAuthenticatedByToken(): Boolean {
            return true
        }
    }

    /**
     * Handles the result of an authorization attempt.
     */
    private fun handleAuthorization(authorized: Boolean) {
        VwcLogger.debug(tag, "onAuthorization")
        VwcLogger.debug(tag, "EXLAP onAuthorization(), is authorized: $authorized")

        // The callback flag alone is not enough; the library must also report PIN or token
        // authentication on an open connection. Success sets BLUETOOTH_OK_DONGLE_AUTHORIZED
        // directly, bypassing handleStateChange.
        if (authorized && this.isAuthenticated()) {
            connectionState = ConnectionState.BLUETOOTH_OK_DONGLE_AUTHORIZED
            notifyConnectionStateListeners()

            // remember the connected dongle
            saveConnectedDevice()
            saveDongleData()

            // When no update runs, a synthetic status is fed to onDeviceStatus. Its diagnostic
            // status is the library's current one, or CONFIGUREDANDCONNECTED if that read throws,
            // so this can trigger onDongleReady without waiting for data.
            if (UpdateManager.doUpdateOnConnection()) {
                VwcLogger.debug(tag, "Software Update In progress")
            } else {
                onDeviceStatus(ConnectedDongleStatus())
            }
        } else {
            VwcLogger.debug(tag, "EXLAP onAuthorization(), authorization failed ")
            setConnectionState(ConnectionState.AUTHORIZATION_FAILURE)
        }
    }

    /**
     * Passes the dataObject to the trip recorder, if one is available and recording
     */
    private fun recordDataObject(dataObject: DataObject?) {
        // The recorder class is looked up by name on every call; if it or its methods are absent,
        // the ReflectiveOperationException is logged and the object is dropped. A null dataObject
        // is passed on as is.
        try {
            val tripRecorderClass = Class.forName("de.daldazo.avacar.test.mock.TripRecorder")
            // get instance of TripRecorder
            val tripRecorder = tripRecorderClass.getMethod("getInstance").invoke(null)
            // check if recording is started
            val recordingStarted = tripRecorderClass.getMethod("isRecordingStarted").invoke(tripRecorder) as Boolean

            // recording is running, record obj
            if (recordingStarted) {
                tripRecorderClass.getMethod("addDataObject", DataObject::class.java).invoke(tripRecorder, dataObject)
            }
        } catch (e: ReflectiveOperationException) {
            VwcLogger.logThrowable(e)
        }

    }

    override fun getConnection(): Connection? {
        return connection
    }

    /**
     * Returns the Bluetooth-enabled flag from DongleConnectionManager.
     */
    fun isDiscovering(): Boolean {
        return DongleConnectionManager.getInstance().isBluetoothEnabled()
    }

    /**
     * Stores the PIN and address before starting, so onConnectionSuccessful can copy the PIN into
     * pendingPin and ConnectTask can use the address.
     */
    fun connectWithPin(address: String?, pin: String?): Boolean {
        VwcLogger.debug(tag, "connectWithPIN")
        this.extraPin = pin
        this.dongleAddress = address

        return this.startConnection()
    }

    /**
     * Duplicates are ignored; the check and the add happen under one lock on the list.
     */
    fun addDataListener(listener: IDataListener) {
        synchronized(dongleDataListeners, {
            VwcLogger.debug("Connection", "DATCarCM addDataListener: $listener")
            if (!dongleDataListeners.contains(listener)) {
                dongleDataListeners.add(listener)
            }
        })
    }

    /**
     * disconnectNow runs on a new thread, so this returns before the state changes; the recorder
     * reset happens meanwhile on the caller's thread.
     */
    fun disconnect() {
        // execute disconnect in background in a thread
        Thread { this.disconnectNow() }.start()

        try {
            val tripRecorderClass = Class.forName("de.daldazo.avacar.test.mock.TripRecorder")
            // get instance of TripRecorder
            val tripRecorder = tripRecorderClass.getMethod("getInstance").invoke(null)
            // reset Recording
            tripRecorderClass.getMethod("resetRecording").invoke(tripRecorder)
        } catch (e: ReflectiveOperationException) {
            VwcLogger.logThrowable(e)
        }

    }

    /**
     * Takes the platform from the parser loaded by name only when the connection is an instance of
     * the class loaded by name. Otherwise, or on any reflection failure, it is derived from the
     * available diagnostic parameters, which may be an empty list.
     */
    fun getCarPlatform(): Vehicle.CarPlatform? {
        try {
            val mockClass = Class.forName("de.daldazo.avacar.test.mock.MockConnectionImpl")
            if (mockClass.isInstance(this@CarConnectionManager.connection)) {
                val tripParserClass = Class.forName("de.daldazo.avacar.test.mock.TripParser")
                // get instance of Tripclass parser
                val tripParser = tripParserClass.getMethod("getInstance").invoke(null)
                // read platform value
                return tripParserClass.getField("carPlatform").get(tripParser) as Vehicle.CarPlatform
            }
        } catch (e: ReflectiveOperationException) {
            // nothing
        }

        VwcLogger.debug(tag, "Try to figure out Car Platform.")
        val carPlatform = CarPlatformResolver.toVehicleType(availableDiagParameters)

        VwcLogger.debug(tag, "CarPlatform is " + carPlatform.name)
        return carPlatform
    }

    /**
     * Disconnects from the dongle. Runs on a background thread.
     */
    private fun disconnectNow() {
        // Clearing dongleReady first lets the next connection claim readiness again.
        dongleReady = false
        VwcLogger.debug(tag, "disconnect")

        VwcLogger.debug(tag, "disconnect() called")
        // State goes to NOT_STARTED before the library disconnect, so listeners are told even if
        // disconnect throws.
        setConnectionState(ConnectionState.NOT_STARTED)

        try {
            if (this@CarConnectionManager.connection!!.isConnected) {
                this@CarConnectionManager.connection!!.disconnect()
            }
        } catch (e: CymlibException) {
            VwcLogger.error(tag, "Exception in disconnect()", e)
        } catch (e: IOException) {
            VwcLogger.error(tag, "Exception in disconnect()", e)
        }

    }

    /**
     * False whenever the connection is closed, regardless of the library's authentication flags.
     */
    private fun isAuthenticated(): Boolean {
        return if (this.connection!!.isConnected) {
            this.connection!!.isAuthenticatedByPIN || this.connection!!.isAuthenticatedByToken
        } else {
            false
        }
    }

    /**
     * Atomic test-and-set: onData and onDeviceStatus both call this, and only the first caller per
     * connection gets true and runs onDongleReady. The unsynchronized dongleReady checks before it
     * only avoid taking the lock.
     */
    @Synchronized
    private fun claimDongleReady(): Boolean {
        if (dongleReady) return false
        dongleReady = true
        return true
    }

    /**
     * Replaces the stored list in both branches; immediate subscription happens only when
     * authenticated, otherwise onDongleReady applies the list later.
     */
    fun setSignalsToSubscribe(signalToSubscribe: Collection<Subscription>) {
        VwcLogger.debug(tag, "setSignalsToSubscribe called")

        VwcLogger.debug(tag, "setSignalsToSubscribe called")
        if (!isAuthenticated()) {
            VwcLogger.debug(tag, "Currently not authenticated, will update the list only")
            signalsToSubscribe.clear()
            signalsToSubscribe.addAll(signalToSubscribe)
        } else {
            signalsToSubscribe.clear()
            signalsToSubscribe.addAll(signalToSubscribe)
            startSubscriptions()
        }
    }

    fun getVin(): String? {
        return vin
    }

    private fun resumeAuthorization() {
        handleAuthorization(true)
    }

    /**
     * Read the signal with the given name
     */
    fun readSignalByName(name: String?): DataObject? {
        VwcLogger.debug(tag, "readSignal: $name")
        // The name is mapped to the numeric id the library expects; readSignal then returns null
        // when not authenticated or not connected.
        val id = UrlTranslationCache.getInstance().getUrlId(name)
        return this.readSignal(id)
    }

    fun startSubscriptions() {
        VwcLogger.debug(tag, "startSubscription")
        // Copies the list under its lock so the subscribe calls to the dongle run without holding
        // it; a failure is logged per signal and does not stop the rest.
        for (c in synchronized(signalsToSubscribe) { ArrayList(signalsToSubscribe) }) {
            subscribeSignal(c.urlHash, c.interval)
        }
    }

    /**
     * Sets NOT_STARTED without handleStateChange, so tracking is not stopped and the dongle link
     * is untouched.
     */
    fun resetState() {
        this.connectionState = ConnectionState.NOT_STARTED
        notifyConnectionStateListeners()
    }

    fun addStatusListener(listener: ConnectionStatusListener) {
        synchronized(dongleConnectionStatusListeners, {
            if (!dongleConnectionStatusListeners.contains(listener)) {
                dongleConnectionStatusListeners.add(listener)
            }
        })
    }

    fun removeStatusListener(listener: ConnectionStatusListener) {
        synchronized(dongleConnectionStatusListeners, {
            if (dongleConnectionStatusListeners.contains(listener)) {
                dongleConnectionStatusListeners.remove(listener)
            }
        })
    }

    /**
     * A negative result with no timer pending schedules a failure report in 3000 ms. Any other
     * call, including a second negative one while a timer is pending, cancels the timer and runs
     * handleAuthorization(true) on a new thread, which still sets AUTHORIZATION_FAILURE if the
     * connection is not authenticated.
     */
    override fun onAuthenticateByPIN(authorized: Boolean) {
        // if not authorized, setup a timer task
        if (!authorized && authTimer == null) {
            authTimer = Timer()
            authTimer!!.schedule(AuthTimeoutTask(), (3 * 1000).toLong())
        } else {
            // make sure the timer is stopped
            if (authTimer != null) {
                authTimer!!.cancel()
                authTimer = null
            }
            Thread(Runnable {
                resumeAuthorization()
            }).start()
        }
    }

    /**
     * Handles the token result first; on failure, a pendingPin of exactly 8 characters is tried as
     * a PIN on the calling thread, and an IO or library error sets AUTHORIZATION_FAILURE.
     */
    override fun onAuthenticateByToken(authorized: Boolean) {
        handleAuthorization(authorized)
        if (!authorized && pendingPin != null) {
            if (pendingPin!!.length == 8) {
                try {
                    connection!!.authenticateByPIN(this.pendingPin)
                } catch (e: IOException) {
                    VwcLogger.error(tag, "texaConnection.authenticate failed", e)
                    setConnectionState(ConnectionState.AUTHORIZATION_FAILURE)
                } catch (e: CymlibException) {
                    VwcLogger.error(tag, "texaConnection.authenticate failed", e)
                    setConnectionState(ConnectionState.AUTHORIZATION_FAILURE)
                }

            }
        }
    }

    override fun onChunk(bytes: ByteArray) {
        // nothing to do
    }

    /**
     * Sets NOT_STARTED here and again inside resetConnection, so status listeners are notified
     * twice.
     */
    override fun onConnectionClosed(timeout: Boolean) {
        setConnectionState(ConnectionState.NOT_STARTED)
        VwcLogger.debug(tag, "onConnectionClosed - $timeout")
        resetConnection()
    }

    override fun onConnectionClosedOnError(e: Exception) {
        setConnectionState(ConnectionState.NOT_STARTED)
        VwcLogger.debug(tag, "onConnectionClosedOnError")
        resetConnection()
    }

    /**
     * Called by the close and failure callbacks and by AuthTask: it drops the Bluetooth link and
     * the VIN. Unlike disconnectNow, it does not call the library's disconnect.
     */
    fun resetConnection() {
        // set disconnected
        dongleReady = false

        DongleConnectionManager.getInstance().disconnect()
        setConnectionState(ConnectionState.NOT_STARTED)

        this.vin = ""
        VwcLogger.debug(tag, "set vin to empty")
        VwcLogger.debug(tag, "Bluetooth disconnected: remove all listeneders")
    }

    override fun onConnectionFailed(e: Exception) {
        setConnectionState(ConnectionState.NOT_STARTED)
        VwcLogger.debug(tag, "onConnectionFailed")
        resetConnection()
    }

    /**
     * When extraPin is empty, pendingPin keeps any earlier value, so AuthTask may still take the
     * PIN path.
     */
    override fun onConnectionSuccessful() {
        VwcLogger.debug(tag, "onConnectionSuccessful")
        VwcLogger.debug(tag, "EXLAP onConnectionSuccessful() - authenticate try....")

        if (extraPin?.isNotEmpty() == true) {
            VwcLogger.debug(tag, "Using manual EXTRA_PIN")
            this.pendingPin = extraPin
        }

        // start authorization after successful connection
        startAuthTask()
    }

    /**
     * Each data object goes to the recorder and may claim readiness. onDongleReady then runs
     * synchronously here, before the object is forwarded to every data listener under the list
     * lock.
     */
    override fun onData(dataObject: DataObject) {
        recordDataObject(dataObject)
        // check if dongle is ready after each dataObject
        if (!dongleReady && isAuthenticated() && claimDongleReady()) {
            onDongleReady()
        }

        if (dataObject.size() <= 0) {
            VwcLogger.verbose(tag, "No data for url: " + dataObject.url)
            VwcLogger.debug(tag, "No data for url: " + dataObject.url)
        }
        synchronized(dongleDataListeners, {
            for (listener in dongleDataListeners) {
                listener.onData(dataObject)
            }
        })
    }

    /**
     * Processes a status in a fixed order: recorder, readiness claim (only for
     * CONFIGUREDANDCONNECTED), firmware update for NOTCONFIGUREDANDEOBDCOMMUNICATION, reset for
     * CONNECTIONRESET, verification state for CONFIGURATIONVERIFYINPROGRESS, then forwarding to
     * the data listeners.
     */
    override fun onDeviceStatus(iDongleStatus: IDongleStatus) {
        // check if tripRecorder is activated
        try {
            val tripRecorderClass = Class.forName("de.daldazo.avacar.test.mock.TripRecorder")
            // get instance of TripRecorder
            val tripRecorder = tripRecorderClass.getMethod("getInstance").invoke(null)
            // check if recording is started
            val recordingStarted = tripRecorderClass.getMethod("isRecordingStarted").invoke(tripRecorder) as Boolean

            // recording is running, record obj
            if (recordingStarted) {
                // add dongle status
                tripRecorderClass.getMethod("addDeviceStatus", IDongleStatus::class.java).invoke(tripRecorder, iDongleStatus)
            }
        } catch (e: ReflectiveOperationException) {
            VwcLogger.logThrowable(e)
        }

        VwcLogger.debug(tag, "onDeviceStatus")
        VwcLogger.debug(tag, "Dongle status changed: " + iDongleStatus!!)

        // check if dongle is ready (when not done on data object)
        if (!dongleReady && isAuthenticated() && iDongleStatus.getDiagnosticStatus() == DiagnosticStatus.CONFIGUREDANDCONNECTED && claimDongleReady()) {
            onDongleReady()
        }

        // getDiagnosticStatus is called again for each check; for ConnectedDongleStatus, each call
        // reads the library anew.
        if (iDongleStatus.getDiagnosticStatus() == DiagnosticStatus.NOTCONFIGUREDANDEOBDCOMMUNICATION) {
            UpdateManager.doUpdate()
        }

        if (iDongleStatus.getDiagnosticStatus() == DiagnosticStatus.CONNECTIONRESET) {
            resetConnection()
        }

        if (iDongleStatus.getDiagnosticStatus() == DiagnosticStatus.CONFIGURATIONVERIFYINPROGRESS) {
            // Set by direct assignment, so handleStateChange is not consulted.
            connectionState = ConnectionState.BLUETOOTH_OK_DONGLE_VERIFICATION
            notifyConnectionStateListeners()

        }

        synchronized(dongleDataListeners, {
            for (listener in dongleDataListeners) {
                listener.onDeviceStatus(iDongleStatus)
            }
        })

    }

    override fun onPDUresponse(pduResponse: PDUResponse) {
    }

    /**
     * Subscribes with the given interval and false as the third argument. Returns false after
     * logging an IO or library error.
     */
    private fun subscribeSignal(id: Int, interval: Int): Boolean {
        try {
            // subscribe object
            connection!!.subscribeObject(id, interval, false)
            VwcLogger.debug(tag, "Subscribed signal: $id")
            return true
        } catch (e: CymlibException) {
            VwcLogger.trace(tag, "Problem with subscribing of value: $id")
            VwcLogger.trace(tag, e.toString())
        } catch (e: IOException) {
            VwcLogger.trace(tag, "Problem with subscribing of value: $id")
            VwcLogger.trace(tag, e.toString())
        }

        VwcLogger.debug(tag, "Problem with subscribing of value: $id")
        return false
    }

    /**
     * Try to authorize dongle using the given PIN.
     */
    fun tryAuthorizeWithPin(pin: String?) {
        // but check if already authenticated
        if (connection!!.isConnected && !connection!!.isAuthenticatedByPIN && !connection!!.isAuthenticatedByToken) {
            // pendingPin is only overwritten when a connected, unauthenticated session exists;
            // startAuthTask then ignores the request if an earlier task is still running.
            VwcLogger.debug(tag, "tryToAuthorizeWithPin")
            this.pendingPin = pin
            startAuthTask()
        } else {
            VwcLogger.debug(tag, "Cannot authorize due to the current state: $connectionState")
        }
    }

    fun getConnectionState(): ConnectionState {
        return this.connectionState
    }



    /**
     * Sets BLUETOOTH_OK_DONGLE_STARTET and starts tracking. Then, if a Bluetooth device is
     * connected, it runs runConnectAttempt on a helper thread and blocks this caller for up to 3
     * s.
     */
    fun startBluetoothConnection() {
        this@CarConnectionManager.setConnectionState(ConnectionState.BLUETOOTH_OK_DONGLE_STARTET)
        ServiceController.startTracking()
        AvaCarApp.getInstance().startLocationTracking()

        try {
            if (DongleConnectionManager.getInstance().getConnectedDevice() != null) {
                val lock = CountDownLatch(1)
                val threadFrozen = booleanArrayOf(true)

                Thread{
                    runConnectAttempt(threadFrozen, lock)
                }.start ()


                // wait for 3 seconds for the connection to succeed or cancel everything
                lock.await(3, TimeUnit.SECONDS)

                // The await result is not checked; the decision uses isConnected. If connected
                // while threadFrozen[0] is still true, connect() had not returned within the wait,
                // so onConnectionSuccessful is called here; otherwise this method does not call
                // it.
                if (!connection!!.isConnected) {
                    resetConnection()
                } else if (threadFrozen[0]) {
                    onConnectionSuccessful()
                }
            }
        } catch (e: InterruptedException) {
            VwcLogger.error(tag, "Exception in connectTask", e)
            Thread.currentThread().interrupt()
        }
    }

    /**
     * Requires both streams. Once the update starts, dongleReady is cleared so the first ready
     * status after the update can run onDongleReady again.
     */
    fun performUpdate(firstUpdateStream: FileInputStream?, secondUpdateStream: FileInputStream?,
                      listener: IUpdateProgressListener?): Boolean {
        if (firstUpdateStream != null && secondUpdateStream != null) {
            try {
                connection!!.performUpdateAsync(firstUpdateStream, secondUpdateStream, listener)
                dongleReady = false
                VwcLogger.debug(tag, "Update in Progress")
                return true
            } catch (e: IOException) {
                VwcLogger.logThrowable(e)
                return false
            } catch (e: CymlibException) {
                VwcLogger.logThrowable(e)
                return false
            }
        }
        return false
    }

    /**
     * Returns false without scanning while discoveryActive is set; otherwise it returns
     * startScan's result.
     */
    fun startDiscovery(force: Boolean): Boolean {
        if (discoveryActive) {
            return false
        }
        setConnectionState(ConnectionState.BLUETOOTH_DISCOVERY_STARTED)
        return DongleConnectionManager.getInstance().startScan(force)
    }

    /**
     * Same flow as connectWithPin, but extraPin is left unchanged.
     */
    fun connectAutomatically(lastDongleMacAddress: String?): Boolean {
        VwcLogger.debug(tag, "connectAutomatically")
        this.dongleAddress = lastDongleMacAddress
        return startConnection()
    }

    /**
     * Reads the VIN once, then retries up to 5 times with a 500 ms pause after each retry: at most
     * 6 reads and about 2.5 s. An interrupt restores the interrupt flag and the loop continues.
     */
    fun onDongleReady() {
        AnalyticsEvent.getInstance().reset()

        // Reading VIN from the connected car
        var vin = readVin()
        for (i in 0..4) {
            if (vin.length > 0) {
                break
            }
            vin = readVin()
            try {
                Thread.sleep(500)
            } catch (e: InterruptedException) {
                VwcLogger.warn(tag, "Exception while waiting for vin", e)
                Thread.currentThread().interrupt()
            }

        }
        VwcLogger.debug(tag, "SETTING BLUETOOTH_OK_DONGLE_OK " + if (vin.length == 0) "without valid vin" else "with valid vin: $vin")
        this.saveDongleData()

        // The state is set to OK before the VIN is handled.
        connectionState = ConnectionState.BLUETOOTH_OK_DONGLE_OK
        notifyConnectionStateListeners()

        // Handling VIN and updating car profiles accordingly
        handleVin(vin)

        ActiveVehicleManager.getInstance().autoSelectProfile()

        // after the vin read success we should be ready
        dongleReady = true

        // re-start subscriptions
        startSubscriptions()


    }


    /**
     * An empty VIN falls back to the current vehicle's VIN, and the !! throws if that is null. A
     * VIN not found by findByVin leads to createCarProfile.
     */
    private fun handleVin(vin: String) {
        this@CarConnectionManager.vin = vin
        if (vin.length == 0) {
            this@CarConnectionManager.vin = ActiveVehicleManager.ensureCurrentVehicle().vin!!
        }

        // check if car is already known by vin
        val v = AvaCarDatabase.getInstance().notificationDao.findByVin(this@CarConnectionManager.vin)
        if (v != null) {
            VwcLogger.debug(tag, "Connected with already known profile: " + v.getDisplayName())

        } else {
            VwcLogger.debug(tag, "Detected new car, will insert new profile for the VIN: " + this@CarConnectionManager.vin)
            createCarProfile()
        }

        VwcLogger.debug(tag, "CONNECTED vin is: " + this@CarConnectionManager.vin)
    }


    /**
     * Reuses the last stored vehicle by overwriting its VIN, or creates a default vehicle when
     * none exists.
     */
    private fun createCarProfile() {
        val vehicle = VehicleDao.getInstance().getLastVehicle()
        if (vehicle != null) {
            VwcLogger.debug(tag, "Will update the empty profile")
            vehicle.vin = this@CarConnectionManager.vin
            AvaCarDatabase.getInstance().notificationDao.updateVehicle(vehicle)
        } else {
            ActiveVehicleManager.getInstance().createDefaultVehicle(this@CarConnectionManager.vin)
        }
    }


    /**
     * Returns an empty string when not authenticated, when the read yields null, or when taking
     * element 0 throws; onDongleReady treats an empty result as a reason to retry.
     */
    private fun readVin(): String {
        var vin = ""
        if (isAuthenticated()) {
            val dataObject = readSignalByName("VehicleIdentificationNumber")
            try {
                if (dataObject != null) {
                    vin = dataObject.getElement(0).valueAsString
                }
            } catch (e: Exception) {
                VwcLogger.logThrowable(e)
            }

        }
        return vin
    }


    /**
     * Requires PIN or token authentication and an open connection; read errors are logged and give
     * null. The result, null included, is still handed to the recorder.
     */
    fun readSignal(signalId: Int): DataObject? {
        VwcLogger.debug(tag, "readSignal: $signalId")
        var dataObject: DataObject? = null
        if (this.connection!!.isAuthenticatedByPIN || this.connection!!.isAuthenticatedByToken) {
            if (this.connection!!.isConnected)
                try {
                    dataObject = this.connection!!.getDataObject(signalId)
                } catch (e: Exception) {
                    VwcLogger.trace(this.tag, "Problem with reading parameter: $signalId $e error ")
                    VwcLogger.error(this.tag, "", e)
                }

        }


        // add object to trip recorder, if running
        recordDataObject(dataObject)

        return dataObject
    }

    /**
     * Fires 3 s after a negative PIN callback. It clears the timer so a later callback can
     * schedule a new one, then reports the failure.
     */
    private class AuthTimeoutTask : TimerTask() {
        override fun run() {
            CarConnectionManager.authTimer?.cancel()
            CarConnectionManager.authTimer = null
            CarConnectionManager.handleAuthorization(false)
        }
    }
}
