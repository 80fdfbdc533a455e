/*
 * View model for a vehicle's automatic service settings. It loads a car by VIN or the active
 * vehicle, stores whether its service and oil-service leads are activated, and mirrors those flags
 * onto the vehicle record. It registers with the app's service manager on construction and
 * unregisters in onCleared, receiving profile responses through onResponse. Screens observe three
 * LiveData streams fed by showOilVisible, onOilServiceToggled and onResponse. loadCar must run
 * before applyServiceSettings or updateHasCar, since both act on the car it stores.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.model.car.Vehicle;
import de.daldazo.avacar.persistence.AvaCarDatabase;
import de.daldazo.avacar.settings.AutomaticServiceLeadManager;

public final class CarServiceViewModel extends ViewModel implements ConsentListener {

    private MutableLiveData<UserProfile> profileMutable;
    private MutableLiveData<Boolean> oilVisibleMutable;
    private MutableLiveData<Boolean> oilToggleMutable;

    private Vehicle car;
    private LiveData<Boolean> oilVisible;
    private LiveData<UserProfile> serviceVisible;
    private LiveData<Boolean> oilToggle;

    private boolean carPresent;
    private boolean serviceEnabled;
    /**
     * Stays at -1 until setCarCount is called.
     */
    private int carCount = -1;

    public CarServiceViewModel() {
        profileMutable = new MutableLiveData<>();
        oilVisibleMutable = new MutableLiveData<>();
        oilToggleMutable = new MutableLiveData<>();
        oilVisible = oilVisibleMutable;
        oilToggle = oilToggleMutable;
        serviceVisible = profileMutable;
        AvaCarApp.getInstance().getServiceManager().register(this);
    }

    public LiveData<Boolean> getOilVisible() {
        // Returns the stream that onOilServiceToggled posts to, not the one showOilVisible feeds.
        return oilToggle;
    }

    public void onOilServiceToggled() {
        oilToggleMutable.postValue(Boolean.TRUE);
    }

    public LiveData<Boolean> getOilVisibleLiveData() {
        return oilVisible;
    }

    public LiveData<UserProfile> getServiceVisibleLiveData() {
        return serviceVisible;
    }

    public void applyServiceSettings(boolean serviceNow, boolean oilChangeNow) {
        // Without a car from loadCar nothing is written.
        if (car == null) {
            return;
        }
        AutomaticServiceLead serviceLead = AvaCarDatabase.getInstance().getLanguageDao().findByVehicleAndType(car, "Service");
        if (serviceLead == null) {
            // A missing lead is created and inserted first; its activated flag is set afterwards
            // and reaches storage through updateAndNotify below.
            serviceLead = new AutomaticServiceLead();
            serviceLead.setVehicleId(car.getId());
            serviceLead.setName("Service");
            AvaCarDatabase.getInstance().getLanguageDao().insertReporting(serviceLead);
        }
        serviceLead.setActivated(serviceNow);

        AutomaticServiceLead oilServiceLead = AvaCarDatabase.getInstance().getLanguageDao().findByVehicleAndType(car, "OilService");
        if (oilServiceLead == null) {
            oilServiceLead = new AutomaticServiceLead();
            oilServiceLead.setVehicleId(car.getId());
            oilServiceLead.setName("OilService");
            AvaCarDatabase.getInstance().getLanguageDao().insertReporting(oilServiceLead);
        }
        oilServiceLead.setActivated(oilChangeNow);

        AvaCarDatabase.getInstance().getLanguageDao().updateAndNotify(serviceLead);
        AvaCarDatabase.getInstance().getLanguageDao().updateAndNotify(oilServiceLead);

        // The vehicle keeps its own copies of both flags, so they are written to the vehicle
        // record, and listeners are then notified under a key built from the vehicle id.
        car.setAutomaticServiceLeadInspection(serviceLead.isActivated());
        car.setAutomaticServiceLeadOil(oilServiceLead.isActivated());
        VehicleDao2 vehicleBaseDao = AvaCarDatabase.getInstance().getNotificationDao();
        vehicleBaseDao.update(car, false, true);
        ActiveVehicleManager.refreshVehicle();
        AvaCarDatabase.getInstance().getNotificationDao().notifyListeners("vehicleautomaticServiceLeadOil/" + car.getId() + "/0");
    }

    public void saveServiceSettings(boolean neu, boolean uInc, String vin) {
        // Settings go to the car loaded before this call; the car is then reloaded by VIN, and
        // updateHasCar reads the reloaded one.
        applyServiceSettings(neu, uInc);
        loadCar(vin);
        updateHasCar();
    }

    public void updateHasCar() {
        Vehicle rst = car;
        // Throws when no car has been loaded.
        Intrinsics.checkNotNull(rst);
        // True only when the car's favourite service partner id resolves to a stored partner.
        serviceEnabled = AvaCarDatabase.getInstance().getCacheDao().findServicePartner(rst.getFavouriteServicePartnerId()) != null;
    }

    public boolean isServiceEnabled() {
        return serviceEnabled;
    }

    public int countVehicles() {
        VehicleDao2 listAdapter = AvaCarDatabase.getInstance().getNotificationDao();
        return listAdapter.count();
    }

    public Vehicle loadCar(String vin) {
        if (vin != null) {
            VehicleDao2 vehicleDAO = AvaCarDatabase.getInstance().getNotificationDao();
            car = vehicleDAO.findByVin(vin);
        } else {
            // A null VIN falls back to the currently active vehicle; either way a null result
            // throws.
            car = ActiveVehicleManager.ensureCurrentVehicle();
        }
        Intrinsics.checkNotNull(car);
        return car;
    }

    public void setCarCount(int carCount) {
        this.carCount = carCount;
    }

    public int getCarCount() {
        return carCount;
    }

    public boolean isCarPresent() {
        return carPresent;
    }

    public boolean hasActiveCar() {
        // Besides answering, this starts the service manager whenever the user is logged in.
        if (AvaCarApp.getInstance().getDataStore().isLoggedIn()) {
            AvaCarApp.getInstance().getServiceManager().start();
            return true;
        }
        return false;
    }

    public void showTimeoutOnce() {
        // Runs only while the timeout preference is still unset, which reads as the default -1.
        if (PreferenceStore.INSTANCE.getInt("autoSp_shown_timeout", -1) == -1) {
            AutomaticServiceLeadManager.advanceShowTimeout();
            AutomaticServiceLeadManager.advanceShowTimeout();
        }
    }

    public void showOilVisible() {
        oilVisibleMutable.postValue(Boolean.TRUE);
    }

    @Override
    public void onResponse(ApiResponse<UserProfile> response) {
        Intrinsics.checkNotNullParameter(response, "response");
        UserProfile profile = response.getData();
        // Reset first, so a response without data leaves carPresent false while the null profile
        // is still posted.
        carPresent = false;
        if (profile != null) {
            carPresent = ProfileNavigation.hasValidPhoneProfile(profile);
        }
        profileMutable.postValue(profile);
    }

    @Override
    public void onRequestStarted(ApiResponse<okhttp3.ResponseBody> response) {
        Intrinsics.checkNotNullParameter(response, "response");
    }

    @Override
    public void onFinish(ApiResponse<okhttp3.ResponseBody> response) {
        Intrinsics.checkNotNullParameter(response, "response");
    }

    @Override
    public void onFailure(ApiResponse<okhttp3.ResponseBody> response) {
        Intrinsics.checkNotNullParameter(response, "response");
    }

    @Override
    public void onCancel(ApiResponse response) {
        Intrinsics.checkNotNullParameter(response, "response");
    }

    public final Vehicle getCar() {
        return car;
    }

    @Override
    protected void onCleared() {
        AvaCarApp.getInstance().getServiceManager().unregister(this);
    }
}
