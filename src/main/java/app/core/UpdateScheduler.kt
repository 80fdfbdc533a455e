package app.core

import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import de.daldazo.avacar.AvaCarApp
import de.daldazo.avacar.backend_integration.servicepartner.ServicePartnerUpdateService
import java.util.concurrent.TimeUnit

/**
 * Puts the periodic service partner update (ServicePartnerUpdateService, "schedule jobs
 * periodically") on the JobScheduler at app start; an update is due every four days
 * (ServicePartnerUpdateService.isUpdateDue). An already scheduled job is left as it is.
 */
class UpdateScheduler {
    companion object {
        private const val JOB_ID = 8413695

        fun start() {
            val context = AvaCarApp.getInstance()
            val scheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
            if (JobUtils.isScheduled(scheduler, JOB_ID)) return
            scheduler.schedule(JobInfo.Builder(JOB_ID, ComponentName(context, ServicePartnerUpdateService::class.java))
                    .setPeriodic(TimeUnit.DAYS.toMillis(4))
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                    .build())
        }
    }
}
