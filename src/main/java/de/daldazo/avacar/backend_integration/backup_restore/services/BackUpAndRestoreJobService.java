/*
 * JobService that handles job ID 1212 by telling BackUpManager the network is available, then
 * keeps the job open until finishPendingJob is called. The running service is exposed through a
 * static reference that onCreate sets and onDestroy clears, so getInstance returns null while no
 * service exists.
 */
package de.daldazo.avacar.backend_integration.backup_restore.services;

import android.app.job.JobParameters;
import android.app.job.JobService;

import app.core.BackUpManager;

import app.core.VwcLogger;

public class BackUpAndRestoreJobService extends JobService {

    public static final String LOG_TAG = BackUpAndRestoreJobService.class.getSimpleName();

    private static BackUpAndRestoreJobService instance;
    /**
     * Parameters of the job still open; null when none is pending.
     */
    JobParameters pendingParams;

    public static BackUpAndRestoreJobService getInstance() {
        return instance;
    }

    private static void setInstance(final BackUpAndRestoreJobService instance) {
        BackUpAndRestoreJobService.instance = instance;
    }

    public void finishPendingJob() {
        if (this.pendingParams != null) {
            VwcLogger.debug(LOG_TAG, "onStopJob:" + pendingParams.getJobId());
            // Passing true asks the scheduler to reschedule the job. Clearing the field afterwards
            // makes a repeated call do nothing.
            jobFinished(pendingParams, true);
            this.pendingParams = null;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        setInstance(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        setInstance(null);
    }

    @Override
    public boolean onStartJob(final JobParameters params) {
        VwcLogger.debug(LOG_TAG, "onStartJob:" + params.getJobId());
        if (params.getJobId() == 1212) {
            BackUpManager.getInstance().onNetworkAvailable();
            this.pendingParams = params;
            // work continues in the background until finishPendingJob() is called
            return true;
        }
        // Any other job ID is reported to the scheduler as having no work.
        return false;
    }

    @Override
    public boolean onStopJob(final JobParameters params) {
        VwcLogger.debug(LOG_TAG, "onStopJob:" + params.getJobId());
        if (this.pendingParams != null && this.pendingParams.getJobId() == params.getJobId()) {
            this.pendingParams = null;
        }
        // Returning true asks the scheduler to retry the stopped job.
        return true;
    }
}
