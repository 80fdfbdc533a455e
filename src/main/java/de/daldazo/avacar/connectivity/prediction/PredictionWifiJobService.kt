/*
 * Sends a daily service-prediction update for the current vehicle through the system JobScheduler.
 * scheduleJob registers a periodic job, id 12214, that needs an unmetered network. When the job
 * fires, onStartJob checks that the device is online and that the "prediction_visited" preference
 * is set, then hands off to runJob on a background thread. runJob and the on-demand sendPrediction
 * both call buildPrediction. It combines the vehicle's mileage and service counters with its
 * favourite service partner into a PredictionUpdate, which serviceManager then sends.
 */
package de.daldazo.avacar.connectivity.prediction

import app.core.NetworkUtils
import android.app.job.JobInfo
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.app.job.JobService
import android.content.ComponentName
import android.content.Context

import de.daldazo.avacar.AvaCarApp
import de.daldazo.avacar.model.car.Vehicle
import de.daldazo.avacar.persistence.AvaCarDatabase

import java.util.concurrent.TimeUnit

import app.core.ActiveVehicleManager
import app.core.ApiResponse
import app.core.JobUtils
import app.core.PredictionUpdate
import app.core.PreferenceStore
import app.core.getLanguageCode

import okhttp3.ResponseBody

class PredictionWifiJobService : JobService() {
    override fun onStartJob(parameters: JobParameters): Boolean {
        // The flag defaults to false, so the job does nothing until something sets
        // "prediction_visited".
        val visited = PreferenceStore.getBooleanValue("prediction_visited", false)
        if (NetworkUtils.isOnline(applicationContext) && visited) {
            // onStartJob runs on the main thread, so the network work moves to a new thread.
            // Returning true keeps the job open until jobFinished is called.
            Thread { runJob(this, parameters) }.start()
            return true
        }
        // Returning false ends this run at once without asking for a retry.
        return false
    }

    override fun onStopJob(parameters: JobParameters): Boolean {
        // Returning true asks the scheduler to reschedule a run that was stopped early, for
        // example when the unmetered network is lost.
        return true
    }

    companion object {
        /**
         * One day, so 86,400,000 ms.
         */
        private val intervalMillis = TimeUnit.DAYS.toMillis(1)

        @JvmStatic
        fun schedule(context: Context) {
            scheduleJob(context)
        }

        private fun runJob(service: PredictionWifiJobService, parameters: JobParameters) {
            // A failed send is passed as wantsReschedule, so the scheduler retries the job with
            // backoff.
            val prediction = buildPrediction(ActiveVehicleManager.ensureCurrentVehicle())
            if (prediction == null) {
                // No partner means a retry would build nothing either, so the job finishes without
                // asking for a reschedule.
                service.jobFinished(parameters, false)
                return
            }
            AvaCarApp.getInstance().serviceManager.sendPredictionUpdate(prediction) {
                service.jobFinished(parameters, !it.isSuccessful)
            }
        }

        // Int.MIN_VALUE and -1 mark values the vehicle did not report
        private fun nullIfInvalid(i: Int): Int? {
            // For example, -1 becomes null while 0 stays 0.
            return if (i == Int.MIN_VALUE || i == -1) null else i
        }

        /**
         * If buildPrediction returns null, nothing is sent and the callback is never invoked.
         */
        fun sendPrediction(callback: (ApiResponse<ResponseBody>) -> Unit) {
            buildPrediction(ActiveVehicleManager.ensureCurrentVehicle())?.let {
                AvaCarApp.getInstance().serviceManager.sendPredictionUpdate(it, callback)
            }
        }

        fun buildPrediction(vehicle: Vehicle): PredictionUpdate? {
            val languageCode = getLanguageCode()
            // Whole seconds since the epoch: 1,700,000,000,123 ms becomes 1,700,000,000. The same
            // value goes on the measurement and on the update.
            val recordingTime = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis())
            // The `!!` throws if the vehicle has no VIN, before any lookup is done.
            val vin = vehicle.vin!!

            val partner = AvaCarDatabase.getInstance().cacheDao.findServicePartner(vehicle.favouriteServicePartnerId)
                ?: return null
            val dealerBrand = partner.region
            val dealerCountry = partner.url
            val partnerNumber = partner.code

            val data = PredictionUpdate.Measurements.Data().apply {
                // Each value is converted with toInt() before the sentinel check, so only a
                // converted result of exactly -1 or Int.MIN_VALUE becomes null.
                currentMileage = nullIfInvalid(vehicle.odometer.toInt())
                mileageSinceLastInspection = nullIfInvalid(vehicle.mileageSinceService.toInt())
                daysSinceLastInspection = nullIfInvalid(vehicle.daysSinceService.toInt())
                mileageUntilNextInspection = nullIfInvalid(vehicle.remainingServiceDistance)
                daysUntilNextInspection = nullIfInvalid(vehicle.remainingServiceTime)
                mileageSinceLastInspection = nullIfInvalid(vehicle.mileageSinceService.toInt())
                daysSinceLastInspection = nullIfInvalid(vehicle.daysSinceService.toInt())
                mileageSinceLastMileageBasedService = nullIfInvalid(vehicle.mileageSinceLasteMileageBasedService.toInt())
                daysSinceLastTimeBasedService = nullIfInvalid(vehicle.timeSinceLastTimeBasedService.toInt())
                mileageUntilNextOilService = nullIfInvalid(vehicle.oilChangeDistanceLeft.toInt())
                daysUntilNextOilService = nullIfInvalid(vehicle.oilChangeRemaining.toInt())
            }

            val measurements = ArrayList<PredictionUpdate.Measurements>()
            // The update always carries exactly one measurement, of type "mileage".
            measurements.add(PredictionUpdate.Measurements().apply {
                this.data = data
                this.recordingTime = recordingTime
                type = "mileage"
            })

            return PredictionUpdate(measurements, recordingTime, dealerBrand, dealerCountry, languageCode, partnerNumber, vin)
        }

        fun scheduleJob(context: Context) {
            val serviceComponent = ComponentName(context, PredictionWifiJobService::class.java)
            val scheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
            // Calling schedule again with the same id would replace the existing job and restart
            // its period. Skipping when the job already exists keeps the daily cadence.
            if (JobUtils.hasJob(scheduler, 12214)) return
            val builder = JobInfo.Builder(12214, serviceComponent)
            // The job runs at most once per interval and only on unmetered networks.
            builder.setPeriodic(intervalMillis).setRequiredNetworkType(JobInfo.NETWORK_TYPE_UNMETERED)
            scheduler.schedule(builder.build())
        }
    }
}
