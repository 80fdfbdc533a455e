/*
 * Keeps vehicle settings in step with the backend. saveSetting stores a record locally, and then
 * either a 30-second timer or a connectivity broadcast starts ScheduleTask, which calls
 * scheduleOrSendSettings(true) to queue a JobScheduler job that runs BackendSettingsSendService.
 * loadSettingsForVehicle fetches one vehicle's settings and SettingsParser turns them into
 * records, which onUpdate stores for each sorted vehicle. The shared singleton registers itself on
 * the application context and unregisters after scheduling or sending, and the scheduleTask field
 * keeps a second task from starting while one is still running.
 */
package de.daldazo.avacar.backend_integration;

import app.core.VwcLogger;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.AsyncTask;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.persistence.AvaCarDatabase;
import de.daldazo.avacar.settings.PreferenceStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import app.core.CachedRecord;
import app.core.EventListener;
import app.core.ProfileResult;
import app.core.JobSchedulerHelper;
import app.core.LogSettingsDao;
import app.core.NetworkUtils;
import de.daldazo.avacar.model.car.Vehicle;
import app.core.VehicleDao;

public class BackendSettingsReceiver extends BroadcastReceiver implements EventListener {

    private static final String TAG = "EKvKoAmUrn";
    private static final int BACKGROUND_SETTINGS_BACKUP = 6410135;

    /**
     * Eager single instance with a private constructor, so the receiver that gets registered and
     * later unregistered is this same object.
     */
    private static BackendSettingsReceiver INSTANCE = new BackendSettingsReceiver();

    public static BackendSettingsReceiver getInstance() {
        return INSTANCE;
    }

    /**
     * Last task started; startScheduleTask checks its status before creating another.
     */
    private ScheduleTask scheduleTask;

    public void registerIfVehiclesExist() {
        // Registers only when the sync table already holds at least one record, so an empty table
        // adds no listener.
        if (!AvaCarDatabase.requireInstance().getSyncDao().getAll().isEmpty()) {
            registerConnectivityReceiver();
        }
    }

    private BackendSettingsReceiver() {
    }

    private void registerConnectivityReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered on the application context, so it stays active beyond any one screen until
        // scheduleOrSendSettings unregisters it.
        AvaCarApp.getInstance().getApplicationContext().registerReceiver(this, filter);
    }

    public void startScheduleTask() {
        // A new task is made only if none exists or the previous one has FINISHED, because an
        // AsyncTask instance can be executed only once; a pending or running task makes this call
        // do nothing.
        if (scheduleTask == null || scheduleTask.getStatus() == AsyncTask.Status.FINISHED) {
            scheduleTask = new BackendSettingsReceiver.ScheduleTask();
            scheduleTask.executeOnExecutor(AvaCarApp.getInstance().getExecutor());
        }
    }

    public List<CachedRecord> loadSettingsForVehicle(Vehicle vehicle) {
        List<CachedRecord> cachedRecords = new ArrayList<>();

        // A blank VIN, or one not exactly 17 characters long, returns an empty list with no
        // network call.
        if (vehicle.getVin() == null || vehicle.getVin().isEmpty()) {
            return cachedRecords;
        }

        if(vehicle.getVin().length() !=17 )
            return cachedRecords;
        // The reply is returned directly, so the caller waits for the request to finish.
        String receivedJSON = AvaCarApp.getInstance().getServiceManager().fetchSettings(vehicle.getVin());

        VwcLogger.debug(TAG,"AutomaticServiceLead LoadSettings json received: "+receivedJSON);
        // No reply (null) gives an empty list. A malformed reply yields whatever the parser read
        // before the error, possibly an empty list.
        if (receivedJSON == null)
            return cachedRecords;
        cachedRecords = SettingsParser.parseSettings(receivedJSON);
        VwcLogger.debug(TAG,"AutomaticServiceLead settings received from backend");
        return  cachedRecords;
    }

    public void saveSetting(CachedRecord record) {
        // Save active state to local db
        AvaCarDatabase.requireInstance().getSyncDao().insertOrUpdate(record);

        // Sync with the backend once a network connection is available
        registerConnectivityReceiver();

        // A fresh Timer per call fires once after 30 * 1000 = 30000 ms; cancelling it inside run
        // ends its thread after that single run.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                startScheduleTask();
            }
        }, 30 * 1000);
    }

    /**
     * This and the other empty callbacks ignore their event; only onUpdate and onUpdateWithFlag
     * act on theirs.
     */
    @Override
    public void onChangeProfileResult(ProfileResult response) {

    }

    @Override
    public void onGetProfileResult(ProfileResult response) {

    }

    @Override
    public void onCarportResult(ProfileResult response) {

    }

    @Override
    public void onDeleteProfileResult(ProfileResult response) {

    }

    @Override
    public void onRefresh(ProfileResult response) {

    }

    @Override
    public void onConsentResult(ProfileResult response) {

    }

    @Override
    public void onUpdate(ProfileResult response) {
        // For each vehicle the fetched records are added to LogSettingsDao; a vehicle with an
        // invalid VIN or no reply adds an empty array.
        for (Vehicle vehicle : VehicleDao.getInstance().getVehiclesSorted()) {
            List<CachedRecord> cachedRecords = loadSettingsForVehicle(vehicle);
            LogSettingsDao.getInstance().insertAll(cachedRecords.toArray(new CachedRecord[cachedRecords.size()]));
        }
    }

    @Override
    public void onUpdateWithFlag(ProfileResult response, boolean flag) {
        // The response and flag are ignored; every call resets the PDU_CONSENT_POPUP_SHOWN
        // preference to false.
        PreferenceStore.INSTANCE.setFlag("PDU_CONSENT_POPUP_SHOWN",false);
    }

    @Override
    public void onReset(ProfileResult response) {

    }

    public void scheduleOrSendSettings(boolean schedule) {
        if (schedule) {
            Context context = AvaCarApp.getInstance().getApplicationContext();
            JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            // Skips scheduling if a job with this id is already pending, so repeated triggers
            // queue at most one backup job.
            if (!JobSchedulerHelper.hasPendingJob(scheduler, BACKGROUND_SETTINGS_BACKUP)) {
                ComponentName serviceName = new ComponentName(context, BackendSettingsSendService.class);
                JobInfo.Builder builder = new JobInfo.Builder(BACKGROUND_SETTINGS_BACKUP, serviceName);
                // NETWORK_TYPE_ANY makes the system hold the job until some connection exists, so
                // scheduling works while offline.
                builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
                scheduler.schedule(builder.build());
                VwcLogger.debug(TAG,"scheduled");
            }
        } else {
            // The direct path sends only when online and the sync table is non-empty; either early
            // return leaves the connectivity receiver registered.
            if (!AvaCarApp.getInstance().getServiceManager().isOnline()) {
                return;
            }
            List<CachedRecord> logs = AvaCarDatabase.requireInstance().getSyncDao().getAll();
            if (logs.isEmpty()) {
                return;
            }
            BackendSettingsSendService.sendBackupSettings();
        }
        // Reached after a job is scheduled or one already pending, or after a direct send, so
        // further connectivity broadcasts stop starting tasks.
        try {
            AvaCarApp.getInstance().getApplicationContext().unregisterReceiver(this);
        } catch (Exception e) {
            // ignore, receiver may not be registered
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Connectivity broadcasts also arrive when the network is lost, so only an available
        // network starts the task.
        if (NetworkUtils.isNetworkAvailable(context)) {
            startScheduleTask();
        }
    }

    /**
     * Runs scheduling on the app executor rather than the broadcast thread; it always passes true,
     * so this path queues a job instead of sending directly.
     */
    private class ScheduleTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            scheduleOrSendSettings(true);
            return null;
        }
    }
}
