/*
 * Keeps one persisted on/off flag in PduManager2.preferences and uses it to gate three
 * JobScheduler jobs that each need a network connection. setPduMode writes the flag, and every
 * schedule method reads it first and returns silently when it is off. The fingerprint and query
 * jobs hand the VIN to their services through the job extras. The query job also waits until
 * TingelTourManager reports FIRST_MEASURING_FINISHED or a later state for that VIN.
 */
package app.core

import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.os.PersistableBundle

import de.daldazo.pdu.rest.services.IngestorService
import de.daldazo.pdu.rest.services.QueryService
import de.daldazo.pdu.rest.services.SendFingerprintService

class SyncJobs {
    companion object {
        /**
         * Logs the change, then stores the flag with apply(), which writes to disk asynchronously.
         */
        fun setPduMode(active: Boolean) {

            Log2.withTag("pdulib")
            Log2.logFormatted("PDU MODE ${if (active) "ACTIVATED" else "DEACTIVATED"}")

            PduManager2.preferences.edit()
                .putBoolean("ACTIVATED", active)
                .apply()
        }

        fun isPduModeActive(): Boolean {
                // The default is true, so the mode counts as active until setPduMode(false) has
                // been stored.
                return PduManager2.preferences.getBoolean("ACTIVATED", true)
        }

        fun scheduleFingerprintJob(context: Context, vin: String){

            if(!isPduModeActive()){
                return
            }

            val jobScheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler

            val componentName = ComponentName(context, SendFingerprintService::class.java)

            // The job ID is fixed, so scheduling again replaces a pending fingerprint job, and its
            // extras, instead of queueing a second one.
            val builder = JobInfo.Builder(1241241231, componentName)
            // The job waits until some network is connected.
            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)

            val serviceBundle: PersistableBundle = PersistableBundle()

            // this service requires the VIN key, that is provided in the extras of the jobinfo
            serviceBundle.putString("SENDFINGERPRINT_SERVICE_VIN_KEY", vin)

            builder.setExtras(serviceBundle)

            val jobInfo: JobInfo = builder.build()
            jobScheduler.schedule(jobInfo)
        }

        fun scheduleIngestorJob(context: Context) {

            if(!isPduModeActive()){
                return
            }

            val jobScheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler

            val componentName = ComponentName(context, IngestorService::class.java)

            // This job gets no extras, so IngestorService receives no VIN.
            val builder = JobInfo.Builder(2138231, componentName)
            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)


            val jobInfo: JobInfo = builder.build()
            jobScheduler.schedule(jobInfo)
        }

        fun scheduleQueryJob(context: Context, vin: String){

            if(!isPduModeActive()){
                return
            }

            // Compares enum ordinals, so this relies on the declaration order of TingelTourState:
            // any state declared before FIRST_MEASURING_FINISHED skips scheduling.
            if(TingelTourManager.getState(vin).ordinal < TingelTourManager.TingelTourState.FIRST_MEASURING_FINISHED.ordinal){
                return
            }


            val jobScheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler

            val componentName = ComponentName(context, QueryService::class.java)

            val builder = JobInfo.Builder(21354112, componentName)
            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)

            val serviceBundle: PersistableBundle = PersistableBundle()

            // this service requires the VIN key, that is provided in the extras of the jobinfo
            serviceBundle.putString("QUERY_SERVICE_VIN_KEY", vin)

            builder.setExtras(serviceBundle)

            val jobInfo: JobInfo = builder.build()
            jobScheduler.schedule(jobInfo)
        }
    }
}
