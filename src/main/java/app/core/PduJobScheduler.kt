/*
 * Schedules the library's background jobs: sending a fingerprint, running queries and running the
 * ingestor. It also stores and reads the on/off switch that gates all three. Each schedule method
 * first checks isPduActivated and returns without scheduling when the mode is off. Each job uses a
 * fixed job ID, so jobs are told apart only by that ID. The query and ingestor methods use
 * isJobPending to leave an already pending job alone.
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

class PduJobScheduler {

    companion object {

        /**
         * Fixed job IDs used to identify the jobs with JobScheduler; each service has its own ID,
         * and a later schedule call with the same ID targets the same job.
         */
        const val FINGERPRINT_JOB_ID = 1241241231
        const val INGESTOR_JOB_ID = 2138231
        const val QUERY_SERVICE_JOB_ID = 21354112

        const val PDU_MODE_ACTIVATION = "ACTIVATED"

        fun setPduMode(activated: Boolean) {
            VwcLog.setTag("pdulib")
            VwcLog.log("PDU MODE " + (if (!activated) "DEACTIVATED" else "ACTIVATED"))
            // The safe calls mean nothing is stored when preferences is null; apply() writes the
            // value in the background.
            PduManager.instance.preferences?.edit()?.putBoolean(PDU_MODE_ACTIVATION, activated)?.apply()
        }

        fun isPduActivated(): Boolean {
            // Returns true when the flag was never written, and false only when it was set to
            // false or preferences is null.
            return PduManager.instance.preferences?.getBoolean(PDU_MODE_ACTIVATION, true) ?: false
        }

        fun isPduAvailable(): Boolean {
            return true
        }

        /**
         * Schedules the job that sends the fingerprint for the given VIN
         */
        fun scheduleFingerprintJob(context: Context, vin: String) {
            if (!isPduActivated()) {
                return
            }
            val serviceComponent = ComponentName(context, SendFingerprintService::class.java)
            // No pending check here, so a second call with the same ID replaces the first job and
            // its VIN extra, as JobScheduler does for a repeated ID.
            val builder = JobInfo.Builder(FINGERPRINT_JOB_ID, serviceComponent)
            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)

            val bundle = PersistableBundle()
            bundle.putString("SENDFINGERPRINT_SERVICE_VIN_KEY", vin)
            builder.setExtras(bundle)

            val jobScheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
            jobScheduler.schedule(builder.build())
        }

        /**
         * Schedules the query job for the given VIN unless it is already pending
         */
        fun scheduleQueryJob(context: Context, vin: String) {
            if (!isPduActivated()) {
                return
            }

            val tingelTourManager = TingelTourManager.instance
            // This compares enum declaration order, so it relies on FIRST_MEASURING_FINISHED and
            // the states after it being declared in that order.
            if (tingelTourManager.getState(vin).ordinal < TingelTourManager.TingelTourState.FIRST_MEASURING_FINISHED.ordinal) {
                return // first measuring not finished yet, skip scheduling queries
            }

            val jobScheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler

            val vehicleIdBundle = PersistableBundle()
            vehicleIdBundle.putString("QUERY_SERVICE_VIN_KEY", vin)

            val serviceComponent = ComponentName(context, QueryService::class.java)
            val builder = JobInfo.Builder(QUERY_SERVICE_JOB_ID, serviceComponent)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY).setExtras(vehicleIdBundle).build()

            // The check matches by job ID only: if a query job for one VIN is still pending, a
            // call for a different VIN schedules nothing and the pending VIN stays.
            if (!jobScheduler.isJobPending(builder)) {
                jobScheduler.schedule(builder)
            }
        }

        /**
         * Scans allPendingJobs, which holds this app's pending jobs, and returns true on the first
         * one whose ID matches; extras and constraints are not compared.
         */
        fun JobScheduler.isJobPending(jobInfo: JobInfo) : Boolean {
            var found = false
            val pendingJobs = allPendingJobs
            for (job in pendingJobs) {
                if (job.id == jobInfo.id) {
                    found = true
                    break
                }
            }
            return found
        }

        /**
         * Schedules the ingestor job unless it is already pending
         */
        fun scheduleIngestorJob(context: Context) {
            if (!isPduActivated()) {
                return
            }

            val jobScheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
            val serviceComponent = ComponentName(context, IngestorService::class.java)
            val jobInfo = JobInfo.Builder(INGESTOR_JOB_ID, serviceComponent)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY).build()

            if (!jobScheduler.isJobPending(jobInfo)) {
                jobScheduler.schedule(jobInfo)
            }
        }
    }
}
