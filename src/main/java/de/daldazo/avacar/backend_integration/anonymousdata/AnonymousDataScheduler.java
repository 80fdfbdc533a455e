/*
 * Schedules a daily job that runs AnonymousDataJobService and keeps the per-period status flags
 * its records report. The single instance registers itself for vehicle activation and API response
 * events and schedules a persisted 24-hour job that needs any network. Flags live in
 * PreferenceStore under keys made from a prefix and a period name, for example "status_dp" +
 * "WEEK" = "status_dpWEEK". Events set a flag for all three periods, createRecord reads one
 * period's flags, and the job service clears that period's flags after sending it.
 */
package de.daldazo.avacar.backend_integration.anonymousdata;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.persistence.AvaCarDatabase;
import de.daldazo.avacar.settings.PreferenceStore;

import app.core.AppLog;
import app.core.AppStatusRecord;
import app.core.ApiSession;
import app.core.CarProfileManager;
import app.core.HttpResult;
import app.core.JobSchedulerHelper;
import de.daldazo.avacar.model.car.Vehicle;

/**
 * Schedules jobs to collect certain application data and anonymously send it to the backend.
 */

public class AnonymousDataScheduler implements ApiSession.ResponseListener,
        CarProfileManager.VehicleActivationListener {


    private static final String LOG_TAG = "e2aduAmLIU";
    /**
     * Eager initialization runs the constructor, with its listener registration and job
     * scheduling, when the class is first used, so AvaCarApp's instance and service manager must
     * already exist.
     */
    private final static AnonymousDataScheduler INSTANCE = new AnonymousDataScheduler();
    private PreferenceStore settings = PreferenceStore.INSTANCE;


    private AnonymousDataScheduler() {
        CarProfileManager.getInstance().addVehicleChangeListener(this);
        AvaCarApp.getInstance().getServiceManager().getApiSession().addResponseListener(this);
        scheduleJob();
    }

    /**
     * Schedules only when no job with this id is pending, so building the instance again leaves
     * the existing period untouched. The period is 1000 × 60 × 60 × 24 = 86,400,000 ms, and
     * setPersisted keeps the job across reboots.
     */
    private void scheduleJob() {
        Context appContext = AvaCarApp.getInstance().getApplicationContext();
        JobScheduler scheduler = (JobScheduler) appContext.getSystemService(
                Context.JOB_SCHEDULER_SERVICE);
        if (scheduler != null) {
            if (!JobSchedulerHelper.hasPendingJob(scheduler, 373923)) {

                ComponentName serviceName = new ComponentName(appContext, AnonymousDataJobService.class);
                JobInfo.Builder builder = new JobInfo.Builder(373923, serviceName);
                builder.setPeriodic(1000 * 60 * 60 * 24);
                builder.setPersisted(true);
                builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
                scheduler.schedule(builder.build());
                AppLog.error(LOG_TAG, "sheduled");
            }
        }
    }

    public static AnonymousDataScheduler getInstance() {
        return INSTANCE;
    }

    /**
     * Builds one period's snapshot: chosen country, period, dealer id (empty for DAY), the app, dp
     * and reg flags for that period, the database's event count as the dp-coupled value, and the
     * current time. It reads the current vehicle profile, so a profile must be active.
     */
    public static AppStatusRecord createRecord(AppStatusRecord.Period period) {
        PreferenceStore psi = PreferenceStore.INSTANCE;

        final String currentVehicleLabel = CarProfileManager.getInstance().getCurrentProfile().getFavouriteServicePartnerId();

        final AppStatusRecord appRecord = new AppStatusRecord();
        appRecord.setCountry(AvaCarApp.getChosenCountry());
        appRecord.setPeriod(period);

        // The daily record carries no dealer id.
        String dealerId = (period == AppStatusRecord.Period.DAY) ? "" : currentVehicleLabel;
        appRecord.setFavouriteDealerId(dealerId);

        // read the status flags
        boolean appStatus = psi.isFlagSet("status_app" + period.name());
        appRecord.setAppStatus(appStatus);
        boolean dpStatus = psi.isFlagSet("status_dp" + period.name());
        appRecord.setDpStatus(dpStatus);
        boolean regStatus = psi.isFlagSet("status_reg" + period.name());
        appRecord.setRegStatus(regStatus);

        AvaCarDatabase db = AvaCarDatabase.requireInstance();

        appRecord.setDpCoupled(db.getEventDao().count());
        appRecord.setAppDate(System.currentTimeMillis());
        return appRecord;
    }

    /**
     * Sets the reg flag for every period, but only while a user is logged in; onResponse calls it
     * for each successful response.
     */
    private void setRegisteredFlags() {
        if (AvaCarApp.getInstance().getServiceManager().isLoggedIn()) {
            settings.setFlag("status_reg" + AppStatusRecord.Period.DAY.name(), true);
            settings.setFlag("status_reg" + AppStatusRecord.Period.WEEK.name(), true);
            settings.setFlag("status_reg" + AppStatusRecord.Period.MONTH.name(), true);
        }
    }

    /**
     * Marks app status for all three periods; each period's flag stays set until that period's
     * record has been sent and reset.
     */
    public void markAppSent() {
        settings.setFlag("status_app" + AppStatusRecord.Period.DAY.name(), true);
        settings.setFlag("status_app" + AppStatusRecord.Period.WEEK.name(), true);
        settings.setFlag("status_app" + AppStatusRecord.Period.MONTH.name(), true);
    }

    @Override
    public void onDeactivated() {
        // yet nothing to do in this case
    }

    /**
     * Clears all three kinds for MONTH; the job service calls it after each monthly send attempt.
     */
    void resetMonthlyFlags() {
        settings.setFlag("status_app" + AppStatusRecord.Period.MONTH.name(), false);
        settings.setFlag("status_dp" + AppStatusRecord.Period.MONTH.name(), false);
        settings.setFlag("status_reg" + AppStatusRecord.Period.MONTH.name(), false);
    }


    void resetDailyFlags() {
        settings.setFlag("status_app"+ AppStatusRecord.Period.DAY.name(), false);
        settings.setFlag("status_dp"+ AppStatusRecord.Period.DAY.name(), false);
        settings.setFlag("status_reg"+ AppStatusRecord.Period.DAY.name(), false);
    }

    /**
     * Any vehicle activation sets the dp flag for every period; the vehicle argument is not used.
     */
    @Override
    public void onActivated(Vehicle vehicleCar) {
        settings.setFlag("status_dp" + AppStatusRecord.Period.DAY.name(), true);
        settings.setFlag("status_dp" + AppStatusRecord.Period.WEEK.name(), true);
        settings.setFlag("status_dp" + AppStatusRecord.Period.MONTH.name(), true);
    }

    /**
     * Only status 200 counts; any other response leaves the flags unchanged.
     */
    @Override
    public void onResponse(HttpResult response) {
        if(response.getStatusCode() == 200){
            setRegisteredFlags();
        }
    }

    /**
     * Weekly counterpart of resetMonthlyFlags, called after each weekly send attempt.
     */
    void resetWeeklyFlags() {
        settings.setFlag("status_app" + AppStatusRecord.Period.WEEK.name(), false);
        settings.setFlag("status_dp" + AppStatusRecord.Period.WEEK.name(), false);
        settings.setFlag("status_reg" + AppStatusRecord.Period.WEEK.name(), false);
    }

}
