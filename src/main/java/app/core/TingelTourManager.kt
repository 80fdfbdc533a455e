/*
 * Runs and tracks a per-vehicle ECU identification tour, keyed by VIN, and saves its progress so
 * it can resume after a restart. The tour's state is stored in shared preferences as the ordinal
 * of TingelTourState under a VIN-specific key. getState reads that value, and setState writes it
 * and forwards each change to PduManager. startTingelTour builds a TingelTourStrategy from the
 * vehicle configuration, saves identified ECUs and the request queue to PduDatabase, and hands the
 * strategy to the StrategyRunner, whose callbacks finish or fail the tour. init must run before
 * any method that reads state or uses the runner or context.
 */
package app.core

import android.app.job.JobScheduler
import app.core.VwcLog.Logger
import android.content.Context
import android.content.SharedPreferences
import androidx.preference.PreferenceManager
import de.daldazo.pdu.persistence.PduDatabase
import java.util.concurrent.Executors

object TingelTourManager {
    /** Callers read the object as INSTANCE and as instance. */
    @JvmField val instance = this
    /**
     * Constant order matters: sendFingerprintIfReady compares states with <, and getState maps the
     * stored ordinal back by position, so reordering or inserting constants changes what saved
     * values mean.
     */
    enum class TingelTourState {
        NOT_STARTED,
        TINGELTOUR_STARTED,
        TINGELTOUR_FINISHED,
        FINGERPRINT_SENT,
        FIRST_MEARSURING_STARTED,
        FIRST_MEASURING_FINISHED,
        ONBOARDING_FINISHED
    }

    interface TingelTourListener {
        fun onError(e: Exception)
        fun onFingerprint(fingerprint: Fingerprint)
    }

    /**
     * Receivers of fingerprint and error events; addListener skips a listener that is already
     * registered.
     */
    private val listeners = ArrayList<TingelTourListener>()
    private lateinit var preferences: SharedPreferences
    private lateinit var scheduler: StrategyRunner
    private lateinit var contextHolder: ContextHolder
    /** Stores queue changes one after another, in the order they come. */
    private val queueExecutor = Executors.newSingleThreadExecutor()

    /**
     * Must run first, because preferences, scheduler and contextHolder are lateinit and throw if
     * read before they are assigned.
     */
    fun init(contextHolder: ContextHolder, scheduler: StrategyRunner) {
        this.scheduler = scheduler
        this.contextHolder = contextHolder
        preferences = PreferenceManager.getDefaultSharedPreferences(contextHolder.baseContext)
    }

    /**
     * Used on restartTingelTour's background thread; any exception is only printed, and the
     * Boolean result is discarded.
     */
    private fun startTingelTourSafely(vin: String) {
        try {
            startTingelTour(vin)
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
    }


    /**
     * A VIN with no stored value reads as NOT_STARTED; an ordinal outside the enum's range makes
     * the array lookup throw.
     */
    fun getState(vin: String): TingelTourState {
        var stateOrdinal = preferences.getInt(
            "PDU_TINGELTOUR_STATE_" + vin,
            TingelTourState.NOT_STARTED.ordinal
        )
        return TingelTourState.values()[stateOrdinal]
    }

    /**
     * The local DAO record wins, and VehicleRepository is asked only when it returns null; null
     * from both, or a record without tingelTour, returns null, which stops startTingelTour.
     */
    private fun loadConfiguration(vin: String): VehicleConfiguration? {
        val record = PduDatabase.INSTANCE.vehicleDao.getByVin(vin)
            ?: VehicleRepository.instance.loadVehicleDetails(vin)

        return record?.tingelTour
    }

    fun reset(vin: String) {
        setState(TingelTourState.NOT_STARTED, vin)
        PduDatabase.INSTANCE.updateVin(vin)
    }

    /**
     * The previous state is read only for the log line; apply writes to disk asynchronously, but
     * later getState calls in this process see the new value at once.
     */
    fun setState(state: TingelTourState, vin: String) {
        val currentState = getState(vin)
        Logger.warn("pdulib", "Changing state for vin:\n${currentState.name} -> ${state.name}")
        preferences.edit().putInt("PDU_TINGELTOUR_STATE_" + vin, state.ordinal).apply()
        PduManager.instance.notifyStateChanged(state)
    }

    /**
     * Moves to FINGERPRINT_SENT only from an earlier state and only once the repository details
     * include a dataCollector; otherwise nothing changes.
     */
    fun sendFingerprintIfReady(vin: String) {
        val state = getState(vin)
        if(state < TingelTourState.FINGERPRINT_SENT) {
            val details = VehicleRepository.instance.loadVehicleDetails(vin)
            if(details?.dataCollector != null) {
                setState(TingelTourState.FINGERPRINT_SENT, vin)
            }
        }
    }

    /**
     * Counts each finished trip while PDU mode is active, then checks for a stalled tour. If the
     * state is TINGELTOUR_STARTED and the VIN has no fingerprint rows, ten or more trips since the
     * start snapshot raise error 0x0001. The check repeats on every later trip, so the error fires
     * again until ECUs appear or the state changes.
     */
    fun onTripFinished(vin: String) {
        val pduManager = PduManager.instance
        if(!pduManager.isPduModeActive()) return
        var numberOfFinishedTrips: Int = pduManager.preferences?.getInt("PDU_NUMBER_FINISHED_TRIPS", 0) ?: 0
        pduManager.preferences?.edit()?.putInt("PDU_NUMBER_FINISHED_TRIPS", ++numberOfFinishedTrips)?.apply()

        val state = getState(vin)
        if(state == TingelTourState.TINGELTOUR_STARTED) {
            val amountOfEcus = PduDatabase.INSTANCE.fingerprintDao.getCount(vin)
            if(amountOfEcus == 0) {
                val oldAmountOfTrips: Int = pduManager.preferences?.getInt("PDU_NUMBER_FINISHED_TRIPS_AT_START", 0) ?: 0
                // The snapshot is taken when a tour is started or resumed. For example, a snapshot of
                // 5 and a count of 15 gives 10, which reports error "0x0001".
                val tripsAfterStart = numberOfFinishedTrips - oldAmountOfTrips
                if(tripsAfterStart >= 10){
                    Logger.setTag("pdulib")
                    Logger.log("No Progress after 10 Trips since tingeltour start. Aborting...")
                    PduLogger.logWithRandomId("No Progress after 10 Trips since tingeltour start. Aborting TingelTour")
                    pduManager.notifyListenersError(vin, "0x0001")
                }
            }
        }
    }

    /**
     * Returns true only if the runner accepts the strategy. It returns false when PDU mode is off,
     * identification for the VIN is cancelled, or no configuration is found. A finished tour, or a
     * started tour with an empty queue or no stored ECUs, is reset to NOT_STARTED and restarted by
     * recursion; the recursion ends because the NOT_STARTED branch does not recurse.
     */
    fun startTingelTour(vin: String): Boolean {
        if (!PduJobScheduler.isPduActivated()) {
            // Not in pdu-mode
            return false
        }

        var tingelTourStarted = false
        var identificationIsCanceled = isIdentificationCanceled(vin)
        if (identificationIsCanceled) {
            return false
        }
        var config: VehicleConfiguration? = loadConfiguration(vin)
        if (config == null) {
            Logger.setTag("pdulib")
            Logger.logLine("Configuration was null")
            Logger.logLine("Tingeltour will not be started")
            return tingelTourStarted
        }

        config.vehicleVin = vin
        val strategy = TingelTourStrategy(config, EcuResponseParser(config))
        // Each ECU is stored on its own new thread, so these callbacks can run in parallel. The
        // cancellation check is repeated for each ECU because a cancel can arrive while the tour
        // is running.
        strategy.setEcuListener { ecu ->
            Thread {
                if (isIdentificationCanceled(vin)) {
                    Logger.warn(
                        "pdulib",
                        "Ignoring ecureadyCallback because identification was cancelled"
                    )
                    return@Thread
                }
                PduDatabase.INSTANCE.fingerprintDao.add(ecu)
                val amountOfRegisteredEcus = PduDatabase.INSTANCE.fingerprintDao.getCount(vin)
                Logger.setTag("pdulib")
                val logMessage = "New ECU identified (DB: $amountOfRegisteredEcus)"
                Logger.log(logMessage)
                PduLogger.writeLog(1000, "ECUs Identified: $amountOfRegisteredEcus")
                // Listeners receive the total number of stored rows for the VIN, not the number
                // just added.
                PduManager.instance.notifyListenersInt(amountOfRegisteredEcus)
            }.start()
        }
        // Each queue change replaces the whole pdu table; the single-thread executor stops one
        // snapshot's delete and insert from interleaving with another's.
        strategy.setQueueListener { queue ->
            Logger.setTag("pdulib")
            Logger.log("Queue changed")
            queueExecutor.execute {
                PduDatabase.INSTANCE.pduDao.deleteAll()
                PduDatabase.INSTANCE.pduDao.insertAll(queue)
            }
        }

        var tingelTourState = getState(vin)

        // States from FINGERPRINT_SENT onward skip this block, and the strategy is still handed to
        // the runner below.
        when (tingelTourState) {
            // A fresh tour clears all queued requests and this VIN's fingerprints, seeds the
            // strategy's root, and saves the trip count that onTripFinished measures against.
            TingelTourState.NOT_STARTED -> {
                PduDatabase.INSTANCE.pduDao.deleteAll()
                PduDatabase.INSTANCE.fingerprintDao.remove(vin)
                strategy.initRoot()
                val oldAmountOfTrips: Int = PduManager.instance.preferences?.getInt("PDU_NUMBER_FINISHED_TRIPS", 0) ?: 0
                PduManager.instance.preferences?.edit()?.putInt("PDU_NUMBER_FINISHED_TRIPS_AT_START", oldAmountOfTrips)?.apply()
            }
            // Resuming needs both stored ECUs and a stored queue. restoreState rebuilds the
            // strategy from them, and the trip count is saved again so the ten-trip limit counts
            // from this resume.
            TingelTourState.TINGELTOUR_STARTED -> {
                val ecus = PduDatabase.INSTANCE.fingerprintDao.getItems()
                val inQueue = PduDatabase.INSTANCE.pduDao.getAll()

                if (inQueue.isEmpty() || ecus.isEmpty()) {
                    Logger.setTag("pdulib")
                    Logger.log("Queue or Ecus are empty: queue=${inQueue.size}, ecus=${ecus.size}. Complete restart of TT!")
                    setState(TingelTourState.NOT_STARTED, vin)
                    PduLogger.logPduState(vin)
                    return startTingelTour(vin)
                }

                strategy.restoreState(ecus, inQueue)

                val oldAmountOfTrips: Int = PduManager.instance.preferences?.getInt("PDU_NUMBER_FINISHED_TRIPS", 0) ?: 0
                PduManager.instance.preferences?.edit()?.putInt("PDU_NUMBER_FINISHED_TRIPS_AT_START", oldAmountOfTrips)?.apply()
            }
            TingelTourState.TINGELTOUR_FINISHED -> {
                setState(TingelTourState.NOT_STARTED, vin)
                PduLogger.logPduState(vin)
                return startTingelTour(vin)
            }

            else -> {

            }

        }

        // The first lambda runs on success: it sends the ECU registry to listeners, marks the tour
        // TINGELTOUR_FINISHED and schedules the fingerprint job. The second passes the exception
        // to listeners and leaves the stored state unchanged.
        tingelTourStarted = scheduler.tryConnect(strategy, {
            Logger.setTag("pdulib")
            Logger.log("Tingeltour finished, notify observer")
            notifyFingerprint(strategy.getEcuRegistry())
            setState(TingelTourState.TINGELTOUR_FINISHED, vin)
            PduLogger.logPduState(vin)
            PduLogger.logWithRandomId("TingelTour finished!")
            PduJobScheduler.scheduleFingerprintJob(contextHolder.baseContext, vin)
        }, { exceptionRaised ->
            Logger.setTag("pdulib")
            Logger.log("Tingeltour exception, notify observer")
            notifyError(exceptionRaised)
            PduLogger.logWithRandomId("TingelTour canceled due exception: \n${exceptionRaised.localizedMessage}!")
        })
        if (tingelTourStarted) {
            Logger.setTag("pdulib")
            Logger.log("Tingeltour started")
            // The state becomes STARTED only after the runner accepts the strategy; a rejected
            // attempt leaves the stored state as it was.
            setState(TingelTourState.TINGELTOUR_STARTED, vin)
            PduLogger.logWithRandomId("TingelTour started!")
            PduLogger.logPduState(vin)
        } else {
            Logger.setTag("pdulib")
            Logger.log("Tingeltour not started!!")
        }

        return tingelTourStarted
    }

    /**
     * Delivers only while PDU mode is active; otherwise the fingerprint is dropped and only a log
     * line is written.
     */
    fun notifyFingerprint(fingerprint: Fingerprint) {
        if (PduJobScheduler.isPduActivated()) {
            for (tingeltourListener in listeners) {
                tingeltourListener.onFingerprint(fingerprint)
            }
        } else {
            Logger.setTag("pdulib")
            Logger.log("PDU Mode not activiated")
        }
    }

    fun isOnboardingFinished(vin: String) : Boolean {
        return (getState(vin)==TingelTourState.ONBOARDING_FINISHED)
    }


    /**
     * cancelTingelTour sets this flag and restartTingelTour clears it; a VIN that was never
     * flagged counts as not cancelled.
     */
    fun isIdentificationCanceled(vin: String): Boolean {
        return preferences.getBoolean("IDENTIFICATION_CANCELED_" + vin, false)
    }

    /**
     * The flag is cleared before the start so that startTingelTour's cancellation check passes;
     * the start runs on a new thread, and its result is not reported.
     */
    fun restartTingelTour(vin: String) {
        preferences.edit().putBoolean("IDENTIFICATION_CANCELED_" + vin, false).apply()
        Thread(Runnable { startTingelTourSafely(vin) }).start()
    }


    /**
     * For a new listener, returns the Boolean from the list add; for a duplicate, it only logs and
     * returns Unit.
     */
    fun addListener(tingelTourListener: TingelTourListener): Any {
        return if (!listeners.contains(tingelTourListener)) {
            listeners.add(tingelTourListener)
        } else {
            Logger.log("listener already registered")
        }
    }

    fun notifyError(exception: Exception) {
        if (PduJobScheduler.isPduActivated()) {
            for (listener in listeners) {
                listener.onError(exception)
            }
        } else {
            Logger.setTag("pdulib")
            Logger.log("PDU Mode not activated")
        }
    }

    /**
     * The state and the cancel flag are written immediately, so ECU callbacks that are still
     * running see the cancellation. The reset and the cancelling of the scheduled job with this id
     * run later through PduManager.postCancellation.
     */
    fun cancelTingelTour(vin: String) {
        setState(TingelTourState.NOT_STARTED, vin)
        preferences.edit().putBoolean("IDENTIFICATION_CANCELED_" + vin, true).apply()
        PduManager.instance.postCancellation {
            reset(vin)
            val jobScheduler = contextHolder.baseContext.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
            jobScheduler.cancel(1241241231)
        }
    }

}
