/*
 * Tracks which vehicle profile is current and keeps dependent components in step when it changes
 * through a car connection, a manual or automatic selection, or a connection phase change. A
 * single lazily created instance holds the current profile and four listener lists. Profiles are
 * read from and written to the database's notification DAO. On a change, the fuel buffer,
 * dashboard indicators and signal tracker are reconfigured before listeners are told. Refresh
 * listeners fire only when the newly selected profile's name differs from the previous one, and
 * getCurrentProfile fills a missing profile from the database, creating one if none exist.
 */
package app.core;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.backend_integration.BackendSettingsReceiver;
import de.daldazo.avacar.connectivity.BluetoothConnectionReceiver;
import de.daldazo.avacar.connectivity.ConnectionStatus;
import de.daldazo.avacar.connectivity.ServiceReminders;
import de.daldazo.avacar.data_processing.dashboardindicators.DashboardIndicatorManager;
import de.daldazo.avacar.connectivity.bluetooth.BluetoothDongleConnection;
import de.daldazo.avacar.model.car.Vehicle;
import de.daldazo.avacar.persistence.AvaCarDatabase;
import de.daldazo.avacar.settings.PreferenceStore;
import de.daldazo.avacar.ui.MainActivity;
import de.daldazo.vwconnect.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 * Also acts as a connection phase listener, so that losing the car link deactivates signal
 * tracking.
 */
public class CarProfileManager implements ConnectionStatus.PhaseListener {

    public interface VehicleActivationListener {
        void onDeactivated();

        void onActivated(Vehicle vehicle);
    }

    public interface RefreshListener {
        void refresh();
    }

    public interface ProfileListener {
        void onProfileSelected(Vehicle vehicleProfile);

        void onProfileAdded(Vehicle vehicleProfile);

        void onProfileChanged(Vehicle vehicleProfile);
    }

    /**
     * Created on the first getInstance call and reused by every later call.
     */
    private static CarProfileManager instance;

    private static final String logTag = "bLVSL0wtlu";
    private Random random;
    /**
     * Guarded by synchronizing on the list itself in add, remove and notify.
     */
    private List<RefreshListener> refreshListeners = new ArrayList<>();
    /**
     * Told either of activation with the current profile or of deactivation.
     */
    private List<VehicleActivationListener> vehicleChangeListeners = new ArrayList<>();
    private List<ProfileListener> profileListeners = new ArrayList<>();
    /**
     * Receive the current profile's name only while PduManager reports PDU mode active.
     */
    private List<LogSink> serviceListeners = new ArrayList<>();
    /**
     * The profile the app treats as selected; null until a connection, a selection or a
     * getCurrentProfile call sets it.
     */
    private Vehicle currentProfile;

    private CarProfileManager() {
        random = new Random(new Date().getTime());
    }

    /**
     * The first caller creates the instance through a plain null check.
     */
    public static CarProfileManager getInstance() {
        if (instance == null) {
            instance = new CarProfileManager();
        }
        return instance;
    }

    /**
     * Adding a listener that is already present is ignored, so each listener is notified at most
     * once per event.
     */
    public void addVehicleChangeListener(VehicleActivationListener listener) {
        if (!vehicleChangeListeners.contains(listener)) {
            vehicleChangeListeners.add(listener);
        }
    }

    public void removeVehicleChangeListener(VehicleActivationListener listener) {
        if (vehicleChangeListeners.contains(listener)) {
            vehicleChangeListeners.remove(listener);
        }
    }

    public void addRefreshListener(RefreshListener listener) {
        synchronized (refreshListeners) {
            if (!refreshListeners.contains(listener)) {
                refreshListeners.add(listener);
            }
        }
    }

    public void removeRefreshListener(RefreshListener listener) {
        synchronized (refreshListeners) {
            if (refreshListeners.contains(listener)) {
                refreshListeners.remove(listener);
            }
        }
    }

    public void addProfileListener(ProfileListener listener) {
        if (!profileListeners.contains(listener)) {
            profileListeners.add(listener);
        }
    }

    public void addServiceListener(LogSink listener) {
        if (!serviceListeners.contains(listener)) {
            serviceListeners.add(listener);
        }
    }


    /**
     * Activation listeners run first; log sinks then get the name through write, or an empty
     * string when no profile is set.
     */
    private void notifyProfileChanged() {
        for (VehicleActivationListener vehicleActivationListener : vehicleChangeListeners) {
            vehicleActivationListener.onActivated(currentProfile);
        }
        if (PduManager.INSTANCE.isPduModeActive()) {
            for (LogSink serviceManagerListener : serviceListeners) {
                serviceManagerListener.write(currentProfile != null ? currentProfile.getName() : "");
            }
        }
    }

    /**
     * Mirrors notifyProfileChanged, but calls onDeactivated and passes the name to log instead of
     * write.
     */
    private void notifyProfileDeactivated() {
        for (VehicleActivationListener vehicleActivationListener : vehicleChangeListeners) {
            vehicleActivationListener.onDeactivated();
        }
        if (PduManager.INSTANCE.isPduModeActive()) {
            for (LogSink serviceManagerListener : serviceListeners) {
                serviceManagerListener.log(currentProfile != null ? currentProfile.getName() : "");
            }
        }
    }

    private void notifyRefreshListeners() {
        synchronized (refreshListeners) {
            for (RefreshListener refreshListener : refreshListeners) {
                refreshListener.refresh();
            }
        }
    }

    /**
     * Replaces the current profile with the DAO row matching the VIN reported by the connection;
     * the result is null for a VIN not yet stored.
     */
    private void loadProfileForVin() {
        String vin = CarConnectionManager.INSTANCE.getVin();
        this.currentProfile = AvaCarDatabase.requireInstance()
                .getNotificationDao()
                .findByVin(vin);
        if (this.currentProfile == null) {
            VwcLogger.error(logTag, "Detected new car, the profile has to be added manually vin: " + vin);
        }
    }

    /**
     * Stops signal tracking before informing listeners, so they see a tracker that is already
     * stopped.
     */
    private void deactivateListening() {
        VwcLogger.error(logTag, "deactivateListening");
        VehicleSignalTracker.getInstance().stopTracking();
        notifyProfileDeactivated();
    }

    /**
     * Only hands the profile to the tracker; the caller tells the listeners separately.
     */
    private void activateListening() {
        VwcLogger.error(logTag, "activateListening");
        VehicleSignalTracker.getInstance().setCurrentVehicle(currentProfile);
    }

    /**
     * Re-reads the profile by its id so that edits saved elsewhere are seen; currentProfile must
     * be non-null here because its id is read.
     */
    public void reloadCurrentProfile() {
        this.currentProfile = AvaCarDatabase.requireInstance()
                .getNotificationDao()
                .findById(currentProfile.getVehicleId());
    }

    /**
     * Order matters: the profile is looked up by VIN, stamped and saved, then the fuel buffer,
     * indicators and tracker get the fresh profile, and only then are listeners told. If no
     * profile is stored for the VIN, tracking is deactivated instead.
     */
    public void onCarConnected() {
        VwcLogger.error(logTag, "onCarConnectivityStateChanged = CONNECTED" +
                " will try to automatically set the profile");
        // Kept so the code can decide afterwards whether the selected name changed and refresh
        // listeners must run.
        Vehicle vehicleProfileBeforeChanging = this.currentProfile;
        this.loadProfileForVin();
        if (this.currentProfile != null) {
            // Stores the current epoch time in milliseconds as the last connection time.
            this.currentProfile.setLastConnectionTimestamp(new Date().getTime());
            // Only profiles of an unknown platform take the platform the connection reports.
            if (this.currentProfile.isPlatformUnknown() && CarConnectionManager.INSTANCE.getCarPlatform() != null) {
                this.currentProfile.setCarPlatform(CarConnectionManager.INSTANCE.getCarPlatform());
            }
            // Persists both the timestamp and any newly learned platform in one update.
            AvaCarDatabase.requireInstance()
                    .getNotificationDao()
                    .update(this.currentProfile);
            FuelLevelBuffer.INSTANCE.configure(this.currentProfile);
            DashboardIndicatorManager.INSTANCE.synchronizeWithDatabase(this.currentProfile);
            activateListening();
            // For example, a switch from a profile named A to one named B triggers a refresh,
            // while reconnecting the same car, or a first connection with no previous profile,
            // does not.
            if (this.isVinChanged(vehicleProfileBeforeChanging)) {
                notifyRefreshListeners();
            }
            notifyProfileChanged();
        } else {
            VwcLogger.error(logTag, "new car, do not activate yet");
            VwcLogger.error(logTag, "onCarConnectivityStateChanged = Not connected, clear the car for the continous reader");
            deactivateListening();
        }
    }

    /**
     * A null argument is ignored. Unlike an online selection, this stops signal tracking and tells
     * activation listeners of deactivation.
     */
    public void selectOfflineProfile(Vehicle offlineVehicleProfile) {
        if (offlineVehicleProfile == null) {
            return;
        }
        VwcLogger.error(logTag, "Selected offline menu manually: " + offlineVehicleProfile.getDisplayName()
                + " VIN: " + offlineVehicleProfile.getName());
        Vehicle vehicleProfileBeforeChanging = this.currentProfile;
        this.currentProfile = offlineVehicleProfile;
        deactivateListening();
        DashboardIndicatorManager.INSTANCE.synchronizeWithDatabase(this.currentProfile);
        if (isVinChanged(vehicleProfileBeforeChanging)) {
            notifyRefreshListeners();
        }
    }

    /**
     * A null argument is ignored; otherwise this only swaps the profile and resyncs the dashboard
     * indicators, leaving tracking and activation listeners untouched.
     */
    public void selectOnlineProfile(Vehicle onlineVehicleProfile) {
        if (onlineVehicleProfile == null) {
            return;
        }
        VwcLogger.error(logTag, "Selected online automatically: " + onlineVehicleProfile.getDisplayName()
                + " VIN: " + onlineVehicleProfile.getName());
        Vehicle vehicleProfileBeforeChanging = this.currentProfile;
        this.currentProfile = onlineVehicleProfile;
        DashboardIndicatorManager.INSTANCE.synchronizeWithDatabase(this.currentProfile);

        if (isVinChanged(vehicleProfileBeforeChanging)) {
            notifyRefreshListeners();
        }
    }

    /**
     * Inserts a new profile with the given name. It carries over the favourite service partner
     * from the current profile, or from the last active vehicle when none is current. The new
     * profile is not selected.
     */
    public void createDefaultProfile(String vehicleName) {
        VwcLogger.error(logTag, "Preparing empty default profile");
        Vehicle profile = new Vehicle();
        profile.setName(vehicleName);

        Vehicle previousSelected = currentProfile != null ? currentProfile : AvaCarDatabase.requireInstance().getNotificationDao().getLastActiveVehicle();
        // A blank or missing partner id is not copied.
        if (previousSelected != null && !TextHelper.isBlank(previousSelected.getFavouriteServicePartnerId())) {
            profile.setFavouriteServicePartnerId(previousSelected.getFavouriteServicePartnerId());
            VwcLogger.error(logTag, "Reuse previously selected favourite SP");
        }

        AvaCarDatabase.requireInstance().getNotificationDao().insert(profile);

        // The key includes the new profile's vehicle id and is built after the insert.
        AvaCarDatabase.requireInstance().getNotificationDao().notifyListeners(
                "vehicleservice_partner/" + profile.getVehicleId() + "/0");
        BackendSettingsReceiver.getInstance().startScheduleTask();
    }

    /**
     * Public fan-out for profile events; unlike the private notifiers, these read and change no
     * state of this class.
     */
    public void notifyProfileAdded(Vehicle profile) {
        for (ProfileListener profileListener : profileListeners) {
            profileListener.onProfileAdded(profile);
        }
    }

    public void notifyProfileSelected(Vehicle profile) {
        for (ProfileListener profileListener : profileListeners) {
            profileListener.onProfileSelected(profile);
        }
    }

    public void notifyProfileChanged(Vehicle profile) {
        for (ProfileListener profileListener : profileListeners) {
            profileListener.onProfileChanged(profile);
        }
    }

    /**
     * Fallback chain when no profile is set: use the last active vehicle, else the first stored
     * vehicle. If none is stored, a default profile with an empty name is created and the list
     * re-read, and if the list is still empty a bare vehicle is inserted.
     */
    public Vehicle getCurrentProfile() {
        if (this.currentProfile == null) {
            VwcLogger.error(logTag, "Wrong state in the App, vehicle should not be null, set the last known vehicle as current");
            Vehicle lastKnownActive = AvaCarDatabase.requireInstance().getNotificationDao().getLastActiveVehicle();
            if (lastKnownActive == null) {
                List<Vehicle> all = AvaCarDatabase.requireInstance().getNotificationDao().getVehicles();
                if (all.isEmpty()) {
                    createDefaultProfile("");
                    all = AvaCarDatabase.requireInstance().getNotificationDao().getVehicles();
                    if (all.isEmpty()) {
                        lastKnownActive = new Vehicle();
                        lastKnownActive.setName("");
                        AvaCarDatabase.requireInstance().getNotificationDao().insert(lastKnownActive);
                    } else {
                        lastKnownActive = all.get(0);
                    }
                } else {
                    lastKnownActive = all.get(0);
                }
            }
            // Because currentProfile is still null, isVinChanged returns false, so this resyncs
            // the indicators without firing refresh listeners.
            selectOnlineProfile(lastKnownActive);
            this.currentProfile = lastKnownActive;

        }
        return this.currentProfile;
    }

    /**
     * Shows nothing when services are already active. Both buttons mark services active, set the
     * per-vehicle card timestamp preference to Long.MIN_VALUE, save the vehicle and reload the
     * current profile; cancelling only calls the given listener.
     */
    public void showReactivatedVehicleDialog(final Context context, final Vehicle vehicle, final DialogInterface.OnCancelListener onCancelListener) {
        if (!vehicle.isServicesActivated()) {
            new DialogBuilder(context)
                    .setTitle(String.format(context.getString(R.string.reactivated_vehicle_title),
                            vehicle.getDisplayName()))
                    .setMessage(R.string.reactivated_vehicle_msg)
                    .setNegativeButton(R.string.OK, (dialogInterface, i) -> {
                        vehicle.setServicesActivated(true);
                        // The key is the vehicle id followed by a fixed suffix; for example, id 7
                        // gives "7_SERVICES_CARD_SHOWN_FIRST_TIMSTAMP".
                        String prefKey = vehicle.getVehicleId() + "_SERVICES_CARD_SHOWN_FIRST_TIMSTAMP";
                        PreferenceStore.INSTANCE.setLong(prefKey, Long.MIN_VALUE);

                        AvaCarDatabase.requireInstance().getNotificationDao().update(vehicle);
                        // reloadCurrentProfile reads currentProfile's id, so a current profile
                        // must be set when the button is pressed.
                        getInstance().reloadCurrentProfile();
                    })
                    .setPositiveButton(R.string.title_section_Einstellungen,
                            (dialogInterface, i) -> {

                                vehicle.setServicesActivated(true);
                                String prefKey = vehicle.getVehicleId() + "_SERVICES_CARD_SHOWN_FIRST_TIMSTAMP";
                                PreferenceStore.INSTANCE.setLong(prefKey, Long.MIN_VALUE);

                                AvaCarDatabase.requireInstance().getNotificationDao().update(vehicle);
                                getInstance().reloadCurrentProfile();

                                // The settings button also announces the change for this vehicle
                                // and returns to MainActivity, clearing the activities above it.
                                AvaCarDatabase.requireInstance().getNotificationDao().notifyListeners(
                                        "vehicleautomaticServiceLeadOil/" + vehicle.getVehicleId() + "/0");

                                Intent intent = new Intent(context, MainActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                context.startActivity(intent);
                            }).setOnCancelListener(onCancelListener).show();
        }
    }


    @Override
    public void onPhaseChanged(ConnectionStatus.ConnectionPhase connectionPhase) {
        // Only phases other than BLUETOOTH_OK_DONGLE_OK lead to deactivation. A null currentProfile
        // is handled like a profile without VIN.
        if (connectionPhase != ConnectionStatus.ConnectionPhase.BLUETOOTH_OK_DONGLE_OK) {
            if (currentProfile != null && currentProfile.getHasVin()) {
                // If the last Bluetooth device is still active, deactivation is deferred to a
                // device callback instead of happening now.
                if (BluetoothConnectionReceiver.getInstance().isLastDeviceActive()) {
                    BluetoothConnectionReceiver.getInstance().setListener(device -> {
                        // Deactivates only when the reported device address equals the stored VIN
                        // value and the dongle is not connected; in that case location tracking is
                        // stopped as well.
                        if (currentProfile.getVin() != null
                                && (currentProfile.getVin().equals(device.getAddress()))
                                && !BluetoothDongleConnection.getInstance().isConnected()) {
                            VwcLogger.error(logTag, "onCarConnectivityStateChanged = Not connected, clear the car for the continous reader");
                            LocationTracker.getInstance().stopTracking(true);
                            AvaCarApp.getInstance().stopLocationTracking();
                            deactivateListening();
                        }
                    });
                } else {
                    // Nothing needs clearing when the tracker holds no vehicle.
                    if (!VehicleSignalTracker.getInstance().hasVehicle()) {
                        return;
                    }
                    VwcLogger.error(logTag, "onCarConnectivityStateChanged = Not connected, clear the car for the continous reader");
                    deactivateListening();
                }
            } else if (VehicleSignalTracker.getInstance().hasVehicle()) {
                VwcLogger.error(logTag, "onCarConnectivityStateChanged = Not connected, clear the car for the continous reader");
                deactivateListening();
            }
        }
    }

    /**
     * Compares names, which the log lines print as the VIN. Returns false when there was no
     * previous profile; currentProfile must be non-null.
     */
    public boolean isVinChanged(Vehicle vehicleProfileBeforeChanging) {
        return vehicleProfileBeforeChanging != null && !vehicleProfileBeforeChanging.getName().equals(currentProfile.getName());
    }

    /**
     * Makes sure a current profile exists first, then schedules service reminders for every
     * vehicle the DAO returns from getAllVehicles.
     */
    public void initAllVehicles() {
        getCurrentProfile();
        List<Vehicle> allVehicles = AvaCarDatabase.requireInstance().getNotificationDao().getAllVehicles();
        for (final Vehicle vehicle : allVehicles) {
            ServiceReminders.scheduleServiceNotifications(AvaCarApp.getInstance(), vehicle.getVehicleId());
        }
    }
}
