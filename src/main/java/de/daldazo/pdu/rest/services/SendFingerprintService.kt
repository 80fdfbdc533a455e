/*
 * Sends a vehicle's stored fingerprint to the backend as a scheduled job once the tour state for
 * its VIN allows it. onStartJob passes the parameters to startWorker, which does all the work on a
 * new thread and reports back through jobFinished. The VIN comes from the job extras, and the
 * TingelTourManager state decides whether the job skips, sends or only logs. A successful send
 * moves the state to FINGERPRINT_SENT, while a failed one resets the vehicle and asks for a retry.
 */
package de.daldazo.pdu.rest.services

import android.app.job.JobParameters
import android.app.job.JobService
import app.core.Fingerprint
import app.core.PduLogger
import app.core.PduManager
import app.core.TingelTourManager
import app.core.VehicleRepository
import app.core.VwcLog
import de.daldazo.pdu.persistence.PduDatabase

/**
 * Job Service that handles the sending of Fingerprints.
 */
class SendFingerprintService : JobService() {

    /**
     * Whoever schedules this job must put the VIN into the extras under this key.
     */
    companion object {
        /**
         * Extras key under which the VIN is passed to this service.
         */
        const val VIN_PARAM_KEY = "SENDFINGERPRINT_SERVICE_VIN_KEY"
    }

    /**
     * Sets up a [Thread] and executes job of sending Fingerprint.
     * @param[params] [JobParameters] of this service, which contain the VIN of the vehicle.
     */
    private fun startWorker(params: JobParameters?) {
        Thread {
            VwcLog.setTag("pdulib")
            VwcLog.log("Started ${javaClass.simpleName}")

            if (params != null) {
                val vin = params.extras.getString(VIN_PARAM_KEY) ?: return@Thread
                val tingelTourManager = TingelTourManager.instance
                // A manually cancelled identification ends the job without a retry and leaves the
                // tour state unchanged.
                if (tingelTourManager.isIdentificationCanceled(vin)) {
                    VwcLog.warn("pdulib", "Fingerprint Service - Identification was cancelled manually")
                    jobFinished(params, false)
                    return@Thread
                } else {
                    val state = tingelTourManager.getState(vin)
                    if (state == TingelTourManager.TingelTourState.TINGELTOUR_FINISHED) {

                        val wrappers = PduDatabase.INSTANCE.fingerprintDao.getItemsFor(vin)
                        val fp = Fingerprint(vin, wrappers)
                        // An empty fingerprint counts as success without any request, because ||
                        // skips sendFingerprint.
                        val success: Boolean = fp.isEmpty() || VehicleRepository.instance.sendFingerprint(fp)

                        VwcLog.warn("pdulib", "Fingerprint Service - Fingerprint was sent = $success")
                        PduLogger.logWithRandomId("Fingerprint Service - Fingerprint was sent = $success")

                        if (success) {
                            tingelTourManager.setState(TingelTourManager.TingelTourState.FINGERPRINT_SENT, vin)
                        } else {
                            VwcLog.warn("pdulib", "An error occurred while sending fingerprint. Resetting car.")
                            tingelTourManager.reset(vin)
                        }
                        // onVehicleStanding runs on its own thread, so this worker can log and
                        // finish the job without waiting for it.
                        if (PduManager.instance.isVehicleStanding()) {
                            Thread {
                                PduManager.instance.onVehicleStanding(vin)
                            }.start()
                        }
                        PduLogger.logPduState(vin)
                        // Passing !success asks the scheduler for a retry only after a failed
                        // send.
                        jobFinished(params, !success)
                        return@Thread
                    }
                    VwcLog.warn("pdulib", "Fingerprint Service - Fingerprint Manager has wrong state: " + state.name)
                    PduLogger.logWithRandomId("Fingerprint Service - Could not start, see logs")
                }
            } else {
                PduLogger.logWithRandomId("Fingerprint Service - Could not start, see logs")
                VwcLog.setTag("pdulib")
                VwcLog.logLine("Fingerprint Service - JobParameters are null")
            }

            // This is reached for null parameters or for any state other than TINGELTOUR_FINISHED,
            // and both end without a retry.
            jobFinished(params, false)
        }.start()
    }

    /**
     * @see startWorker
     */
    override fun onStartJob(params: JobParameters?): Boolean {
        startWorker(params)
        // Returning true tells the system that the work goes on in the worker thread until
        // jobFinished is called.
        return true
    }

    override fun onStopJob(params: JobParameters?): Boolean {
        // Returning true asks the scheduler to run the job again if the system stops it early.
        return true
    }
}
