/*
 * Keeps locally stored settings records flowing to the backend through a single shared instance.
 * start() adds it as an auth listener and registers it for connectivity broadcasts when the sync
 * DAO holds records. On a connected broadcast, onReceive starts a SendSettingsLogTask, whose
 * background step calls setJobScheduled(true). That method schedules a JobScheduler job for
 * BackendSettingsSendService and then unregisters the receiver. On login, settings are fetched
 * from the backend for every stored vehicle and inserted through LogSettingsDao, and deleteEntry
 * stores a record and starts the task 30 seconds later.
 */
package app.core;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.backend_integration.BackendSettingsSendService;
import de.daldazo.avacar.model.car.Vehicle;
import de.daldazo.avacar.persistence.AvaCarDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class BackendSettingsScheduler extends BroadcastReceiver implements AuthListener {

    private static final String TAG =
            BackendSettingsScheduler.class.getSimpleName();

    /**
     * Created eagerly; the constructor is private, so getInstance hands out this one object to
     * every caller.
     */
    private static BackendSettingsScheduler instance = new BackendSettingsScheduler();

    /**
     * The most recently started task, read and replaced only inside the synchronized
     * startSendTask.
     */
    private SendSettingsLogTask sendTask;

    private BackendSettingsScheduler() {

    }

    public static BackendSettingsScheduler getInstance() {
        return BackendSettingsScheduler.instance;
    }

    /**
     * Registers on the application context, not a caller's context, so the registration is not
     * tied to any one component's lifetime.
     */
    private void registerConnectivityReceiver() {
        IntentFilter networkFilter = new IntentFilter();
        networkFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        AvaCarApp.getInstance().getApplicationContext()
                .registerReceiver(this, networkFilter);
    }

    public void setJobScheduled(boolean start) {
        // A logged-out user returns here before the unregister step below, so a registered
        // receiver stays registered and the next connectivity change tries again.
        if (!AvaCarApp.getInstance().getDataStore().isLoggedIn()) {
            return;
        }

        /* Nothing to do if there are no stored settings */
        final AvaCarDatabase db = AvaCarDatabase.getInstance();
        final LogSettingsDao dao = db.getSyncDao();
        final List<CachedRecord> entries = dao.getAll();
        // Also returns before unregistering, so an empty table leaves any existing registration in
        // place.
        if (entries.isEmpty()) {
            return;
        }

        if (start) {
            Context applicationContext = AvaCarApp.getInstance().getApplicationContext();
            final JobScheduler jobScheduler =
                    (JobScheduler) applicationContext.getSystemService(Context.JOB_SCHEDULER_SERVICE);

            // When JobUtils reports a job with this id as already scheduled, nothing new is
            // queued; the same id is then used to build the job.
            if (!JobUtils.isJobScheduled(jobScheduler, 6410135)) {
                final ComponentName serviceName =
                        new ComponentName(applicationContext,
                                BackendSettingsSendService.class);
                JobInfo.Builder builder = new JobInfo.Builder(6410135,
                        serviceName);
                // NETWORK_TYPE_ANY lets the job run only once some network is available.
                builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);

                jobScheduler.schedule(builder.build());
                AppLogForwarder.logDebug(TAG, "scheduled");
            }

        } else {
            // With start false, nothing is queued; the records are sent at once through
            // BackendSettingsSendService.sendBackupSettings.
            BackendSettingsSendService.sendBackupSettings();
        }

        // Reached by both branches only once the user is logged in and records exist; after this,
        // connectivity changes are ignored until registerConnectivityReceiver runs again.
        try {
            AvaCarApp.getInstance().getApplicationContext()
                    .unregisterReceiver(this);
        } catch (final Exception e) {
            /* Probably an already unregistered receiver was tried to unregister */
        }

    }

    /**
     * Returns an empty list unless the VIN is non-null and exactly 17 characters and the backend
     * returns non-empty JSON; otherwise it returns what SettingsParser produced.
     */
    public List<CachedRecord> loadSettings(final Vehicle vehicle) {
        List<CachedRecord> settings = new ArrayList<>();

        /* VIN must be non-empty and 17 characters long */
        final String vin = vehicle.getVin();

        if (vin != null && !vin.isEmpty() && vin.length() == 17) {
            final String jsonResponse = AvaCarApp.getInstance().getServiceManager()
                    .loadSettingsJson(vehicle.getVin());

            AppLogForwarder.logDebug(TAG, "AutomaticServiceLead LoadSettings json received: " + jsonResponse);

            if (jsonResponse != null && !jsonResponse.isEmpty()) {

                settings = de.daldazo.avacar.backend_integration.SettingsParser.parseSettings(jsonResponse);
                AppLogForwarder.logDebug(
                        TAG, "AutomaticServiceLead settings received from backend");
            }
        }
        return settings;
    }

    @Override
    public void onLoggedIn() {
        /* Load the settings of all vehicles on login */
        VehicleDao2 dao =
                VehicleDao2.Companion.getInstance();

        List<Vehicle> vehicleList  = dao.findAll();

        for (Vehicle vehicle : vehicleList) {

            // Vehicles are handled one at a time; a vehicle whose VIN fails the length check
            // yields an empty list.
            List<CachedRecord> settings = loadSettings(vehicle);

            // The array is sized from the list, so a vehicle without settings passes an empty
            // array.
            LogSettingsDao.getInstance().insertAll(settings.toArray(
                    new CachedRecord[settings.size()]));

        }
    }

    @Override
    public void onDeauthenticated() {
        // Only this stored flag is reset on deauthentication; the receiver and the job are left as
        // they are.
        PreferenceStore.INSTANCE.setBoolean("PDU_CONSENT_POPUP_SHOWN", false);
    }

    public synchronized void startSendTask() {
        // A pending or running task is never duplicated. Because the method is synchronized, the
        // receiver callback and the timer thread cannot both create a task at the same moment.
        if (sendTask == null || sendTask.getStatus() == SendSettingsLogTask.Status.FINISHED) {
            this.sendTask = new SendSettingsLogTask();
            // Runs on the app's shared executor rather than a dedicated thread.
            sendTask.executeOnExecutor(AvaCarApp.getInstance().getExecutor());
        }
    }

    public void start() {
        final AvaCarDatabase db = AvaCarDatabase.getInstance();
        final LogSettingsDao dao = db.getSyncDao();
        final List<CachedRecord> settings = dao.getAll();

        // The receiver is registered only when records are waiting; the auth listener is added in
        // every case.
        if (!settings.isEmpty()) {
            registerConnectivityReceiver();
        }

        AvaCarApp.getInstance().getDataStore().addAuthListener(this);
    }

    /**
     * Stores the given record through dao.insert, registers for connectivity and starts the send
     * task after a delay.
     */
    public void deleteEntry(CachedRecord settings) {
        AvaCarDatabase db = AvaCarDatabase.getInstance();
        LogSettingsDao dao = db.getSyncDao();
        dao.insert(settings);

        registerConnectivityReceiver();

        // One-shot timer: the task cancels the timer after its single run so its thread ends. The
        // delay is 30 * 1000 = 30,000 ms, that is 30 seconds.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                startSendTask();
                timer.cancel();
            }
        }, 30 * 1000); // delay
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        /* Check connectivity state */
        boolean connected = NetworkUtils.isConnected(context);

        // Broadcasts that report no connection are ignored.
        if (connected) {
            startSendTask();
        }
    }

    /**
     * Only the background step does work: it calls setJobScheduled(true), so the database read and
     * the scheduling happen off the calling thread. Both the pre-execute and post-execute hooks
     * are empty.
     */
    private class SendSettingsLogTask extends BackgroundTask<Void, Void, Void> {

        public SendSettingsLogTask() {
            super("SettingsLogSenderTask");
        }

        @Override
        public void onPreExecute() {

        }

        @Override
        public Void doInBackground(Void... param) {
            setJobScheduled(true);
            return null;
        }

        @Override
        public void onPostExecute(Void result) {

        }

    }
}
