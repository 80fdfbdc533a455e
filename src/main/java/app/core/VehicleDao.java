/*
 * Vehicle data access built on the generic timestamp-holder DAO. Subclasses supply the queries and
 * row operations. The shared code here routes every insert, update and delete through vehicle
 * methods, including the generic overrides. Those methods notify the car profile manager and, when
 * a photo is present, the listeners.
 */
package app.core;

import de.daldazo.avacar.model.car.Vehicle;

import de.daldazo.avacar.persistence.AvaCarDatabase;
import de.daldazo.avacar.persistence.TimestampHolder;

import java.util.List;

public abstract class VehicleDao extends TimestampHolderDao {

    public static VehicleDao getInstance() {
        // Fetched from the database singleton on each call instead of being cached here.
        return AvaCarDatabase.requireInstance().getRegionDao();
    }

    abstract List<Vehicle> getVehiclesLike(Vehicle vehicle);

    public List<Vehicle> getRecentVehicles() {
        // Both spans are in milliseconds: 45 × 86,400,000 = 3,888,000,000 and 14 × 86,400,000 =
        // 1,209,600,000.
        long fortyFiveDays = 3888000000L;
        long twoWeeks = 1209600000L;
        // The clock is read three times, so the cutoff and the window bounds can differ by a few
        // milliseconds.
        return getVehiclesDueForServiceCard(System.currentTimeMillis(), System.currentTimeMillis() - twoWeeks, System.currentTimeMillis() + fortyFiveDays);
    }

    abstract List<Vehicle> getVehiclesDueForServiceCard(long connectedBefore, long windowStart, long windowEnd);

    public abstract Vehicle findVehicleByVin(String vin);

    public abstract Vehicle findVehicleById(long vehicleId);

    public long saveVehicle(Vehicle vehicle) {
        // The lookup uses the vehicle's timestamp value as its id. A hit sends the vehicle to
        // update, whose int row count widens to long.
        if (findVehicleById(vehicle.getTimestamp()) != null) {
            return updateVehicle(vehicle);
        }
        return insertVehicle(vehicle);
    }

    public long insertVehicle(Vehicle data) {
        long vehicleId = super.insert(data);
        if (data.getCarPhoto() != null) {
            // Photo listeners are told whether or not the insert succeeded.
            notifyListeners("vehicleimage/" + data.getTimestamp() + "/0");
        }
        // A result of -1 marks a failed insert, so only a real id triggers the profile notice.
        if (vehicleId != -1) {
            CarProfileManager.getInstance().notifyProfileSelected(data);
        }
        return vehicleId;
    }

    @Override
    protected String getTableName() {
        return "vehicle";
    }

    public int updateVehicle(Vehicle item) {
        int n = updateRow(item);
        if (n > 0) {
            CarProfileManager.getInstance().notifyProfileAdded(item);
        }
        return n;
    }

    public int deleteVehicle(Vehicle vehicle) {
        int n = deleteRow(vehicle);
        // Only -1 suppresses the notice, so deleting zero rows still notifies.
        if (n != -1) {
            CarProfileManager.getInstance().notifyProfileChanged(vehicle);
        }
        return n;
    }

    abstract int updateRow(Vehicle vehicle);

    abstract int deleteRow(Vehicle vehicle);

    public abstract List<Vehicle> getAllVehicles();

    public abstract Vehicle getFirstVehicle();

    public abstract int getVehicleCount();

    public abstract Vehicle getLastVehicle();

    public abstract void truncate();

    public abstract void deleteAll();

    public abstract List<Vehicle> getVehiclesSorted();

    public List<Vehicle> getVehiclesForCurrentUser() {
        return getVehiclesLike(CarProfileManager.getInstance().getCurrentProfile());
    }

    public List<Vehicle> getPqVehicles() {
        return getVehiclesByPlatform(Vehicle.CarPlatform.PQ);
    }

    abstract Vehicle getVehicleByKey(ContractWarranty vehicleShareKey);

    abstract Vehicle getVehicleByQuery(ContractMaintenance queryVehicle);

    /**
     * Insert the entity as vehicle.
     * @param entity the vehicle to insert
     * @return the result of the insert.
     */
    @Override
    public long insert(TimestampHolder entity) {
        // A non-Vehicle entity throws ClassCastException here; routing through insertVehicle keeps
        // its notifications.
        return insertVehicle((Vehicle) entity);
    }

    /**
     * Update the entity as vehicle.
     * @param entity the vehicle to update
     * @return the result of the update.
     */
    @Override
    public int update(TimestampHolder entity) {
        return updateVehicle((Vehicle) entity);
    }

    /**
     * Delete the entity as vehicle.
     * @param entity the vehicle to delete
     * @return the result of the delete.
     */
    @Override
    public int delete(TimestampHolder entity) {
        return deleteVehicle((Vehicle) entity);
    }

    abstract List<Vehicle> getVehiclesByPlatform(Vehicle.CarPlatform platform);

    @Override
    protected boolean hasDuration() {
        return true;
    }

    @Override
    abstract long computeTimestamp(long createdAt);
}
