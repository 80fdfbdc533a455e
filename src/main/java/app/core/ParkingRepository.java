/*
 * Abstract, versioned BaseDao for Parking records; the shared instance comes from the database's
 * getChargingDao. getParking loads the stored parking for a vehicle. Unless the connection state
 * is BLUETOOTH_OK_DONGLE_OK, it then moves that parking to the position where the vehicle's latest
 * trip ended. A parking that has to move is inserted when new, or updated and notified when
 * already stored.
 */
package app.core;

import androidx.lifecycle.LiveData;

import de.daldazo.avacar.connectivity.ConnectionState;
import de.daldazo.avacar.model.car.Parking;
import de.daldazo.avacar.model.car.Trip;
import de.daldazo.avacar.model.car.Vehicle;
import de.daldazo.avacar.persistence.AvaCarDatabase;

import java.util.List;

public abstract class ParkingRepository extends BaseDao<Parking> {

    private final String TAG = ParkingRepository.class.getSimpleName();

    public static ParkingRepository getInstance() {
        return AvaCarDatabase.getInstance().getChargingDao();
    }

    private boolean isSameLocation(Parking lastParking, SmoothDriveMeasurement location, Vehicle vehicle) {

        // All four values are compared exactly with ==, and & evaluates every comparison. Any
        // difference, even a changed timestamp at the same spot, counts as a new location.
        boolean sameId = lastParking.getVehicleId() == vehicle.getId();
        boolean sameLatitude = lastParking.getLatitude() == location.getLatitude();
        boolean sameLongitude = lastParking.getLongitude() == location.getLongitude();
        boolean sameTimestamp = lastParking.getTimestamp() == location.getTimestamp();
        return sameId & sameLatitude & sameLongitude & sameTimestamp;
    }

    @Override
    protected boolean usesVersioning() {
        return true;
    }

    public abstract LiveData<Parking> observeParking(Vehicle vehicle);

    /**
     * Loads the stored parking of the vehicle and, unless the dongle is connected over Bluetooth,
     * updates it from the latest trip.
     * @param vehicle The vehicle to obtain the information from
     * @return Parking info
     */
    public Parking getParking(Vehicle vehicle) {
        Parking lastParking = loadParking(vehicle);
        // The trip-based update is skipped only in the BLUETOOTH_OK_DONGLE_OK state; every other
        // state derives the position from the trip.
        if (CarConnectionManager.instance.getConnectionState() != ConnectionState.BLUETOOTH_OK_DONGLE_OK) {
            lastParking = updateParkingAddress(vehicle, lastParking);
        }

        return lastParking;
    }

    public abstract Parking findById(long id);

    /**
     * Get all parking events.
     */
    public abstract List<Parking> getAllParkings();

    public abstract void clear();

    public abstract void refresh();

    abstract Parking loadParking(Vehicle vehicle);

    /**
     * Update the parking location based on the location of the trip end location.
     * @param vehicle The vehicle to obtain the information from
     * @param lastParking lastParking location
     */
    private Parking updateParkingAddress(Vehicle vehicle, Parking lastParking) {

        boolean replaceParking = false;
        // Without a stored parking, a fresh one is built, and replaceParking marks that it must be
        // inserted rather than updated.
        if (lastParking == null) {
            lastParking = new Parking();
            replaceParking = true;
        }

        // Latest trip of the vehicle
        Trip trip = AvaCarDatabase.getInstance().getAssetDao().getLastTripForVehicle(vehicle);
        if (trip == null) {
            // Without any trip there is nothing to derive. The result is null when nothing was
            // stored, otherwise the stored parking unchanged.
            return replaceParking ? null : lastParking;
        }
        SmoothDriveMeasurement smoothDriveMeasurement = AvaCarDatabase.getInstance().getLocationDao().getLatestSampleWithPosition(trip);
        // Falls back from the latest sample with a position to the latest sample of any kind.
        if (smoothDriveMeasurement == null) {
            smoothDriveMeasurement = AvaCarDatabase.getInstance().getLocationDao().getLatestSample(trip);
        }
        if (smoothDriveMeasurement == null) {
            // As a last resort, a sample is built from the trip's start coordinates and its end
            // time.
            smoothDriveMeasurement = new SmoothDriveMeasurement();
            smoothDriveMeasurement.setLongitude(trip.getStartLongitude());
            smoothDriveMeasurement.setLatitude(trip.getStartLatitude());
            smoothDriveMeasurement.setTimestamp(trip.getEndTime());
        }

        if (!isSameLocation(lastParking, smoothDriveMeasurement, vehicle)) {

            // Update Parking information
            VwcLogger.debug(TAG, "Update parking address because smoothDriveMeasurement position is newer");
            lastParking.setVehicleId(vehicle.getId());
            lastParking.setTimestamp(smoothDriveMeasurement.getTimestamp());
            lastParking.setLatitude(smoothDriveMeasurement.getLatitude());
            lastParking.setLongitude(smoothDriveMeasurement.getLongitude());
            // City, street, zip code and both maps belong to the old position, so they are cleared
            // when the position changes.
            lastParking.setCity("");
            lastParking.setStreet("");
            lastParking.setZipCode("");
            lastParking.setMap(null);
            lastParking.setHomeMap(null);
            if (replaceParking) {
                insertReporting(lastParking);
            } else {
                updateAndNotify(lastParking);
            }
            // Cleared so that a newly inserted parking is returned instead of null.
            replaceParking = false;
        }
        // Null is returned only for a fresh parking that was never stored, which happens when the
        // new object already matched the sample.
        return replaceParking ? null : lastParking;
    }

    @Override
    protected String getPathPrefix() {
        return "parking";
    }


}
