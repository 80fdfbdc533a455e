/*
 * Turns the observed vehicle stream into a Boolean status stream: each emitted vehicle is switched
 * to its trip LiveData, and each trip is mapped to a flag.
 */
package app.core;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import de.daldazo.avacar.model.car.Trip;
import de.daldazo.avacar.model.car.Vehicle;

public final class TripViewModel extends ViewModel {

    /**
     * The flag for each emitted trip is whatever WidgetType.Companion.isAvailableForTrip()
     * returns.
     */
    private static final Boolean toTripFlag(Trip currentTrip) {
        Boolean allowed = WidgetType.Companion.isAvailableForTrip();
        return allowed;
    }

    private static final LiveData loadTrip(Vehicle vehicle) {
        return TripDao.getInstance().observeTripsFor(vehicle);
    }

    private LiveData<Vehicle> carLiveData;

    private LiveData<Trip> tripLiveData;

    public TripViewModel() {
        this.carLiveData = VehicleDao2.Companion.getInstance().observeAll();
        // switchMap replaces the previous vehicle's trip source when a new vehicle arrives; a null
        // vehicle stream leaves this null, and then getTripStatus returns null too.
        tripLiveData = carLiveData == null ? null
                : LiveDataTransforms.switchMap(this.carLiveData, vehicle -> loadTrip(vehicle));
    }

    public final LiveData<Boolean> getTripStatus() {
        LiveData<Trip> data = this.tripLiveData;
        return data == null ? null
                : LiveDataTransforms.map(data, trip -> toTripFlag(trip));
    }
}
