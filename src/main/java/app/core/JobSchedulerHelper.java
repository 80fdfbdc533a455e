/*
 * Reports whether the scheduler has a pending job with the given id by scanning getAllPendingJobs;
 * it returns false when none matches.
 */
package app.core;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;

import java.util.List;

public class JobSchedulerHelper
{

	public static boolean hasPendingJob(JobScheduler scheduler, int jobId)
	{
		List<JobInfo> jobs = scheduler.getAllPendingJobs();
		for (JobInfo jobInfo : jobs)
		{
			if (jobInfo.getId() == jobId)
			{
				return true;
			}
		}
		return false;
	}
}
