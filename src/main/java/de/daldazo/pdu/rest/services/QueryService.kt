package de.daldazo.pdu.rest.services

import android.app.job.JobParameters
import android.app.job.JobService
import android.text.TextUtils
import app.core.BooleanHolder
import app.core.ChargeStateKeys
import kotlin.Pair
import app.core.PduJobScheduler
import app.core.PduLogger
import app.core.PduManager
import app.core.SemanticInfo
import app.core.TingelTourManager
import app.core.VehicleRepository
import app.core.VwcLog
import app.core.WarningLight
import app.core.WarningLightResponse
import de.daldazo.pdu.persistence.PduDatabase
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * Job Service that handles the querying of Car Data from Warninglights to PDU measurement values.
 */
class QueryService : JobService() {

    /**
     * Persists given [WarningLightResponse] to according table inside local database.
     * @param[response] [WarningLightResponse] that contains the data values.
     */
    private fun storeWarningLights(response: WarningLightResponse) {
        PduDatabase.INSTANCE.measurementDao.addTrips(response.data)
    }

    /**
     * Converts given [Array] of [SemanticInfo] and sends them through current flow of
     * [PduListener], if any.
     * @param[vin] The vehicles vin
     * @param[items] Measurement values to be sent.
     * @see Array.flattenMeasurements
     */
    fun saveMeasurements(vin: String, items: Array<SemanticInfo>) {
        PduManager.instance.notifyDataValues(vin, items.flattenMeasurements())
    }

    /**
     * Converts given [Array] of [SemanticInfo] into map of type [String].
     * @param[this] Target array with [SemanticInfo] items to be converted.
     * @return Map of [String]
     */
    fun Array<SemanticInfo>.flattenMeasurements(): HashMap<String, String> {
        // The first value per id wins, e.g. [{a=1}, {a=2, b=3}] gives {a=1, b=3}.
        return this.flatMap { item -> item.properties.map { Pair(it.id, it.value) } }.distinctBy { it.first }.toMap(HashMap())
    }

    /**
     * Executes polling of warning lights information and saves them if response could be fetched.
     * @param[vin] [String] that represents the targeted vehicle's vin.
     * @return True, If there was an error during any part of the process.
     */
    fun fetchWarningLights(vin: String): Boolean {
        var error = false

        val warningLights = VehicleRepository.instance.queryWarningLights(vin)

        VwcLog.setTag("pdulib")
        if (warningLights == null) {
            VwcLog.log("WarningLights could not be fetched...")
            error = true
        } else {
            VwcLog.setTag("pdulib")
            VwcLog.log("Received warningLights: ")
            warningLights.data.forEach {
                VwcLog.setTag("pdulib")
                VwcLog.log("Name: ${it.name}, Value: ${it.status}")
            }
            warningLights.dispatchVin(vin)
            storeWarningLights(warningLights)
            // once the first measuring of the tour is finished, the onboarding is done and the
            // stored warning lights are sent through the current flow
            val tingelTourManager = TingelTourManager.instance
            // The state is advanced before notifying, so this branch runs once per VIN unless the
            // state is set back to FIRST_MEASURING_FINISHED; the trips passed on include the ones
            // stored just above.
            if (tingelTourManager.getState(vin) == TingelTourManager.TingelTourState.FIRST_MEASURING_FINISHED) {
                tingelTourManager.setState(TingelTourManager.TingelTourState.ONBOARDING_FINISHED, vin)
                PduManager.instance.notifyWarningLights(vin,
                        PduManager.instance.getWarningLights(vin)
                )
            }
            PduLogger.logPduState(vin)
            // Runs on every successful fetch, whatever the onboarding state.
            saveWarningLightList(vin, warningLights.data)
        }
        return error
    }

    /**
     * Executes Measurement Polling.
     * @param[vin] [String] that represents the targeted vehicle's vin.
     * @return True, If there was an error during any part of the process.
     */
    fun fetchMeasurements(vin: String): Boolean {
        var error = false

        val response = VehicleRepository.instance.queryMeasurements(vin, ChargeStateKeys.keys)

        VwcLog.setTag("pdulib")
        if (response == null) {
            VwcLog.log("Measurements could not be fetched...")
            error = true
        } else {
            VwcLog.setTag("pdulib")
            VwcLog.log("Received Measurements: ")
            response.semanticInfos.forEach { info ->
                VwcLog.setTag("pdulib")
                info.properties.forEach {
                    VwcLog.log("Name: ${it.id}, Value: ${it.value}")
                }
            }
            saveMeasurements(vin, response.semanticInfos)
        }
        return error
    }

    /**
     * Converts given [Array] of [WarningLight] into a [List] of type [Pair].
     * @return [List] of [Pair].
     */
    fun Array<WarningLight>.toWarningLightList(): List<Pair<String, Boolean>> {
        // Order and duplicate names are kept; each light becomes (name, isActive).
        return map { wl -> Pair(wl.name, wl.isActive()) }
    }

    /**
     * Executes polling of car data information and saves them according to user consent.
     * @param[vin] [String] that represents the targeted vehicle's vin.
     * @return True, If there was an error during any part of the process.
     */
    fun queryVehicle(vin: String): Boolean {
        val repository = VehicleRepository.instance

        var error = false

        // Each data source is queried only with its own consent key; without either consent
        // nothing is fetched and the result is false.
        if (repository.hasConsent("warning_lights")) {
            error = fetchWarningLights(vin)
        }

        // Measurements also need a PDU to be available.
        if (repository.hasConsent("remoteDiagnosis") && PduJobScheduler.isPduAvailable()) {
            // Short-circuits: when the warning light fetch failed, measurements are not fetched at
            // all.
            error = error || fetchMeasurements(vin)
        }
        return error
    }

    /**
     * Converts warningLights Array to List and sends them through current flow of [PduListener], if any.
     * @param[vin] [String] that represents the targeted vehicle's vin.
     * @param[warningLights] [Array] of type [WarningLight] to be processed.
     */
    fun saveWarningLightList(vin: String, warningLights: Array<WarningLight>) {
        PduManager.instance.notifyValues(vin, warningLights.toWarningLightList())
    }

    /**
     * Does either call `jobFinished` immediately if parameters are invalid, or start the work
     * thread.
     * @param[parameters] Parameters that should contain a VIN.
     * @return `true` if the job was finished right away, and also once the work thread is started.
     */
    override fun onStartJob(parameters: JobParameters?): Boolean {
        if (parameters == null) {
            VwcLog.setTag("pdulib")
            VwcLog.log("JobService params were null, returning...")
            jobFinished(parameters, false)
            return true
        }

        // A missing or empty VIN finishes the job without a reschedule.
        val vin: String? = parameters.extras.getString("QUERY_SERVICE_VIN_KEY")
        if (vin == null || TextUtils.isEmpty(vin)) {
            VwcLog.setTag("pdulib")
            VwcLog.log("Vin not found in params, returning...")
            jobFinished(parameters, false)
            return true
        }

        val worker = Thread {
            //saves potential error value of queries
            val errorHolder = BooleanHolder()
            // The latch lets the worker block until the TimerTask has run queryVehicle.
            val latch = CountDownLatch(1)

            VwcLog.setTag("pdulib")
            VwcLog.log("Started query service - wait 1 Minute for first polling")
            // The first query runs 60 s after scheduling, on the Timer's own thread.
            val timer = Timer()
            timer.schedule(object : TimerTask() {
                override fun run() {
                    PduLogger.logWithRandomId("Started polling results from backend.")
                    errorHolder.result = queryVehicle(vin)
                    latch.countDown()
                    cancel()
                }
            }, 60 * 1000)

            // The 3 minutes count from scheduling, so they include the 60 s delay and leave about
            // 2 minutes for queryVehicle; on timeout the worker goes on with whatever errorHolder
            // holds then.
            latch.await(3, TimeUnit.MINUTES)
            timer.cancel()

            // An error result asks the scheduler to reschedule the job.
            jobFinished(parameters, errorHolder.result)
        }
        worker.start()

        return true
    }

    override fun onStopJob(parameters: JobParameters?): Boolean {
        return true
    }
}
