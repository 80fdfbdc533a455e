/*
 * Clears all stored vehicle records on a weekly schedule. scheduleRefresh registers a periodic
 * JobScheduler job aimed at this service, and each time the system runs it, onStartJob does the
 * delete on a new thread and then reports completion with jobFinished.
 */
package de.daldazo.pdu.util

import android.app.job.JobInfo
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.app.job.JobService
import android.content.ComponentName
import android.content.Context
import de.daldazo.pdu.persistence.PduDatabase
import java.util.concurrent.TimeUnit

class RefreshConfigurationService : JobService() {

    override fun onStartJob(jobParams: JobParameters?): Boolean {
        // onStartJob is called on the main thread, so the database delete goes to a worker thread;
        // returning true keeps the job active until jobFinished is called.
        val backgroundThread = Thread {
            refreshConfiguration()
            jobFinished(jobParams, false)
        }
        backgroundThread.start()
        return true
    }

    override fun onStopJob(jobParams: JobParameters?): Boolean {
        // Returning true asks the system to reschedule a run that is stopped before jobFinished.
        return true
    }

    private fun refreshConfiguration() {
         PduDatabase.INSTANCE.vehicleDao.deleteAll()
    }

    companion object RefreshScheduler {
        private val refreshIntervalMillis: Long = TimeUnit.DAYS.toMillis(7)

        fun scheduleRefresh(context: Context) {
            val jobScheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
            val serviceName = ComponentName(context, RefreshConfigurationService::class.java)
            val jobInfoBuilder = JobInfo.Builder(12213, serviceName)

            jobInfoBuilder.setPeriodic(refreshIntervalMillis)
            jobScheduler.schedule(jobInfoBuilder.build())
        }

    }

}
