/*
 * All four public methods give the same answer: isScheduled scans the scheduler's pending jobs for
 * the id, and the other three only delegate to it.
 */
package app.core;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;

/**
 * Whether a job with the given id is already scheduled, under the names its callers use.
 */
public final class JobUtils {

    private JobUtils() {
    }

    public static boolean isScheduled(JobScheduler scheduler, int jobId) {
        // Returns true at the first match; an empty pending list gives false.
        for (JobInfo job : scheduler.getAllPendingJobs()) {
            if (job.getId() == jobId) {
                return true;
            }
        }
        return false;
    }

    public static boolean isJobPending(JobScheduler scheduler, int jobId) {
        return isScheduled(scheduler, jobId);
    }

    public static boolean isJobScheduled(JobScheduler scheduler, int jobId) {
        return isScheduled(scheduler, jobId);
    }

    public static boolean hasJob(JobScheduler scheduler, int jobId) {
        return isScheduled(scheduler, jobId);
    }
}
