/*
 * Coordinates backing up and restoring app data. Every request becomes an integer-coded message on
 * one background HandlerThread, and BackUpHandler handles those messages. Database DAOs report
 * their changes through ChangeObserver, and shared preferences report theirs through
 * PreferenceListener. Both cancel any pending TRIGGER_BACKUP and START_BACKUP messages and queue a
 * change message, so a burst of edits keeps pushing the next backup back. start() must run first,
 * because it creates the handler and registers the observers that many other methods rely on.
 * Progress and results come back through notifyProgress and notifyBackUpEnded, while flags such as
 * manualRequestPending and backUpForced are shared with the handler.
 */
package app.core;

import de.daldazo.avacar.model.car.Trip;
import de.daldazo.avacar.model.car.Vehicle;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.HandlerThread;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.backend_integration.backup_restore.services.BackUpAndRestoreJobService;
import de.daldazo.avacar.connectivity.ConnectionGuard;
import de.daldazo.avacar.connectivity.bluetooth.BluetoothDongleConnection;
import de.daldazo.avacar.persistence.AvaCarDatabase;
import de.daldazo.avacar.settings.PreferenceStore;
import de.daldazo.vwconnect.R;

import java.util.ArrayList;
import java.util.List;

public class BackUpManager {

    public enum DataCategory {
        SCORE,
        CHALLENGE,
        VEHICLE,
        FUEL_STOP,
        PARKING,
        NEW_TIRE,
        TIRE,
        VEHICLE_IMG,
        SERVICE_PARTNER,
        TRIP,
        SERVICE_APPOINTMENT,
        ADDITIONAL_URL,
        SETTING,
        CONSENT,
        WARNING_LIGHTS
    }

    /**
     * Persisted by ordinal under "connection_type", so reordering the constants changes what the
     * stored values mean. Each constant carries the string resource for its settings label.
     */
    public enum ConnectionType {
        STANDARD (R.string.data_transfer_standard),
        BOTH(R.string.data_transfer_both_data),
        ONLY_WLAN (R.string.data_transfer_wlan);

        int labelResId;

        ConnectionType(int labelResId) {
            this.labelResId = labelResId;
        }

        /**
         * Builds the labels indexed by ordinal, so labels[i] matches ConnectionType.values()[i]
         * and the ordinal that setConnectionType stores.
         */
        public static String[] getLabels() {
            String[] labels = new String[ConnectionType.values().length];
            for (ConnectionType type: ConnectionType.values()) {
                labels[type.ordinal()] = AvaCarApp.getInstance().getString(type.labelResId);
            }

            return labels;
        }
    }

    /**
     * STATE_FAILED and STATE_SUCCESS are terminal: notifyProgress detaches the progress callback
     * after either of them.
     */
    public enum BackUpState {
        STATE_STARTED,
        STATE_PROGRESS,
        STATE_SUCCESS,
        STATE_FAILED
    }

    /**
     * Turns data changes into CONTENT_CHANGE messages. A path in the same folder as a watched path
     * is dropped, and so is any path while ignoreChanges is set.
     */
    public class ChangeObserver implements TimestampHolderDao.Listener, BaseDao.UriListener {
        /** BaseDao tables report their changes as uris; they go the same way as TimestampHolderDao logs. */
        @Override
        public void onUri(String path) {
            onLog(path);
        }

        /**
         * Compared only by their prefix up to the second slash, so one watched path mutes its
         * whole folder.
         */
        List<String> watchedPaths = new ArrayList<>();
        private boolean ignoreChanges = false;

        // Compares the path prefix up to the second '/' with the watched paths
        private boolean isInSameFolder(String path){
            // For "a/b/c" the first slash is at 1 and the next slash in "b/c" is at 1, so the
            // prefix ends at index 3 and is "a/b". For "a/b" there is no second slash, the end
            // index works out to 1, and the prefix is just "a".
            int indexOfSlash = path.indexOf('/');
            int indexOfSubSlash = path.substring(indexOfSlash + 1).indexOf('/');
            String cropPath = path.substring(0, indexOfSlash + indexOfSubSlash + 1);
            for (String watchedPath: watchedPaths){
                indexOfSlash = watchedPath.indexOf('/');
                indexOfSubSlash = watchedPath.substring(indexOfSlash + 1).indexOf('/');
                if (watchedPath.substring(0, indexOfSlash+indexOfSubSlash+1).equals(cropPath)){
                    return true;
                }
            }

            return false;
        }

        @Override
        public void onLog(String path) {
            // Discarded changes are only logged and never reach the handler.
            if (ignoreChanges || isInSameFolder(path)){
                AppLog.error(logTag, "onChange Discarded " + path);
                return;
            }

            // Cancel existing Messages (TRIGGER_BACKUP, START_BACKUP)
            handler.removeMessages(1);
            handler.removeMessages(2);

            // Send CONTENT_CHANGE Message
            Message message = new Message();
            // Each change cancels the pending backup and queues a CONTENT_CHANGE, so a steady
            // stream of edits postpones the backup. isBackUpRequired counts a pending
            // CONTENT_CHANGE as work still to back up.
            message.what = 0;
            message.obj  = path;

            handler.sendMessage(message);
        }

        /**
         * Adds or removes one path. A duplicate is not added again, and removing an absent path
         * does nothing.
         */
        public void setWatchedPath( String watchedPath, boolean add ) {
            if (add && !watchedPaths.contains(watchedPath)) {
                watchedPaths.add(watchedPath);
                return;
            }
            if (!add && watchedPaths.contains(watchedPath)) {
                watchedPaths.remove(watchedPath);
                return;
            }
        }

        /**
         * clearAllData sets this for the length of a wipe, so deleting data queues no backups.
         */
        public void setIgnoreChanges(boolean ignore) {
            ignoreChanges = ignore;
        }
    }

    /**
     * Reacts to shared-preference edits only while not paused. clearAllData pauses it during a
     * wipe.
     */
    public class PreferenceListener implements SharedPreferences.OnSharedPreferenceChangeListener {

        private boolean paused = false;

        private void enableConsent () {
            PreferenceStore.INSTANCE.setFlag("consent_backUp_enabled", true);
        }

        private void handleKeyChange ( String key ) {
            // Turning auto backup on also sets the consent flag, while turning it off leaves
            // consent as it is. Either way the reminder state is recomputed.
            if (key.equals("settings_auto_backUp")) {
                if (isAutoBackUpEnabled()) {
                    enableConsent();
                }
                updateReminderState();
            }
            // Only keys known to SettingsBackup queue a PREFERENCE_CHANGE, which carries the key
            // as its message object. A key can take both branches when it is also the auto-backup
            // key.
            if (SettingsBackup.indexOfKey(key)!=-1){
                // Cancel existing Messages (TRIGGER_BACKUP, START_BACKUP)
                handler.removeMessages(1);
                handler.removeMessages(2);

                // Send PREFERENCE_CHANGE Message
                Message message = new Message();
                message.what = 6;
                message.obj  = key;
                handler.sendMessage(message);
            }
        }

        public void setPaused (boolean paused){
            this.paused = paused;
        }

        @Override public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            if (paused) return;
            handleKeyChange(key);
        }
    }

    /**
     * Set through setBackUpRunning. While it is true, triggerManualBackUp attaches the listener to
     * the running backup instead of queueing a new one.
     */
    private boolean backUpRunning;
    /**
     * Set by requestBackUp and requestManualBackUp, and read or cleared through getBackUpForced
     * and setBackUpForced.
     */
    private boolean backUpForced;

    /**
     * Hears the back-up progress and results. Every method defaults to doing nothing, so a listener
     * overrides only what it needs.
     */
    public interface BackUpListener {
        default void onFailed (int errorCode) { }
        default void onSuccess (int fuelStatus) { }
        default void onProgress(float progress) { }
        default void onStarted () { }
        default void onFinished (boolean initial) { }
        default void onBackUpTime(long timeStamp) { }
    }

    /**
     * One-shot listener for the current run, unlike the lasting callbacks list. It is cleared
     * after a terminal progress state or after onFinished.
     */
    protected BackUpListener progressCallback;
    private List<BackUpListener> callbacks = new ArrayList<>();

    private static final String logTag = "Wr5X8m4mX6";

    /**
     * Set by markManualRequest and requestEraseAll. It is cleared by triggerManualBackUp,
     * handleLogin, cancelManualRequest and any terminal progress state.
     */
    boolean manualRequestPending;
    private boolean reminderDue = false;

    private static BackUpManager instance;
    ChangeObserver changeObserver;
    PreferenceListener preferenceListener;

    private BackUpHandler handler;

    private BackUpManager() {

    }

    /**
     * The looper runs on its own thread, so queued messages are handled off the caller's thread,
     * one at a time in queue order.
     */
    private void initHandler (){
        HandlerThread handlerThread = new HandlerThread("HandlerThread");
        handlerThread.start();
        handler = new BackUpHandler(handlerThread.getLooper(), this);
    }

    public static boolean hasVin() {
        return !TextUtils.isEmpty(CarProfileManager.getInstance().getCurrentProfile().getName());
    }

    /**
     * A stored -1 is replaced by STANDARD and written back. An unset value also yields STANDARD,
     * through the default.
     */
    public static ConnectionType getConnectionType() {
        int intType = PreferenceStore.INSTANCE.getInt("connection_type", ConnectionType.STANDARD.ordinal());
        if (intType == -1) {
            PreferenceStore.INSTANCE.setInt("connection_type", ConnectionType.STANDARD.ordinal());
            return ConnectionType.STANDARD;
        }
        return ConnectionType.values()[intType];
    }

    public static void hideRestoreDongles() {
        PreferenceStore.INSTANCE.setFlag("show_restore_dongles", false);
    }

    /**
     * Created lazily on the first call. start() is still needed before any method that touches the
     * handler.
     */
    public static BackUpManager getInstance() {
        if ( instance == null ) {
            instance =  new BackUpManager();
        }

        return instance;
    }

    /**
     * Every listed DAO shares the one ChangeObserver, so watched paths and ignoreChanges apply
     * across all of them. The preference listener and the login listener are registered in the
     * same pass.
     */
    private void registerDatabaseObservers(){
        changeObserver = new ChangeObserver();

        // Register ChangeObservers here
        AvaCarDatabase.requireInstance().getAssetDao().addListener(changeObserver);
        AvaCarDatabase.requireInstance().getSupportHelper().addListener(changeObserver);
        AvaCarDatabase.requireInstance().getNotificationDao().addListener(changeObserver);
        AvaCarDatabase.requireInstance().getChargingDao().addListener(changeObserver);
        AvaCarDatabase.requireInstance().getSessionDao().addListener(changeObserver);
        AvaCarDatabase.requireInstance().getSyncDao().addListener(changeObserver);
        AvaCarDatabase.requireInstance().getTokenDao().addListener(changeObserver);
        AvaCarDatabase.requireInstance().getCarDao().addListener(changeObserver);
        AvaCarDatabase.requireInstance().getServiceDao().addListener(changeObserver);
        AvaCarDatabase.requireInstance().getProfileDao().addListener(changeObserver);
        AvaCarDatabase.requireInstance().getPreferenceDao().addListener(changeObserver);
        AvaCarDatabase.requireInstance().getVehicleDao().addListener(changeObserver);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(AvaCarApp.getInstance());
        preferenceListener = new PreferenceListener();
        sharedPreferences.registerOnSharedPreferenceChangeListener(preferenceListener);

        registerLoginListener();
    }

    public static boolean isLoggedIn() {
        return AvaCarApp.getInstance().getServiceManager().isLoggedIn();
    }

    public static boolean isAutoBackUpEnabled(){
        return PreferenceStore.INSTANCE.getBooleanOrDefault("settings_auto_backUp", false);
    }

    public static boolean isConsentGiven(){
        return PreferenceStore.INSTANCE.getBooleanOrDefault("consent_backUp_enabled", false);
    }

    public static long getLastBackUpTime(){
        return PreferenceStore.INSTANCE.getLong("last_backup_time", 0L);
    }

    public static boolean shouldShowRestoreDongles() {
        return PreferenceStore.INSTANCE.isFlagSet("show_restore_dongles");
    }

    /**
     * Only two events react. A plain update recomputes the reminder when logged in. The flagged
     * update queues HANDLE_LOGOUT after one second and then recomputes the reminder.
     */
    private void registerLoginListener() {
        AvaCarApp.getInstance().getServiceManager().addEventListener(new EventListener() {
            @Override public void onChangeProfileResult(ProfileResult params) {
            }

            @Override public void onGetProfileResult(ProfileResult params) {
            }

            @Override public void onCarportResult(ProfileResult params) {
            }

            @Override public void onDeleteProfileResult (ProfileResult params) {
            }

            @Override public void onConsentResult(ProfileResult params) {
            }

            @Override public void onUpdate(ProfileResult params) {
                if (BackUpManager.isLoggedIn()) {
                    updateReminderState();
                }
            }

            @Override public void onUpdateWithFlag(ProfileResult status, boolean ready) {
                // HANDLE_LOGOUT
                postMessageDelayed(5, 1000L);
                updateReminderState();
            }

            @Override public void onReset(ProfileResult params) {
            }

            @Override public void onRefresh(ProfileResult params) {
            }
        });
    }

    /**
     * Maps the message codes used in this class to names for the logs; any other code reads as
     * INVALID.
     */
    static String getMessageName(int what) {
        switch ( what ) {
            case 0  :   return "CONTENT_CHANGE" ;
            case 1  :   return "TRIGGER_BACKUP"    ;
            case 2  :   return "START_BACKUP"  ;
            case 3  :   return "LOAD_UNMAPPED"  ;
            case 4  :   return "HANDLE_LOGIN"   ;
            case 5  :   return "HANDLE_LOGOUT"  ;
            case 6  :   return "PREFERENCE_CHANGE"  ;
            case 7  :   return "MANUAL_BACKUP"    ;
            case 8  :   return "RESTORE_TRIP_DATA"  ;
            case 9  :   return "NETWORK_ON"  ;
            case 10 :   return "DO_FORCE_LOGOUT" ;
            case 11 :   return "ERASE_ALL"  ;
            default :   return "INVALID";
        }
    }


    private void dispatchProgress(BackUpListener callback, BackUpState backUpState, float data) {
        // A null callback is skipped. Registered callbacks get events whether or not a progress
        // callback is set.
        if (callback == null) return;

        switch ( backUpState ) {
            case STATE_STARTED :
                callback.onStarted();
                break;
            case STATE_PROGRESS :
                AppLog.debug(logTag, "Progress:" + data);
                callback.onProgress(data);
                break;
            case STATE_FAILED :
                // The float payload carries an integer error code on failure and an integer status
                // on success, so any fractional part is dropped.
                callback.onFailed((int)data);
                break;
            case STATE_SUCCESS :
                callback.onSuccess((int)data);
                break;
        }
    }

    public Context getContext(){
        return AvaCarApp.getInstance().getApplicationContext();
    }

    /**
     * Only one START_BACKUP can be pending: a new schedule replaces the old one, with timeDiff as
     * the delay in milliseconds.
     */
    void scheduleBackUp (long timeDiff) {
        AppLog.error(logTag, "Start Back Up after time" + timeDiff);

        // Cancel existing START_BACKUP Messages
        handler.removeMessages(2);
        // Send START_BACKUP Message ( delayed )
        Message message = new Message();
        message.what = 2;
        handler.sendMessageDelayed(message, timeDiff);
    }

    /**
     * Membership is checked with contains, so adding an equal listener twice keeps one entry.
     */
    public void addListener(BackUpListener callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public boolean isRunning() {
        return backUpRunning;
    }

    public void setBackUpRunning(boolean running) {
        AppLog.error(logTag, "Backup " + (running? "started" : "ended"));
        backUpRunning = running;
    }

    /**
     * True only when the user is logged in, the consent flag is unset and the current profile has
     * a name.
     */
    public boolean canBackUp(){
        return isLoggedIn() && !isConsentGiven() && ! TextUtils.isEmpty(CarProfileManager.getInstance().getCurrentProfile().getName());
    }

    public void removeListener(BackUpListener callback){
        if (callbacks.contains(callback)) {
            callbacks.remove(callback);
        }
    }

    /**
     * Writes both flags with the same value, so disabling auto backup also clears consent.
     */
    public void setAutoBackUpEnabled(boolean enabled){
        PreferenceStore.INSTANCE.setFlag("settings_auto_backUp", enabled);
        PreferenceStore.INSTANCE.setFlag("consent_backUp_enabled", enabled);
    }

    /**
     * Queued with no delay. Like every post, it first cancels any pending TRIGGER_BACKUP and
     * START_BACKUP.
     */
    public void requestBackUp() {
        backUpForced = true;
        // TRIGGER_BACKUP
        postMessageDelayed(1, 0L);
    }

    public void retryRestoreTrips() {
        // "restore_Trips" holds RestoreService's state, where -1 (also unset) means nothing is left
        // to restore. "restore_Trips_retry" counts retries (RestoreService resets it after a full
        // restore): values 0..9 are raised by one with a new attempt ten seconds later, so a
        // stored 9 becomes 10 and the next call stops.
        int intType = PreferenceStore.INSTANCE.getInt("restore_Trips_retry", 0);
        if (PreferenceStore.INSTANCE.getInt("restore_Trips", -1) == -1) {
            AppLog.error(logTag, "No trips to Restore");
            return;
        }
        if (intType < 10) {
            PreferenceStore.INSTANCE.setInt("restore_Trips_retry", ++intType);
            // RESTORE_TRIP_DATA
            postMessageDelayed(8, 10000L);
            return;
        }
        AppLog.error(logTag, "No more retries left for restore");
    }

    /**
     * Looks only at the trip count; no other table is checked.
     */
    public boolean isDatabaseEmpty() {
        return AvaCarDatabase.requireInstance().getAssetDao().countTrips() == 0;
    }

    /**
     * Order matters, because the handler must exist before the observers can post to it.
     * LOAD_UNMAPPED is queued only when no backup time was ever stored and the remote command
     * table is empty. A later post cancels only TRIGGER_BACKUP and START_BACKUP, so the
     * TRIGGER_BACKUP posted next leaves LOAD_UNMAPPED queued.
     */
    public void start(){
        initHandler();
        registerDatabaseObservers();

        if (PreferenceStore.INSTANCE.getLong("last_backup_time", -1L) == -1L && AvaCarDatabase.requireInstance().getRemoteCommandDao().count()==0L) {
            // LOAD_UNMAPPED
            postMessageDelayed(3, 3000L);
        }
        // TRIGGER_BACKUP
        postMessageDelayed(1, 4000L);
        retryRestoreTrips();

        updateReminderState();
    }

    public PreferenceListener getPreferenceListener() {
        return preferenceListener;
    }

    public ChangeObserver getChangeObserver() {
        return changeObserver;
    }

    /**
     * Marks the request as both manual and forced, then queues DO_FORCE_LOGOUT with the caller's
     * listener as the message object.
     */
    public void requestManualBackUp(BackUpListener callback) {
        backUpForced = true;
        markManualRequest();
        // DO_FORCE_LOGOUT
        postMessageDelayed(10, 0L, callback);
    }

    /**
     * Without a profile name nothing is required. Otherwise a pending CONTENT_CHANGE or
     * PREFERENCE_CHANGE makes it true, and so does any row in the remote command table. For
     * example, no pending messages and a count of 3 still give true.
     */
    public boolean isBackUpRequired() {
        boolean required = true;
        if (TextUtils.isEmpty(CarProfileManager.getInstance().getCurrentProfile().getName())) {
            // No back Up till there is a valid Vin
            required = false;
            AppLog.error(logTag, "No back Up till there is a valid Vin");
        }
        else {
            // Pending CONTENT_CHANGE or PREFERENCE_CHANGE messages
            required = handler.hasMessages(0) || handler.hasMessages(6);
            if ( required || AvaCarDatabase.requireInstance().getRemoteCommandDao().count() > 0) {
                required = true;
            }
            AppLog.error(logTag, "isBackUpRequired" + required);
        }
        return required;
    }

    /**
     * Clears the pending flag in both cases. A running backup gets the listener as its progress
     * callback; otherwise MANUAL_BACKUP is queued carrying the listener.
     */
    public void triggerManualBackUp(BackUpListener callback) {
        manualRequestPending = false;
        if (backUpRunning) {
            // Attach itself to the running backup
            getInstance().setProgressCallback(callback);
        } else {
            // MANUAL_BACKUP
            postMessageDelayed(7, 0L, callback);
        }
    }

    /**
     * Registered listeners hear every end. The progress callback hears it once and is then
     * dropped.
     */
    void notifyBackUpEnded(boolean initial) {
        for (BackUpListener callback: callbacks) {
            callback.onFinished(initial);
        }

        // Call Only Once
        if (progressCallback != null) {
            progressCallback.onFinished(initial);
            progressCallback = null;
        }
    }

    /**
     * A reminder is due only when the user is logged in, consent is unset, the profile has a name
     * and the remote command table has rows. More than a day (86400000 ms) must also have passed
     * since finish_onBoard_TimeStamp; an unset timestamp of -1 counts as long past. The test flag
     * swaps in shorter steps.
     */
    public void updateReminderState() {
        int[] reminderIntervals = {1, 10, 50, 100};
        if (PreferenceStore.INSTANCE.isFlagSet("test_backup_triggerCount")) {
            reminderIntervals = new int[]{1, 5, 10};
        }

        boolean reminderDue = false;
        long finishTime = PreferenceStore.INSTANCE.getLong("finish_onBoard_TimeStamp", -1L);
        boolean hasVin = ! TextUtils.isEmpty(CarProfileManager.getInstance().getCurrentProfile().getName());
        boolean hasMagicHours = System.currentTimeMillis() - finishTime > 86400000L;
        if (isLoggedIn() && !isConsentGiven() && hasVin && (AvaCarDatabase.requireInstance().getRemoteCommandDao().count() > 0) && hasMagicHours) {
            long lastBackUpReminderCount = PreferenceStore.INSTANCE.getLong("backup_reminder", -1L);
            long tripCount = AvaCarDatabase.requireInstance().getAssetDao().countTrips();

            long targetInterval = -1;
            // Check Next Interval is exists
            for (long interval: reminderIntervals) {
                if (lastBackUpReminderCount < interval) {
                    targetInterval = interval;
                    break;
                }
            }
            // Check next interval is achieved
            if ((targetInterval != -1) && (tripCount >= targetInterval)) {
                // due
                reminderDue = true;
            }
        }

        this.reminderDue = reminderDue;
    }

    void postMessageDelayed(int message, long delay) {
        postMessageDelayed(message, delay, null);
    }

    /**
     * Every post cancels pending TRIGGER_BACKUP and START_BACKUP whatever its own code is, so a
     * later post of any kind drops a backup queued earlier. Other queued codes stay. obj reaches
     * the handler as the message object, often a listener.
     */
    void postMessageDelayed(int message, long delay, Object obj) {
        AppLog.error(logTag, "Post " + getMessageName(message) + " after time" + delay);
        // Cancel existing Messages (TRIGGER_BACKUP, START_BACKUP)
        handler.removeMessages(1);
        handler.removeMessages(2);

        // Send Message ( delayed )
        Message m = new Message();
        m.what = message;
        m.obj = obj;
        handler.sendMessageDelayed(m, delay);
    }

    /**
     * Goes only to the registered listeners, not to the progress callback.
     */
    public void notifyBackUpTime(long lastBackUpTime) {
        for (BackUpListener callback : callbacks) {
            callback.onBackUpTime(lastBackUpTime);
        }
    }

    /**
     * The cast throws at runtime if obj is neither null nor a BackUpListener.
     */
    void setProgressCallback(Object obj) {
        progressCallback = (BackUpListener)obj;
    }

    public void notifyProgress(BackUpState backUpState, float data) {
        AppLog.debug(logTag, "notifyBackUpRestoreProgress:" + backUpState);

        // The progress callback is served before the registered listeners.
        dispatchProgress(progressCallback, backUpState, data);

        for (BackUpListener callback: callbacks) {
            dispatchProgress(callback, backUpState, data);
        }

        // A terminal state ends the manual request and detaches the progress callback. Later
        // events go only to registered callbacks.
        if ((backUpState == BackUpState.STATE_FAILED) || (backUpState == BackUpState.STATE_SUCCESS)) {
            manualRequestPending = false;
            progressCallback = null;
        }
    }

    /**
     * Drops every pending change, backup, load, manual, network and restore message before
     * queueing ERASE_ALL. HANDLE_LOGIN, HANDLE_LOGOUT, DO_FORCE_LOGOUT and any earlier ERASE_ALL
     * stay queued.
     */
    public void requestEraseAll(BackUpListener callback) {
        handler.removeMessages(0);
        handler.removeMessages(6);
        handler.removeMessages(2);
        handler.removeMessages(1);
        handler.removeMessages(3);
        handler.removeMessages(7);
        handler.removeMessages(9);
        handler.removeMessages(8);

        // Marked pending, so the erase counts as a manual request until it reaches a terminal
        // state or is cancelled.
        manualRequestPending = true;
        // ERASE_ALL
        postMessageDelayed(11, 0L, callback);
    }

    /**
     * Stored by ordinal, which matches getConnectionType and the label order from getLabels.
     */
    public void setConnectionType(ConnectionType connectionType) {
        PreferenceStore.INSTANCE.setInt("connection_type", connectionType.ordinal());
    }

    void setBackUpForced(boolean state) {
        backUpForced = state;
    }

    boolean getBackUpForced() {
        return backUpForced;
    }

    /**
     * Delegates to the handler's restoreTrip with the given trip.
     */
    public boolean hasMessage(Trip trip) {
        return handler.restoreTrip(trip);
    }

    /** A restore of all trips is under way (restore_Trips pending). */
    public boolean hasMoreTrips() {
        return handler.isTripsPending();
    }

    /** The last restore found trips older than the restored range, which can be loaded on request. */
    public boolean canLoadMore() {
        return handler.hasChangedTrips();
    }

    /**
     * Records the current trip count as the baseline that updateReminderState compares against,
     * which moves the next reminder to the following step.
     */
    public void resetReminder() {
        PreferenceStore.INSTANCE.setLong("backup_reminder", AvaCarDatabase.requireInstance().getAssetDao().countTrips());
        reminderDue = false;
    }

    /**
     * Ignored until start() has created the handler; after that, NETWORK_ON is queued to run ten
     * seconds later.
     */
    public void onNetworkAvailable() {
        if (handler == null) return;
        // NETWORK_ON
        postMessageDelayed(9, 10000L);
    }

    /**
     * Clears the manual flag and queues HANDLE_LOGIN with the listener as the message object.
     */
    public void handleLogin(BackUpListener callback) {
        manualRequestPending = false;
        // HANDLE_LOGIN
        postMessageDelayed(4, 0L, callback);
    }

    public void setManualRequestPending(boolean pending){
        manualRequestPending = pending;
    }

    public void markManualRequest() {
        setManualRequestPending(true);
    }

    /**
     * Runs on the caller's thread. Change reporting is muted for the whole wipe, so the deletions
     * queue no backups, and it is switched back on at the end.
     */
    public void clearAllData() {
        changeObserver.setIgnoreChanges( true );
        preferenceListener.setPaused(true);
        CarConnectionManager.INSTANCE.disconnect();
        BluetoothDongleConnection.getInstance().disconnect();
        AvaCarDatabase.requireInstance().getRemoteCommandDao().deleteAll();
        SettingsBackup.instance.restoreFlaggedKeys();

        String vin = CarProfileManager.getInstance().getCurrentProfile().getVin();
        AvaCarDatabase.requireInstance().getNotificationDao().count();
        // The car that holds the VIN is reused, so a wipe adds no car.
        Vehicle offlineUser = AvaCarDatabase.requireInstance().getNotificationDao().findByVin(vin);
        // When no car matches the VIN, a default one is created for it. Either way the car is
        // saved and selected as the offline profile.
        if (offlineUser == null) {
            offlineUser = ActiveVehicleManager.instance.createDefaultVehicle(vin);
        }
        offlineUser.setVin(vin);
        AvaCarDatabase.requireInstance().getNotificationDao().saveAndNotify(offlineUser);

        CarProfileManager.getInstance().selectOfflineProfile(offlineUser);
        AvaCarDatabase.requireInstance().getCapabilityDao().refresh();
        AvaCarDatabase.requireInstance().getCarDao().deleteAll();

        AvaCarDatabase.requireInstance().getAccountDao().reset();
        AvaCarDatabase.requireInstance().getPreferenceDao().deleteAll();
        AvaCarDatabase.requireInstance().getVehicleDao().deleteAll();
        AvaCarDatabase.requireInstance().getLocationDao().deleteAll();
        AvaCarDatabase.requireInstance().getSyncDao().deleteAll(AvaCarDatabase.requireInstance().getSyncDao().getAll());
        AvaCarDatabase.requireInstance().getServiceDao().deleteAll();
        AvaCarDatabase.requireInstance().getProfileDao().deleteAllAppointments();

        SettingsBackup.instance.clearAll();
        AvaCarDatabase.requireInstance().getSupportHelper().deleteAll();
        AvaCarDatabase.requireInstance().getAssetDao().deleteAllTrips();
        AvaCarDatabase.requireInstance().getSessionDao().purgeExpired();
        ScoreManager.INSTANCE.init();

        AvaCarDatabase.requireInstance().getSupportHelper().count();

        //set last download challenge version number to zero
        PreferenceStore.INSTANCE.setInt("challenge_version", 0);
        ChallengeRepository.INSTANCE.updateChallenges(false, true);
        // With -1 stored, the next start() again qualifies for LOAD_UNMAPPED, as long as the
        // remote command table emptied above is still empty.
        PreferenceStore.INSTANCE.setLong("last_backup_time", -1L);

        ConnectionGuard.instance.resumeGuard(false);

        changeObserver.setIgnoreChanges( false );
        preferenceListener.setPaused(false);
    }

    /**
     * Uses the fixed job id 1212. Cancelling that id first leaves at most one such job pending,
     * and the new job waits at least a minute and for any network.
     */
    public void scheduleNetworkJob(){
        JobInfo.Builder builder = new JobInfo.Builder(1212,new ComponentName(AvaCarApp.getInstance().getApplicationContext(), BackUpAndRestoreJobService.class) );
        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
        builder.setMinimumLatency(60000L);
        JobScheduler scheduler = (JobScheduler) AvaCarApp.getInstance().getApplicationContext().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        scheduler.cancel(1212);
        scheduler.schedule(builder.build());
        AppLog.error(logTag, "registerForNetworkChange");
    }

    /**
     * Passes through the handler's back-up statistics.
     */
    public int[] getRetryIntervals() {
        return handler.getBackUpStats();
    }

    public boolean getManualRequestPending(){
        return manualRequestPending;
    }

    /**
     * When a backup is running, its progress callback is detached, so this caller hears nothing
     * more while the registered listeners still do.
     */
    public void cancelManualRequest() {
        manualRequestPending = false;
        if (backUpRunning) {
            getInstance().setProgressCallback(null);
        }
    }

    public boolean getReminderDue(){
        return reminderDue;
    }

}
