/*
 * Connects a MainActivity's car-status card to app-wide singletons and to LiveData streams from
 * its SmartCardViewModel. The constructor builds one helper per event source, each bound to the
 * activity, and fetches the activity-scoped view models. registerListeners attaches those helpers
 * to the singletons and the SmartCardController observers to the streams. unregisterListeners
 * undoes each of those registrations. The presenter also listens for a lost dongle connection
 * itself and answers with a dialog.
 */
package app.core;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.model.car.ServiceAppointment;
import de.daldazo.avacar.model.car.Vehicle;
import de.daldazo.avacar.model.car.Warning;
import de.daldazo.vwconnect.R;
import de.daldazo.weconnect.ui.MainActivity;

import java.util.List;

/**
 * Presenter class for the Smartcard View displaying general Car-Status
 */
public final class VehicleStatusPresenter implements DongleConnectionManager.ConnectionListener {
    private final MainActivity activity;
    private final Intent intent;
    /**
     * Helpers are created once in the constructor, and the same instances are passed to the
     * matching add and remove calls, so each removal targets the object that was registered.
     */
    private ProfileChangeRestarter dialogHelper;
    private RefuelContextWrapper refuelContextWrapper;
    private ChallengeNotifier networkMonitor;
    private DataRefresher dataRefresher;
    private AuthenticationHandler carChangeListener;
    private TripDialogHandler connectionController;
    private MappingTableUpdateDialogs notificationHelper;
    private LevelChangeNotifier keyStateListener;
    /**
     * Activity-scoped view models: repeated ViewModelProviders lookups from the same activity
     * return these same instances.
     */
    private final SmartCardViewModel smartcarViewModel;
    /**
     * Supplies one observer per LiveData stream; registerListeners pairs each observer with its
     * stream.
     */
    private final SmartCardController observers;
    private final ToggleViewModel layoutViewModel;

    /**
     * The presenter's own code registers nothing here; attaching waits for registerListeners.
     */
    public VehicleStatusPresenter(MainActivity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
        this.dialogHelper = new ProfileChangeRestarter(activity);
        this.refuelContextWrapper = new RefuelContextWrapper(activity);
        this.networkMonitor = new ChallengeNotifier(activity);
        this.dataRefresher = new DataRefresher(activity, intent);
        this.carChangeListener = new AuthenticationHandler(activity, intent);
        this.connectionController = new TripDialogHandler(activity);
        this.notificationHelper = new MappingTableUpdateDialogs(activity);
        this.keyStateListener = new LevelChangeNotifier(activity);
        // get returns the activity's existing SmartCardViewModel when one was already created, so
        // its state outlives this presenter.
        ViewModel smartcardModel = ViewModelProviders.of(activity).get(SmartCardViewModel.class);
        this.smartcarViewModel = (SmartCardViewModel) smartcardModel;
        this.observers = new SmartCardController(activity);
        ViewModel layoutModel = ViewModelProviders.of(activity).get(ToggleViewModel.class);
        this.layoutViewModel = (ToggleViewModel) layoutModel;
    }

    /**
     * Handler for the OK button; it clears the connection_problem_notification flag and ignores
     * both arguments.
     */
    private static final void dismissConnectionProblem(DialogInterface dialogInterface, int i) {
        PreferenceStore.INSTANCE.setBoolean("connection_problem_notification", false);
    }

    /**
     * Static helper that takes the presenter explicitly and is run from the runOnUiThread lambda
     * in onConnectionLost. It builds a non-cancelable dialog whose single OK button clears the
     * stored flag.
     */
    private static final void showConnectionDialog(VehicleStatusPresenter vehicleStatusPresenter) {
        DialogBuilder builder = new DialogBuilder(vehicleStatusPresenter.getActivity());
        builder.setTitle(R.string.missing_connection);
        builder.setMessage(R.string.no_connection_dataplug);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.OK, (dialogInterface, i) -> dismissConnectionProblem(dialogInterface, i));
        builder.show();
    }

    /**
     * Returns early while the activity is finishing, so no dialog is built for a closing screen.
     * Otherwise it posts the dialog to the UI thread, whichever thread reports the loss.
     */
    @Override
    public void onConnectionLost() {
        if (this.activity.isFinishing()) {
            return;
        }
        this.activity.runOnUiThread(() -> {
            VehicleStatusPresenter.showConnectionDialog(VehicleStatusPresenter.this);
        });
    }

    /**
     * Activity-scoped, so this is the ToggleViewModel any other lookup from the same activity also
     * receives.
     */
    public final ToggleViewModel getLayoutViewModel() {
        return this.layoutViewModel;
    }

    /**
     * Registration order follows the singletons one by one. Callbacks.refresh,
     * dataRefresher.refresh and checkPausedTrip each run right after the related listener is in
     * place.
     */
    public final void registerListeners() {
        DongleConnectionManager.INSTANCE.addConnectionListener(this);
        RefuelDetector.Companion.getInstance().addListener(this.refuelContextWrapper);
        ChallengeRepository.INSTANCE.registerListener(this.networkMonitor);
        // networkMonitor is registered with both ChallengeRepository and Callbacks, and
        // unregisterListeners removes it from both.
        Callbacks.getInstance().addListener(this.networkMonitor);
        Callbacks.getInstance().refresh();
        // dialogHelper listens for both status and vehicle events of the active vehicle manager.
        ActiveVehicleManager.instance.addStatusListener(this.dialogHelper);
        ActiveVehicleManager.instance.addVehicleListener(this.dialogHelper);
        PduManager.INSTANCE.addListener(this.dataRefresher);
        this.dataRefresher.refresh();
        AvaCarApp.getInstance().getDataStore().addAuthListener(this.carChangeListener);
        // carChangeListener serves as the data store's auth listener and as the service manager's
        // authentication handler. The handler is a single setter rather than a list.
        AvaCarApp.getInstance().getServiceManager().setAuthenticationHandler(this.carChangeListener);
        TripTracker.INSTANCE.addListener(this.connectionController);
        this.connectionController.checkPausedTrip();
        UpdateManager.INSTANCE.addListener(this.notificationHelper);
        ScoreManager.INSTANCE.addListener(this.keyStateListener);
        // Observers are bound with the activity as LifecycleOwner. LiveData therefore delivers
        // values only while the activity is at least started, and drops the observers when the
        // activity is destroyed.
        this.smartcarViewModel.getTripsCount().observe(this.activity, this.observers.getPlugObserver());
        this.smartcarViewModel.getHasTrips().observe(this.activity, this.observers.getRegistrationObserver());
        // Five streams (vehicle, charging stops, reminders, warnings, service appointments) can be
        // null and are observed only when present. The other streams are used directly.
        LiveData<Vehicle> vehicleLiveData = this.smartcarViewModel.getVehicle();
        if (vehicleLiveData != null) {
            vehicleLiveData.observe(this.activity, this.observers.getCarObserver());
        }
        LiveData<List<RefuellingStop>> drivingLiveData = this.smartcarViewModel.getChargingStops();
        if (drivingLiveData != null) {
            drivingLiveData.observe(this.activity, this.observers.getRefuelObserver());
        }
        LiveData<List<AutomaticServiceLead>> automaticServiceLeadLiveData = this.smartcarViewModel.getReminders();
        if (automaticServiceLeadLiveData != null) {
            automaticServiceLeadLiveData.observe(this.activity, this.observers.getAutomaticServiceObserver());
        }
        LiveData<List<Warning>> warningLiveData = this.smartcarViewModel.getWarnings();
        if (warningLiveData != null) {
            warningLiveData.observe(this.activity, this.observers.getWarningObserver());
        }
        LiveData<List<ServiceAppointment>> serviceAppointmentLiveData = this.smartcarViewModel.getServiceAppointments();
        if (serviceAppointmentLiveData != null) {
            serviceAppointmentLiveData.observe(this.activity, this.observers.getServiceAppointmentObserver());
        }
        this.smartcarViewModel.getUserVehicles().observe(this.activity, this.observers.getVehicleObserver());
        this.smartcarViewModel.getCanRemovePhoto().observe(this.activity, this.observers.getTripPhotoObserver());
        this.smartcarViewModel.getIsIdle().observe(this.activity, this.observers.getIndividualTripObserver());
    }

    /**
     * removeObservers(activity) drops every observer this activity holds on a stream, not only the
     * ones from SmartCardController.
     */
    public final void unregisterListeners() {
        DongleConnectionManager.INSTANCE.removeConnectionListener(this);
        RefuelDetector.Companion.getInstance().removeListener(this.refuelContextWrapper);
        ChallengeRepository.INSTANCE.removeListener(this.networkMonitor);
        Callbacks.getInstance().removeListener(this.networkMonitor);
        ActiveVehicleManager.instance.removeVehicleListener(this.dialogHelper);
        ActiveVehicleManager.instance.removeStatusListener(this.dialogHelper);
        PduManager.INSTANCE.removeListener(this.dataRefresher);
        AvaCarApp.getInstance().getDataStore().removeAuthListener(this.carChangeListener);
        // Setting null leaves the service manager with no handler at all, even if something else
        // installed a handler after this presenter did.
        AvaCarApp.getInstance().getServiceManager().setAuthenticationHandler(null);
        TripTracker.INSTANCE.removeListener(this.connectionController);
        UpdateManager.INSTANCE.removeListener(this.notificationHelper);
        ScoreManager.INSTANCE.removeListener(this.keyStateListener);
        this.smartcarViewModel.getTripsCount().removeObservers(this.activity);
        this.smartcarViewModel.getHasTrips().removeObservers(this.activity);
        // Same null checks as in registerListeners, because these getters can return null here
        // too.
        LiveData<Vehicle> vehicleLiveData = this.smartcarViewModel.getVehicle();
        if (vehicleLiveData != null) {
            vehicleLiveData.removeObservers(this.activity);
        }
        LiveData<List<RefuellingStop>> drivingLiveData = this.smartcarViewModel.getChargingStops();
        if (drivingLiveData != null) {
            drivingLiveData.removeObservers(this.activity);
        }
        LiveData<List<AutomaticServiceLead>> automaticServiceLeadLiveData = this.smartcarViewModel.getReminders();
        if (automaticServiceLeadLiveData != null) {
            automaticServiceLeadLiveData.removeObservers(this.activity);
        }
        LiveData<List<Warning>> warningLiveData = this.smartcarViewModel.getWarnings();
        if (warningLiveData != null) {
            warningLiveData.removeObservers(this.activity);
        }
        LiveData<List<ServiceAppointment>> serviceAppointmentLiveData = this.smartcarViewModel.getServiceAppointments();
        if (serviceAppointmentLiveData != null) {
            serviceAppointmentLiveData.removeObservers(this.activity);
        }
        this.smartcarViewModel.getUserVehicles().removeObservers(this.activity);
        this.smartcarViewModel.getCanRemovePhoto().removeObservers(this.activity);
        this.smartcarViewModel.getIsIdle().removeObservers(this.activity);
    }

    /**
     * Exposes the TripDialogHandler instance that registerListeners added to TripTracker.
     */
    public final TripDialogHandler getConnectionController() {
        return this.connectionController;
    }

    public final MainActivity getActivity() {
        return this.activity;
    }

    /**
     * Exposes the MappingTableUpdateDialogs instance that registerListeners added to
     * UpdateManager.
     */
    public final MappingTableUpdateDialogs getNotificationHelper() {
        return this.notificationHelper;
    }
}
