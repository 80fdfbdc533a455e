/*
 * Runs backup and restore work on a looper thread: each message posted to handleMessage selects a
 * routine by its what code, and codes 0, 1 and 6 end by rescheduling backup. Changed records
 * arrive as slash-separated strings and become rows of the sync table through addToBackUpTable.
 * scheduleBackUp then uses the pending row count and stored timestamps to ask the BackUpManager
 * listener for work now or later, or to leave it to the system JobScheduler. On login, the
 * account's last backup time and the primary device check decide between skipping restore and
 * starting RestoreService; on logout, every local record is queued and the restore flags are
 * cleared. BackUpManager's static run state and PreferenceStore keys are shared state that is read
 * and written throughout.
 */
package de.daldazo.avacar.backend_integration.backup_restore;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.backend_integration.backup_restore.services.BackUpAndRestoreJobService;
import de.daldazo.avacar.backend_integration.backup_restore.services.BackUpService;
import de.daldazo.avacar.backend_integration.backup_restore.services.RestoreService;
import de.daldazo.avacar.model.backend.ServiceEntry;
import de.daldazo.avacar.model.car.CarDocument;
import de.daldazo.avacar.model.car.Parking;
import de.daldazo.avacar.model.car.ServiceAppointment;
import de.daldazo.avacar.model.car.Trip;
import de.daldazo.avacar.model.car.Vehicle;
import de.daldazo.avacar.persistence.AvaCarDatabase;

import java.util.List;

import app.core.AdditionalUrlDaoBase;
import app.core.Achievement;
import core.BackUpItem;
import app.core.Challenge;
import app.core.ChallengeRecord;
import app.core.ChallengeRepository;
import app.core.ActiveVehicleManager;
import app.core.DongleConnectionManager;
import app.core.VwcLogger;
import app.core.NetworkUtils;
import app.core.PreferenceStore;
import app.core.ProValue;
import app.core.ProValueManager;
import app.core.ProValuesEyecatcher;
import app.core.RefuellingStop;
import app.core.SettingsDefaults;
import app.core.TimestampedPair;
import app.core.TripConnectionReceiver;
import app.core.TripTracker;

/**
 * Delegate for BackUp and Restore
 */
public class BackUpRestoreHandler extends Handler {
    private static final String TAG = BackUpRestoreHandler.class.getSimpleName();
    /**
     * Receives state and progress updates and work or retry requests. It also supplies the busy
     * flag and the dataSync and vehicleSync objects used during a full backup.
     */
    private final BackUpManager listener;
    /**
     * Package-private and not final, unlike the restore service; both are built from the same
     * listener in the constructor.
     */
    BackUpService backUpService;
    private final RestoreService restoreService;
    private final Context context;


    /**
     * Must be given the looper that will run handleMessage. Besides wiring the services, it
     * schedules the periodic job right away and deauthenticates if the restore_started flag was
     * left set.
     */
    BackUpRestoreHandler(Looper looper, BackUpManager listener) {
        super(looper);
        context = AvaCarApp.getInstance().getApplicationContext();
        this.listener = listener;
        backUpService = new BackUpService(listener);
        restoreService = new RestoreService(listener);
        scheduleJob();
        deauthenticateIfRestoreStarted();
    }

    /**
     * When same device changes Account and Same Account Logs In, If its a primary device, no need to
     * run restore
     *
     * @param backUpTimeStamp Timestamp to be checked
     * @return boolean primary Device ? matching backUp TimeStamps(should match to avoid restore) : false
     */
    private boolean isLastBackupTimeMatching(long backUpTimeStamp) {

        boolean isPrimaryDevice = PrimaryDeviceCheck.getInstance().matchesPrimaryDevice(context);
        long preferredBackUpTimestamp = BackUpManager.getLastBackupTime();

        // Both timestamps must be positive, so a missing remote value (0 from handleLogIn) or an
        // unset local one never counts as a match. On the primary device, local 1000 and remote
        // 1000 return true; remote 0 returns false.
        return isPrimaryDevice
                && preferredBackUpTimestamp > 0
                && backUpTimeStamp > 0
                && preferredBackUpTimestamp == backUpTimeStamp;
    }

    private void backUpAutomatically() {
        // Copies the account's auto_backUp entry into BackupSettings under the entry's own key,
        // storing its timestamp rather than its value; a missing entry or null value is only
        // logged.
        TimestampedPair autoBackup = BackendDataSync.fetchAccount("auto_backUp");

        if (autoBackup != null && autoBackup.getValue() != null) {
            BackupSettings.INSTANCE.saveLong(autoBackup.getKey(), autoBackup.getTimestamp());

        } else {
            VwcLogger.debug(TAG, "Discard above autoBackup Not found error log");
        }
    }

    /**
     * Stops the restore service
     */
    private void stopRestoreService() {
        restoreService.stop();

    }


    /**
     * Acts only once logged out and only while the run state reports running; otherwise it does
     * nothing.
     */
    private void handleLogOut() {

        if (BackUpManager.isLoggedIn()) {
            VwcLogger.trace(TAG, "LOGIN state true: Should not happen");
            return;
        }

        if (BackUpManager.getRunState().isRunning()) {
            VwcLogger.debug(TAG, "Start handleLogOut");

            listener.setAutoBackUpEnabled(false);


            // Every local record is queued before the restore flags are reset, with progress
            // reported from 5 to 30. Clearing restore_started below keeps the constructor from
            // deauthenticating on the next start.
            queueAllForBackUp(0);

            PreferenceStore.INSTANCE.setBoolean("restore_started", false);
            PreferenceStore.INSTANCE.setInt("restore_Trips", RestoreService.STATUS_NONE);

            listener.setLoggingOut(true);
            BackUpManager.getRunState().setRestoreInProgress(false);

            ProValuesEyecatcher.refreshProValues();

        }
    }


    /**
     * Decides after login whether a restore is needed. It skips restore when the timestamps match
     * on the primary device or the account has no backup yet, starts one when a backup exists, and
     * reports every failure through restoreService.markFailed.
     */
    private void handleLogIn() {
        if (!BackUpManager.isLoggedIn()) {
            VwcLogger.trace(TAG, "LOGIN state false: Should not happen");
            listener.updateState(BackUpManager.BackUpState.STATE_FAILED, -1);
            return;
        }

        // While the listener is busy, login resumes the restore service instead of deciding
        // afresh.
        if (listener.busy) {

            restoreService.resume();
            return;
        }

        TimestampedPair lastBackupTime = BackendDataSync.fetchAccount("last_backup_time");
        // Stays 0 when the entry or its value is missing, which isLastBackupTimeMatching never
        // treats as a match.
        long backUpTimestamp = 0;
        if (lastBackupTime != null && lastBackupTime.getValue() != null) {
            backUpTimestamp = Long.parseLong(lastBackupTime.getValue());
        }

        if (isLastBackupTimeMatching(backUpTimestamp)) {
            VwcLogger.wtf(TAG, "VW Logout case: No Restore required");
            // The start marker is reset to 0 and success is reported with progress 4 before the
            // regular backup schedule resumes.
            BackUpService.saveSetting("backup_start_timestamp", "0");
            listener.updateState(BackUpManager.BackUpState.STATE_RESTORE_SUCCESS, 4);

            scheduleBackUp();

            return;


        } else if (lastBackupTime != null) {

            // A present entry with a null value is treated as a fresh account; a present value
            // means the server holds a backup.
            if (lastBackupTime.getValue() == null) {

                VwcLogger.wtf(TAG, "Fresh Account: Not required to Restore");

                // Even without a restore, this device must be able to become primary; if it
                // cannot, the restore is marked failed and no backup is scheduled.
                if (!PrimaryDeviceCheck.getInstance().isPrimaryDevice(context)) {
                    VwcLogger.trace(TAG, "Set Primary failed");
                    restoreService.markFailed();
                    return;
                }

                backUpAutomatically();
                PreferenceStore.INSTANCE.setBoolean("analytics_after_login", true);

                listener.updateState(BackUpManager.BackUpState.STATE_RESTORE_SUCCESS, 4);
                scheduleBackUp();

            } else if (isBackUpInProgress()) {

                // A backup on the account started less than 20 minutes ago, so the restore is
                // refused rather than delayed.
                VwcLogger.trace(TAG, "Parallel Backup in Progress, Please wait 20 minutes");
                restoreService.markFailed();
                return;
            } else {

                if (!PrimaryDeviceCheck.getInstance().isPrimaryDevice(context)) {
                    VwcLogger.trace(TAG, "Set Primary failed");
                    restoreService.markFailed();
                    return;

                } else {
                    VwcLogger.wtf(TAG, "Start Restore");
                    // The remote timestamp is saved to BackupSettings before the restore service
                    // starts.
                    BackupSettings.INSTANCE.saveLong("last_backup_time", Long.parseLong(lastBackupTime.getValue()));

                    restoreService.start();
                }

            }
        } else {
            // A null entry means the account query returned nothing, and the restore is failed.
            VwcLogger.trace(TAG, "Get LastBackUpTime Failed.");
            restoreService.markFailed();
            return;
        }
    }


    /**
     * Checks if any Backup task is already in progress (started within the last 20 minutes)
     *
     * @return boolean True/False
     */
    private boolean isBackUpInProgress() {

        // Returns true only when the account's backup_start_timestamp lies within the last
        // 1,200,000 ms (20 minutes), up to now. The first clause reduces to start > now; the
        // second requires start + 1,200,000 to be later than now. With now at 10,000,000, a start
        // of 9,500,000 counts and 8,000,000 does not; a missing entry or value gives false.
        TimestampedPair lastBackupStartKey = BackendDataSync.fetchAccount("backup_start_timestamp");

        // A start time lying in the future is not treated as a running backup
        return !(lastBackupStartKey != null && lastBackupStartKey.getValue() != null &&
                (Long.parseLong(lastBackupStartKey.getValue()) + 1200000L - System.currentTimeMillis()) > 1200000L)
                && (lastBackupStartKey != null && lastBackupStartKey.getValue() != null &&
                Long.parseLong(lastBackupStartKey.getValue()) + 1200000L > System.currentTimeMillis());
    }


    /**
     * Inserts into BackUp Queue, Some objects which might have modified and needed BackUp
     *
     * @param key     type of the entry
     * @param id      id of the object
     * @param started remote id of the object
     * @param vin     VIN of the vehicle, current vehicle's VIN if empty
     * @param extra   additional data
     */
    private void addToBackUpTable(String key, long id, long started, String vin, String extra) {

        // Untouched challenges are filtered here, so every caller, including the full queue, skips
        // them.
        if (!shouldBackUpItem(key, id)) return;

        // The dongle key creates no row; it only refreshes the stored event count.
        if ("dongle".equals(key)) {

            PreferenceStore.INSTANCE.setLong("dongle_count", AvaCarDatabase.getInstance().getEventDao().count());

            return;
        }

        // Looking up by type and entity id keeps at most one row per pair: a repeated change
        // updates the existing row instead of inserting a duplicate.
        BackUpItem item = AvaCarDatabase.getInstance().getSyncDao().findByTypeAndId(key, id);
        // Vehicle rows keep the vin they were given, which may be empty; every other type falls
        // back to the current vehicle's VIN.
        if (TextUtils.isEmpty(vin) && !"vehicle".equals(key)) {
            vin = ActiveVehicleManager.ensureCurrentVehicle().getVin();
        }

        if (TextUtils.isEmpty(extra)) {
            extra = "";
        }

        if (item == null) {
            VwcLogger.debug(TAG, "Adding to BackUp TBL" + key + "/" + id);
            item = new BackUpItem();
            item.setEntityId(id);
            item.setType(key);
            item.setVin(vin);
            item.setRemoteId(started);
            item.setExtra(extra);
            // New vehicle image rows are inserted with uploadRequired false; every other new row
            // requires upload.
            item.setUploadRequired(!"vehicleimage".equals(key));
            AvaCarDatabase.getInstance().getSyncDao().insert(item);
        } else {
            VwcLogger.debug(TAG, "Updating to BackUp TBL " + key + "/" + id);
            // Existing rows keep their remote id and upload flag; only the timestamp, vin and
            // extra change.
            item.setTimestamp(System.currentTimeMillis());
            item.setVin(vin);
            item.setExtra(extra);
            AvaCarDatabase.getInstance().getSyncDao().update(item);
        }
    }


    /**
     * ParentMethod to verify status of Backup before initiating BackUp request
     */
    private void scheduleBackUp() {
        // Needs a logged-in user and backup switched on. If nothing is pending it returns;
        // otherwise it either requests delayed work and re-arms the job, or hands over to
        // scheduleSuggestedBackUp once the delay has passed.
        if (!BackUpManager.isLoggedIn()) {
            return;
        }

        if (!BackUpManager.isBackUpEnabled()) {
            VwcLogger.debug(TAG, " BackUp Settings is OFF");

            // With backup switched off, only the service's auto-backup disabling runs, and no work
            // or job is scheduled.
            backUpService.disableAutoBackUpIfNeeded();

            return;
        }

        boolean hasWifi = NetworkUtils.isWifiConnected(context);
        boolean isConnected = NetworkUtils.isConnected(context);

        // -1 when no backup time is stored, which puts both deadlines below in the past and leads
        // straight to scheduleSuggestedBackUp.
        long lastBackup = PreferenceStore.INSTANCE.getLongWithDefault("last_backup_time", -1L);

        BackUpManager.ConnectionType type = BackUpManager.getConnectionType();

        // Wi-Fi, or a BOTH connection setting, counts as online and selects countPending;
        // otherwise countAll is used.
        boolean online = hasWifi || type == BackUpManager.ConnectionType.BOTH;
        long pendingBackUpCount = online ? AvaCarDatabase.getInstance().getSyncDao().countPending() : AvaCarDatabase.getInstance().getSyncDao().countAll();

        if (pendingBackUpCount == 0) {
            VwcLogger.trace(TAG, "No Events to BackUp");
            return;
        }

        // Fewer than 5 pending rows wait until 24 hours after the last backup. With the last
        // backup 2 hours ago, scheduleWork gets a delay of 79,200,000 ms.
        if (pendingBackUpCount < 5) {
            long backUpIn24Hours = lastBackup + 86400000L;

            if (backUpIn24Hours > System.currentTimeMillis()) {
                listener.scheduleWork(1, backUpIn24Hours - System.currentTimeMillis());
            } else {

                // This deadline is lastBackup + 60,000 ms. Once it has passed, the decision moves
                // to scheduleSuggestedBackUp, and the method returns without the scheduleJob call
                // at the end.
                long fortyFiveSecsAfter24Hours = lastBackup + 60000L;

                if (fortyFiveSecsAfter24Hours < System.currentTimeMillis()) {
                    scheduleSuggestedBackUp(online, isConnected, type);
                    return;
                } else {
                    listener.scheduleWork(1, fortyFiveSecsAfter24Hours - System.currentTimeMillis());
                }
            }

        } else {
            // Five or more pending rows skip the 24-hour wait. With the last backup 30 s ago,
            // scheduleWork gets 30,000 ms; after 60 s the suggested-time logic takes over.
            long fortyFiveSecsAfter24Hours = lastBackup + 60000L;


            if (fortyFiveSecsAfter24Hours < System.currentTimeMillis()) {
                scheduleSuggestedBackUp(online, isConnected, type);
                return;
            } else {
                listener.scheduleWork(1, fortyFiveSecsAfter24Hours - System.currentTimeMillis());
            }
        }
        // Reached only after work was requested through scheduleWork, so the periodic job is
        // re-armed alongside it.
        scheduleJob();

    }


    /**
     * Updates primary device if, upgraded from Older Version of Avacar
     */
    private void setPrimaryDeviceOnVersionUpgrade() {

        PreferenceStore store = PreferenceStore.INSTANCE;
        // Runs only while the primary_device_version_upgrade flag is set. The flag is removed once
        // primary status is confirmed or not needed. Otherwise it stays, so a later call checks
        // again, and the listener is told backup is unavailable.
        if (!store.getBooleanWithDefault("primary_device_version_upgrade", false)) {
            return;
        }

        VwcLogger.debug(TAG, "setPrimaryDeviceOnVersionUpgrade");

        boolean result = false;

        Context applicationContext = AvaCarApp.getInstance().getApplicationContext();
        if (BackUpManager.isLoggedIn()) {

            // Being offline while logged in leaves result false, so the flag survives for a later
            // call.
            if (NetworkUtils.isConnected(applicationContext)) {

                // A false result from verifyPrimaryDevice counts as success and clears the flag;
                // otherwise isPrimaryDevice is asked up to twice.
                if (PrimaryDeviceCheck.getInstance().verifyPrimaryDevice(applicationContext)) {

                    result = PrimaryDeviceCheck.getInstance().isPrimaryDevice(applicationContext);

                    if (!result) {
                        result = PrimaryDeviceCheck.getInstance().isPrimaryDevice(applicationContext);
                    }
                } else {
                    result = true;
                }
            }
        } else {
            // Not needed when logged out
            result = true;
        }

        if (result) {
            store.removeKeys(new String[]{"primary_device_version_upgrade"});
        } else {
            listener.onBackUpUnavailable();
        }
    }


    /**
     * Checks preconditions and runs the BackUp through BackUpService
     */
    private boolean startBackUp(boolean isOnDemand) {
        // Checks run in order, and each failure reports STATE_FAILED with its own code: 3 for not
        // logged in, -1 for no VIN or backend unavailable, 2 for no network, 1 for listener busy.
        VwcLogger.debug(TAG, "startBackup:begin");

        if (!BackUpManager.isLoggedIn()) {
            listener.updateState(BackUpManager.BackUpState.STATE_FAILED, 3);
            return false;
        }

        if (TextUtils.isEmpty(ActiveVehicleManager.ensureCurrentVehicle().getVin())) {
            VwcLogger.debug(TAG, "No back Up till there is a valid Vin");
            listener.updateState(BackUpManager.BackUpState.STATE_FAILED, -1);
            return false;
        }

        if (!NetworkUtils.isConnected(context)) {
            listener.onBackUpUnavailable();
            listener.updateState(BackUpManager.BackUpState.STATE_FAILED, 2);
            return false;
        }

        if (!BackendDataSync.isBackendAvailable()) {

            // With the backend unavailable, a suggested time one minute ahead is stored and work
            // is requested for that 60,000 ms delay; scheduleSuggestedBackUp and scheduleJob both
            // read the stored value.
            long suggestedTime = System.currentTimeMillis() + 60000L;
            PreferenceStore.INSTANCE.setLong("suggested_backup_time", suggestedTime);
            listener.updateState(BackUpManager.BackUpState.STATE_FAILED, -1);
            listener.scheduleWork(1, suggestedTime - System.currentTimeMillis());
            return false;
        }


        if (listener.busy) {
            listener.updateState(BackUpManager.BackUpState.STATE_FAILED, 1);
            return false;
        }

        setPrimaryDeviceOnVersionUpgrade();

        // The in-progress flag is set around the synchronous runBackUp call, and its result
        // becomes this method's return value.
        BackUpManager.getRunState().setBackUpInProgress(true);

        boolean result = backUpService.runBackUp(isOnDemand);

        BackUpManager.getRunState().setBackUpInProgress(false);

        // A job started by the system is marked finished here, and the next job is scheduled
        // afterwards.
        BackUpAndRestoreJobService instance = BackUpAndRestoreJobService.getInstance();
        if (instance != null) {
            instance.finishPendingJob();

        }

        scheduleJob();
        return result;

    }

    /**
     * Verifies if server suggested BackUp time is out dated, If out of date proceed to BackUp immediately
     *
     * @param online      whether Wi-Fi is connected or both connection types are allowed
     * @param isConnected whether a network connection is available
     * @param type        configured connection type
     */
    private void scheduleSuggestedBackUp(boolean online, boolean isConnected, BackUpManager.ConnectionType type) {

        // Without a connection, the listener is told backup is unavailable; with a WLAN-only
        // setting and no Wi-Fi, nothing happens.
        if (!isConnected || (type == BackUpManager.ConnectionType.ONLY_WLAN && !online)) {

            if (!isConnected) {
                listener.onBackUpUnavailable();
            }

        } else {
            long scheduledTime = PreferenceStore.INSTANCE.getLongWithDefault("suggested_backup_time", -1L);

            // A stored suggested time in the future only re-arms the job; a missing or past one
            // asks the listener to retry in 10,000 ms.
            if (-1 != scheduledTime && scheduledTime > System.currentTimeMillis()) {
                VwcLogger.trace(TAG, "Waiting for Server Suggested Time");

                scheduleJob();
            } else {
                listener.scheduleRetry(10000L);
            }

        }

    }

    /**
     * Resets the BackUp state, updates the primary device if needed and schedules BackUp
     */
    private void refreshBackUp() {
        // Resets the listener's backup state and rechecks the primary device before scheduling, in
        // that order.
        listener.onBackUpReset();
        setPrimaryDeviceOnVersionUpgrade();
        scheduleBackUp();
    }


    /**
     * Schedules a Job with Job Manager which auto restarts BackUp @ apt time
     */
    private void scheduleJob() {

        // The job fires at the later of the server-suggested time and 24 hours after the last
        // backup, or 24 hours after now if none is stored. With the last backup at T and a
        // suggested time of T+90,000,000, it fires at T+90,000,000; with a suggested time of -1,
        // it fires at T+86,400,000.
        PreferenceStore preferenceStore = PreferenceStore.INSTANCE;
        long lastSuggestedBackup = preferenceStore.getLongWithDefault("suggested_backup_time", -1L);
        long scheduledNext24HoursTime = preferenceStore.getLongWithDefault("last_backup_time", -1L);

        if (scheduledNext24HoursTime == -1) {
            scheduledNext24HoursTime = System.currentTimeMillis();
        }
        scheduledNext24HoursTime += 86400000L;
        long scheduledTime = lastSuggestedBackup > scheduledNext24HoursTime ? lastSuggestedBackup : scheduledNext24HoursTime;

        // The fixed job id 1212 is cancelled before scheduling, so only one such job is pending at
        // a time.
        JobInfo.Builder builder = new JobInfo.Builder(1212,
                new ComponentName(AvaCarApp.getInstance().getApplicationContext(), BackUpAndRestoreJobService.class));
        // Any network type satisfies the job's network requirement.
        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
        builder.setMinimumLatency(scheduledTime - System.currentTimeMillis());

        JobScheduler jobScheduler = (JobScheduler) AvaCarApp.getInstance().getApplicationContext().getSystemService(Context.JOB_SCHEDULER_SERVICE);

        if (jobScheduler != null) {
            jobScheduler.cancel(1212);
            jobScheduler.schedule(builder.build());
        }
        VwcLogger.debug(TAG, "Scheduled Periodic backUp");
    }


    /**
     * Enqueues all locally stored BackUp Data Objects in BackUp Tbl
     */
    private void queueAllForBackUp(int state) {
        // Loads every table up front, then adds one sync row per record. Progress is reported as
        // state plus 5, 10, 20, 25 and 30, so handleLogOut shows 5 to 30 and runFullBackUp shows
        // 75 to 100.
        List<de.daldazo.avacar.model.car.Vehicle> vehicles = AvaCarDatabase.getInstance().getNotificationDao().getAll();
        List<Challenge> challenges = AvaCarDatabase.getInstance().getChallengeDao().getAll();
        List<Achievement> achievements = AvaCarDatabase.getInstance().getSessionDao().getAll();
        List<de.daldazo.avacar.model.car.Parking> chargeSessions = AvaCarDatabase.getInstance().getChargingDao().getAll();
        List<de.daldazo.avacar.model.car.Tire> tires = AvaCarDatabase.getInstance().getCarDao().getAll();
        List<Trip> trips = AvaCarDatabase.getInstance().getAssetDao().getAll();
        List<RefuellingStop> refuellingStops = AvaCarDatabase.getInstance().getPreferenceDao().getAll();
        List<ServiceAppointment> appointments = AvaCarDatabase.getInstance().getProfileDao().getAll();
        List<CarDocument> documents = AvaCarDatabase.getInstance().getCapabilityDao().getAll();
        List<ServiceEntry> consents = AvaCarDatabase.getInstance().getAccountDao().getAll();
        List<ChallengeRecord> challengeRecords = AvaCarDatabase.getInstance().getMessageDao().getAll();
        List<ProValue> proValues = AvaCarDatabase.getInstance().getTokenDao().getAll();


        listener.updateState(BackUpManager.BackUpState.STATE_PROGRESS, state + 5);

        for (de.daldazo.avacar.model.car.Vehicle vehicle : vehicles) {
            addToBackUpTable("vehicle", vehicle.getId(), 0, null, null);
            // A photo or a favourite service partner gets its own row, keyed by the vehicle id.
            if (vehicle.getCarPhoto() != null) {
                addToBackUpTable("vehicleimage", vehicle.getId(), 0, null, null);
            }
            if (vehicle.getFavouriteServicePartnerId() != null) {
                addToBackUpTable("vehicleservice_partner", vehicle.getId(), 0, null, null);
            }
        }

        for (Challenge challenge : challenges) {
            addToBackUpTable("challenge", challenge.getId(), 0, null, null);
        }

        listener.updateState(BackUpManager.BackUpState.STATE_PROGRESS, state + 10);

        for (Achievement achievement : achievements) {
            addToBackUpTable("score", achievement.getId(), 0, null, null);
        }


        for (de.daldazo.avacar.model.car.Tire tire : tires) {
            addToBackUpTable("tires", tire.getId(), 0, null, null);
        }

        for (ServiceAppointment appointment : appointments) {
            addToBackUpTable("service_appointment", appointment.getId(), 0, null, null);
            // A document is matched to an appointment when its category is SERVICE_AND_DATE and
            // its createdAt equals the appointment id; each match is queued with its built URL as
            // the extra.
            for (CarDocument document : documents) {

                if (document.getCategory() == CarDocument.DocumentCategory.SERVICE_AND_DATE
                        && document.getCreatedAt() == appointment.getId()) {

                    String url = AdditionalUrlDaoBase.getInstance().buildUrl(document);
                    addToBackUpTable("additional_url", document.getId(), 0, null, url);
                }
            }
        }
        listener.updateState(BackUpManager.BackUpState.STATE_PROGRESS, state + 20);

        for (Parking session : chargeSessions) {
            addToBackUpTable("parking", session.getId(), 0, null, null);
        }

        for (Trip trip : trips) {
            addToBackUpTable("trip", trip.getId(), 0, null, null);
        }

        listener.updateState(BackUpManager.BackUpState.STATE_PROGRESS, state + 25);

        for (RefuellingStop refuellingStop : refuellingStops) {
            addToBackUpTable("refuel_stop", refuellingStop.getId(), 0, null, null);
        }

        for (ServiceEntry consent : consents) {
            addToBackUpTable("consent", consent.getId(), 0, null, null);
        }

        for (ProValue proValue : proValues) {
            // Pro values whose vehicle is not found are skipped; the rest carry that vehicle's VIN
            // rather than the current one.
            Vehicle vehicle = AvaCarDatabase.getInstance().getNotificationDao().findById(proValue.getVehicleId());
            if (vehicle != null) {
                addToBackUpTable("pro_values", proValue.getId(), 0, vehicle.getVin(), null);
            }
        }

        PreferenceStore.INSTANCE.setLong("dongle_count", AvaCarDatabase.getInstance().getEventDao().count());

        // Each default setting key except current_vin is queued with id -1 and remote id -1, the
        // same form handleMessage uses for a single setting.
        for (String[] keyValue : SettingsDefaults.DEFAULTS) {

            if ("current_vin".equals(keyValue[0])) {
                continue;
            }
            addToBackUpTable(keyValue[0], -1, -1, null, null);
        }

        for (ChallengeRecord challengeRecord : challengeRecords) {
            addToBackUpTable("contract_insurance", challengeRecord.getId(), 0, null, null);
        }

        // Pauses 2 seconds on this thread before the primary device check; an interrupt is logged
        // and the thread's interrupt flag is restored.
        try {
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            VwcLogger.logThrowable(e);
            Thread.currentThread().interrupt();
        }

        // Setting the flag first makes setPrimaryDeviceOnVersionUpgrade run its check instead of
        // returning early.
        PreferenceStore.INSTANCE.setBoolean("primary_device_version_upgrade", true);
        setPrimaryDeviceOnVersionUpgrade();
        listener.updateState(BackUpManager.BackUpState.STATE_PROGRESS, state + 30);

    }

    /**
     * Extract & Updates BackUp table,
     * The information if any of inserted/updated objects are of interest for cloud
     */
    private void handleContentChange(String changed) {

        // Expects key/ids/remoteIds, optionally followed by /vin, or by two more parts ending in
        // the extra; ids are joined by ", ". For example, "trip/5, 6/11, 12" queues trip 5 with
        // remote id 11 and trip 6 with remote id 12. A remote part that is empty or "null" gives
        // remote id 0.
        if (changed == null) {
            return;
        }

        VwcLogger.debug(TAG, "handleContentChange" + changed);

        String[] split = changed.split("/");

        // Fewer than three parts, or an empty or "null" key or id list, is only logged.
        if (split.length >= 3 && !(isEmptyOrNull(split[0]) || isEmptyOrNull(split[1]))) {

            String key = split[0];

            String[] ids = split[1].split(", ");
            String[] remoteIds = isEmptyOrNull(split[2]) ? null : split[2].split(", ");
            String vin = null;
            String extra = null;

            // With four parts, the last one is the VIN; with five, the fourth part is not read and
            // the fifth is the extra.
            if (split.length == 4) {
                vin = split[3];
            } else if (split.length == 5) {
                extra = split[4];
            }

            int idIndex = 0;
            for (String id : ids) {

                // Remote ids are consumed in step with ids, so the remote list needs at least as
                // many entries as the id list.
                addToBackUpTable(key, Long.parseLong(id), remoteIds == null ? 0 : Long.parseLong(remoteIds[idIndex++]), vin, extra);
            }
        } else {
            VwcLogger.debug(TAG, changed + "not right");
        }
    }

    /**
     * Verifies state & Triggers Deauthentication
     */
    private void deauthenticateIfRestoreStarted() {
        // restore_started is cleared on the logout paths; if it is still set when the handler is
        // built, the session is deauthenticated.
        boolean restoreStarted = PreferenceStore.INSTANCE.getBooleanValue("restore_started", false);
        if (restoreStarted) {
            VwcLogger.debug(TAG, "RESTORE_STARTED flag is set - start deauthentication!");
            AvaCarApp.getInstance().getDataStore().deauthenticate();
        }
    }

    /**
     * Checks weather current field fits for BackUp,
     *
     * @param changed Name of Table
     * @param id      Object needs check
     * @return Boolean
     */
    private boolean shouldBackUpItem(String changed, long id) {

        // Only challenges are filtered: an unknown id is skipped, and a known one is backed up
        // once its expiry, completion, progress or timeout is positive or it has started. Every
        // other type passes.
        boolean shouldBackUp = true;

        if ("challenge".equals(changed)) {

            Challenge challenge = ChallengeRepository.instance.getChallengeById(id);
            if (challenge == null) return false;

            shouldBackUp = challenge.getExpiryTime() > 0
                    || challenge.getCompleteTime() > 0
                    || challenge.getProgress() > 0
                    || challenge.getTimeoutMillis() > 0
                    || challenge.isStarted();
        }


        return shouldBackUp;
    }

    /**
     * Package-private pass-throughs to the two services.
     */
    boolean restoreTrip(Trip tripToRestore) {
        return restoreService.restore(tripToRestore);
    }

    boolean isRestorePending() {
        return restoreService.isPending();
    }

    int[] getBackUpCounts() {
        return backUpService.getCounts();
    }

    @Override
    public void handleMessage(Message msg) {
        // Codes 0, 1 and 6 break out of the switch and then call scheduleBackUp; every other code
        // returns, and unknown codes do nothing. Codes 4, 7, 10, 11 and 12 store msg.obj as the
        // run state payload before acting.
        if (msg == null) {
            return;
        }

        VwcLogger.debug(TAG, "handleMessage " + BackUpManager.describeMessage(msg.what));

        switch (msg.what) {
            case 3:
                queueAllForBackUp(0);
                return;

            case 2:
                startBackUp(false);
                return;

            case 0:
                // msg.obj must be the slash-separated change string; null is ignored.
                handleContentChange((String) msg.obj);
                listener.onContentChanged();
                break;

            case 1:
                break;

            case 9:

                refreshBackUp();
                return;

            case 4:
                BackUpManager.getRunState().setPayload(msg.obj);
                handleLogIn();
                return;

            case 6:
                // msg.obj is a setting key, queued with ids -1 like the defaults in
                // queueAllForBackUp.
                addToBackUpTable((String) msg.obj, -1, -1, null, null);
                break;

            case 7:
                BackUpManager.getRunState().setPayload(msg.obj);
                startBackUp(true);
                return;


            case 5:
                handleLogOut();
                return;

            case 8:
                // Aborting and stopping the restore run on new threads, so this looper keeps
                // handling messages while they run.
                Thread backUp = new Thread(this::abortRestore);
                backUp.start();
                return;

            case 12:
                BackUpManager.getRunState().setPayload(msg.obj);
                Thread thread = new Thread(this::stopRestoreService);
                thread.start();
                return;

            case 11:
                BackUpManager.getRunState().setPayload(msg.obj);
                runFullBackUp();
                return;

            case 10:
                BackUpManager.getRunState().setPayload(msg.obj);
                logOut();
                return;

            default:
                return;
        }
        scheduleBackUp();

    }

    private void runFullBackUp() {

        // Deletes local data tables and settings, then re-queues what remains. The state goes to
        // STARTED, progress runs from 10 to 72 during the deletes, queueAllForBackUp adds 75 to
        // 100, and success ends at 100. Not logged in (3), no network (2) and server not ready (2)
        // fail before anything is deleted.
        listener.updateState(BackUpManager.BackUpState.STATE_STARTED, -1);

        if (!BackUpManager.isLoggedIn()) {
            listener.updateState(BackUpManager.BackUpState.STATE_FAILED, 3);
            return;
        }

        if (!NetworkUtils.isConnected(context)) {

            listener.updateState(BackUpManager.BackUpState.STATE_FAILED, 2);
            return;
        }

        // Step 1 : notifying progress

        listener.updateState(BackUpManager.BackUpState.STATE_PROGRESS, 10);

        // Step 2 : verifying server status

        if (!BackendDataSync.isReady()) {

            listener.updateState(BackUpManager.BackUpState.STATE_FAILED, 2);
            return;
        }

        listener.updateState(BackUpManager.BackUpState.STATE_PROGRESS, 35);

        // Both sync flags are set for the clean-up and cleared again just before success is
        // reported.
        listener.dataSync.setSyncing(true);
        listener.vehicleSync.setSyncing(true);

        // Step 3 : clean up


        AvaCarDatabase.getInstance().getAssetDao().resetExportFlags();

        listener.updateState(BackUpManager.BackUpState.STATE_PROGRESS, 40);

        AvaCarDatabase.getInstance().getNotificationDao().deleteAll();

        listener.updateState(BackUpManager.BackUpState.STATE_PROGRESS, 45);
        AvaCarDatabase.getInstance().getCarDao().deleteAll();


        listener.updateState(BackUpManager.BackUpState.STATE_PROGRESS, 48);
        AvaCarDatabase.getInstance().getMessageDao().deleteAll();
        listener.updateState(BackUpManager.BackUpState.STATE_PROGRESS, 50);
        ChallengeRepository.instance.resetChallengeProgress();
        listener.updateState(BackUpManager.BackUpState.STATE_PROGRESS, 55);
        AvaCarDatabase.getInstance().getSessionDao().deleteAll();

        listener.updateState(BackUpManager.BackUpState.STATE_PROGRESS, 58);
        AvaCarDatabase.getInstance().getChargingDao().deleteAll();

        listener.updateState(BackUpManager.BackUpState.STATE_PROGRESS, 60);
        AvaCarDatabase.getInstance().getPreferenceDao().deleteAll();

        listener.updateState(BackUpManager.BackUpState.STATE_PROGRESS, 66);
        BackupSettings.INSTANCE.clearAll();
        BackUpManager.getRunState().setFullBackUpRunning(false);

        listener.updateState(BackUpManager.BackUpState.STATE_PROGRESS, 67);
        AvaCarDatabase.getInstance().getProfileDao().deleteAll();

        listener.updateState(BackUpManager.BackUpState.STATE_PROGRESS, 68);
        AvaCarDatabase.getInstance().getCapabilityDao().deleteAll();
        AvaCarDatabase.getInstance().getAccountDao().deleteAll();

        listener.updateState(BackUpManager.BackUpState.STATE_PROGRESS, 69);
        AvaCarDatabase.getInstance().getSettingsDao().deleteAll();

        listener.updateState(BackUpManager.BackUpState.STATE_PROGRESS, 70);
        AvaCarDatabase.getInstance().getTokenDao().deleteAll();

        listener.updateState(BackUpManager.BackUpState.STATE_PROGRESS, 72);
        AvaCarDatabase.getInstance().getSyncDao().deleteAll();

        // After the deletes, the active vehicle is reloaded, challenge_version is reset to 0 and
        // challenges are updated before everything is queued.
        ActiveVehicleManager.instance.reload();
        PreferenceStore.INSTANCE.setInt("challenge_version", 0);
        ChallengeRepository.instance.updateChallenges(false, true);
        queueAllForBackUp(70);
        // A last_backup_time of -1 makes the next scheduleBackUp treat backup as never run.
        PreferenceStore.INSTANCE.setLong("last_backup_time", -1);

        listener.dataSync.setSyncing(false);
        listener.vehicleSync.setSyncing(false);
        listener.updateState(BackUpManager.BackUpState.STATE_BACKUP_SUCCESS, 100);

    }


    boolean isRestoreRunning() {
        return restoreService.isRunning();
    }

    private void abortRestore() {

        restoreService.abort();
    }

    void logOut() {
        // If a dongle or trip device is connected, it disconnects, resets trip tracking, stops
        // location tracking, subscribes to pro values and waits 2 seconds before deauthenticating.
        DongleConnectionManager dongleConnectionManager = DongleConnectionManager.instance;
        if (dongleConnectionManager.isConnected() || TripConnectionReceiver.instance.isCurrentDeviceConnected()) {
            dongleConnectionManager.disconnect();

            TripTracker.INSTANCE.resetTripState();
            AvaCarApp.getInstance().stopLocationTracking();

            ProValueManager.getInstance().subscribeToProValues();

            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                VwcLogger.warn(TAG, "Exception while logging Out", e);
                Thread.currentThread().interrupt();
            }
        }

        // Deauthentication is tried up to 3 times, 1 second apart, stopping as soon as the login
        // state reads false.
        int loop = 0;
        while (loop++ < 3) {
            AvaCarApp.getInstance().getDataStore().deauthenticate();

            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                VwcLogger.warn(TAG, "Exception while logging Out", e);
                Thread.currentThread().interrupt();

            }

            if (!BackUpManager.isLoggedIn()) {
                break;
            }
        }

        // If still logged in after the tries, the listener's restore and logout flags are reset;
        // otherwise restore_started is cleared so the constructor does not deauthenticate again.
        if (BackUpManager.isLoggedIn()) {
            listener.setRestoreRunning(false);
            listener.setLoggingOut(false);
        } else {
            PreferenceStore.INSTANCE.setBoolean("restore_started", false);
        }
    }

    private boolean isEmptyOrNull(String toCheck) {
        // Treats the literal text "null" like an empty string.
        return TextUtils.isEmpty(toCheck) || "null".equals(toCheck);
    }
}
