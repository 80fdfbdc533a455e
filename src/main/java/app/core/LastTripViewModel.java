/*
 * Builds LiveData chains from the observed vehicle: one follows its active trip and the other its
 * last trip, and each trip stream is then mapped to that trip's smooth-drive measurements. Every
 * link uses switchMap, so when an upstream value changes, the old query is dropped and the new one
 * is observed. If the vehicle stream is null, every derived stream stays null, so each getter may
 * return null.
 */
package app.core;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;

import de.daldazo.avacar.model.car.Trip;
import de.daldazo.avacar.model.car.Vehicle;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class LastTripViewModel extends ViewModel {
    private LiveData<Vehicle> carLive;
    private LiveData<Trip> tripFromCar;

    private LiveData<Trip> currentTrip;
    private LiveData<List<SmoothDriveMeasurement>> currentTripMeasurements;

    private LiveData<List<SmoothDriveMeasurement>> lastTripMeasurements;

    public LastTripViewModel() {
        super();
        this.carLive = VehicleDao2.Companion.getInstance().observeAll();

        LiveData<Vehicle> car = this.carLive;
        // Re-queries the active trip each time carLive emits a vehicle.
        this.currentTrip = car == null ? null : Transformations.switchMap(car, vehicle -> loadTripForCar(vehicle));

        LiveData<Vehicle> carForLastTrip = this.carLive;
        this.tripFromCar = carForLastTrip == null ? null : Transformations.switchMap(carForLastTrip, vehicle -> loadTripsForCar(vehicle));

        LiveData<Trip> current = this.currentTrip;
        LiveData currentMeasurements;
        if (current == null) {
            currentMeasurements = null;
        } else {
            currentMeasurements = Transformations.switchMap(current, trip -> loadMeasurementsForTrip(trip));
            // Throws NullPointerException if switchMap gave back null.
            Intrinsics.checkNotNullExpressionValue(currentMeasurements, "switchMap(it) { SmoothDr\u2026urementsForTripLive(it) }");
        }
        this.currentTripMeasurements = currentMeasurements;

        LiveData<Trip> last = this.tripFromCar;
        LiveData lastMeasurements = null;
        if (last != null) {
            // Runs the same measurement query as the current-trip chain, fed by the last trip
            // instead of the active one.
            lastMeasurements = Transformations.switchMap(last, trip -> loadMeasurements(trip));
            Intrinsics.checkNotNullExpressionValue(lastMeasurements, "switchMap(it) { SmoothDr\u2026urementsForTripLive(it) }");
        }
        this.lastTripMeasurements = lastMeasurements;
    }

    private static final LiveData loadTripForCar(Vehicle vehicle) {
        return TripDao.getInstance().observeActiveTrip(vehicle);
    }

    /**
     * Makes the same DAO call as loadMeasurementsForTrip; the two differ only in which chain uses
     * them.
     */
    private static final LiveData loadMeasurements(Trip trip) {
        return SmoothDriveMeasurementDao.getInstance().getMeasurementsForTripLive(trip);

    }

    private static final LiveData loadMeasurementsForTrip(Trip trip) {
        return SmoothDriveMeasurementDao.getInstance().getMeasurementsForTripLive(trip);
    }

    private static final LiveData loadTripsForCar(Vehicle vehicle) {
        return TripDao.getInstance().observeLastTrip(vehicle);
    }

    /**
     * Null when no vehicle stream was available at construction.
     */
    public final LiveData<List<SmoothDriveMeasurement>> getLastTripMeasurements() {
        return this.lastTripMeasurements;
    }

    public final LiveData<Trip> getCurrentTrip() {
        return this.currentTrip;
    }

    public final LiveData<List<SmoothDriveMeasurement>> getCurrentTripMeasurements() {
        return this.currentTripMeasurements;
    }

    public final LiveData<Trip> getTripFromCar() {
        return this.tripFromCar;
    }
}
