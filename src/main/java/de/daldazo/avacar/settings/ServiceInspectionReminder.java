/*
 * Decides when to show an automatic service-lead popup and a per-vehicle data-removed popup, using
 * wait schedules kept in PreferenceStore. It also contacts a vehicle's favourite service partner
 * on its own when an inspection or oil service falls due. Updates arrive through the interval,
 * odometer and login callbacks once register has been called. onCarUpdated tries
 * canContactServiceProvider for each due service type; canContactServiceProvider marks the partner
 * as contacted and schedules a background lead job. Pending leads stored in the database are later
 * acknowledged to the user through showPendingServiceDialogs.
 */
package de.daldazo.avacar.settings;

import android.app.AlertDialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.PersistableBundle;
import android.text.TextUtils;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.backend_integration.BackendSettingsReceiver;
import de.daldazo.avacar.connectivity.ServiceReminders;
import de.daldazo.avacar.data_processing.NotificationReceiver;
import de.daldazo.avacar.data_processing.NotificationTrigger;
import de.daldazo.avacar.feature.Feature;
import de.daldazo.avacar.model.car.Warning;
import de.daldazo.avacar.persistence.AvaCarDatabase;
import de.daldazo.vwconnect.R;

import java.util.ArrayList;
import java.util.List;

import app.core.DialogBuilder;
import app.core.AppLog;
import app.core.AutomaticServiceLead;
import app.core.CachedRecord;
import app.core.CarProfileManager;
import app.core.EventListener;
import app.core.ProfileResult;
import app.core.JobSchedulerHelper;
import app.core.NetworkUtils;
import app.core.OdometerTracker;
import app.core.PhoneNumberHelper;
import app.core.ResultCode;
import app.core.ServiceIntervalUpdater;
import app.core.UrlDataElement;
import app.core.UserProfile;
import de.daldazo.avacar.model.car.Vehicle;
import app.core.WarningFactory;

/**
 * A single shared instance, obtained through getInstance, holds the reminder criteria and the
 * vehicle whose contacted flags are being written.
 */
public class ServiceInspectionReminder implements ServiceIntervalUpdater.ServiceIntervalListener, OdometerTracker.StateListener, EventListener {

    private static final String TAG = "EKvKoAmUrn";
    /**
     * The vehicle whose contacted flags setWarningContacted persists; canContactServiceProvider
     * assigns it just before each such call.
     */
    private Vehicle warningVehicle;
    /**
     * The criteria polled by hasPendingReminders; addListener keeps each criterion at most once.
     */
    private List<ReminderCondition> listeners = new ArrayList<>();

    private static ServiceInspectionReminder instance = null;

    /**
     * Returns whether any criterion registered with the
     * {@link #addListener(ReminderCondition)} method suggests to remind the user
     */
    public boolean hasPendingReminders() {
        // Uses |= rather than || so every criterion's isDue runs even after one returns true; with
        // no criteria the result stays false.
        boolean result = false;
        for (ReminderCondition it : listeners) {
            result |= it.isDue();
        }
        return result;
    }

    /**
     * shouldShowAutoPopup returns false for as long as this flag is set.
     */
    public static void disableAutoShow() {
        PreferenceStore.INSTANCE.setFlag("autoSp_stop_show", true);
    }

    /**
     * Puts the vehicle's data-removed schedule at step 0 with a next time of -2, which lies in the
     * past, so the next shouldShowDataRemovedPopup call advances the schedule at once;
     * clearDataRemovedSchedule's -1 stops it instead.
     */
    public static void resetDataRemovedState(Vehicle vehicle) {
        PreferenceStore.INSTANCE.setInt(String.format("autoSp_data_removed_shown_timeout_vin_%s", vehicle.getName()), 0);
        PreferenceStore.INSTANCE.setLong(String.format("autoSp_next_data_removed_show_Timestamp_vin_%s", vehicle.getName()), -2);
    }

    /**
     * Created on the first call and reused afterwards, so all callers share the same criteria list
     * and warningVehicle.
     */
    public static ServiceInspectionReminder getInstance() {

        if (instance == null) {
            instance = new ServiceInspectionReminder();
        }
        return instance;
    }

    public static boolean shouldShowAutoPopup() {
        if (!PreferenceStore.INSTANCE.getFlag("autoSp_stop_show")) {
            if (!Feature.SLI.checkConditions())
                return false;

            // Read before the flag is overwritten below, so it holds the login state seen on the
            // previous call, with the current state as fallback.
            boolean loggedInBefor = PreferenceStore.INSTANCE.getBooleanOrDefault("logged_in_before",
                    AvaCarApp.getInstance().getServiceManager().isLoggedIn());

            // A logged-out user never sees the popup, and the false mark makes the next logged-in
            // call push an overdue time forward instead of showing it.
            if (!AvaCarApp.getInstance().getServiceManager().isLoggedIn()) {
                PreferenceStore.INSTANCE.setFlag("logged_in_before", false);
                return false;
            }

            PreferenceStore.INSTANCE.setFlag("logged_in_before", true);

            // A value of -1 means no schedule yet, so the first check only arms it three days
            // ahead and returns false.
            if (PreferenceStore.INSTANCE.getLongOrDefault("autoSp_next_show_Timestamp") == -1) {
                initNextShowTimestamp();
                return false;
            }

            long nextShow = PreferenceStore.INSTANCE.getLongOrDefault("autoSp_next_show_Timestamp");
            // Example: logged in on this call and the previous one, with the time passed, gives
            // true; logged out last time and logged in now, an overdue time moves to now plus
            // 259,200,000 ms (three days) and false is returned.
            if (nextShow < System.currentTimeMillis() && loggedInBefor)
                return true;
            else if (nextShow < System.currentTimeMillis() && !loggedInBefor) {
                PreferenceStore.INSTANCE.setLong("autoSp_next_show_Timestamp", System.currentTimeMillis() + 3 * 24 * 60 * 60 * 1000L);
            }
        }
        return false;
    }

    private void setWarningContacted(Vehicle vehicle, Warning vehicleStatus, boolean isContacted) {
        // "Service" keeps its contacted mark in the service-contacted flag and every other type in the
        // oil-contacted flag. canContactServiceProvider reads the same pairing.
        if (vehicleStatus.getName().equals("Service")) {
            vehicle.setServicePartnerForServiceContacted(isContacted);
        } else {
            vehicle.setServicePartnerForOilContacted(isContacted);
        }
        // Persists warningVehicle, so callers assign it first; the current profile is then
        // reloaded from storage.
        AvaCarDatabase.requireInstance().getNotificationDao().update(warningVehicle);
        CarProfileManager.getInstance().reloadCurrentProfile();
    }

    public static boolean shouldShowDataRemovedPopup(Vehicle vehicle) {

        // -1 turns the popup off for this vehicle; any other value in the past advances the
        // schedule by one step.
        long dataRemovedNextShowTimestamp = PreferenceStore.INSTANCE.getLongOrDefault(String.format("autoSp_next_data_removed_show_Timestamp_vin_%s", vehicle.getName()));
        if (dataRemovedNextShowTimestamp == -1)
            return false;

        if (dataRemovedNextShowTimestamp < System.currentTimeMillis()) {
            //Increment the timeout index when time passes
            int timeout = PreferenceStore.INSTANCE.getInt(String.format("autoSp_data_removed_shown_timeout_vin_%s", vehicle.getName()), 0);
            // Trace from resetDataRemovedState (step 0, time -2): the first call moves to step 1,
            // waits ONE_WEEK and returns false; the next goes to step 2, waits ONE_MONTH and
            // returns true; then step 3 waits THREE_MONTHS and returns true.
            timeout += 1;
            long nextShowTimestamp = System.currentTimeMillis() + IntervalStep.fromIndex(timeout).getMillis();

            //If last timeout has passed, stop showing
            if (timeout >= IntervalStep.values().length) {
                timeout = 0;
                nextShowTimestamp = -1;
            }

            //Save the new timestamp and timeout
            PreferenceStore.INSTANCE.setInt(String.format("autoSp_data_removed_shown_timeout_vin_%s", vehicle.getName()), timeout);
            PreferenceStore.INSTANCE.setLong(String.format("autoSp_next_data_removed_show_Timestamp_vin_%s", vehicle.getName()), nextShowTimestamp);


            // Checked after the rollover reset, so the call that ends the schedule returns false;
            // only steps 2 and 3 show the popup.
            if (timeout >= IntervalStep.ONE_MONTH.getIndex())
                return true;
            else
                return false;

        } else {
            return false;
        }
    }

    /**
     * Only arms the schedule while it is still -1, so repeated logins do not push an existing time
     * further out.
     */
    private static void initNextShowTimestamp() {
        if (PreferenceStore.INSTANCE.getLongOrDefault("autoSp_next_show_Timestamp") == -1)
            PreferenceStore.INSTANCE.setLong("autoSp_next_show_Timestamp", System.currentTimeMillis() + 3 * 24 * 60 * 60 * 1000L);
    }

    /**
     * The waits between popups, in milliseconds: 1, 7, 30 and 90 days. The index equals the
     * declaration order, so the enum length (4) marks the end of a schedule.
     */
    public enum IntervalStep {
        ONE_DAY(0, 86400000),
        ONE_WEEK(1, 604800000),
        ONE_MONTH(2, 2592000000L),
        THREE_MONTHS(3, 7776000000L);

        int index;
        long millis;

        IntervalStep(int index, long millis) {
            this.index = index;
            this.millis = millis;
        }

        /**
         * Any index other than 0, 1 or 2, including negative ones, maps to THREE_MONTHS, so a step
         * one past the end still yields a wait.
         */
        public static IntervalStep fromIndex(int index) {
            switch (index) {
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

        public long getMillis() {
            return millis;
        }

        public int getIndex() {
            return index;
        }
    }

    /**
     * Starting from the default -1, successive calls store steps 0, 1, 2 and 3 and wait a day, a
     * week, 30 days and 90 days. The fifth call reaches step 4, turns auto-show off, and still
     * stores a time 90 days ahead.
     */
    public static void advanceShownTimeout() {

        //Increment the timeout index when time passes
        int timeout = PreferenceStore.INSTANCE.getInt("autoSp_shown_timeout", -1);
        timeout += 1;
        //If last timeout has passed, stop showing
        if (timeout >= IntervalStep.values().length) {
            disableAutoShow();
        }
        //Save the new timestamp and timeout
        PreferenceStore.INSTANCE.setInt("autoSp_shown_timeout", timeout);
        PreferenceStore.INSTANCE.setLong("autoSp_next_show_Timestamp", System.currentTimeMillis() + IntervalStep.fromIndex(timeout).getMillis());
    }

    /**
     * Step 0 with time -1 makes shouldShowDataRemovedPopup return false for this vehicle until
     * resetDataRemovedState re-arms it.
     */
    public static void clearDataRemovedSchedule(Vehicle vehicle) {
        PreferenceStore.INSTANCE.setInt(String.format("autoSp_data_removed_shown_timeout_vin_%s", vehicle.getName()), 0);
        PreferenceStore.INSTANCE.setLong(String.format("autoSp_next_data_removed_show_Timestamp_vin_%s", vehicle.getName()), -1);
    }


    /**
     * Removes a criterion from this reminder
     *
     * @param r the criterion to be removed
     */
    public void removeListener(ReminderCondition r) {
        // Because addListener prevents duplicates, removing the one occurrence removes the
        // criterion entirely; an unknown criterion is ignored.
        if (listeners.contains(r)) {
            listeners.remove(r);
        }
    }

    /**
     * Must run before interval, odometer or login callbacks reach this instance.
     */
    public void register() {
        OdometerTracker.INSTANCE.addStateListener(this);
        ServiceIntervalUpdater.INSTANCE.addListener(this);
        AvaCarApp.getInstance().getServiceManager().addListener(this);
    }

    @Override
    public void onCarUpdated(Vehicle vehicle) {
        AppLog.error(TAG, "onIntervalStateUpdated");
        boolean isSuccess = false;
        boolean isAnyNewLeadGenerated = false;
        // When the inspection is due by time or distance, the partner is contacted. Otherwise, an
        // existing Service lead row is reset to its defaults and saved, which counts as a new
        // lead.
        if (ServiceReminders.isDurationUnder30(vehicle) || ServiceReminders.isMileageUnder1500(vehicle)) {
            isSuccess = canContactServiceProvider("Service", vehicle);
        } else {
            AutomaticServiceLead appSetting = AvaCarDatabase.requireInstance().getLanguageDao().findLeadByType(vehicle, "Service");
            // AutomaticServiceLeadManager deletes the row of a lead that is not due
            if (appSetting != null) {
                appSetting.initDefaults();
                AvaCarDatabase.requireInstance().getLanguageDao().saveAndNotify(appSetting);
                isAnyNewLeadGenerated = true;
            }
        }

        // Oil is handled the same way, except that the oil lead is reset only when the inspection
        // contact did not succeed; isSuccess ends true if either contact succeeded.
        if (ServiceReminders.isOilDurationUnder30(vehicle) || ServiceReminders.isDistanceUnder1500(vehicle)) {
            if (canContactServiceProvider("OilService", vehicle))
                isSuccess = isSuccess || true;
            else if (!isSuccess)
                isSuccess = false;
            else isSuccess = isSuccess || true;
        } else if (!isSuccess) {
            AutomaticServiceLead appSetting = AvaCarDatabase.requireInstance().getLanguageDao().findLeadByType(vehicle, "OilService");
            if (appSetting != null) {
                appSetting.initDefaults();

                AvaCarDatabase.requireInstance().getLanguageDao().saveAndNotify(appSetting);
                isAnyNewLeadGenerated = true;
            }
        }

        // A successful contact leaves the rest to the scheduled lead job, so no alarms or
        // notifications are raised here.
        if (isSuccess) {
            return;
        }

        // Alarms are rescheduled only when a lead row was reset; the notification check below runs
        // on every unsuccessful pass.
        if (isAnyNewLeadGenerated) {
            NotificationReceiver.scheduleServiceAlarms(AvaCarApp.getInstance().getApplicationContext(), vehicle.getVehicleId());
        }

        if (!isSuccess) {
            AppLog.error(TAG, "Checking for Notification");
            NotificationTrigger.getInstance().checkServiceNotifications(vehicle);
        }
    }

    /**
     * These profile and state callbacks take no action; among the callbacks, only onCarUpdated and
     * onUpdate react.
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
    public void onConsentResult(ProfileResult response) {

    }

    @Override
    public void onStateChanged(Vehicle vehicle) {

    }

    /**
     * Walks every stored vehicle and its leads, and queues an acknowledgement dialog on the UI
     * thread for each pending lead that has a type and a vehicle id other than -1.
     */
    public void showPendingServiceDialogs(androidx.appcompat.app.AppCompatActivity activity) {

        AppLog.error(TAG, "showContactSPPendingDialog");

        List<Vehicle> vehicles = AvaCarDatabase.requireInstance().getNotificationDao().getAllVehicles();
        for (int i = 0 ; i < vehicles.size() ; i++) {
            Vehicle vehicle = vehicles.get(i);
            List<AutomaticServiceLead> appSettingList = AvaCarDatabase.requireInstance().getLanguageDao().loadLeads(vehicle);
            for(int j = 0 ; j < appSettingList.size() ; j++) {
                AutomaticServiceLead appSetting = appSettingList.get(j);
                String type = appSetting.getName();
                long vin = appSetting.getVehicleId();
                if (appSetting.isPending() && !TextUtils.isEmpty(type) && vin != -1) {
                    // The dialog is built later on the UI thread and looks the vehicle up by id at
                    // that time; type and vin are captured for each lead.
                    activity.runOnUiThread(() -> {
                        AlertDialog.Builder builder = new DialogBuilder(activity);
                        // "Service" selects the inspection title; any other type selects the oil
                        // title.
                        String warningName = ("Service".equals(type)) ? activity.getString(R.string.service_inspection) : activity.getString(R.string.service_oil);
                        builder.setTitle(warningName + " " + AvaCarDatabase.requireInstance().getNotificationDao().findById(vin).getDisplayName());
                        builder.setMessage(String.format(activity.getResources().getString(R.string.popup_auto_service_lead_success), warningName));
                        builder.setCancelable(false);
                        builder.setPositiveButton(R.string.OK, null);
                        builder.show();
                    });
                    // The lead is marked as shown and saved right after the dialog is queued, not
                    // after OK is pressed, so a later call skips it; the failure and success-type
                    // preferences are cleared along with it.
                    appSetting.setAlreadyShownDialog(true);
                    AvaCarDatabase.requireInstance().getLanguageDao().saveAndNotify(appSetting);
                    PreferenceStore.INSTANCE.setString("autoSp_failure", "");
                    PreferenceStore.INSTANCE.setString("autoSp_success_type", "");
                }
            }
        }
    }

    /**
     * Registers an additional criterion to this reminder
     *
     * @param r the criterion to be added
     */
    public void addListener(ReminderCondition r) {
        if (!listeners.contains(r))
            listeners.add(r);
    }

    /**
     * Represents a criterion
     */
    public interface ReminderCondition {
        /**
         * Evaluates this criterion
         *
         * @return whether this criterion suggests to remind the user
         */
        boolean isDue();
    }


    public void scheduleServiceLeadJob(String warningType) {
        Context context = AvaCarApp.getInstance().getApplicationContext();
        // The job id is the type's hash plus a fixed offset, with int arithmetic wrapping on
        // overflow, so each warning type has its own id and a job already pending for that type is
        // left alone.
        int leadJobId = warningType.hashCode() + 1231451542;
        JobScheduler leadJobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        boolean hasPendingJob = JobSchedulerHelper.hasPendingJob(leadJobScheduler, leadJobId);
        if (!hasPendingJob) {
            ComponentName component = new ComponentName(context, AutoServiceLeadSendService.class);
            JobInfo.Builder builder = new JobInfo.Builder(leadJobId, component);
            // The job waits for an unmetered connection and receives the warning type through its
            // extras.
            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_UNMETERED);
            PersistableBundle extras = new PersistableBundle();
            extras.putString("AUTOMATIC_SERVICE_LEAD_TYPE", warningType);
            builder.setExtras(extras);
            leadJobScheduler.schedule(builder.build());
            AppLog.error(TAG, "scheduled");
        }
    }


    @Override
    public void onUpdate(ProfileResult response) {
        AppLog.error(TAG, "Logged In Success");
        // Only this result code arms the auto-show schedule, and initNextShowTimestamp leaves an
        // existing time unchanged.
        if (response.getRequest() == ResultCode.VWProfileSuccess) {
            initNextShowTimestamp();
        }
    }

    @Override
    public void onUpdateWithFlag(ProfileResult response, boolean flag) {

    }

    @Override
    public void onReset(ProfileResult response) {

    }

    @Override
    public void onRefresh(ProfileResult response) {

    }


    /**
     * The checks run in order, and each failure logs and returns false: a favourite partner id
     * must be set, services activated, the user logged in, the automatic lead setting for the type
     * on, the partner not yet contacted for that type, and the device online.
     */
    public boolean canContactServiceProvider(String warningType, Vehicle vehicle) {

        if (vehicle == null) return false;
        if (warningType == null) return false;

        boolean isRemindAtBoth, isContactedAlready;
        if (vehicle.getFavouriteServicePartnerId().isEmpty()) {
            AppLog.error(TAG, "Empty SP");
            return false;
        } else if (!vehicle.isServicesActivated()) {
            AppLog.error(TAG, "Deactivated services");
            return false;
        } else if (!AvaCarApp.getInstance().getServiceManager().isLoggedIn()) {
            AppLog.error(TAG, "Login fail");
            return false;
        } else {

            isRemindAtBoth = "Service".equals(warningType) ? vehicle.isAutomaticServiceLeadInspection() : vehicle.isAutomaticServiceLeadOil();
            if (!isRemindAtBoth) {
                AppLog.error(TAG, "Setting OFF");
                return false;
            }

            isContactedAlready = "OilService".equals(warningType) ? vehicle.isServicePartnerForOilContacted() : vehicle.isServicePartnerForServiceContacted();
            if (isContactedAlready) {
                AppLog.error(TAG, "SP already contacted");
                return false;
            }

            if (!NetworkUtils.isOnline(AvaCarApp.getInstance())) {
                // Only the offline case records a failure; showPendingServiceDialogs clears it
                // later.
                PreferenceStore.INSTANCE.setString("autoSp_failure", "true");
                AppLog.error(TAG, "No Network");
                return false;
            }

            // A backend record titled with this type blocks the contact unless its subtitle is
            // exactly "true"; with no such record, the contact proceeds.
            List<CachedRecord> settings = BackendSettingsReceiver.getInstance().loadSettingsForVehicle(vehicle);
            for (CachedRecord record : settings) {
                if (record.getTitle().equals(warningType)) {
                    if (!record.getSubtitle().equals("true"))
                        return false;
                }
            }

            Warning vehicleStatus;
            UrlDataElement signalValue;
            // The warning object only feeds setWarningContacted, which reads its name to choose
            // the contacted flag.
            if ("Service".equals(warningType)) {
                AppLog.error(TAG, "Generating Service Warning Object");
                signalValue = new UrlDataElement("", "Service", 1d, 1, 0, "Service");
                vehicleStatus = WarningFactory.toWarning(signalValue);
            } else {
                AppLog.error(TAG, "Generating Oil Warning Object");
                signalValue = new UrlDataElement("", "OilService", 1d, 1, 0, "OilService");
                vehicleStatus = WarningFactory.toWarning(signalValue);
            }

            // Assigned before setWarningContacted, which persists this field.
            warningVehicle = vehicle;
            // The contacted mark is set before the phone check and undone below when no job is
            // scheduled, so a true result leaves the flag set.
            setWarningContacted(vehicle, vehicleStatus, true);
            UserProfile userProfile = AvaCarApp.getInstance().getServiceManager().getProfileHelper().getProfile();
            AppLog.error(TAG, "onGetProfileReady" + userProfile);
            // A lead job is scheduled only when a profile with a dialable phone number exists.
            if (userProfile != null && PhoneNumberHelper.isDialablePhone(userProfile)) {
                scheduleServiceLeadJob(warningType);
                return true;
            }
            // No lead job is scheduled, so the warning is no longer marked as contacted
            setWarningContacted(vehicle, vehicleStatus, false);
            AppLog.error(TAG, "Checking for notifications");
        }
        return false;
    }
}
