/*
 * Runs the backup and restore workflow on this handler's Looper thread. handleMessage turns
 * integer message codes into work: queueing changed records as rows of a pending-backup table,
 * deciding when a backup is due, running or scheduling it, checking on login whether a cloud
 * restore is needed, and resetting everything for a full re-upload. queueItem inserts or refreshes
 * rows keyed by table name and reference id, and checkBackUpDue uses the row count to choose the
 * timing. Timing state lives in the preference keys last_backup_time, suggested_backup_time,
 * restore_started and primary_device_version_upgrade, in delayed message 1 posts through the
 * coordinator, and in a JobScheduler job with id 1212. BackUpService and RestoreService, both
 * built with the same coordinator, do the upload and restore work.
 */
package app.core;

import de.daldazo.avacar.model.car.Parking;
import de.daldazo.avacar.model.car.ServiceAppointment;
import de.daldazo.avacar.model.car.Trip;
import de.daldazo.avacar.model.car.Vehicle;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.backend_integration.backup_restore.BackendDataSync;
import de.daldazo.avacar.backend_integration.backup_restore.PrimaryDeviceCheck;
import de.daldazo.avacar.backend_integration.backup_restore.services.BackUpAndRestoreJobService;
import de.daldazo.avacar.backend_integration.backup_restore.services.BackUpService;
import de.daldazo.avacar.backend_integration.backup_restore.services.RestoreService;
import de.daldazo.avacar.persistence.AvaCarDatabase;
import de.daldazo.avacar.settings.LabeledEntry;
import de.daldazo.avacar.settings.PreferenceStore;

import java.util.List;

public class BackUpHandler extends Handler {

    private static final String TAG = "eodsPVge63";

    BackUpService backUpService;
    private BackUpManager coordinator;
    private RestoreService restoreService;
    /**
     * Read once when the handler is built, from the application instance, so it holds the
     * application context rather than an activity context.
     */
    private Context context = AvaCarApp.getInstance().getApplicationContext();


    /**
     * Building the handler already schedules the periodic job and force-logs-out a restore left
     * half done. Both run on the constructing thread, before any message reaches handleMessage.
     */
    BackUpHandler(Looper looper, BackUpManager backUpManager) {
        super(looper);
        coordinator = backUpManager;
        backUpService = new BackUpService(coordinator);
        restoreService = new RestoreService(coordinator);
        schedulePeriodicBackUp();
        resumeInterruptedRestore();
    }


    /**
     * Besides null and "", the literal text "null" also counts as empty, so a description part
     * made from a null value is rejected the same way as a missing one.
     */
    private boolean isNullOrEmpty(String str) {
        return TextUtils.isEmpty(str) || "null".equals(str);
    }

    /**
     * Applies the cloud "auto_backUp" account entry only when it and its description are present.
     * The entry's timestamp, not its description, is stored under the entry's own title.
     */
    private void applyAutoBackUpSetting() {
        LabeledEntry cloudSetting = BackendDataSync.fetchAccount("auto_backUp");
        if (cloudSetting == null || cloudSetting.getDescription() == null) {
            AppLog.error(TAG, "Discard above autoBackup Not found error log");
            return;
        }
        long autoBackUp = cloudSetting.getTimestamp();
        SettingsBackup.instance.storeLong(cloudSetting.getTitle(), autoBackUp);
    }

    /**
     * True only when this device matches the primary device and both the local and cloud
     * last-backup times are positive and equal. For example, local 1000 and cloud 1000 gives true,
     * while local 1000 and cloud 0 gives false. The cloud description must hold a decimal long, or
     * parseLong throws.
     */
    private boolean isBackUpAlreadyCurrent() {
        boolean isPrimaryDevice = PrimaryDeviceCheck.getInstance().matchesPrimaryDevice(context);
        LabeledEntry cloudSetting = BackendDataSync.fetchAccount("last_backup_time");
        long latestCloudBackUp = 0L;
        if (cloudSetting != null && cloudSetting.getDescription() != null) {
            latestCloudBackUp = Long.parseLong(cloudSetting.getDescription());
        }
        long localBackUp = BackUpManager.getLastBackUpTime();
        return isPrimaryDevice && localBackUp > 0 && latestCloudBackUp > 0 && localBackUp == latestCloudBackUp;
    }

    /**
     * Decides between doing nothing, posting a delayed message 1 that re-enters this method, and
     * starting a backup. Leaving early because the user is logged out or auto backup is off skips
     * the periodic job rescheduling at the end.
     */
    private void checkBackUpDue() {
        if (!BackUpManager.isLoggedIn()) {
            return;
        }
        if (!BackUpManager.isAutoBackUpEnabled()) {
            AppLog.warn(TAG, " BackUp Settings is OFF");
            backUpService.disableAutoBackUpIfNeeded();
            return;
        }
        boolean isWlan = NetworkUtils.isWifiConnected(context);
        boolean isConnected = NetworkUtils.isNetworkAvailable(context);

        // -1 stands for "no backup recorded". With that value both time checks below fall into the
        // immediate-backup branch, because -1 + 60000 is far below the current time.
        long latestCloudBackUp = PreferenceStore.INSTANCE.getLong("last_backup_time", -1);
        BackUpManager.ConnectionType connectionType = BackUpManager.getConnectionType();
        // A connection counts as good on Wi-Fi, or on any network when the user allowed BOTH
        // connection types.
        boolean isConnectionOk = isWlan || connectionType == BackUpManager.ConnectionType.BOTH;

        // On a good connection every queued row counts. Otherwise only rows with the mobile flag
        // count, which leaves out vehicle images because queueItem clears their flag.
        long pendingEvents = isConnectionOk ? AvaCarDatabase.requireInstance().getRemoteCommandDao().count() : AvaCarDatabase.requireInstance().getRemoteCommandDao().countMobileFlagged();

        // Step 1: No Events to Backup
        if (pendingEvents == 0) {
            AppLog.warn(TAG, "No Events to BackUp");
            return;
        }

        // Example: 3 pending rows and a last backup 10 hours ago give nextBackupTime = last + 24
        // h, which is 14 h ahead, so message 1 is posted with a 14-hour delay. With 5 or more
        // rows, or when 24 h have passed, the one-minute rule below applies instead.
        long nextBackupTime;
        // Step 2: Wait for 24 hour if less than 5 events need Backup
        if (pendingEvents < 5 && (nextBackupTime = latestCloudBackUp + 86400000L) > System.currentTimeMillis()) {
            // The delay is measured again here, so it is the time still left until 24 hours after
            // the last cloud backup.
            coordinator.postMessageDelayed(1, nextBackupTime - System.currentTimeMillis());
        } else {
            //Back up once a minute has passed since the last backup
            if (latestCloudBackUp + 60000L < System.currentTimeMillis()) {
                // Returns straight away because scheduleOrRunBackUp reschedules the periodic job
                // itself whenever it waits for a server-suggested time.
                scheduleOrRunBackUp(isConnectionOk, isConnected, connectionType);
                return;
            }
            // Less than a minute has passed since the last backup, so it retries once the rest of
            // that minute has gone.
            coordinator.postMessageDelayed(1, latestCloudBackUp + 60000L - System.currentTimeMillis());
        }
        // Reached only in the two waiting branches, so the periodic job still stays as a fallback
        // next to the delayed message.
        schedulePeriodicBackUp();
    }

    /**
     * Only does work while the upgrade flag is set. It counts as finished when logged out, when
     * verifyPrimaryDevice returns false, or when isPrimaryDevice succeeds within two tries. With
     * no network, or after two failed tries, a network job is scheduled and the flag stays set, so
     * the next call tries again.
     */
    private void setPrimaryDeviceOnUpgrade() {
        if (!PreferenceStore.INSTANCE.getFlagOrDefault("primary_device_version_upgrade", false)) {
            return;
        }
        AppLog.error(TAG, "setPrimaryDeviceOnVersionUpgrade");
        boolean success = false;
        Context context = AvaCarApp.getInstance().getApplicationContext();
        if (BackUpManager.isLoggedIn()) {
            if (NetworkUtils.isNetworkAvailable(context)) {
                if (PrimaryDeviceCheck.getInstance().verifyPrimaryDevice(context)) {
                    // A second try follows at once when the first isPrimaryDevice call returns
                    // false.
                    success = PrimaryDeviceCheck.getInstance().isPrimaryDevice(context);
                    if (!success) {
                        success = PrimaryDeviceCheck.getInstance().isPrimaryDevice(context);
                    }
                } else {
                    success = true;
                }
            }
        } else {
            success = true;
        }

        // Removing the flag makes every later call return at the first check.
        if (success) {
            PreferenceStore.INSTANCE.removeKeys(new String[]{"primary_device_version_upgrade"});
        } else {
            coordinator.scheduleNetworkJob();
        }

    }


    /**
     * Handles message 9: retries pending trip restores, finishes any primary-device setup left
     * from an upgrade, and then checks whether a backup is due, in that order.
     */
    private void runBackUpSequence() {
        coordinator.retryRestoreTrips();
        setPrimaryDeviceOnUpgrade();
        checkBackUpDue();
    }

    /**
     * restore_started is cleared only after a logout succeeds or a forced backup finishes. Finding
     * it set at construction means a restore was cut short, so the user is logged out by force.
     */
    private void resumeInterruptedRestore() {
        if (PreferenceStore.INSTANCE.getBooleanOrDefault("restore_started", false)) {
            //A restore was started earlier and did not finish
            AvaCarApp.getInstance().getServiceManager().logOutForced();
        }
    }

    /**
     * Acts only after logout and only when a forced backup was requested; otherwise nothing
     * changes.
     */
    private void handleLogOut() {
        if (BackUpManager.isLoggedIn()) {
            //No Clear CR if LOGIN state is true
            AppLog.warn(TAG, "LOGIN state true: Should not happen");
            return;
        }
        if (BackUpManager.getInstance().getBackUpForced()) {
            AppLog.error(TAG, "Start handleLogOut");
            // Local data is cleared before everything is queued again, so the queue is rebuilt
            // from what the database holds after clearing.
            coordinator.clearAllData();
            queueAllEntities(0);
            PreferenceStore.INSTANCE.setFlag("restore_started", false);
            // Setting manual-request-pending makes runBackUp fail with code 1 and makes
            // handleRestoreCheck cancel the restore until the flag is cleared.
            coordinator.setManualRequestPending(true);
            BackUpManager.getInstance().setBackUpForced(false);
        }
    }

    /**
     * Queues every stored entity for backup and reports progress as offset plus 5, 10, 20, 25 and
     * 30. With offset 0 that runs from 5 to 30, and with offset 70 from 75 to 100.
     */
    private void queueAllEntities(int offset) {
        List<Vehicle> vehicleInfoList = AvaCarDatabase.requireInstance().getNotificationDao().getAll();
        List<Challenge> challengeInfoList = AvaCarDatabase.requireInstance().getSupportHelper().findAll();
        List<Achievement> usageRecordInfoList = AvaCarDatabase.requireInstance().getSessionDao().getAllScores();
        List<Parking> locationInfoList = AvaCarDatabase.requireInstance().getChargingDao().getAllParkings();
        List<de.daldazo.avacar.model.car.Tire> tireInfoList = AvaCarDatabase.requireInstance().getCarDao().getAll();
        List<Trip> tripInfoList = AvaCarDatabase.requireInstance().getAssetDao().getAllTrips();
        List<RefuellingStop> refuelStopList = AvaCarDatabase.requireInstance().getPreferenceDao().getAll();
        List<ServiceAppointment> appointmentList = AvaCarDatabase.requireInstance().getProfileDao().getAll();
        List<AdditionalUrl> additionalUrls = AvaCarDatabase.requireInstance().getCapabilityDao().getAll();

        // All lists are read before any rows are queued, so rows added by other code during the
        // loops are not picked up in this pass.
        coordinator.notifyProgress(BackUpManager.BackUpState.STATE_PROGRESS, offset + 5);

        // Each vehicle always gets a "vehicle" row. It gets extra rows under the same vehicle id
        // only when it has a photo or a favourite service partner.
        for (Vehicle vehicleInfo : vehicleInfoList) {
            queueItem("vehicle", vehicleInfo.getVehicleId(), 0, null, null);
            if (vehicleInfo.getCarPhoto() != null) {
                queueItem("vehicleimage", vehicleInfo.getVehicleId(), 0, null, null);
            }
            if (vehicleInfo.getFavouriteServicePartnerId() != null) {
                queueItem("vehicleservice_partner", vehicleInfo.getVehicleId(), 0, null, null);
            }
        }

        for (Challenge challenge : challengeInfoList) {
            queueItem("challenge", challenge.getTimestamp(), 0, null, null);
        }
        coordinator.notifyProgress(BackUpManager.BackUpState.STATE_PROGRESS, offset + 10);

        for (Achievement usageRecordInfo : usageRecordInfoList) {
            queueItem("score", usageRecordInfo.getId(), 0, null, null);
        }

        for (de.daldazo.avacar.model.car.Tire tire : tireInfoList) {
            queueItem("tires", tire.getTimestamp(), 0, null, null);
        }

        for (ServiceAppointment appointment : appointmentList) {
            queueItem("service_appointment", appointment.getTimestamp(), 0, null, null);
            // Additional URLs are queued only under an appointment whose timestamp matches their
            // reference key and only with the SERVICE_AND_DATE type. Other URLs are not queued
            // here. The nested loop costs appointments times URLs comparisons.
            for (AdditionalUrl url : additionalUrls){
                if(url.getRefType() == AdditionalUrl.EntryType.SERVICE_AND_DATE && url.getRefFk() == appointment.getTimestamp()) {
                    String backUpDesc = AdditionalUrlDao.getInstance().buildKey(url);
                    queueItem("additional_url", url.getId(), 0, null, backUpDesc);
                }
            }
        }
        coordinator.notifyProgress(BackUpManager.BackUpState.STATE_PROGRESS, offset + 20);

        for (Parking locationInfo : locationInfoList) {
            queueItem("parking", locationInfo.getId(), 0, null, null);
        }

        for (Trip tripInfo : tripInfoList) {
            queueItem("trip", tripInfo.getTimestamp(), 0, null, null);
        }
        coordinator.notifyProgress(BackUpManager.BackUpState.STATE_PROGRESS, offset + 25);


        for (RefuellingStop refuelInfo : refuelStopList) {
            queueItem("refuel_stop", refuelInfo.getId(), 0, null, null);
        }
        // Dongle data is not queued as rows; only its current event count is stored, the same way
        // queueItem handles type "dongle".
        PreferenceStore.INSTANCE.setLong("dongle_count", AvaCarDatabase.requireInstance().getEventDao().count());

        // Every default setting key is queued with id -1 and timestamp -1, except current_vin,
        // which is skipped.
        for (String[] setting : SettingsDefaults.DEFAULTS) {
            if ("current_vin".equals(setting[0])) {
                continue;
            }
            queueItem(setting[0], -1, -1, null, null);
        }

        try {
            // The 2-second pause blocks this handler's Looper, so messages posted meanwhile wait
            // for it. An interrupt cuts the pause short and the interrupt status is set again.
            Thread.sleep(2000L);
        } catch (InterruptedException exception) {
            AppLog.logException(exception);
            Thread.currentThread().interrupt();
        }
        // Setting the upgrade flag just before the call makes setPrimaryDeviceOnUpgrade do the
        // primary-device check now instead of returning early.
        PreferenceStore.INSTANCE.setFlag("primary_device_version_upgrade", true);
        setPrimaryDeviceOnUpgrade();
        coordinator.notifyProgress(BackUpManager.BackUpState.STATE_PROGRESS, offset + 30);
    }


    // Helper Functions starting

    private void parseAndQueueContent(String backUpDesc) {

        // A null description, as sent with message 0 and no payload, queues nothing, yet the
        // caller still runs updateReminderState and checkBackUpDue.
        if (backUpDesc == null) {
            return;
        }

        AppLog.error(TAG, "handleContentChange" + backUpDesc);
        // The expected layout is "type/ids/timestamps", optionally followed by "/vin" (4 parts) or
        // "/vin/data" (5 parts). With 5 parts both the vin and the data are read.
        String[] parts = backUpDesc.split("/");

        // Needs at least type, ids and timestamps parts, with a usable type and id list. For
        // example "trip/12, 13/100, 200/ABC" gives type trip, ids 12 and 13, timestamps 100 and
        // 200 and vin ABC.
        if (parts.length < 3 || isNullOrEmpty(parts[0]) || isNullOrEmpty(parts[1])) {
            AppLog.error(TAG, backUpDesc + "not right");
            return;
        }
        String type = parts[0];
        String[] ids = parts[1].split(", ");
        // An empty timestamps part gives timestamp 0 for every id. Otherwise it needs at least as
        // many entries as there are ids, or indexing in the loop throws.
        String[] timestamps = isNullOrEmpty(parts[2]) ? null : parts[2].split(", ");
        String vin = parts.length >= 4 ? parts[3] : null;
        // Data is read only with exactly five parts. Six or more parts keep the vin from the
        // fourth part but leave the data null.
        String backUpData = parts.length == 5 ? parts[4] : null;

        int index = 0;
        long timestamp;
        for (String id : ids) {
            // Ids and timestamps must be decimal longs separated by ", "; otherwise parseLong
            // throws and the items not yet queued are dropped.
            timestamp = timestamps == null ? 0 : Long.parseLong(timestamps[index]);
            queueItem(type, Long.parseLong(id), timestamp, vin, backUpData);
            index++;
        }
    }

    /**
     * Upserts one pending-backup row keyed by type and id, after the per-type filter. Type
     * "dongle" never creates a row and only refreshes the stored event count.
     */
    private void queueItem(String type, long id, long timestamp, String vin, String backUpData) {
        if (!shouldBackUpItem(type, id)) {
            return;
        }
        if ("dongle".equals(type)) {
            PreferenceStore.INSTANCE.setLong("dongle_count", AvaCarDatabase.requireInstance().getEventDao().count());
            return;
        }
        BackUp backUp = AvaCarDatabase.requireInstance().getRemoteCommandDao().findByRefIdAndTableName(type, id);
        // An empty vin is replaced by the current profile name for every type except "vehicle",
        // which keeps whatever was passed in.
        vin = TextUtils.isEmpty(vin) && !"vehicle".equals(type) ? CarProfileManager.getInstance().getCurrentProfile().getName() : vin;
        backUpData = TextUtils.isEmpty(backUpData) ? "" : backUpData;

        // New rows take the given timestamp. Existing rows get the current time, and the timestamp
        // argument is ignored for them.
        if (backUp == null) {
            AppLog.error(TAG, "Adding to BackUp TBL" + type + "/" + id);
            BackUp newBackUp = new BackUp();
            newBackUp.setRefId(id);
            newBackUp.setTableName(type);
            newBackUp.setVin(vin);
            newBackUp.setTime(timestamp);
            newBackUp.setExtra(backUpData);
            // Vehicle images are the only rows without the mobile flag, so a mobile-only
            // connection does not count them as pending.
            newBackUp.setMobileFlag(!"vehicleimage".equals(type));
            AvaCarDatabase.requireInstance().getRemoteCommandDao().insert(newBackUp);
        } else {
            AppLog.error(TAG, "Updating to BackUp TBL " + type + "/" + id);
            // Rows already queued are not duplicated; their time, vin and extra are overwritten
            // with the latest values.
            backUp.setTime(System.currentTimeMillis());
            backUp.setVin(vin);
            backUp.setExtra(backUpData);
            AvaCarDatabase.requireInstance().getRemoteCommandDao().update(backUp);
        }
    }


    /**
     * Waits when there is no network at all, and then schedules a network job. Also waits when
     * only WLAN is allowed and the connection is not good, but then posts no job and relies on
     * later triggers.
     */
    private void scheduleOrRunBackUp(boolean isConnectionOk, boolean isConnected, BackUpManager.ConnectionType connectionType) {
        if (!isConnected || (connectionType == BackUpManager.ConnectionType.ONLY_WLAN && !isConnectionOk)) {
            if (!isConnected) {
                coordinator.scheduleNetworkJob();
            }
            return;
        }
        long serverSuggestedTime = PreferenceStore.INSTANCE.getLong("suggested_backup_time", -1);
        // With no server suggestion stored, or one already past, the backup is scheduled 10
        // seconds out. A future suggestion defers the backup to the periodic job, which
        // schedulePeriodicBackUp sets no earlier than that time.
        if (-1L == serverSuggestedTime || serverSuggestedTime <= System.currentTimeMillis()) {
            coordinator.scheduleBackUp(10000L);
        } else {
            AppLog.warn(TAG, "Waiting for Server Suggested Time");
            schedulePeriodicBackUp();
        }
    }

    /**
     * Challenges are backed up only if they still exist and show some activity: a start, a
     * completion, accumulated progress, a change time or a dismissal. Every other type passes.
     */
    private boolean shouldBackUpItem(String type, long id) {
        switch (type) {
            case "challenge":
                Challenge challenge = ChallengeRepository.INSTANCE.findChallenge(id);
                if (challenge == null) {
                    return false;
                }
                return challenge.getStartTime() > 0 ||
                        challenge.getCompletedAt() > 0 ||
                        challenge.getAccumulated() > 0 ||
                        challenge.getModifiedAt() > 0 ||
                        challenge.isDismissed();
            default:
                return true;
        }
    }

    /**
     * Fails with a progress code that names the first blocking condition: 3 when logged out, -1
     * when there is no vin or the backend is unavailable, 2 when offline, and 1 while a manual
     * request is pending. Only after all checks pass does BackUpService do the work.
     */
    private boolean runBackUp(boolean isManualSync) {
        AppLog.error(TAG, "startBackup:begin");
        if (!BackUpManager.isLoggedIn()) {
            coordinator.notifyProgress(BackUpManager.BackUpState.STATE_FAILED, 3);
            return false;
        }
        if (TextUtils.isEmpty(CarProfileManager.getInstance().getCurrentProfile().getName())) {
            AppLog.error(TAG, "No back Up till there is a valid Vin");
            coordinator.notifyProgress(BackUpManager.BackUpState.STATE_FAILED, -1);
            return false;
        }
        if (!NetworkUtils.isNetworkAvailable(context)) {
            coordinator.scheduleNetworkJob();
            coordinator.notifyProgress(BackUpManager.BackUpState.STATE_FAILED, 2);
            return false;
        }
        if (!BackendDataSync.isBackendAvailable()) {
            // Stores a retry time one minute ahead. It also holds back scheduleOrRunBackUp and
            // sets the floor for the next periodic job until that minute has passed.
            long suggestedTime = System.currentTimeMillis() + 60000L;
            PreferenceStore.INSTANCE.setLong("suggested_backup_time", suggestedTime);
            coordinator.notifyProgress(BackUpManager.BackUpState.STATE_FAILED, -1);
            coordinator.postMessageDelayed(1, suggestedTime - System.currentTimeMillis());
            return false;
        }

        // A pending manual request blocks every backup run, both manual and automatic.
        if (coordinator.manualRequestPending) {
            coordinator.notifyProgress(BackUpManager.BackUpState.STATE_FAILED, 1);
            return false;
        }

        setPrimaryDeviceOnUpgrade();
        // The running flag brackets only the BackUpService call, so it is true only while the
        // upload itself runs.
        BackUpManager.getInstance().setBackUpRunning(true);
        boolean backUpResult = backUpService.runBackUp(isManualSync);
        BackUpManager.getInstance().setBackUpRunning(false);
        // Tells the job service, if one exists, that its pending job is done, so a run started by
        // JobScheduler can end.
        BackUpAndRestoreJobService jobService = BackUpAndRestoreJobService.getInstance();
        if (jobService != null) {
            jobService.finishPendingJob();
        }
        schedulePeriodicBackUp();
        return backUpResult;
    }

    /**
     * Schedules job 1212 with any network, at the later of the server-suggested time and 24 hours
     * after the last backup, or 24 hours from now if no backup is recorded. For example, a backup
     * 2 hours ago with no suggestion gives a minimum latency of 22 hours.
     */
    private void schedulePeriodicBackUp() {
        long serverSuggestedTime = PreferenceStore.INSTANCE.getLong("suggested_backup_time", -1);
        long lastBackUp = PreferenceStore.INSTANCE.getLong("last_backup_time", -1);
        long nextPeriodic = 86400000L + ((lastBackUp == -1) ? System.currentTimeMillis() : lastBackUp);
        // A suggestion earlier than the 24-hour mark, including the default -1, is raised to that
        // mark, so the job never runs sooner than 24 hours after the last backup.
        serverSuggestedTime = serverSuggestedTime <= nextPeriodic ? nextPeriodic : serverSuggestedTime;

        JobInfo.Builder builder = new JobInfo.Builder(1212, new ComponentName(AvaCarApp.getInstance().getApplicationContext(), BackUpAndRestoreJobService.class));
        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
        // The latency is the chosen target time minus the current time, measured again at this
        // point.
        builder.setMinimumLatency(serverSuggestedTime - System.currentTimeMillis());
        JobScheduler jobScheduler = (JobScheduler) AvaCarApp.getInstance().getApplicationContext().getSystemService(AvaCarApp.JOB_SCHEDULER_SERVICE);
        if (jobScheduler != null) {
            //Cancel any previous job
            jobScheduler.cancel(1212);
            // Cancelling id 1212 first leaves at most one periodic backup job scheduled.
            jobScheduler.schedule(builder.build());
        }
        AppLog.error(TAG, "Scheduled Periodic backUp");
    }

    /**
     * Handles message 11: resets server-side ids and progress, empties the backup queue and queues
     * everything again for a full re-upload. Progress is reported up to 70 here and from 75 to 100
     * by queueAllEntities.
     */
    private void performFullBackUp() {
        // Initial progress
        coordinator.notifyProgress(BackUpManager.BackUpState.STATE_STARTED, -1);

        // Validate login and network
        if (!BackUpManager.isLoggedIn()) {
            coordinator.notifyProgress(BackUpManager.BackUpState.STATE_FAILED, 3);
            return;
        }

        if (!NetworkUtils.isNetworkAvailable(context)) {
            coordinator.notifyProgress(BackUpManager.BackUpState.STATE_FAILED, 2);
            return;
        }

        // Server login check
        coordinator.notifyProgress(BackUpManager.BackUpState.STATE_PROGRESS, 10);
        if (!BackendDataSync.isDataAvailable()) {
            coordinator.notifyProgress(BackUpManager.BackUpState.STATE_FAILED, 2);
            return;
        }

        // Begin backUp prep
        coordinator.notifyProgress(BackUpManager.BackUpState.STATE_PROGRESS, 35);
        // Change observing and preference listening are paused during the resets so the resets
        // themselves do not queue rows. They are resumed only on the success path below.
        coordinator.changeObserver.setIgnoreChanges(true);
        coordinator.preferenceListener.setPaused(true);

        // Manager reset steps
        AvaCarDatabase.requireInstance().getAssetDao().refreshAll();
        coordinator.notifyProgress(BackUpManager.BackUpState.STATE_PROGRESS, 40);

        AvaCarDatabase.requireInstance().getNotificationDao().refreshAll();
        coordinator.notifyProgress(BackUpManager.BackUpState.STATE_PROGRESS, 45);

        AvaCarDatabase.requireInstance().getCarDao().resetServerIds();
        coordinator.notifyProgress(BackUpManager.BackUpState.STATE_PROGRESS, 50);

        ChallengeRepository.INSTANCE.resetChallengeProgress();
        coordinator.notifyProgress(BackUpManager.BackUpState.STATE_PROGRESS, 55);

        AvaCarDatabase.requireInstance().getSessionDao().clearScores();
        coordinator.notifyProgress(BackUpManager.BackUpState.STATE_PROGRESS, 58);

        AvaCarDatabase.requireInstance().getChargingDao().clear();
        coordinator.notifyProgress(BackUpManager.BackUpState.STATE_PROGRESS, 60);

        AvaCarDatabase.requireInstance().getPreferenceDao().resetServerIdForAllStops();
        coordinator.notifyProgress(BackUpManager.BackUpState.STATE_PROGRESS, 66);

        SettingsBackup.instance.clearAll();
        BackUpManager.getInstance().setAutoBackUpEnabled(false);
        coordinator.notifyProgress(BackUpManager.BackUpState.STATE_PROGRESS, 67);

        AvaCarDatabase.requireInstance().getProfileDao().resetServerIds();
        coordinator.notifyProgress(BackUpManager.BackUpState.STATE_PROGRESS, 68);

        AvaCarDatabase.requireInstance().getCapabilityDao().refresh();
        coordinator.notifyProgress(BackUpManager.BackUpState.STATE_PROGRESS, 69);

        coordinator.notifyProgress(BackUpManager.BackUpState.STATE_PROGRESS, 70);

        // The queue is emptied after the resets and before queueAllEntities, so the rebuilt queue
        // holds each entity once.
        AvaCarDatabase.requireInstance().getRemoteCommandDao().deleteAll();
        CarProfileManager.getInstance().reloadCurrentProfile();
        PreferenceStore.INSTANCE.setInt("challenge_version", 0);
        ChallengeRepository.INSTANCE.updateChallenges(false, true);

        // Replicate all data
        queueAllEntities(70);
        // Setting last_backup_time to -1 makes the next checkBackUpDue treat this as a first
        // backup and run it at once, since both of its time checks pass.
        PreferenceStore.INSTANCE.setLong("last_backup_time", -1L);

        // Cleanup
        coordinator.changeObserver.setIgnoreChanges(false);
        // Observing resumes only after the queue is rebuilt, then success is reported with 100.
        coordinator.preferenceListener.setPaused(false);
        coordinator.notifyProgress(BackUpManager.BackUpState.STATE_SUCCESS, 100);
    }


    /**
     * Reads the cloud backup start time. True only when it lies within the last 20 minutes
     * (1200000 ms). A start time in the future, a missing entry or a null description gives false.
     */
    private boolean isParallelBackUpRunning() {
        LabeledEntry remoteBackUpIdTimestamp = BackendDataSync.fetchAccount("backup_start_timestamp");
        if (remoteBackUpIdTimestamp != null && remoteBackUpIdTimestamp.getDescription() != null) {
            if (Long.parseLong(remoteBackUpIdTimestamp.getDescription()) + 1200000L - System.currentTimeMillis() > 1200000L) {
                return false;
            }
        }
        return remoteBackUpIdTimestamp != null && remoteBackUpIdTimestamp.getDescription() != null &&
                Long.parseLong(remoteBackUpIdTimestamp.getDescription()) + 1200000L > System.currentTimeMillis();
    }

    /**
     * Handles message 4 after login. It ends without a restore when the local and cloud backups
     * match or the cloud has none, fails when the cloud time cannot be read, another backup
     * started within 20 minutes or this device cannot become primary, and otherwise starts the
     * restore.
     */
    private void handleRestoreCheck() {

        if (!BackUpManager.isLoggedIn()) {
            AppLog.warn(TAG, "LOGIN state false: Should not happen");
            coordinator.notifyProgress(BackUpManager.BackUpState.STATE_FAILED, -1);
            return;
        }

        // A pending manual request, such as one set by handleLogOut, cancels the restore before
        // any cloud query.
        if (coordinator.manualRequestPending) {
            restoreService.cancelRestore();
            return;
        }

        if (isBackUpAlreadyCurrent()) {
            AppLog.debug(TAG, "Acme Logout case: No Restore required");
            // Resets the cloud backup start time to "0", so a later check on any device finds no
            // backup in progress.
            BackUpService.saveSetting("backup_start_timestamp", "0");
            coordinator.notifyProgress(BackUpManager.BackUpState.STATE_SUCCESS, 4);
            checkBackUpDue();
            return;
        }

        LabeledEntry backUpTimeSetting = BackendDataSync.fetchAccount("last_backup_time");
        if (backUpTimeSetting == null) {
            AppLog.warn(TAG, "Get LastBackUpTime Failed.");
            restoreService.failRestore();
            return;
        }


        // A readable entry with no description means the account has never been backed up, so only
        // primary-device setup and the auto-backup setting are applied.
        if (backUpTimeSetting.getDescription() == null) {
            //Case 2: If cloud backUp is null, restore not required.
            AppLog.debug(TAG, "Fresh Account: Not required to Restore");
            if (!PrimaryDeviceCheck.getInstance().isPrimaryDevice(context)) {
                AppLog.warn(TAG, "Set Primary failed");
                restoreService.failRestore();
                return;
            }
            applyAutoBackUpSetting();
            coordinator.notifyProgress(BackUpManager.BackUpState.STATE_SUCCESS, 4);
            checkBackUpDue();
            return;
        }


        if (isParallelBackUpRunning()) {
            AppLog.warn(TAG, "Parallel Backup in Progress, Please wait 20 minutes");
            restoreService.failRestore();
            return;
        }

        // Scenario 3: Cloud Restore
        if (!PrimaryDeviceCheck.getInstance().isPrimaryDevice(context)) {
            AppLog.warn(TAG, "Set Primary failed");
            restoreService.failRestore();
            return;
        }


        AppLog.debug(TAG, "Start Restore");
        // The cloud backup time is saved locally before the restore starts, so a completed restore
        // lines up with the cloud time that isBackUpAlreadyCurrent compares. The description must
        // parse as a long.
        SettingsBackup.instance.storeLong("last_backup_time", Long.parseLong(backUpTimeSetting.getDescription()));
        restoreService.startRestore();
    }

    /**
     * Tries normal logout twice and a forced logout on the third attempt, waiting 1 second after
     * each and stopping once logged out. The waits block this handler's Looper.
     */
    void retryLogOut() {
        for (int i = 0; i < 3; i++) {
            if (i == 2) {
                AvaCarApp.getInstance().getServiceManager().logOutForced();
            } else {
                AvaCarApp.getInstance().getServiceManager().logOut();
            }
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException exception) {
                AppLog.error(TAG, "Exception while logging Out", exception);
                Thread.currentThread().interrupt();
            }
            if (!BackUpManager.isLoggedIn()) {
                break;
            }
        }
        // When still logged in, the failure is reported and the manual-request flag is cleared so
        // backups can run again. Otherwise restore_started is cleared so the next start does not
        // force another logout.
        if (BackUpManager.isLoggedIn()) {
            //Handle failure
            coordinator.notifyBackUpEnded(false);
            coordinator.setManualRequestPending(false);
        } else {
            PreferenceStore.INSTANCE.setFlag("restore_started", false);
        }
    }

    /**
     * Delegations to RestoreService and BackUpService, used by callers outside this handler and
     * run on the caller's thread.
     */
    boolean restoreTrip(Trip trip) {
        return restoreService.isRestoreNeeded(trip);
    }

    boolean isTripsPending() {
        return restoreService.isTripsPending();
    }

    boolean hasChangedTrips() {
        return restoreService.hasChangedTrips();
    }

    int[] getBackUpStats() {
        return backUpService.getPendingBackUpCounts();
    }


    @Override
    public void handleMessage(Message msg) {

        // Message codes are split between two switch statements: codes handled in the first return
        // at once, while codes 0, 1 and 6 also lead to checkBackUpDue.
        if (msg == null) {
            return;
        }
        AppLog.error(TAG, "handleMessage " + BackUpManager.getMessageName(msg.what));

        switch (msg.what) {
            case 5:
                handleLogOut();
                return;

            case 4:
                // Messages 4, 7, 10 and 11 carry a progress callback in obj, which is stored
                // before the work so progress reports reach it.
                BackUpManager.getInstance().setProgressCallback(msg.obj);
                handleRestoreCheck();
                return;

            case 3:
                queueAllEntities(0);
                return;

            case 7:
                BackUpManager.getInstance().setProgressCallback(msg.obj);
                runBackUp(true);
                return;

            case 10:
                BackUpManager.getInstance().setProgressCallback(msg.obj);
                retryLogOut();
                return;

            case 11:
                BackUpManager.getInstance().setProgressCallback(msg.obj);
                performFullBackUp();
                return;

            case 2:
                runBackUp(false);
                return;

            case 9:
                runBackUpSequence();
                return;

            default:
                break;

        }

        //Messages 0, 1 and 6 go on to check whether a backup is due
        switch (msg.what) {
            // Message 0 carries a "type/ids/timestamps[/vin[/data]]" string and also refreshes the
            // reminder state before the due check.
            case 0:
                parseAndQueueContent((String) msg.obj);
                coordinator.updateReminderState();
                break;
            case 1:
                break;
            case 6:
                // Message 6 carries a single type name, queued with id -1 and timestamp -1 like
                // the default settings.
                queueItem((String) msg.obj, -1, -1, null, null);
                break;
            case 8:
                // Message 8 runs the forced trip restore on a new thread, so it neither blocks
                // this Looper nor leads to a backup check.
                new Thread(() -> restoreService.restoreTripsForced()).start();
                return;

            default:
                return;
        }
        // Reached for codes 0, 1 and 6, so message 1 is how the delayed posts from checkBackUpDue
        // and runBackUp re-enter the due check.
        checkBackUpDue();
    }
}
