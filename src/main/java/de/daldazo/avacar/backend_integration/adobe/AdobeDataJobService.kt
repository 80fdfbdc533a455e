package de.daldazo.avacar.backend_integration.adobe

import android.app.job.JobInfo
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.app.job.JobService
import android.content.ComponentName
import android.content.Context
import java.util.concurrent.TimeUnit
import app.core.Flusher
import app.core.JobUtils
import app.core.VwcLogger

/**
 * This service provides the possibility to schedule jobs periodically in order to upload collected data
 * to Adobe whenever possible.
 */
class AdobeDataJobService : JobService() {

    /**
     * Executes jobs whenever possible based on scheduling parameters (from scheduleJob method).
     * @param jobParameters Job's parameters.
     * @return Should return true if job is running asynchronously.
     */
    override fun onStartJob(jobParameters: JobParameters): Boolean {
        VwcLogger.debug(TAG, "onStartJob:" + jobParameters.jobId)
        // onStartJob runs on the main thread, so the upload runs on its own thread. Returning true
        // keeps the job active until jobFinished is called.
        Thread {
            tryUpload()
            // False means the run is not reported as failed. The periodic schedule still triggers
            // the next run.
            jobFinished(jobParameters, false)
        }.start()
        return true
    }

    /**
     * Called by system when given onStartJob returned true and has not yet finished, but the
     * job must be stopped.
     * @param jobParameters The job parameters.
     */
    override fun onStopJob(jobParameters: JobParameters): Boolean {
        // Returning true asks the scheduler to reschedule. The upload thread is not interrupted
        // and may still finish.
        return true
    }

    companion object {
        private val TAG = AdobeDataJobService::class.java.simpleName
        private val periodMillis = TimeUnit.DAYS.toMillis(1)

        /**
         * Utility method for scheduling an upload on the JobScheduler.
         * If the job is already scheduled nothing will be done.
         * @param context Context instance used for getting the job scheduler instance.
         */
        fun scheduleJob(context: Context) {
            val scheduler = context
                    .getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
            // 12216 is the id of the upload job
            if (JobUtils.isScheduled(scheduler, 12216))
                return
            val serviceComponent = ComponentName(context,
                    AdobeDataJobService::class.java)
            val builder = JobInfo.Builder(12216,
                    serviceComponent)
            // The job runs at most once per 86,400,000 ms (one day), and only while some network
            // is connected.
            builder.setPeriodic(periodMillis)
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
            scheduler.schedule(builder.build())
        }

        /**
         * Uploads the pending data if there is any.
         * @return True if data was pending.
         */
        private fun tryUpload(): Boolean {
            val flusher = Flusher
            // The result is ignored by onStartJob. With nothing pending, no flush happens.
            if (!flusher.hasPending()) {
                return false
            }
            flusher.flush()
            return true
        }
    }
}
