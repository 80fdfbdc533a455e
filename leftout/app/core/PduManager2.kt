/*
 * Coordinates vehicle connection and speed events with the measurement pipeline. Connect,
 * disconnect, zero-speed and movement callbacks update the shared vehicleState and hasToPollData
 * fields, then hand work to short-lived threads that read the tour state kept by
 * TingelTourManager. Depending on that state, the threads start the tour, schedule fingerprint or
 * query jobs, or build a CarDataCollector that runs inside the single PduScheduler field.
 * Collected records come back through CarDataHandler into storeCarData, which persists new ones
 * and schedules ingestion. init must run first, because the scheduler, preferences, context and
 * connection holder are lateinit and most paths read them.
 */
package app.core

import android.app.job.JobScheduler
import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import de.daldazo.pdu.persistence.PduDatabase

object PduManager2 : CarDataDao, ExecutorReport,
    Executor, ExecutorComplete, TingelTourManager.TingelTourListener {
    /** Callers read the object as INSTANCE and as instance. */
    @JvmField val instance = this

    /**
     * Only Standing is tested, through isStanding. The other values are recorded by the connect,
     * disconnect and movement callbacks.
     */
    enum class VehicleState {
        Disconnected,
        Connected,
        Standing,
        Moving
    }


    /**
     * Receives callbacks from the notify methods, and only while PDU mode is active.
     */
    interface PduListener {
        fun onProgress(i: Int)
        fun onError(vin: String, errorCode: String)
        fun onWarningLights(vin: String, creditCards: List<WarningLight>)
        fun onState(state: TingelTourManager.TingelTourState?)
    }

    interface ValuesListener {
        fun onValues(current: List<Pair<String, Boolean>>?)
    }

    /**
     * Passed to scheduler.stop where no follow-up work is wanted after the stop.
     */
    private object NoOpCallback : () -> Unit {
        override fun invoke() {}
    }

    private object EmptyCallback : () -> Unit {
        override fun invoke() {}
    }

    /**
     * Forwards each record a CarDataCollector produces to storeCarData, which ignores null.
     */
    private object CarDataHandler : (CarData?) -> Unit {
        override fun invoke(carData: CarData?) {
            storeCarData(carData)
        }
    }

    /**
     * Handed to scheduler.stop when a non-tour strategy is running, so that startDataCollection is
     * tried again for the same VIN once that strategy has stopped.
     */
    private class StartCollectionCallback internal constructor(val vin: String) : () -> Unit {
        override fun invoke() {
            startDataCollection(vin)
        }
    }

    /**
     * Runs when a collection run started by startDataCollection completes.
     */
    private class DataCollectionFinished internal constructor(private val vin: String) : () -> Unit {
        override fun invoke() {
            Log2.withTag("pdulib")
            Log2.logFormatted("DataCollection finished successfully")
            PduLogger.logWithRandomId("DataCollection finished correctly!")
            // Advances the tour only from exactly FIRST_MEARSURING_STARTED, so later measuring
            // runs leave any further state untouched.
            if (TingelTourManager.instance.getState(vin) == TingelTourManager.TingelTourState.FIRST_MEARSURING_STARTED) {
                TingelTourManager.instance.setState(
                    TingelTourManager.TingelTourState.FIRST_MEASURING_FINISHED,
                    vin
                )
            }
            PduLogger.logPduState(vin)
            // When the car is still standing and new data arrived since the last query, the query
            // job is scheduled. Clearing the flag stops the next finish from scheduling another
            // query until storeCarData or a disconnect sets it again.
            if (isStanding && hasToPollData) {
                Log2.withTag("pdulib")
                Log2.logFormatted("Vehicle still standing - starting QueryService")
                Thread {
                    SyncJobs.scheduleQueryJob(contextHolder.baseContext, vin)
                }.start()
                hasToPollData = false
            } else {
                Log2.withTag("pdulib")
                Log2.logFormatted("hasToPollData was $hasToPollData")
            }
        }
    }

    /**
     * Decides what to do at zero speed from the vehicle's tour state, comparing enum values by
     * declaration order.
     */
    private class StandingRunnable internal constructor(private val vin: String) : Runnable {
        override fun run() {
            val state: TingelTourManager.TingelTourState = TingelTourManager.instance.getState(vin)
            // A state before TINGELTOUR_FINISHED starts the tour with consent. A state at or after
            // FINGERPRINT_SENT measures. The third branch runs only when the state equals
            // TINGELTOUR_FINISHED and the second check did not match.
            if (state < TingelTourManager.TingelTourState.TINGELTOUR_FINISHED) {
                setConsent(vin, true)
            } else if (state >= TingelTourManager.TingelTourState.FINGERPRINT_SENT) {
                startDataCollection(vin)
            } else if (state == TingelTourManager.TingelTourState.TINGELTOUR_FINISHED) { // Wenn die Tingeltour bereits
                // abgeschlossen ist, wird der Fingerprint-Job eingeplant.
                SyncJobs.scheduleFingerprintJob(contextHolder.baseContext, vin)
            }
        }
    }

    private class MovementRunnable internal constructor(private val vin: String) : Runnable {
        override fun run() {
            // The decision runs in the stop callback, so it sees the state after the running
            // strategy has ended.
            scheduler.stop {
                Log2.withTag("pdulib")
                Log2.logFormatted("Stopped Scheduler due movement")
                // Wurde bereits ein Fingerprint gesendet, soll nach dem Measuring noch ein Query erfolgen.
                val state: TingelTourManager.TingelTourState =
                    TingelTourManager.instance.getState(vin)
                // Strictly after TINGELTOUR_FINISHED and with pending data, one query is scheduled
                // and the flag is cleared.
                if (state.ordinal > TingelTourManager.TingelTourState.TINGELTOUR_FINISHED.ordinal && hasToPollData) {
                    SyncJobs.scheduleQueryJob(contextHolder.baseContext, vin)
                    hasToPollData = false
                } else {
                    Log2.withTag("pdulib")
                    Log2.logFormatted("hasToPollData was $hasToPollData")
                    // vehicleState may have turned to Standing while the stop was in progress.
                    // Calling onSuccess again keeps that zero-speed event from being lost.
                    if (isStanding) {
                        Log2.withTag("pdulib")
                        Log2.logFormatted("but vehicle is standing again, so call onZeroSpeed()")
                        onSuccess(vin)
                    }
                }
            }
        }
    }

    /**
     * Used on disconnect so that scheduling the query job does not run on the caller's thread.
     */
    private class QueryServiceRunnable internal constructor(private val vin: String) : Runnable {
        override fun run() {
            SyncJobs.scheduleQueryJob(contextHolder.baseContext, vin)
        }
    }

    /**
     * These lateinit fields are set only by init. Reading them earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var connectionHolder: CarConnectionCallback
    private lateinit var scheduler: PduScheduler
    private lateinit var jobScheduler: JobScheduler
    private lateinit var contextHolder: AppContextHolder
    lateinit var sharedPreferences: SharedPreferences
    /**
     * Plain lists. The add methods skip entries that are already present, compared with equals.
     */
    private val valuesListeners = ArrayList<ValuesListener>()
    private val listeners = ArrayList<PduListener>()
    private var vehicleState: VehicleState = VehicleState.Disconnected
    /**
     * Starts true. A disconnect and every newly stored record set it; it is cleared when a query
     * is scheduled after measuring or movement.
     */
    private var hasToPollData = true
    /**
     * Reset each time collection starts and reported after every stored record.
     */
    private var newCarDataCount = 0
    private var knownCarDataCount = 0

    /**
     * The logger is planted first so the following log calls are written. The database is opened
     * before TingelTourManager is initialised with this object as its callback target. Returns
     * this for chaining.
     */
    fun init(contextHolder: AppContextHolder, connectionHolder: CarConnectionCallback): PduManager2 {
        this.connectionHolder = connectionHolder
        this.contextHolder = contextHolder
        val context = contextHolder.baseContext
        Log2.plant(AndroidLogger())
        Log2.withTag("pdulib")
        Log2.logFormatted("Initialize PDUManager")
        PduDatabase.getDatabase(context)
        TingelTourManager.instance.init(contextHolder, this)
        TingelTourManager.instance.addListener(this)
        PduLogger.requireContext(context)
        jobScheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
        // Starts with an idle scheduler; stopScheduler later swaps in fresh ones.
        scheduler = PduScheduler()
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        return this
    }

    fun notifyProgress(i: Int) {
        // The notify methods check the same SyncJobs flag that isPduModeEnabled reads, and only
        // log when it is off.
        if (SyncJobs.isPduModeActive) {
            for (creditCardItemListener in listeners) {
                creditCardItemListener.onProgress(i)
            }
        } else {
            Log2.withTag("pdulib")
            Log2.logFormatted("PDU Mode not activated")
        }
    }

    fun notifyError(vin: String, errorCode: String) {
        if (SyncJobs.isPduModeActive) {
            for (creditCardItemListener in listeners) {
                creditCardItemListener.onError(vin, errorCode)
            }
        } else {
            Log2.withTag("pdulib")
            Log2.logFormatted("PDU Mode not activated")
        }
    }

    fun notifyWarningLights(vin: String, availableWarningLights: List<WarningLight>) {
        if (SyncJobs.isPduModeActive) {
            for (creditCardItemListener in listeners) {
                creditCardItemListener.onWarningLights(vin, availableWarningLights)
            }
        } else {
            Log2.withTag("pdulib")
            Log2.logFormatted("PDU Mode not activated")
        }
    }

    fun notifyValues(values: List<Pair<String, Boolean>>) {
        // Only listeners registered through addValuesListener receive values.
        if (isPduModeEnabled) {
            for (listener in valuesListeners) {
                listener.onValues(values)
            }
        } else {
            Log2.withTag("pdulib")
            Log2.logFormatted("PDU Mode Not activated")
        }
    }

    /**
     * Called when a vehicle connects. Stores the trip start time.
     *
     * @param vin vehicle identification number
     */
    override fun write(vin: String) {
        if (!isPduModeEnabled) {
            return
        }
        vehicleState = VehicleState.Connected
        // Overwritten on every connect, including for vehicles already known.
        sharedPreferences.edit()
            .putLong("TRIP_STARTED_TIMESTAMP", System.currentTimeMillis()).apply()

        // Trip starten, wenn das Fahrzeug neu ist.
        if (isNewVehicle(vin)) {
            startTrip(vin)
        }
    }

    // Ein Fahrzeug ist neu, wenn seine VIN noch nicht gespeichert wurde.
    private fun isNewVehicle(vin: String): Boolean {
        // When the key was never written, the empty default makes every VIN new.
        val knownDevices = sharedPreferences.getStringSet("KNOWN_VEHICLES_KEY", HashSet<String>())
        return !knownDevices.contains(vin)
    }

    override fun startTrip(vin: String) {
        if (isPduModeEnabled) {
            // Recording the VIN before the fingerprint check means later connects of this vehicle
            // no longer reach startTrip through write.
            storeKnownVehicle(vin)
            TingelTourManager.instance.checkFingerprint(vin)
        } else {
            Log2.withTag("pdulib")
            Log2.logFormatted("PDU Mode not activated")
        }
    }

    /**
     * Called when the vehicle is disconnected. Schedules the query job and stops the scheduler.
     *
     * @param vin vehicle identification number
     */
    override fun log(vin: String) {
        if (!isPduModeEnabled) {
            return
        }
        // Disconnect re-arms polling, schedules the query job off-thread and replaces the
        // scheduler, so a later session starts with no strategy.
        vehicleState = VehicleState.Disconnected
        hasToPollData = true
        Thread(QueryServiceRunnable(vin)).start()
        stopScheduler()
    }

    /**
     * Stops the scheduler once a fingerprint was received.
     *
     * @param fingerprint received fingerprint
     */
    override fun onFingerprint(fingerprint: VehicleBatch) {
        // Any running collection or tour ends when a fingerprint arrives.
        stopScheduler()
    }

    fun startDataCollection(vin: String) {
        if (isPduModeEnabled) {
            // A running VehicleDataSource strategy is the tour and is left alone.
            if (scheduler.isStarted && scheduler.strategy is VehicleDataSource) {
                // Tingeltour laeuft bereits, nichts zu tun
            } else if (scheduler.isStarted) {
                // Some other strategy is running. It is stopped, and the callback calls this
                // method again.
                scheduler.stop(StartCollectionCallback(vin))
            } else {
                if (isConsentGiven(vin)) {
                    // A standard vehicle identification number has 17 characters; any other length
                    // is rejected before the connection is used.
                    if (vin.length == 17) {
                        val connection = connectionHolder.connection
                        if (connection != null && connection.isConnected) {
                            // The stored configuration is tried first. The server is asked only
                            // when nothing is stored, and collection is abandoned if both give
                            // null.
                            var configuration = getCollectorConfiguration(vin, false)
                            if (configuration == null) {
                                Log2.withTag("pdulib")
                                Log2.logUntagged("CollectorConfiguration was null, fetching...")
                                configuration = getCollectorConfiguration(vin, true)
                                if (configuration == null) {
                                    Log2.withTag("pdulib")
                                    Log2.logUntagged("CollectorConfiguration was null after fetching")
                                    return
                                }
                            }
                            val collector = CarDataCollector(vin, configuration, CarDataHandler)
                            scheduler.strategy = collector
                            scheduler.connection = connection
                            // DataCollectionFinished runs on completion and may advance the tour
                            // and schedule a query.
                            scheduler.startWithCallback(DataCollectionFinished(vin))
                            // nach gesendetem Fingerprint beginnt hiermit das erste Measuring
                            if (TingelTourManager.instance
                                    .getTingelTourState(vin) == TingelTourManager.TingelTourState.FINGERPRINT_SENT
                            ) {
                                TingelTourManager.instance.setState(
                                    TingelTourManager.TingelTourState.FIRST_MEARSURING_STARTED,
                                    vin
                                )
                            }
                            PduLogger.logPduState(vin)
                            PduLogger.logWithRandomId("DataCollection started correctly!")
                            // reset counts
                            newCarDataCount = 0
                            knownCarDataCount = 0
                        } else {
                            Log2.withTag("pdulib")
                            Log2.logUntagged("Connection was not connected or null")
                        }
                    } else {
                        Log2.withTag("pdulib")
                        Log2.logUntagged("Vin was invalid")
                    }
                } else {
                    Log2.withTag("pdulib")
                    Log2.logUntagged("WarningLight Collection currently not allowed")
                }
            }
        }
    }

    /**
     * Writes the per-VIN key that isConsentGiven reads.
     */
    fun setDataSendingAllowed(vin: String, allowed: Boolean) {
        Log2.withTag("pdulib")
        Log2.logFormatted("Allowed DataSending: $allowed")
        sharedPreferences.edit().putBoolean("PDU_DATACOLLECTION_VIN:$vin", allowed).apply()
        // Granting consent while already standing re-enters the zero-speed logic at once. Revoking
        // consent stops and replaces the scheduler.
        if (allowed && isStanding) {
            Log2.withTag("pdulib")
            Log2.logFormatted("... and still standing, so call onZeroSpeed()")
            onSuccess(vin)
        } else if (allowed) {
            Log2.withTag("pdulib")
            Log2.logFormatted("... but not standing.")
        } else if (!allowed) {
            Log2.withTag("pdulib")
            Log2.logFormatted("... stopping running scheduling")
            stopScheduler()
        }
    }

    /**
     * Called when the vehicle speed drops to zero. Starts the measurements if consent is given.
     */
    override fun onSuccess(vin: String) {
        if (!isPduModeEnabled) {
            return
        }
        Log2.withTag("pdulib")
        Log2.logFormatted("onZeroSpeed triggered")
        // The state is set before the consent check, so isStanding is true even without consent. A
        // later setDataSendingAllowed(vin, true) can then resume through onSuccess.
        vehicleState = VehicleState.Standing
        if (!isConsentGiven(vin)) {
            Log2.withTag("pdulib")
            Log2.logFormatted("onZeroSpeed - but consent is not given")
            return
        }
        // The tour-state decision and any job scheduling run off the caller's thread.
        Thread(StandingRunnable(vin)).start()
    }

    /**
     * Called when the vehicle starts moving. Stops the running scheduler.
     */
    override fun onError(vin: String) {
        if (!isPduModeEnabled) {
            return
        }
        Log2.withTag("pdulib")
        Log2.logFormatted("onMovement called")
        // Moving is recorded before the stop begins. A zero-speed event arriving meanwhile sets
        // Standing, and MovementRunnable sees it in its stop callback.
        vehicleState = VehicleState.Moving
        Thread(MovementRunnable(vin)).start()
    }

    val isStanding: Boolean
        get() = vehicleState == VehicleState.Standing

    /**
     * The result is the Boolean from remove when the listener was registered, otherwise the Unit
     * of the logging branch.
     */
    fun removeListener(listener: PduListener): Any {
        return if (listeners.contains(listener)) {
            listeners.remove(listener)
        } else {
            Log2.withTag("pdulib")
            Log2.logFormatted("listener is not registered")
        }
    }

    fun sendCarData(carData: CarData): Boolean {
        // With PDU mode off, the client is not called and false is returned.
        return if (isPduModeEnabled) {
            val client: PduClient = PduClient.instance
            client.sendCarData(carData)
        } else {
            false
        }
    }

    fun isFingerprintSent(vin: String): Boolean {
        // A sent fingerprint is answered by the tour manager's onboarding check.
        return TingelTourManager.instance.isOnboardingFinished(vin)
    }

    fun flushData() {
        if (isPduModeEnabled) {
            // Deletes every table's rows in the local database, not only this vehicle's.
            PduDatabase.getInstance().clearAllTables()
        } else {
            Log2.withTag("pdulib")
            Log2.logFormatted("PDU Mode not activated")
        }
    }

    /**
     * The stored configuration is the base, and fetchFresh overrides it with the fetched one. If
     * the fetch returns no vehicle, the stored value (possibly null) is returned. If the fetched
     * vehicle has no configuration, null is returned even when one was stored.
     */
    fun getCollectorConfiguration(vin: String, fetchFresh: Boolean): CollectorConfig? {
        var config: CollectorConfig? = null
        val car = PduDatabase.getInstance().carDataDao().findByVin(vin)
        if (car != null) {
            config = car.dataCollectorConfiguration
        }
        if (fetchFresh) {
            val fetchedVehicle = PduClient.instance.fetchVehicleInfo(vin)
            if (fetchedVehicle != null) {
                config = fetchedVehicle.dataCollectorConfiguration
                if (config == null) {
                    Log2.withTag("pdulib")
                    Log2.logUntagged("Fetched DataCollectorConfiguration was null.. returning..")
                    return config
                }
            } else {
                Log2.withTag("pdulib")
                Log2.logUntagged("Fetched Configuration was null.. returning..")
                return config
            }
        }
        return config
    }

    fun getAvailableWarningLights(vin: String): List<WarningLight> {
        return PduDatabase.getInstance().configurationDao().all
    }

    fun addListener(listener: PduListener): Any {
        // The result is the Boolean from add for a new listener, otherwise the Unit of the logging
        // branch.
        return if (!listeners.contains(listener)) {
            listeners.add(listener)
        } else {
            Log2.withTag("pdulib")
            Log2.logFormatted("listener already registered")
        }
    }

    fun addValuesListener(listener: ValuesListener): Any {
        return if (!valuesListeners.contains(listener)) {
            valuesListeners.add(listener)
        } else {
            Log2.withTag("pdulib")
            Log2.logFormatted("listener already registered")
        }
    }

    fun setPduModeEnabled(activate: Boolean) {
        // isPduModeEnabled and the notify methods read this same SyncJobs flag.
        SyncJobs.setPduMode(activate)
    }

    fun stopScheduler() {
        // After the stop, a fresh scheduler with no strategy or connection replaces the old one.
        // startDataCollection and execute set both before starting.
        scheduler.stop(NoOpCallback)
        scheduler = PduScheduler()
    }

    fun storeCarData(newData: CarData?) {
        if (newData == null) {
            return
        }
        // Records are looked up and stored through fingerprintEcuDao, keyed by key and VIN.
        val carDataDao = PduDatabase.getInstance().fingerprintEcuDao()
        // Check if db already contains newData
        val registeredModel: CarData? = carDataDao.findByKeyAndVin(newData.key, newData.vin)
        // A record counts as known only if a row with the same key and VIN exists, has the same
        // hashCode and reports isStale(). For example, the first arrival of a key finds no row, so
        // newCarDataCount becomes 1 and the record is inserted.
        if (registeredModel != null && registeredModel.hashCode() == newData.hashCode()
            && registeredModel.isStale()
        ) {
            knownCarDataCount++
        } else {
            newCarDataCount++
            carDataDao.insert(newData)
            // Ingestion is scheduled only for vehicles with consent, although the insert happens
            // either way.
            if (isConsentGiven(newData.vin)) {
                SyncJobs.scheduleIngestorJob(contextHolder.baseContext)
            }
            // New data means a query is due after the next measuring run.
            hasToPollData = true
        }
        PduLogger.writeLog(
            -1337,
            "CarData -  NEW: $newCarDataCount / ALREADY KNOWN: $knownCarDataCount / IN DB: ${carDataDao.count()}"
        )
    }

    fun storeKnownVehicle(vin: String) {
        // Kopie anlegen, da das von getStringSet gelieferte Set nicht veraendert werden darf
        val vins: MutableSet<String> =
            HashSet(sharedPreferences.getStringSet("KNOWN_VEHICLES_KEY", HashSet<String>()))
        vins.add(vin)
        // apply() writes asynchronously, but later reads through the same SharedPreferences
        // instance see the new set.
        sharedPreferences.edit().putStringSet("KNOWN_VEHICLES_KEY", vins).apply()
    }

    val isPduModeEnabled: Boolean
        get() = SyncJobs.isPduModeActive

    /**
     * @param vin vehicle identification number
     * @return whether data collection consent is given
     */
    fun isConsentGiven(vin: String): Boolean {
        // A consent stored before the key named the vehicle still counts until this vehicle's own is set.
        return sharedPreferences.getBoolean("PDU_DATACOLLECTION_VIN:$vin",
            sharedPreferences.getBoolean("PDU_DATACOLLECTION_VIN:", false))
    }

    fun setConsent(vin: String, allowed: Boolean): Boolean {
        // The boolean result comes from the tour manager. StandingRunnable calls this with true to
        // begin the tour.
        return TingelTourManager.instance.startTingelTour(vin, allowed)
    }

    fun isKnownVehicle(vin: String): Boolean {
        // Known means a collector configuration is stored for the VIN. The KNOWN_VEHICLES_KEY set
        // used by write is not consulted.
        return getCollectorConfiguration(vin, false) != null
    }

    fun onVehicleSeen(vin: String) {
        // Restarts the tour for this vehicle before any zero-speed handling.
        TingelTourManager.instance.resetTingelTour(vin)
        if (isStanding) { // steht das Fahrzeug bereits, wird onZeroSpeed direkt ausgefuehrt
            onSuccess(vin)
        }
    }

    override fun onResult(vin: String) {
        // Forwards the result to the tour manager.
        TingelTourManager.instance.onResult(vin)
    }

    fun notifyState(state: TingelTourManager.TingelTourState) {
        if (SyncJobs.isPduModeActive) {
            for (creditCardItemListener in listeners) {
                creditCardItemListener.onState(state)
            }
        } else {
            Log2.withTag("pdulib")
            Log2.logFormatted("PDU Mode not activated")
        }
    }

    override fun onError(e: Exception) {
    }

    /**
     * Runs an arbitrary strategy on the shared scheduler, unless PDU mode is off or there is no
     * live connection.
     */
    override fun execute(
        strategy: SchedulerStrategy,
        finishCallback: () -> Unit,
        exceptionCallback: (Exception) -> Unit
    ): Boolean {
        if (!isPduModeEnabled) {
            return false
        }
        Log2.withTag("pdulib")
        val connection = connectionHolder.connection
        if (connection != null && connection.isConnected) {
            // A running tour is never replaced. A second tour request counts as success, and any
            // other strategy is refused.
            if (scheduler.isStarted && scheduler.strategy is VehicleDataSource) {
                return if (strategy is VehicleDataSource) {
                    Log2.withTag("pdulib")
                    Log2.logFormatted("Tingeltour is already running. Nothing to do ...")
                    true
                } else {
                    Log2.withTag("pdulib")
                    Log2.logFormatted("Tingeltour is running. Do not start other strategy.")
                    false
                }
            }
            // The previous strategy is stopped with no follow-up, and the new one is configured
            // and started right after, without waiting for a stop callback.
            scheduler.stop(EmptyCallback)
            scheduler.strategy = strategy
            scheduler.connection = connection
            scheduler.startWithCallbacks(finishCallback, exceptionCallback)
            Log2.withTag("pdulib")
            Log2.logFormatted("Started ${strategy.javaClass.simpleName}")
            return true
        }
        Log2.withTag("pdulib")
        Log2.logUntagged("Connection was not connected or null")
        return false
    }
}
