/*
 * Receives a scheduled job and runs a document consent check on a new thread, then calls
 * jobFinished and asks for a reschedule only when the check fails. When a user is logged in, the
 * check reads the consent response. If the consent has not been decided, it loads the details for
 * that version, and if the active vehicle's TingelTour is finished it deletes PDU data for every
 * stored vehicle and restarts the tour. On success it makes sure a processed PRMDOCUMENT service
 * entry exists and clears the after-login request flag. When no one is logged in, it sets that
 * flag and reports success.
 */
package de.daldazo.avacar.connectivity

import android.app.job.JobInfo
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.app.job.JobService
import android.content.ComponentName
import android.content.Context
import android.util.Log
import app.core.ActiveVehicleManager
import app.core.PduManager
import app.core.PreferenceStore
import app.core.TingelTourManager
import app.core.VehicleDao
import de.daldazo.avacar.AvaCarApp
import de.daldazo.avacar.model.backend.ServiceEntry
import de.daldazo.avacar.persistence.AvaCarDatabase
import de.daldazo.avacar.ui.language.Country

class DoucmentConsentJobService : JobService() {

    /**
     * Returning true tells the scheduler the work continues elsewhere, so jobFinished must be
     * called later from the callback. A false check result becomes wantsReschedule = true.
     */
    override fun onStartJob(params: JobParameters?): Boolean {
        runConsentCheck { checkResult: Boolean ->
            jobFinished(params, !checkResult)
        }
        return true
    }

    /**
     * Returning false means a job stopped before jobFinished is not rescheduled by the scheduler.
     */
    override fun onStopJob(params: JobParameters?): Boolean {
        return false
    }

    /**
     * The check reads the database and the service manager, so it runs on its own thread instead
     * of the job's main-thread callback.
     */
    private fun runConsentCheck(function: (Boolean) -> Unit) {
        Thread { doConsentCheck(function) }.start()
    }

    companion object {

        private fun doConsentCheck(function: (Boolean) -> Unit) {
            // This starts as true, so the logged-out path reports success and does not trigger a
            // reschedule.
            var checkResult = true
            if (AvaCarApp.getInstance().serviceManager.isLoggedIn) {
                val consentResponse =
                    AvaCarApp.getInstance().serviceManager.docsConsent.value
                // A missing consent response fails the check, so the job is rescheduled.
                checkResult = consentResponse != null
                if (checkResult) {
                    // A null consent or a null decision counts as not decided. Only an explicit
                    // true decision skips the version lookup.
                    if (!(consentResponse!!.consent?.decision ?: false)) {
                        checkResult = consentResponse.versionDetails != null
                        if (checkResult) {
                            val consentDetails =
                                AvaCarApp.getInstance().serviceManager.getConsentFor(consentResponse.versionDetails!!.id).value
                            checkResult = consentDetails != null
                            if (checkResult) {
                                Log.i(DoucmentConsentJobService::class.java.simpleName, consentDetails.toString())

                                val logSessionVehicle = ActiveVehicleManager.ensureCurrentVehicle()

                                val tripProcessor =
                                    TingelTourManager
                                // The vin!! calls throw if the current vehicle has no VIN.
                                if (tripProcessor.getState(logSessionVehicle.vin!!) ===
                                    TingelTourManager.TingelTourState.TINGELTOUR_FINISHED) {

                                    // Data is deleted for every stored vehicle, not just the
                                    // active one, before the tour is restarted for the active
                                    // vehicle.
                                    val vehicleList = VehicleDao.getInstance().getAllVehicles()
                                    for (vehicle in vehicleList) {
                                        PduManager.deleteVehicleData(vehicle.vin!!)
                                    }

                                    TingelTourManager.restartTingelTour(logSessionVehicle.vin!!)

                                }
                            }
                        }
                    }
                }

                if (checkResult) {
                    val accountDao = AvaCarDatabase.getInstance().accountDao
                    // The entry is inserted only when none exists for this key, so repeated
                    // successful runs do not add duplicates.
                    val backendServiceEntry = accountDao.findByKey(ServiceEntry.ServiceType.PRMDOCUMENT.name)
                    if (backendServiceEntry == null) {
                        val entry = ServiceEntry(ServiceEntry.ServiceType.PRMDOCUMENT, "")
                        entry.isProcessed = true
                        AvaCarDatabase.getInstance().accountDao.insert(entry)
                    }
                    // The flag is cleared only after a successful check, so a failed check leaves
                    // it as it was.
                    PreferenceStore.setBoolean("START_REQUEST_DOCUMENT_CONSENT_AFTER_LOGIN", false)
                }
            } else {
                PreferenceStore.setBoolean("START_REQUEST_DOCUMENT_CONSENT_AFTER_LOGIN", true)
            }

            // The callback runs exactly once per check, on the worker thread.
            function.invoke(checkResult)
        }

        @JvmStatic
        fun scheduleJob(context: Context) {
            val chosenCountry = AvaCarApp.getChosenCountry()
            val country = Country.South_Africa
            PduManager.isPduModeActive()
            // Scheduling with the fixed id 12215 replaces any pending job with that id.
            // NETWORK_TYPE_ANY holds the job until some network connection is available.
            val jobScheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
            jobScheduler.schedule(JobInfo.Builder(12215, ComponentName(context, DoucmentConsentJobService::class.java))
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY).build())
        }
    }
}
