package de.daldazo.avacar.data_processing;

import de.daldazo.avacar.connectivity.ServiceReminders;
import de.daldazo.avacar.connectivity.bluetooth.BluetoothDongleConnection;
import de.daldazo.vwconnect.R;

import java.util.List;

import app.core.AppLog;
import app.core.AppointmentStore;
import app.core.Challenge;
import app.core.ChallengeManager;
import app.core.CarProfileManager;
import app.core.ExlapDashboardManager;
import app.core.OdometerTracker;
import app.core.RefuelDetector;
import app.core.ServiceIntervalManager;
import de.daldazo.avacar.model.car.Trip;
import app.core.TripTracker;
import de.daldazo.avacar.model.car.Vehicle;
import app.core.VehicleStatus;

/**
 * Routes tracker, connection, sync, challenge and profile events to notifications. Most callbacks
 * have no behavior and exist only to meet the interfaces.
 */
public class NotificationSubscriber implements BluetoothDongleConnection.ConnectionListener,
        ServiceIntervalManager.IntervalListener, RefuelDetector.FuelListener,
        OdometerTracker.RecordListener, CarProfileManager.RefreshListener,
        TripTracker.TripListener, AppointmentStore,
        ExlapDashboardManager.SyncListener {

    public static final String TAG = "aiiXdG9o9";

    private static NotificationSubscriber instance;

    /**
     * Private, so getInstance is the only way to obtain the single instance.
     */
    private NotificationSubscriber() { }

    /**
     * Created lazily on first call, with no synchronization.
     */
    public static NotificationSubscriber getInstance() {
        if (instance == null) {
            instance = new NotificationSubscriber();
        }
        return instance;
    }

    /**
     * subscribes the NotificationSubscriber to the necessary data changes
     */
    public void subscribeToNotifications() {
        AppLog.error(TAG, "subscribing to Notifications");
        TripTracker.getInstance().addTripListener(this);
        ExlapDashboardManager.getInstance().addSyncListener(this);
        RefuelDetector.getInstance().addFuelListener(this);
        OdometerTracker.getInstance().addRecordListener(this);
        ServiceIntervalManager.getInstance().register(this);
        CarProfileManager.getInstance().addRefreshListener(this);
        BluetoothDongleConnection.getInstance().addConnectionListener(this);
        this.onTripFinished(null);
        ChallengeManager.getInstance().addListener(this);
    }

    // Handling of Service Notification Triggers

    /**
     * checks for Service Notifications depending on the given vehicle
     * and the user settings for Service Notifications
     * @param vehicle VW Car Profiel
     */
    public void checkServiceNotifications(Vehicle vehicle) {
        // Each check runs only for a visible vehicle with the setting on. The days and distance
        // checks are independent, so both notifications can appear together.
        if (vehicle.isVisible() && vehicle.copySettingToVehicle("settings_notifications_inspection")) {
            if (ServiceReminders.updateInspectionPreferencesByMonths(vehicle)) {
                NotificationHelper.getInstance().showInspectionDaysNotification();
            }

            if (ServiceReminders.updateInspectionPreferences(vehicle)) {
                NotificationHelper.getInstance().showInspectionKilometersNotification();
            }
        }

        // Same structure for oil; the update calls run only when this setting is on.
        if (vehicle.isVisible() && vehicle.copySettingToVehicle("settings_notifications_oil")) {
            if (ServiceReminders.updateOilPreferences(vehicle)) {
                NotificationHelper.getInstance().showOilDaysNotification();
            }
            if (ServiceReminders.updateOilPreferencesByDistance(vehicle)) {
                NotificationHelper.getInstance().showOilKilometersNotification();
            }
        }
    }

    // Handling of Warnings Notifications Triggers

    /**
     * checks for diagnostic engine data to create warning notifications if parameters are met
     * @param source type of diagnostic engine data source
     */
    @Override
    public void onSync(ExlapDashboardManager.SyncSource source) {
        Vehicle vehicle = CarProfileManager.getInstance().getCurrentProfile();
        if (vehicle.isVisible() && vehicle.copySettingToVehicle("settings_notifications_warning")) {
            List<VehicleStatus> warnings = ExlapDashboardManager.getInstance().getActiveWarnings();
            // Only the first active warning is shown, and only when an indicator is also active.
            if (!warnings.isEmpty() && ExlapDashboardManager.getInstance().hasActiveIndicator()) {
                NotificationHelper.getInstance().showWarningNotification(warnings.get(0));
            }
            // An empty warning list clears the warning notification instead.
            if (warnings.isEmpty()) {
                NotificationHelper.getInstance().cancelNotification(NotificationHelper.NotificationType.WARNING);
            }
        }
    }


    // Handling of Refuel Notifications Triggers

    @Override
    public void onFuelUpdated(Vehicle vehicle, double amount) {
        // no behavior needed
    }

    /**
     * checks for refuel notifications depending on the user settings, skipped for PQ platform cars
     * @param vehicle VW Car Profiel
     */
    @Override
    public void onCarConnected(Vehicle vehicle) {
        // PQ platform cars return before any setting is read.
        if(vehicle.isPqPlatform()) {
            AppLog.error(TAG, "returning because of CarPlatform == PQ");
            return;
        }
        if (vehicle.isVisible() && vehicle.copySettingToVehicle("settings_notifications_refuel")) {
            if (ServiceReminders.updateRefuelPreferences(vehicle)) {
                NotificationHelper.getInstance().showFuelLowNotification();
            }
            // Runs after the low-fuel check, whatever that check returned.
            if (ServiceReminders.clearFirstRefuelReminder(vehicle)) {
                NotificationHelper.getInstance().cancelFuelNotifications();
            }
        }
    }

    // Handling of Challenge Notification Triggers

    /**
     *  creates corresponding Notification
     *  if corresponding NotificationSetting is turned on
     * @param challenge - challenge object
     */
    @Override
    public void save(Challenge challenge) {
        // Only save leads to a notification; the other store methods do nothing.
        Vehicle vehicle = CarProfileManager.getInstance().getCurrentProfile();
        if (vehicle.isVisible() && vehicle.copySettingToVehicle("settings_notifications_challenge")) {
            NotificationHelper.getInstance().showChallengeCompletedNotification(challenge);
        }
    }

    @Override
    public void update(Challenge challenge) {
        // no behavior needed
    }

    @Override
    public void delete(Challenge challenge) {
        // no behavior needed
    }

    @Override
    public void insert(Challenge challenge) {
        // no behavior needed
    }

    @Override
    public void saveAll(List<Challenge> challenges) {
        // no behavior needed
    }

    @Override
    public void deleteAll(List<Challenge> challenge) {
        // no behavior needed
    }

    @Override
    public void onRecord(Vehicle vehicle) {
        // no behavior needed
    }


    // Handling of Trip Notification Triggers

    @Override
    public void onTripFinished(Trip finishedTrip) {
        // no behavior needed
    }

    @Override
    public void onTripUpdated(Trip updatedTrip) {
        // no behavior needed
    }

    @Override
    public void onTripPaused(Trip pausedTrip) {
        // no behavior needed
    }

    @Override
    public void onTripResumed(Trip resumedTrip) {
        // no behavior needed
    }

    @Override
    public void onTripStarted(Trip startedTrip) {
        // no behavior needed
    }

    @Override
    public void onVehicleUpdated(Vehicle vehicle) {
        // no behavior needed
    }

    /**
     * notifies the NotificationSubscriber of a connection that failed
     */
    @Override
    public void onConnectionProblem() {

        NotificationHelper.getInstance().showMessageNotification(R.string.no_connection_dataplug, R.drawable.menu_disconnected);
    }

    /**
     * notifies the NotificationSubscriber of a CarProfileSettings refresh
     */
    @Override
    public void refresh() {
        // Resets every reminder for the current profile whenever the profile settings refresh.
        ServiceReminders.resetAllReminders(CarProfileManager.getInstance().getCurrentProfile());
    }
}
