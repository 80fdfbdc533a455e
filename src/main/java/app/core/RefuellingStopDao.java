/*
 * Declares the refuelling-stop queries and writes, keyed either by a Vehicle or by a raw vehicle
 * id, as abstract methods for Room to implement. The alias methods and getPreviousStop add no
 * logic of their own and only forward to those abstract methods, so a change in an abstract
 * method's behaviour reaches every name that forwards to it.
 */
package app.core;

import de.daldazo.avacar.persistence.AvaCarDatabase;

import androidx.lifecycle.LiveData;
import de.daldazo.avacar.model.car.Vehicle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Abstract DAO type that AvaCarDatabase hands out; its Room implementation is RefuelStopDao.
 */
public abstract class RefuellingStopDao extends BaseDao<RefuellingStop> {
    /**
     * Nothing is cached here; each call asks AvaCarDatabase.getInstance() and returns what its
     * getPreferenceDao() gives.
     */
    public static RefuellingStopDao getInstance() {
        return AvaCarDatabase.getInstance().getPreferenceDao();
    }

    /**
     * Takes a Vehicle; getLastBeforeForVehicleId takes the raw id instead, the form
     * getPreviousStop uses because a stop carries only vehicleId.
     */
    public abstract RefuellingStop getLastBefore(Vehicle paramVehicle, long maxTimestamp);
    public abstract List<RefuellingStop> getAll();
    public abstract LiveData<RefuellingStop> observeLatest(Vehicle vehicle);
    public abstract List<RefuellingStop> getAllForVehicle(Vehicle vehicle);
    public abstract double sumPaymentBetween(Vehicle vehicle, long startTime, long stopTime);
    public abstract long insertAndReturnId(RefuellingStop stop);
    public abstract List<RefuellingStop> getActiveForVehicle(Vehicle vehicle);
    public abstract int delete(RefuellingStop stop);
    public abstract RefuellingStop getById(long id);
    public abstract int update(RefuellingStop stop);

    @Override
    protected String getPathPrefix() {
        // One fixed prefix for all stops, whatever their vehicle.
        return "refuel_stop";
    }
    public abstract List<RefuellingStop> getInactiveForVehicle(Vehicle vehicle);
    public abstract void resetServerIdForAllStops();
    public abstract void deleteAll();
    public abstract List<RefuellingStop> getUnsynced();
    public abstract double sumAddedLiterBetween(Vehicle vehicle, long startTime, long stopTime);
    public abstract RefuellingStop getLastBeforeForVehicleId(long vehicleId, long maxTimestamp);
    public abstract long[] insertAll(List<? extends RefuellingStop> stops);
    public abstract long getServerId(long id);
    public abstract LiveData<List<RefuellingStop>> observeActiveForVehicle(Vehicle vehicle);

    // Other names the callers use for the same operations.
    public RefuellingStop findById(long id) { return getById(id); }
    public RefuellingStop getStopById(long id) { return getById(id); }
    /**
     * Returns whatever insertAndReturnId returns, unchanged.
     */
    public long insert(RefuellingStop stop) { return insertAndReturnId(stop); }
    public long[] insertRecords(List<? extends RefuellingStop> stops) { return insertAll(stops); }
    public long getRevisionForId(long id) { return getServerId(id); }

    /** The vehicle's latest stop before this one. */
    public RefuellingStop getPreviousStop(RefuellingStop stop) {
        // Only vehicleId and timestamp of the given stop are read, e.g. a stop with vehicleId 7
        // and timestamp 1000 queries getLastBeforeForVehicleId(7, 1000); a null stop throws
        // NullPointerException before any query runs.
        return getLastBeforeForVehicleId(stop.getVehicleId(), stop.getTimestamp());
    }
}
