/*
 * Returns a car's stored parking location from the "parking" table and, unless the dongle state is
 * BLUETOOTH_OK_DONGLE_OK, checks it against the position of the car's latest unprocessed trip.
 * getParkingLocation reads the stored row through the subclass's buildLocation.
 * resolveParkingLocation then finds a smooth-drive measurement for that trip, or builds one from
 * the trip's start coordinates. When isSameLocation reports a difference, it overwrites and saves
 * the location. Subclasses supply the queries and the timestamp computation.
 */
package app.core;

import android.graphics.Bitmap;

import de.daldazo.avacar.persistence.AvaCarDatabase;

import java.util.List;

public abstract class ParkingLocationRepository extends TimestampHolderDao<LocationInfo>
{

    private final String TAG = ParkingLocationRepository.class.getSimpleName();

    public abstract LocationInfo getById(long locationId);

    /**
     * Asks the database instance for the repository on every call instead of caching it here.
     */
    public static ParkingLocationRepository getInstance()
    {
        return AvaCarDatabase.requireInstance().parkingLocationRepository();
    }

    @Override
    protected String getTableName()
    {
        return "parking";
    }

    public LocationInfo getParkingLocation(Car car)
    {
        // buildLocation may return null when nothing is stored, and with a connected dongle that
        // null is returned as is.
        LocationInfo conditionsBy = buildLocation(car);
        // Without a connected dongle the stored location may be older than the last trip's position.
        if (ContinuousDataSource.getInstance().getDongleState()
                != de.daldazo.avacar.connectivity.ConnectionState.Status.BLUETOOTH_OK_DONGLE_OK)
        {
            return resolveParkingLocation(car, conditionsBy);
        }
        else
        {
            return conditionsBy;
        }
    }

    /**
     * Returns null only when nothing was stored and nothing new was written; otherwise it returns
     * the stored location or the rewritten one.
     */
    private LocationInfo resolveParkingLocation(Car car, LocationInfo conditionsBy)
    {
        boolean isClear = false;
        // isClear records that the LocationInfo was created here, so the caller still gets null
        // unless a position is actually written into it.
        if (conditionsBy == null)
        {
            isClear = true;
            conditionsBy = new LocationInfo();
        }
        Trip lastTripLatestUnprocessed = AvaCarDatabase.requireInstance().tripRepository().getLatestUnprocessed(car);
        if (lastTripLatestUnprocessed == null)
        {
            return isClear ? null : conditionsBy;
        }
        SmoothDriveMeasurement smoothDriveMeasurement = AvaCarDatabase.requireInstance().smoothDriveMeasurementRepository().findByTrip(lastTripLatestUnprocessed);
        if (smoothDriveMeasurement == null)
        {
            // A second lookup is tried before the synthetic fallback below.
            smoothDriveMeasurement = AvaCarDatabase.requireInstance().smoothDriveMeasurementRepository().findAnyForTrip(lastTripLatestUnprocessed);
        }
        if (smoothDriveMeasurement == null)
        {
            // As a last resort, the trip's start coordinates stamped with its end time give a
            // measurement to compare against.
            smoothDriveMeasurement = new SmoothDriveMeasurement();
            smoothDriveMeasurement.setLongitude(lastTripLatestUnprocessed.getStartLongitude());
            smoothDriveMeasurement.setLatitude(lastTripLatestUnprocessed.getStartLatitude());
            smoothDriveMeasurement.setTimestamp(lastTripLatestUnprocessed.getEndTime());
        }
        // The rewrite sets createdAt to the car's updatedAt and locationId to the measurement
        // timestamp, the same fields isSameLocation compares, so a repeat call with unchanged data
        // matches and saves nothing.
        if (smoothDriveMeasurement != null && !isSameLocation(conditionsBy, smoothDriveMeasurement, car))
        {
            AppLog.error(TAG, "Update parking address because smoothDriveMeasurement position is newer");
            conditionsBy.setCreatedAt(car.getUpdatedAt());
            conditionsBy.setLocationId(smoothDriveMeasurement.getTimestamp());
            conditionsBy.setLongitude(smoothDriveMeasurement.getLongitude());
            conditionsBy.setLatitude(smoothDriveMeasurement.getLatitude());
            // Address, icon and snapshot are blanked because they described the previous
            // coordinates.
            conditionsBy.setCity("");
            conditionsBy.setStreet("");
            conditionsBy.setPostalCode("");
            conditionsBy.setIcon((Bitmap) null);
            conditionsBy.setMapSnapshot((Bitmap) null);
            // A location created in this method is saved through saveWithLog, and an existing one
            // through saveAndLog.
            if (isClear)
            {
                saveWithLog(conditionsBy);
            }
            else
            {
                saveAndLog(conditionsBy);
            }
            return conditionsBy;
        }
        return isClear ? null : conditionsBy;
    }

    private boolean isSameLocation(LocationInfo location, SmoothDriveMeasurement smoothDriveMeasurement, Car androidCar)
    {
        // All four comparisons use exact ==, and the non-short-circuit & evaluates each of them,
        // so any difference at all counts as a new location.
        boolean isEqualTimeStamp = (location.getCreatedAt() == androidCar.getUpdatedAt());
        return isEqualTimeStamp & (location.getLongitude() == smoothDriveMeasurement.getLongitude()) & (location.getLatitude() == smoothDriveMeasurement.getLatitude()) & (location.getLocationId() == smoothDriveMeasurement.getTimestamp());
    }

    abstract LocationInfo buildLocation(Car car);

    @Override
    protected boolean hasDuration()
    {
        return true;
    }

    public abstract void clearAll();

    public abstract List<LocationInfo> getAll();

    public abstract void updateAll();

    @Override
    abstract long computeTimestamp(long curTime);
}
