package app.core;

import androidx.lifecycle.LiveData;

import de.daldazo.avacar.model.car.Trip;
import de.daldazo.avacar.model.car.Vehicle;
import de.daldazo.avacar.persistence.AvaCarDatabase;

import java.util.List;

/**
 * Per-trip statistics. The shared instance is the database's getDebugDao.
 */
abstract public class TripStatisticRepository extends BaseDao<TripStatistic> {

    public static TripStatisticRepository getTripStatisticRepository() {
        return AvaCarDatabase.getInstance().getDebugDao();
    }

    /**
     * A stored statistic is returned as is. Otherwise a new one linked by trip id is inserted and
     * returned scored.
     */
    public TripStatistic getOrCreateStatistic(Trip trip) {
        TripStatistic statistic = findStatistic(trip);
        if (statistic != null) {
            return statistic;
        }
        statistic = new TripStatistic();
        statistic.setTripId(trip.getId());
        // Even when the insert fails, the score is still computed and returned on the unsaved
        // object.
        try {
            insertReporting(statistic);
        } catch (Exception ignore) {
            // a failed insert is ignored
        }

        // Only newly created statistics pass through SmoothDriveUtil.
        return SmoothDriveUtil.updateTripStatistic(trip, statistic);
    }

    @Override
    protected String getPathPrefix() {
        return "trip_statistic";
    }

    /**
     * find a statistic link with a trip
     *
     * @return the statistic
     */
    public abstract TripStatistic findStatistic(Trip trip);

    /**
     * @return all statistics
     */
    abstract public List<TripStatistic> getAllStatistics();

    /**
     * @param since the start time of the fetch
     * @param until the end time of the fetch
     * @return all statistics in a time range for a certain vehicle
     */
    abstract public List<TripStatistic> getStatisticsBetween(Vehicle curVehicle, long since, long until);

    abstract int computeDistance(Vehicle curVehicle, long since, long until);

    abstract int computeDuration(Vehicle curVehicle, long since, long until);

    abstract int computeMaxSpeed(Vehicle curVehicle, long since, long until);

    abstract int computeEnergy(Vehicle curVehicle, long since, long until);

    abstract int computeCost(Vehicle curVehicle, long since, long until);

    abstract int computeSpeed(Vehicle curVehicle, long since, long until);

    public abstract LiveData<TripStatistic> observeStatistic(Trip trip);

    /**
     * Builds an unsaved statistic from six range queries over the same vehicle and window. No trip
     * id is set.
     */
    public TripStatistic buildStatistic(Vehicle curVehicle, long since, long until) {
        TripStatistic statistic = new TripStatistic();
        statistic.setBrakeResult(computeDistance(curVehicle, since, until));
        statistic.setSpeedResult(computeDuration(curVehicle, since, until));
        statistic.setAccelerationResult(computeMaxSpeed(curVehicle, since, until));
        statistic.setCoolantResult(computeEnergy(curVehicle, since, until));
        statistic.setRpmResult(computeCost(curVehicle, since, until));
        statistic.setAggregatedResult(computeSpeed(curVehicle, since, until));
        return statistic;
    }

}
