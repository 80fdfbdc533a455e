/*
 * Decides when to show the automatic service lead prompt and its per-vehicle data-removed notice,
 * and schedules background jobs that send Service or OilService leads. The static helpers keep
 * their state in PreferenceStore keys (counters, next-show timestamps, a stop flag) and in
 * per-vehicle contacted flags saved through AvaCarDatabase. Once register() has been called, the
 * singleton receives car updates and login events. onCarUpdated either passes each lead type to
 * tryScheduleLead, which runs a chain of checks before handing off to JobScheduler, or deletes
 * stale stored leads and falls back to the regular service notifications. ReshowInterval supplies
 * the steps, from one day up to three months, used by both prompt timers.
 */
package de.daldazo.avacar.settings;

import android.app.Activity;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PersistableBundle;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.data_processing.NotificationTrigger;
import de.daldazo.avacar.data_processing.NotificationReceiver;
import de.daldazo.avacar.feature.Feature;
import de.daldazo.avacar.model.car.Vehicle;
import de.daldazo.avacar.model.car.Warning;
import de.daldazo.avacar.persistence.AvaCarDatabase;
import de.daldazo.avacar.ui.settings.AutomaticServiceLeadSettingsActivity;

import java.util.ArrayList;
import java.util.List;

import app.core.AuthListener;
import app.core.AutomaticServiceLead;
import app.core.BackendSettingsScheduler;
import app.core.CarExtensionsKt;
import app.core.ConsentListener;
import app.core.VwcLogger;
import app.core.NavActions;
import app.core.MainNavHomeDirections;
import app.core.NavigationHelper;
import app.core.NetworkUtils;
import app.core.OdometerTracker;
import app.core.PreferenceStore;
import app.core.ProfileNavigation;
import app.core.ServiceIntervalUpdater;
import app.core.CachedRecord;
import app.core.ActiveVehicleManager;
import app.core.JobUtils;
import app.core.UrlDataElement;
import app.core.UserProfile;
import app.core.WarningFactory;

public class AutomaticServiceLeadManager implements OdometerTracker.StateListener, ServiceIntervalUpdater.ServiceIntervalListener, ConsentListener, AuthListener {
    private static final String TAG = "DgSrW82yFS";
    /**
     * Conditions collected by addListener, which rejects duplicates. checkConditions ORs their
     * results.
     */
    private List<AutoServiceLeadCondition> listeners = new ArrayList<>();
    private static AutomaticServiceLeadManager instance;

    /**
     * Creates the instance on the first call and returns that same instance on every later call.
     */
    public static AutomaticServiceLeadManager getInstance() {
        if (instance == null) {
            instance = new AutomaticServiceLeadManager();
        }
        return instance;
    }


    /**
     * Steps the prompt counter up and schedules the next showing. The counter defaults to -1, so
     * the first call stores 0 and sets the next show to now plus one day. The third call stores 2,
     * which means one month. Ids of 3 or more map to three months through fromId.
     */
    public static void advanceShowTimeout() {
        PreferenceStore prefStore = PreferenceStore.INSTANCE;
        int nextInterval = prefStore.getInt("autoSp_shown_timeout", -1) + 1;

        // When the counter reaches 4, the stop flag is set, but the counter and timestamp are
        // still written below. The fifth call therefore stores 4 and a timestamp three months
        // ahead.
        if (nextInterval >= ReshowInterval.values().length) {
            stopShowing();
        }

        prefStore.setInt("autoSp_shown_timeout", nextInterval);
        prefStore.setLong("autoSp_next_show_Timestamp", System.currentTimeMillis() + ReshowInterval.fromId(nextInterval).getValue());

    }

    /**
     * Returns true only after every gate passes and a send job has been scheduled. Each rejection
     * logs a reason and returns false without changing the contacted flag.
     */
    public static boolean tryScheduleLead(String leadType, Vehicle vehicle) {
        if (vehicle == null || leadType == null) {
            return false;
        }

        if (vehicle.getFavouriteServicePartnerId().isEmpty()) {
            VwcLogger.debug(TAG, "Empty SP");
            return false;
        }

        if (!vehicle.getServicesActivated()) {
            VwcLogger.debug(TAG, "Deactivated services");
            return false;
        }

        if (!AvaCarApp.getInstance().getDataStore().isLoggedIn()) {
            VwcLogger.debug(TAG, "Login fail");
            return false;
        }

        boolean conditionForLead;
        // Only "Service" selects the inspection setting. Every other type string selects the oil
        // setting.
        if ("Service".equals(leadType)) {
            conditionForLead = vehicle.getAutomaticServiceLeadInspection();
        } else {
            conditionForLead = vehicle.getAutomaticServiceLeadOil();
        }

        if (!conditionForLead) {
            VwcLogger.debug(TAG, "Setting OFF");
            return false;
        }

        boolean spContacted;
        // Here the test is reversed: only "OilService" selects the oil flag, and every other
        // string reads the service flag.
        if ("OilService".equals(leadType)) {
            spContacted = vehicle.getServicePartnerForOilContacted();
        } else {
            spContacted = vehicle.getServicePartnerForServiceContacted();
        }

        if (spContacted) {
            VwcLogger.debug(TAG, "SP already contacted");
            return false;
        }

        // The failure marker is written only on this network path. The other rejections leave it
        // untouched.
        if (!NetworkUtils.isNetworkAvailable(AvaCarApp.getInstance())) {
            PreferenceStore.INSTANCE.setString("autoSp_failure", "true");
            VwcLogger.debug(TAG, "No Network");
            return false;
        }

        // A backend record whose title equals the lead type blocks the lead unless its subtitle is
        // exactly "true". If no record matches, the lead goes ahead.
        List<CachedRecord> serviceLeadSettings = BackendSettingsScheduler.getInstance().loadSettings(vehicle);
        for (CachedRecord setting : serviceLeadSettings) {
            if (setting.getTitle().equals(leadType)) {
                if (!setting.getSubtitle().equals("true")) {
                    return false;
                }
            }
        }

        UrlDataElement warningElement;

        if ("Service".equals(leadType)) {
            VwcLogger.debug(TAG, "Generating Service Warning Object");
            warningElement = new UrlDataElement("", "Service", 1d, 1, 0, "Service");
        } else {
            VwcLogger.debug(TAG, "Generating Oil Warning Object");
            warningElement = new UrlDataElement("", "OilService", 1d, 1, 0, "OilService");
        }
        Warning warning = WarningFactory.toWarning(warningElement);

        // The contacted flag is set before the profile check, so it is already persisted when the
        // job is scheduled. The else branch sets it back to false if no usable phone profile
        // exists.
        setContactedFlag(vehicle, warning.getName(), true);

        UserProfile profile = AvaCarApp.getInstance().getServiceManager().getProfileService().getProfile();

        VwcLogger.debug(TAG, "onGetProfileReady" + profile);

        // True means every check passed and a job was scheduled. onCarUpdated uses this to skip
        // the notification check.
        if (profile != null && ProfileNavigation.hasValidPhoneProfile(profile)) {
            scheduleJob(leadType);
        } else {

            setContactedFlag(vehicle, warning.getName(), false);

            VwcLogger.debug(TAG, "Checking for notifications");
            return false;
        }
        return true;
    }

    /**
     * Only the exact name "Service" changes the service flag. Any other name changes the oil flag.
     * The vehicle is then saved and active-vehicle listeners are notified, so every call costs a
     * database update.
     */
    private static void setContactedFlag(Vehicle vehicle, String warningName, boolean contacted) {
        if (warningName.equals("Service")) {
            vehicle.setServicePartnerForServiceContacted(contacted);
        } else {
            vehicle.setServicePartnerForOilContacted(contacted);
        }
        AvaCarDatabase.getInstance().getNotificationDao().update(vehicle);
        ActiveVehicleManager.INSTANCE.notifyListeners();
    }


    /**
     * Stores -2 rather than the -1 "off" marker. Because -2 is already in the past, the next
     * shouldShowDataRemoved call treats the notice as due and starts its counter from 0.
     */
    public static void resetDataRemovedTimeout(Vehicle vehicle) {
        PreferenceStore prefStore = PreferenceStore.INSTANCE;
        prefStore.setInt(String.format("autoSp_data_removed_shown_timeout_vin_%s", vehicle.getVin()), 0);
        prefStore.setLong(String.format("autoSp_next_data_removed_show_Timestamp_vin_%s", vehicle.getVin()), -2);

    }


    /**
     * @return true if we should show the "Automatic Service Lead" popup.
     * The behavior is based on elapsed time.
     */
    public static boolean shouldShowPrompt() {
        PreferenceStore prefStore = PreferenceStore.INSTANCE;
        // The stop flag set by stopShowing or advanceShowTimeout, or a failed SLI feature check,
        // suppresses the prompt before any login bookkeeping happens.
        if (prefStore.getBoolean("autoSp_stop_show") || !Feature.SLI.checkConditions()) {
            return false;
        }

        // Reads the login state recorded by the previous call. When nothing is stored, it falls
        // back to the current login state.
        boolean loggedInBefore = prefStore.getBooleanValue("logged_in_before", AvaCarApp.getInstance().getDataStore().isLoggedIn());

        if (!AvaCarApp.getInstance().getDataStore().isLoggedIn()) {
            prefStore.setBoolean("logged_in_before", false);
            return false;
        }

        prefStore.setBoolean("logged_in_before", true);

        if (prefStore.getLong("autoSp_next_show_Timestamp") == -1) {
            // The timestamp is only initialized once the user is logged in.
            initNextShowTimestamp();
            return false;
        }

        long nextShowTimestamp = prefStore.getLong("autoSp_next_show_Timestamp");

        // A due timestamp shows the prompt only if the previous call also saw the user logged in.
        // A user who has just logged in gets a further three-day delay instead.
        if (nextShowTimestamp < System.currentTimeMillis() && loggedInBefore) {
            return true;
        } else if (nextShowTimestamp < System.currentTimeMillis() && !loggedInBefore) {
            // Due while the user was not logged in before: keep the prompt hidden for another 3 days
            prefStore.setLong("autoSp_next_show_Timestamp", System.currentTimeMillis() + 3 * ReshowInterval.ONE_DAY.getValue());
            return false;
        }

        return false;
    }

    /**
     * Unlike resetDataRemovedTimeout, this stores -1, which shouldShowDataRemoved treats as "never
     * show" until the notice is reset.
     */
    public static void clearDataRemovedState(Vehicle vehicle) {
        PreferenceStore prefStore = PreferenceStore.INSTANCE;
        prefStore.setInt(String.format("autoSp_data_removed_shown_timeout_vin_%s", vehicle.getVin()), 0);
        prefStore.setLong(String.format("autoSp_next_data_removed_show_Timestamp_vin_%s", vehicle.getVin()), -1);
    }

    public static void stopShowing() {
        PreferenceStore prefStore = PreferenceStore.INSTANCE;
        prefStore.setBoolean("autoSp_stop_show", true);
    }

    private static void scheduleJob(String type) {
        Context context = AvaCarApp.getInstance().getApplicationContext();
        // Derives a fixed job id per lead type, so a new request for a type replaces that type's
        // earlier job. The addition wraps on int overflow, as Java int arithmetic does.
        int id = type.hashCode() + 1231451542;

        JobScheduler js = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Any pending job with the same id is cancelled first, so at most one send job per lead
        // type is queued.
        if (JobUtils.isJobPending(js, id)) {
            js.cancel(id);
        }

        VwcLogger.debug(TAG, "isJobPending" + JobUtils.isJobPending(js, id));

        ComponentName serviceName = new ComponentName(context, AutoServiceLeadSendService.class);

        JobInfo.Builder builder = new JobInfo.Builder(id, serviceName);
        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);

        PersistableBundle extras = new PersistableBundle();
        extras.putString("AUTOMATIC_SERVICE_LEAD_TYPE", type);
        builder.setExtras(extras);

        final long initialBackoff = 30_000;
        // Retries start 30 seconds apart and grow exponentially under JobScheduler's backoff
        // policy.
        builder.setBackoffCriteria(initialBackoff, JobInfo.BACKOFF_POLICY_EXPONENTIAL);

        js.schedule(builder.build());
        VwcLogger.debug(TAG, "scheduled");
    }

    private static void initNextShowTimestamp() {
        PreferenceStore prefStore = PreferenceStore.INSTANCE;

        // Writes only while the value is still -1. Repeated login events therefore never push an
        // existing schedule further out.
        if (prefStore.getLong("autoSp_next_show_Timestamp") == -1) {
            prefStore.setLong("autoSp_next_show_Timestamp", System.currentTimeMillis() + 3 * ReshowInterval.ONE_DAY.getValue());
        }
    }

    public static void openSettings(Activity context, Vehicle vehicle) {
        // The navigation path is used only when the redesign feature is active and the caller is
        // MainActivity. Any other activity gets the separate settings screen.
        if (Feature.REDESIGN.checkConditions() && context instanceof de.daldazo.weconnect.ui.MainActivity) {
            NavActions.ActionGlobalAutoServiceLeadSettings autoLeadSettingsDirections = MainNavHomeDirections.statusDetailsFor(null);
            if (vehicle != null) {
                autoLeadSettingsDirections.setIntentExtraVin(vehicle.getVin());
            }
            NavigationHelper.navigate(context, autoLeadSettingsDirections);
        } else {
            Intent intent = new Intent(context, AutomaticServiceLeadSettingsActivity.class);
            // CLEAR_TOP brings an existing settings activity to the front instead of stacking
            // another copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if (vehicle != null) {
                intent.putExtra("intent_extra_vin", vehicle.getVin());
            }
            context.startActivity(intent);
        }
    }

    /**
     * Returns true for at most two due checks per cycle. After a reset (counter 0, timestamp -2),
     * the first due call stores 1 with a one-week delay and returns false. The next stores 2 with
     * a one-month delay and returns true. The next stores 3 with a three-month delay and returns
     * true. The next would reach 4, so the counter resets to 0, the timestamp becomes -1 and it
     * returns false.
     */
    public static boolean shouldShowDataRemoved(Vehicle vehicle) {
        PreferenceStore prefStore = PreferenceStore.INSTANCE;
        long nextShowTimestamp = prefStore.getLong(String.format("autoSp_next_data_removed_show_Timestamp_vin_%s", vehicle.getVin()));
        if (nextShowTimestamp == -1) {
            return false;
        }

        if (nextShowTimestamp < System.currentTimeMillis()) {
            int nextIntervalId = prefStore.getInt(String.format("autoSp_data_removed_shown_timeout_vin_%s", vehicle.getVin()), 0) + 1;
            long nextInterval = System.currentTimeMillis() + ReshowInterval.fromId(nextIntervalId).getValue();

            if (nextIntervalId >= ReshowInterval.values().length) {
                nextIntervalId = 0;
                nextInterval = -1;
            }

            prefStore.setInt(String.format("autoSp_data_removed_shown_timeout_vin_%s", vehicle.getVin()), nextIntervalId);
            prefStore.setLong(String.format("autoSp_next_data_removed_show_Timestamp_vin_%s", vehicle.getVin()), nextInterval);

            // Compares against id 2, so the notice shows only from the month step onwards.
            return nextIntervalId >= ReshowInterval.ONE_MONTH.getId();
        }

        return false;
    }

    public static void openSettingsWithoutVin(Activity context) {
        openSettings(context, null);
    }




    /**
     * Removing a condition that was never added does nothing.
     */
    public void removeListener(AutoServiceLeadCondition condition) {
        if (listeners.contains(condition)) {
            listeners.remove(condition);
        }
    }

    /**
     * Odometer state changes are received but not acted on.
     */
    @Override
    public void onStateChanged(Vehicle vehicle) {

    }

    @Override
    public void onLoggedIn() {
        // Starts the first three-day delay for the prompt when the user logs in, unless a schedule
        // already exists.
        initNextShowTimestamp();
    }

    /**
     * Subscribes the instance to odometer, service-interval, settings (consent) and auth events.
     * Until this runs, onCarUpdated and onLoggedIn are never called on it.
     */
    public void register() {
        OdometerTracker.INSTANCE.addStateListener(this);
        ServiceIntervalUpdater.INSTANCE.addListener(this);
        AvaCarApp.getInstance().getServiceManager().addSettingsListener(this);
        AvaCarApp.getInstance().getDataStore().addAuthListener(this);
    }

    /**
     * Uses a non-short-circuit OR, so isMet() runs on every condition even after one is met. With
     * no conditions the result is false.
     */
    public boolean checkConditions() {
        boolean conditionsFulfilled = false;
        for (AutoServiceLeadCondition condition : listeners) {
            conditionsFulfilled |= condition.isMet();
        }

        return conditionsFulfilled;
    }

    /**
     * Handles the two lead types in turn. Low oil life or a low secondary value tries a Service
     * lead. Low range or a low secondary range tries an OilService lead. A lead type whose trigger
     * has cleared has its stored lead deleted and its contacted flag cleared.
     */
    @Override
    public void onCarUpdated(Vehicle vehicle) {

        VwcLogger.debug(TAG, "onIntervalStateUpdated");
        boolean notify = false;
        boolean serviceScheduled;

        if (CarExtensionsKt.isOilLifeLow(vehicle) || CarExtensionsKt.isSecondaryValueLow(vehicle)) {
            serviceScheduled = tryScheduleLead("Service", vehicle);
        } else {
            serviceScheduled = false;
            // The Service trigger is no longer met, so any stored Service lead is reset and
            // deleted. Its contacted flag is cleared so a later low reading can send a new lead.
            AutomaticServiceLead lead = AvaCarDatabase.getInstance().getLanguageDao().findLead(vehicle, "Service");
            if (lead != null) {
                lead.reset();
                AvaCarDatabase.getInstance().getLanguageDao().delete(lead);
                setContactedFlag(vehicle, "Service", false);
                notify = true;
            }
        }

        if (CarExtensionsKt.isRangeLow(vehicle) || CarExtensionsKt.isSecondaryRangeLow(vehicle)) {
            boolean oilScheduled = tryScheduleLead("OilService", vehicle);
            // If either lead was scheduled, the method returns here. That skips both the alarm
            // rescheduling and the notification check below.
            if (oilScheduled || serviceScheduled) {
                return;
            }
        } else if (!serviceScheduled) {
            // The OilService lead is only cleaned up when no Service lead was scheduled in this
            // call.
            AutomaticServiceLead lead = AvaCarDatabase.getInstance().getLanguageDao().findLead(vehicle, "OilService");
            if (lead != null) {
                lead.reset();
                AvaCarDatabase.getInstance().getLanguageDao().delete(lead);
                setContactedFlag(vehicle, "OilService", false);
                notify = true;
            }
        }

        if (notify) {
            // Alarms are rescheduled only when a stored lead was actually deleted above.
            NotificationReceiver.scheduleServiceAlarms(AvaCarApp.getInstance().getApplicationContext(), vehicle.getId());
        }

        // When no Service lead was scheduled, the regular service notifications take over.
        if (!serviceScheduled) {
            VwcLogger.debug(TAG, "Checking for Notification");
            NotificationTrigger.getInstance().checkServiceNotifications(vehicle);

        }
    }

    public void addListener(AutoServiceLeadCondition condition) {
        if (!listeners.contains(condition)) {
            listeners.add(condition);
        }
    }



    public interface AutoServiceLeadCondition {
        boolean isMet();

    }

    /**
     * Ids match the declaration order 0 to 3, and values are in milliseconds. For example, ONE_DAY
     * is 24 × 60 × 60 × 1000 = 86,400,000.
     */
    public enum ReshowInterval {
        ONE_DAY(0, 24L * 60 * 60 * 1000),
        ONE_WEEK(1, 7L * 24 * 60 * 60 * 1000),
        ONE_MONTH(2, 30L * 24 * 60 * 60 * 1000),
        THREE_MONTHS(3, 90L * 24 * 60 * 60 * 1000);

        int mId;
        long mValue;

        ReshowInterval(int id, long value) {
            mId = id;
            mValue = value;
        }

        /**
         * Any id outside 0 to 2, including negatives and values of 3 or more, maps to
         * THREE_MONTHS. Callers therefore never get null.
         */
        public static ReshowInterval fromId(int id) {
            switch (id) {
                case 0:
                    return ONE_DAY;
                case 1:
                    return ONE_WEEK;
                case 2:
                    return ONE_MONTH;
                default:
                    return THREE_MONTHS;
            }
        }

        public int getId() {
            return mId;
        }

        public long getValue() {
            return mValue;
        }
    }
}
