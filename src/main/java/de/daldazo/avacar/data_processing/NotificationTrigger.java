/*
 * Turns events from trip, dashboard-indicator, refuel, odometer, service-interval, vehicle-status
 * and dongle-connection sources into shown or cancelled app notifications. One lazily created
 * instance registers itself with every source in subscribeToNotifications, so no callback arrives
 * before that call. Most handlers are empty. The active ones check that the current vehicle has
 * services activated and that the matching notification setting is on. They then ask
 * ServiceReminders whether a reminder is due and pass the result to AppNotificationManager. No
 * state is kept beyond the singleton reference.
 */
package de.daldazo.avacar.data_processing;

import de.daldazo.avacar.data_processing.dashboardindicators.DashboardIndicatorManager;
import de.daldazo.avacar.model.car.Parking;
import de.daldazo.avacar.model.car.Trip;
import de.daldazo.avacar.model.car.Vehicle;
import de.daldazo.avacar.model.car.Warning;
import de.daldazo.vwconnect.R;

import java.util.List;

import app.core.ActiveVehicleManager;
import app.core.CarExtensionsKt;
import app.core.Challenge;
import app.core.ChallengeManager;
import app.core.DongleConnectionManager;
import app.core.VwcLogger;
import app.core.ChallengeRepository;
import de.daldazo.avacar.connectivity.ServiceReminders;
import app.core.OdometerTracker;
import app.core.RefuelDetector;
import app.core.ServiceIntervalUpdater;
import app.core.TripEventListener;
import app.core.TripListener;
import app.core.TripTracker;

public class NotificationTrigger implements
        TripListener,
        DashboardIndicatorManager.IndicatorListener,
        RefuelDetector.StateListener,
        OdometerTracker.StateListener,
        ServiceIntervalUpdater.ServiceIntervalListener,
        ActiveVehicleManager.StatusListener,
        DongleConnectionManager.ConnectionListener,
        TripEventListener {

    /**
     * Log tag for the subscribe and PQ messages; checkServiceNotifications logs under the class's
     * simple name instead.
     */
    public static final String TAG = "PqlzvK4sV3";
    /**
     * Set on the first getInstance call and reused by every later call.
     */
    private static NotificationTrigger instance;

    private NotificationTrigger() {
    }

    public static NotificationTrigger getInstance() {
        if (instance == null) {
            instance = new NotificationTrigger();
        }

        return instance;
    }
    @Override
    public void onTripStarted(Trip trip) {
    }

    @Override
    public void onTripPaused(Challenge challenge) {
        Vehicle vehicle = ActiveVehicleManager.ensureCurrentVehicle();
        // A challenge notification needs both services activated and the challenge setting on;
        // otherwise the paused challenge is ignored.
        if (vehicle.getServicesActivated() && vehicle.loadNotificationFlag("settings_notifications_challenge")) {
            AppNotificationManager.INSTANCE.showChallengeCompletedNotification(challenge);
        }
    }

    @Override
    public void onTripResumed(Challenge challenge) {

    }

    @Override
    public void onTripStopped(Challenge challenge) {

    }

    public void onTripCleared(Trip trip) {

    }

    public void onTripLoaded(Trip trip) {

    }

    @Override
    public void onTripSaved(Trip trip) {

    }

    @Override
    public void onStateUpdated(Vehicle vehicle, double odometer) {

    }

    @Override
    public void onUpdate(DashboardIndicatorManager.UpdateSource source) {
        Vehicle vehicle = ActiveVehicleManager.ensureCurrentVehicle();
        // This returns before the warning list is read, so with warnings disabled an already shown
        // warning notification is neither updated nor cancelled.
        if (!vehicle.getServicesActivated() || !vehicle.loadNotificationFlag("settings_notifications_warning")) {
            return;
        }

        List<Warning> warnings = DashboardIndicatorManager.INSTANCE.getActiveWarnings();
        // Only the first active warning is shown, and only while an indicator is active. For
        // example, one warning with no active indicator leads to neither a show nor a cancel.
        if (!warnings.isEmpty() && DashboardIndicatorManager.INSTANCE.hasActiveIndicator()) {
            AppNotificationManager.INSTANCE.showWarningNotification(warnings.get(0));
        }

        // An empty warning list clears any WARNING notification, so it disappears once the
        // dashboard reports no warnings.
        if (warnings.isEmpty()) {
            AppNotificationManager.INSTANCE.cancelNotificationOfType(AppNotificationManager.NotificationType.WARNING);
        }
    }

    @Override
    public void onParkingSaved(Trip trip, Parking parking) {

    }

    @Override
    public void onConnectionLost() {
        AppNotificationManager.INSTANCE.showConnectionNotification(R.string.no_connection_dataplug, false);
    }

    public void subscribeToNotifications() {
        VwcLogger.debug(TAG, "subscribing to Notifications");
        TripTracker.INSTANCE.addListener(this);
        DashboardIndicatorManager.INSTANCE.addListener(this);
        RefuelDetector.getInstance().addStateListener(this);
        OdometerTracker.INSTANCE.addStateListener(this);
        ServiceIntervalUpdater.INSTANCE.addListener(this);
        ActiveVehicleManager.INSTANCE.addStatusListener(this);
        DongleConnectionManager.INSTANCE.addConnectionListener(this);
        onTripCleared(null);
        ChallengeRepository.INSTANCE.registerListener(this);

    }

    @Override
    public void onCarUpdated(Vehicle vehicle) {

    }

    public void onVehicleChanged(Vehicle vehicle) {

    }

    @Override
    public void onActiveChanged(boolean active) {
        // Reminders are reset on every change of the active state, whether the new value is true
        // or false, and always for the current vehicle.
        ServiceReminders.resetAllReminders(ActiveVehicleManager.ensureCurrentVehicle());
    }

    @Override
    public void onStateChanged(Vehicle vehicle) {
        // PQ vehicles are skipped before the settings check, so they never get refuel
        // notifications.
        if (vehicle.isPq()) {
            VwcLogger.debug(TAG, "returning because of CarPlatform == PQ");
            return;
        }

        if (!vehicle.getServicesActivated() || !vehicle.loadNotificationFlag("settings_notifications_refuel")) {
            return;
        }

        // The show and cancel checks run one after the other. If both return true in one call, the
        // low-fuel notification is shown and then cancelled.
        if (ServiceReminders.updateRefuelPreferences(vehicle)) {
            AppNotificationManager.INSTANCE.showFuelLowNotification();
        }

        if (ServiceReminders.clearFirstRefuelReminder(vehicle)) {
            AppNotificationManager.INSTANCE.cancelFuelNotifications();
        }
    }

    /**
     * This is a public entry point rather than a listener callback. The inspection and oil blocks
     * are independent, each gated by its own setting.
     */
    public void checkServiceNotifications(Vehicle vehicle) {
        if (vehicle.getServicesActivated() && vehicle.loadNotificationFlag("settings_notifications_inspection")) {
            // A reading of 0 for both time and distance is logged and handled as faulty, with
            // nothing shown or cancelled. For example, 0 and 0 logs only, while 0 and 500 goes on
            // to the reminder checks.
            if (vehicle.getRemainingServiceTime() == 0 && vehicle.getRemainingServiceDistance() == 0) {
                VwcLogger.debug(NotificationTrigger.class.getSimpleName(), "Inspection Service faulty -> 0d/0km: " + vehicle.getRemainingServiceTime() + "/" + vehicle.getRemainingServiceDistance());
            } else {
                if (ServiceReminders.updateInspectionPreferencesByMonths(vehicle)) {
                    AppNotificationManager.INSTANCE.showInspectionDaysNotification();
                }

                if (ServiceReminders.updateInspectionPreferences(vehicle)) {
                    AppNotificationManager.INSTANCE.showInspectionKmNotification();
                }

                // The cancel runs after the show checks in the same call. When neither
                // isOilLifeLow nor isSecondaryValueLow holds, an inspection notification shown
                // just above is removed again.
                if (!CarExtensionsKt.isOilLifeLow(vehicle) && !CarExtensionsKt.isSecondaryValueLow(vehicle)) {
                    AppNotificationManager.INSTANCE.cancelNotificationOfType(AppNotificationManager.NotificationType.INSPECTION);
                }
            }
        }

        if (vehicle.getServicesActivated() && vehicle.loadNotificationFlag("settings_notifications_oil")) {
            // The oil block follows the same zero-reading rule as the inspection block, using the
            // oil-change remaining values.
            if (vehicle.getOilChangeRemaining() == 0 && vehicle.getOilChangeDistanceLeft() == 0) {
                VwcLogger.debug(NotificationTrigger.class.getSimpleName(), "Oil Service faulty -> 0d/0km: " + vehicle.getOilChangeRemaining() + "/" + vehicle.getOilChangeDistanceLeft());
            } else {
                if (ServiceReminders.updateOilPreferences(vehicle)) {
                    AppNotificationManager.INSTANCE.showOilNotificationByDays();
                }

                if (ServiceReminders.updateOilPreferencesByDistance(vehicle)) {
                    AppNotificationManager.INSTANCE.showOilNotificationByKm();
                }

                // The OIL notification is cancelled only when neither isRangeLow nor
                // isSecondaryRangeLow holds.
                if (!CarExtensionsKt.isRangeLow(vehicle) && !CarExtensionsKt.isSecondaryRangeLow(vehicle)) {
                    AppNotificationManager.INSTANCE.cancelNotificationOfType(AppNotificationManager.NotificationType.OIL);
                }
            }
        }
    }

    /**
     * This is the Challenge overload of onTripSaved; the Trip overload is a separate handler.
     */
    @Override
    public void onTripSaved(Challenge challenge) {
    }

    public void onTripRemoved(Trip trip) {

    }

    @Override
    public void onTripsAdded(List<Challenge> offlineTrips) {

    }

    @Override
    public void onTripsRemoved(List<Challenge> offlineTrips) {

    }

}
