/*
 * Coordinates on-vehicle data collection as a singleton. Vehicle events arrive through the
 * listener overrides and, only while PDU mode is active, update connectionState and a few
 * SharedPreferences keys, then start, pause, resume or replace the current PduScheduler.
 * TingelTourManager's per-VIN state decides whether a standing vehicle first runs the tour, sends
 * a fingerprint job or starts measuring, and startDataCollection advances that state as measuring
 * starts and ends. initialize must run before anything that touches the lateinit fields. The
 * notify methods fan results out to PduListener and EventTracker receivers.
 */
package app.core

import android.app.job.JobScheduler
import android.content.Context
import android.content.SharedPreferences
import com.mivanix.datlib.Connection
import de.daldazo.pdu.persistence.PduDatabase
import de.daldazo.pdu.util.RefreshConfigurationService
import app.core.TingelTourManager.TingelTourListener
import app.core.TingelTourManager.TingelTourState
import okhttp3.ResponseBody

/**
 * Receives tour, vehicle-motion and title events itself and acts as the StrategyRunner through
 * which strategies are connected to the scheduler.
 */
object PduManager : TingelTourListener, VehicleStateListener, TitleListener, StrategyRunner {
    /** Callers read the object as INSTANCE and as instance. */
    @JvmField val instance = this

    /**
     * Receivers of state, warning, error and progress callbacks; addPduListener keeps out
     * duplicates by equality, and the notify methods iterate it directly.
     */
    private val listeners = arrayListOf<PduListener>()
    /**
     * Receivers of collected values, batches and the final flush, fed by notifyDataValues,
     * notifyValues and notifyCollectionFinished.
     */
    private val fingerprintListeners = arrayListOf<EventTracker>()

    /**
     * These lateinit fields are assigned only in initialize; reading one earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var contextHolder: ContextHolder
    private lateinit var scheduler: PduScheduler
    /**
     * Stays null until initialize; every use goes through ?. so preference reads and writes before
     * then do nothing, and getCurrentVin returns null.
     */
    var preferences: SharedPreferences? = null
        private set

    private lateinit var connectionHolder: ConnectionHolder
    private lateinit var strategyProvider: CarDataFetcher

    private lateinit var carDataReceiver: CarDataReceiver
    lateinit var consentHolder: ConsentHolder
    private lateinit var isElectricVehicleCallback: Activatable

    /**
     * Set by the vehicle event handlers; only the Standing value is read back, through
     * isVehicleStanding.
     */
    private var connectionState: PduManager.ConnectionState =
        PduManager.ConnectionState.Disconnected

    /**
     * The old scheduler is told to stop with an empty callback and then dropped, so later calls
     * act on a fresh instance rather than on one that may still be winding down.
     */
    fun resetScheduler() {
        scheduler.stop {}
        scheduler = PduScheduler()
    }

    /** Runs the action once the scheduler has stopped (TingelTourManager.cancelTingelTour). */
    fun postCancellation(action: () -> Unit) = scheduler.stop(action)

    /**
     * The expression yields the Boolean from add or Unit from the log branch, so callers get no
     * reliable result; a duplicate is only logged.
     */
    fun addPduListener(listener: PduListener) =
        if (!listeners.contains(listener)) listeners.add(listener) else {
            VwcLog.setTag("pdulib")
            VwcLog.log("listener already registered")
        }

    /** Callers register under these names as well. */
    fun addListener(listener: PduListener) = addPduListener(listener)

    fun removeListener(listener: PduListener) = removePduListener(listener)

    /**
     * Mirrors addPduListener: an unknown listener is only logged.
     */
    fun removePduListener(listener: PduListener) =
        if (listeners.contains(listener)) listeners.remove(listener) else {
            VwcLog.setTag("pdulib")
            VwcLog.log("listener is not registered")
        }

    /**
     * Empties every table only while PDU mode is active; otherwise nothing is deleted.
     */
    fun clearPersistedData() {
        if (!isPduModeActive()) {
            VwcLog.setTag("pdulib")
            VwcLog.log("PDU Mode not activated")
        } else PduDatabase.INSTANCE.clearTables()
    }

    /**
     * Unlike clearPersistedData, this delete does not check PDU mode.
     */
    fun deleteVehicleData(vin: String) {
        PduDatabase.INSTANCE.vehicleDao.deleteByVin(vin)
    }

    /**
     * Fields are assigned before CarDataReceiver and TingelTourManager.init, because the latter
     * receives this object and may call back into it.
     */
    fun initialize(
        consentHolder: ConsentHolder,
        isElectricVehicleCallback: Activatable,
        contextHolder: ContextHolder,
        connectionHolder: ConnectionHolder
    ): PduManager {

        this.isElectricVehicleCallback = isElectricVehicleCallback

        this.strategyProvider = CarDataFetcher(isElectricVehicleCallback)

        this.connectionHolder = connectionHolder

        this.contextHolder = contextHolder

        this.consentHolder = consentHolder

        carDataReceiver = CarDataReceiver(contextHolder.baseContext, consentHolder)

        val context = contextHolder.baseContext

        VwcLog.setTag("pdulib")
        VwcLog.log("Initialize PDUManager")

        PduDatabase.buildDatabase(context)
        // Stored warnings are discarded on every initialize, so warnings never survive an app
        // restart.
        PduDatabase.INSTANCE.warningDao.deleteAll()
        TingelTourManager.instance.init(contextHolder, this)

        TingelTourManager.instance.addListener(this)

        PduLogger.requireContext(context)

        (context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler)
        scheduler = PduScheduler()

        preferences = android.preference.PreferenceManager.getDefaultSharedPreferences(context)

        RefreshConfigurationService.scheduleRefresh(contextHolder.baseContext)

        return this
    }

    /**
     * Same duplicate rule as addPduListener, but for the EventTracker list.
     */
    fun addEventTracker(listener: EventTracker): Any {
        return if (!fingerprintListeners.contains(listener)) fingerprintListeners.add(listener)
        else {
            VwcLog.setTag("pdulib")
            VwcLog.log("listener already registered")
        }
    }

    /**
     * An electric vehicle goes straight to startCollectionIfAllowed, which runs the
     * state-of-charge step first. Any other vehicle continues only with consent, unfinished
     * onboarding and a non-canceled identification; a non-electric vehicle whose onboarding is
     * finished gets nothing here.
     */
    private fun handleStandingVehicle(vin: String) {
        when {
            isElectricVehicleCallback.isActive() -> {
                startCollectionIfAllowed(vin)
            }
            consentHolder.isGranted() &&
                    !TingelTourManager.instance.isOnboardingFinished(vin) &&
                    !TingelTourManager.instance.isIdentificationCanceled(vin) -> {
                handleTingelTourState(vin, TingelTourManager.instance.getState(vin))
            }
        }
    }

    private fun startQueryService(vin: String) {
        PduJobScheduler.scheduleQueryJob(contextHolder.baseContext, vin)
    }

    /**
     * Marks the VIN as known before asking TingelTourManager to send the fingerprint, so
     * onSubtitleChanged will not register it again.
     */
    override fun registerVehicle(vin: String) {
        if (isPduModeActive()) {
            rememberVehicle(vin)
            TingelTourManager.instance.sendFingerprintIfReady(vin)
        } else VwcLog.warn("pdulib", "PDU Mode not activated")
    }

    /**
     * Pauses only a scheduler that is started, not already paused and whose strategy reports no
     * connection; a connected strategy keeps running while moving.
     */
    override fun onVehicleMoving(vin: String) {
        if (!isPduModeActive()) return
        VwcLog.warn("pdulib", "onMovement called")
        this.connectionState = ConnectionState.Moving
        if (scheduler.isStarted &&
            !scheduler.isPaused &&
            !scheduler.schedulerStrategy.isConnected()
        ) {
            VwcLog.warn("pdulib", "Paused scheduler")
            scheduler.pause()
        }
    }

    /**
     * Clears the current VIN, schedules the query job off the calling thread and replaces the
     * scheduler, so the next trip starts from a clean one.
     */
    override fun onTitleChanged(vin: String) {
        if (!isPduModeActive()) return
        connectionState = ConnectionState.Disconnected
        preferences?.edit()?.remove("CURRENT_PDU_VIN")?.apply()
        Thread { startQueryService(vin) }.start()
        resetScheduler()
    }

    /**
     * The standing work runs on a new thread, and not at all once identification for this VIN was
     * canceled.
     */
    override fun onVehicleStanding(vin: String) {
        if (!isPduModeActive()) return
        VwcLog.setTag("pdulib")
        VwcLog.log("onZeroSpeed triggered")
        connectionState = ConnectionState.Standing
        if (!TingelTourManager.instance.isIdentificationCanceled(vin)) {
            Thread { handleStandingVehicle(vin) }.start()
        }
    }

    /**
     * Records the trip start time and the current VIN in two separate edits, then registers the
     * VIN the first time it is seen.
     */
    override fun onSubtitleChanged(vin: String) {
        if (!isPduModeActive()) return
        connectionState = ConnectionState.Connected
        preferences?.edit()
            ?.putLong("TRIP_STARTED_TIMESTAMP", System.currentTimeMillis())?.apply()
        preferences?.edit()?.putString("CURRENT_PDU_VIN", vin)?.apply()
        if (isNewVehicle(vin)) {
            registerVehicle(vin)
        }
    }

    /**
     * Returns false when PDU mode is off or no connected Connection exists. If a DefaultLifecycle
     * strategy is already running, a second DefaultLifecycle request just resumes it and returns
     * true, while any other strategy is refused with false. Otherwise the current scheduler is
     * stopped and the new strategy connected.
     */
    override fun tryConnect(
        strategy: ConnectionListener,
        finishCallback: () -> Unit,
        exceptionCallback: (Exception) -> Unit
    ): Boolean {
        if (!isPduModeActive()) {
            return false
        }
        connectionHolder.getConnection()?.let {
            if (it.isConnected()) {
                if (scheduler.isStarted && scheduler.schedulerStrategy is DefaultLifecycle) {
                    if (strategy is DefaultLifecycle) {
                        VwcLog.warn("pdulib", "Tingeltour is already running. Nothing to do ...")
                        scheduler.resume()
                        return true
                    } else {
                        VwcLog.warn("pdulib", "Tingeltour is running. Do not start other strategy.")
                        return false
                    }
                }
                scheduler.stop {}
                scheduler.connect(strategy, it, finishCallback, exceptionCallback)
                VwcLog.warn("pdulib", "Started ${strategy::class.java.simpleName}")
                return true
            }
        }
        VwcLog.trace("pdulib", "Connection was not connected or null")
        return false
    }

    /**
     * Errors reported through this listener are ignored.
     */
    override fun onError(e: Exception) {}

    /**
     * A fingerprint result throws away the current scheduler.
     */
    override fun onFingerprint(fingerprint: Fingerprint) {
        resetScheduler()
    }

    /**
     * Needs consent first. The configuration is looked up with false and, if that yields null,
     * again with true; if both are null the tour state for the VIN is reset and nothing starts.
     * The request is then built, a fresh scheduler prepared, the connection attached and the run
     * started.
     */
    private fun startDataCollection(vin: String, connection: Connection) {

        if (consentHolder.isGranted().not()) {
            VwcLog.trace("pdulib", "DataCollection currently not allowed")
            return
        }

        val config =
            CollectorConfigRepository.instance.loadConfiguration(vin, false) ?: run {
                VwcLog.trace("pdulib", "CollectorConfiguration was null, fetching...")
                CollectorConfigRepository.instance.loadConfiguration(vin, true) ?: run {
                    VwcLog.trace(
                        "pdulib",
                        "CollectorConfiguration was null after fetching - resetting state for this vehicle"
                    )
                    TingelTourManager.instance.reset(vin)
                    return
                }
            }

        val customizationConfiguration =
            CollectorConfigRepository.instance.getConfiguration(vin)

        val collection = strategyProvider.createRequest(
            vin,
            { carDataReceiver.receive(it) },
            config,
            customizationConfiguration
        )
        resetScheduler()
        scheduler.prepare(collection)
        scheduler.attachConnection(connection)

        // On completion, a VIN in FIRST_MEARSURING_STARTED moves to FIRST_MEASURING_FINISHED, and
        // if the vehicle is still standing the query job is scheduled again on a new thread.
        scheduler.startWithCallback {
            VwcLog.warn("pdulib", "DataCollection finished successfully")
            PduLogger.logWithRandomId("DataCollection finished correctly!")

            if (TingelTourManager.instance.getState(vin) == TingelTourState.FIRST_MEARSURING_STARTED) {
                TingelTourManager.instance.setState(
                    TingelTourState.FIRST_MEASURING_FINISHED,
                    vin
                )
            }

            PduLogger.logPduState(vin)

            if (isVehicleStanding()) {
                VwcLog.warn(
                    "pdulib",
                    "Vehicle still standing - starting QueryService if not already running"
                )
                Thread { PduJobScheduler.scheduleQueryJob(contextHolder.baseContext, vin) }.start()
            }
        }
        // The first measurement is marked as started only for a VIN whose fingerprint was sent;
        // later runs leave the state alone.
        if (TingelTourManager.instance.getState(vin) == TingelTourState.FINGERPRINT_SENT) {
            TingelTourManager.instance.setState(
                TingelTourState.FIRST_MEARSURING_STARTED,
                vin
            )
        }

        PduLogger.logPduState(vin)

        PduLogger.logWithRandomId("DataCollection started correctly!")

        carDataReceiver.start()

        // The receiver is told how many responses to expect, one per request in the collection.
        carDataReceiver.setExpectedCount(collection.requests.size)
    }

    /**
     * Guards in order: VIN not 17 characters, stop; a running DefaultLifecycle, stop; started and
     * paused, resume and stop; started with a connected strategy, stop it and continue; started
     * without a connection, stop. Only then is PDU mode checked. Example: a paused, started
     * scheduler is resumed even when PDU mode is off.
     */
    fun startCollectionIfAllowed(vin: String) {
        if (vin.length != 17) {
            VwcLog.trace("pdulib", "Vin was invalid")
            return
        }
        if (scheduler.isStarted && scheduler.schedulerStrategy is DefaultLifecycle) {
            return
        }
        if (scheduler.isStarted && scheduler.isPaused) {
            scheduler.resume()
            return
        }
        if (scheduler.isStarted) {
            if (scheduler.schedulerStrategy.isConnected()) {
                scheduler.stop {}
            } else return
        }
        if (!isPduModeActive()) return

        val connection = connectionHolder.getConnection()
        if (connection != null && connection.isConnected()) {
            resetScheduler()
            // check if electric vehicle
            if (isElectricVehicleCallback.isActive()) {
                // Electric vehicles read state of charge first; its completion either continues
                // the unfinished tour (with consent) or starts data collection on the same
                // connection.
                scheduler.configure(
                    strategyProvider.createStateOfChargeRequest(vin),
                    connection
                ) {
                    VwcLog.warn("pdulib", "finished StateOfChargeStrategy successfully!")
                    if (consentHolder.isGranted() &&
                        !TingelTourManager.instance.isOnboardingFinished(vin)
                    ) {
                        handleTingelTourState(vin, TingelTourManager.instance.getState(vin))
                    } else {
                        startDataCollection(vin, connection)
                    }
                }
            } else {
                startDataCollection(vin, connection)
            }
        } else {
            VwcLog.trace("pdulib", "Connection was not connected or null")
        }
    }

    /**
     * Enum comparisons follow declaration order, and the branches are tried top to bottom: a state
     * before TINGELTOUR_FINISHED starts the tour, one at or after FINGERPRINT_SENT starts
     * collection, TINGELTOUR_FINISHED itself schedules the fingerprint job, and any other state is
     * only logged.
     */
    fun handleTingelTourState(vin: String, currentState: TingelTourState): Any =
        when {
            currentState < TingelTourState.TINGELTOUR_FINISHED -> {
                TingelTourManager.instance.startTingelTour(vin)
            }
            currentState >= TingelTourState.FINGERPRINT_SENT -> {
                startCollectionIfAllowed(vin)
            }
            currentState == TingelTourState.TINGELTOUR_FINISHED -> {
                PduJobScheduler.scheduleFingerprintJob(contextHolder.baseContext, vin)
            }
            else -> {
                VwcLog.warn("pdulib", "Wrong state in Fingerprintstate")
            }
        }

    /**
     * The notify methods deliver only while PDU mode is active; otherwise the event is logged and
     * dropped.
     */
    fun notifyStateChanged(state: TingelTourState) =
        if (PduJobScheduler.isPduActivated()) {
            listeners.forEach { it.onStateChanged(state) }
        } else {
            VwcLog.setTag("pdulib")
            VwcLog.log("PDU Mode not activated")
        }

    fun notifyWarningLights(vin: String, availableWarningLights: List<WarningLight>) {
        if (PduJobScheduler.isPduActivated()) {
            listeners.forEach {
                it.onWarningLights(vin, availableWarningLights)
            }
        } else {
            VwcLog.setTag("pdulib")
            VwcLog.log("PDU Mode not activated")
        }
    }

    fun notifyListenersError(vin: String, errorCode: String) {
        if (PduJobScheduler.isPduActivated()) {
            listeners.forEach {
                it.onPduError(vin, errorCode)
            }
        } else {
            VwcLog.setTag("pdulib")
            VwcLog.log("PDU Mode not activated")
        }
    }

    fun notifyListenersInt(i: Int) {
        if (PduJobScheduler.isPduActivated()) {
            listeners.forEach {
                it.onProgressCount(i)
            }
        } else {
            VwcLog.setTag("pdulib")
            VwcLog.log("PDU Mode not activated")
        }
    }

    /**
     * Value notifications go to the EventTracker list, not to the PduListener list.
     */
    fun notifyDataValues(vin: String, values: Map<String, Any>) {
        if (isPduModeActive()) {
            fingerprintListeners.forEach {
                it.trackEvent(vin, values)
            }
        } else {
            VwcLog.setTag("pdulib")
            VwcLog.log("PDU Mode Not activated")
        }
    }

    fun notifyValues(vin: String, values: List<Pair<String, Boolean>>) {
        if (isPduModeActive()) {
            fingerprintListeners.forEach {
                it.trackBatch(vin, values)
            }
        } else {
            VwcLog.setTag("pdulib")
            VwcLog.log("PDU Mode Not activated")
        }
    }

    fun notifyCollectionFinished() {
        if (isPduModeActive()) {
            fingerprintListeners.forEach {
                it.flush()
            }
        } else {
            VwcLog.setTag("pdulib")
            VwcLog.log("PDU Mode Not activated")
        }
    }

    /**
     * Reads every stored trip from measurementDao and keeps those whose vin matches.
     */
    fun getWarningLights(vin: String) = PduDatabase.INSTANCE.measurementDao.trips.filter { it.vin == vin }

    /**
     * After initialize, returns the empty-string default when no VIN is stored, for example after
     * onTitleChanged removed it.
     */
    fun getCurrentVin(): String? {
        return preferences?.getString("CURRENT_PDU_VIN", "")
    }

    /**
     * Returns exactly TingelTourManager's onboarding-finished flag for the VIN.
     */
    fun hasPendingState(
        vin: String
    ) = TingelTourManager.instance.isOnboardingFinished(vin)

    fun resetVehicleState(vin: String) {
        TingelTourManager.instance.onTripFinished(vin)
    }

    fun isVehicleStanding() = connectionState == ConnectionState.Standing

    /**
     * Resets the tour state for the VIN and, if the last event left the vehicle standing, replays
     * the standing handling right away.
     */
    fun checkVehicleStanding(vin: String) {
        TingelTourManager.instance.reset(vin)
        if (this.isVehicleStanding()) {
            onVehicleStanding(vin)
        }
    }

    /**
     * Checks only the first lookup with false; unlike startDataCollection it never retries with
     * true.
     */
    fun hasCollectorConfiguration(vin: String): Boolean =
        CollectorConfigRepository.instance.loadConfiguration(vin, false) != null

    /**
     * With PDU mode off, no request is sent; a locally built ApiResponse carrying the "PDU Mode
     * not activated" message is returned instead.
     */
    fun sendCarData(carData: CarData): ApiResponse<*> =
        if (isPduModeActive()) {
            VehicleRepository.instance.sendCarData(carData)
        } else {
            ApiResponse<Any?>(9999, "PDU Mode not activated", null, ResponseBody.create(null, "PDU Mode not activated"))
        }

    fun isPduModeActive() = PduJobScheduler.isPduActivated()

    fun setPduModeActive(activated: Boolean) = PduJobScheduler.setPduMode(activated)

    /**
     * Does nothing before initialize, since preferences is still null.
     */
    private fun rememberVehicle(vin: String) {
        // works on a copy, the set returned by SharedPreferences must not be modified
        val previously = preferences?.getStringSet("KNOWN_VEHICLES_KEY_", HashSet<String>())
            ?.let { HashSet(it) }
        previously?.add(vin)
        preferences?.edit()
            ?.putStringSet("KNOWN_VEHICLES_KEY_", previously)
            ?.apply()
    }

    /**
     * Null-safe: when preferences is null, contains yields null, null != true is true, so every
     * VIN counts as new.
     */
    private fun isNewVehicle(vin: String): Boolean =
        preferences?.getStringSet("KNOWN_VEHICLES_KEY_", HashSet<String>())
            ?.contains(vin) != true

    /**
     * Disconnected after a title change, Connected after a subtitle change, Standing or Moving
     * from the motion callbacks.
     */
    enum class ConnectionState {
        Disconnected, Connected, Standing, Moving
    }
}
