/*
 * Declares the per-trip queries over stored smooth-drive measurements: bulk and single inserts,
 * updates and deletes, speed, rpm, coolant, altitude, turbo, temperature and throttle aggregates,
 * and acceleration threshold filters. getInstance reaches it through the database singleton. The
 * concrete methods add no query of their own. The aliases forward to getAllSamples or
 * observeSamples, and getFirstMeasurement picks from getAllSamples, so a change to those two
 * abstract queries reaches every caller of the aliases too.
 */
package app.core;

import de.daldazo.avacar.persistence.AvaCarDatabase;

import androidx.lifecycle.LiveData;
import de.daldazo.avacar.model.car.Trip;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The smooth-drive measurement DAO (smooth_drive table) that AvaCarDatabase hands out as
 * getLocationDao(); its Room implementation is SmoothDriveDaoImpl.
 */
public abstract class SmoothDriveMeasurementDao implements RecordDao<SmoothDriveMeasurement> {
    /**
     * Looks the DAO up through AvaCarDatabase on every call and keeps no reference, so it follows
     * whatever instance the database holds.
     */
    public static SmoothDriveMeasurementDao getInstance() {
        return AvaCarDatabase.getInstance().getLocationDao();
    }

    /**
     * Takes List<? extends SmoothDriveMeasurement>, unlike insertAllOrIgnore, so only this variant
     * accepts a list typed with a subclass of the measurement.
     */
    public abstract long[] insertAllOrAbort(List<? extends SmoothDriveMeasurement> smoothDriveList);
    /**
     * Works from a bare trip id, as countByTrip does, for callers that hold no Trip object.
     */
    public abstract List<SmoothDriveMeasurement> getSamplesByTripId(long themTripId);
    public abstract SmoothDriveMeasurement getLatestSample(Trip trip);
    public abstract LiveData<List<SmoothDriveMeasurement>> observeSamples(Trip trip);
    public abstract SmoothDriveMeasurement getLatestSampleWithPosition(Trip trip);
    public abstract List<SmoothDriveMeasurement> getAllSamples(Trip trip);
    // Callers' names for the same queries.
    public List<SmoothDriveMeasurement> getMeasurementsForTrip(Trip trip) { return getAllSamples(trip); }
    public List<SmoothDriveMeasurement> getPointsForTrip(Trip trip) { return getAllSamples(trip); }
    public List<SmoothDriveMeasurement> findByTrip(Trip trip) { return getAllSamples(trip); }
    /**
     * Forwards to observeSamples, not getAllSamples, so this alias yields an observable LiveData
     * rather than a one-off list.
     */
    public LiveData<List<SmoothDriveMeasurement>> getMeasurementsForTripLive(Trip trip) { return observeSamples(trip); }
    public abstract long[] insertAllOrIgnore(List<SmoothDriveMeasurement> samples);
    public abstract long insertOrIgnore(SmoothDriveMeasurement measurement);
    public abstract int deleteRecordCount(SmoothDriveMeasurement measurement);
    public abstract int updateRecordCount(SmoothDriveMeasurement measurement);
    public abstract void updateRecord(SmoothDriveMeasurement measurement);
    public abstract void deleteUnsnapped(Trip trip);

    /** Removes every sample (the backup wipe). */
    public abstract void deleteAll();
    public abstract double getAverageSpeed(Trip trip);
    public abstract double getMaxSpeed(Trip trip);
    public abstract double getMinSpeed(Trip trip);
    public abstract double getMaxRpm(Trip trip);
    public abstract double getMinRpm(Trip trip);
    /**
     * Returns a boxed Double, unlike the other aggregates, so it can carry null and callers must
     * check for it before unboxing.
     */
    public abstract Double getAverageCoolant(Trip trip);
    public abstract double getMaxCoolant(Trip trip);
    public abstract double getMinCoolant(Trip trip);
    public abstract double getMaxAltitude(Trip trip);
    public abstract double getMinAltitude(Trip trip);
    public abstract List<SmoothDriveMeasurement> getSamplesAccelerationAbove(Trip trip, double threshold);
    public abstract List<SmoothDriveMeasurement> getSamplesDecelerationBelow(Trip trip, double threshold);
    public abstract List<SmoothDriveMeasurement> getSamplesDecelerationBetween(Trip trip, double nearThreshold);
    public abstract List<SmoothDriveMeasurement> getSamplesAccelerationBetween(Trip trip, double nearThreshold);
    public abstract double getMaxTurboBoostPressure(Trip trip);
    public abstract double getMinTurboBoostPressure(Trip trip);
    public abstract double getAverageOilTemp(Trip trip);
    public abstract double getMaxTurboBoostSpeed(Trip trip);
    public abstract double getMinTurboBoostSpeed(Trip trip);
    public abstract double getMaxExhaustTemp(Trip trip);
    public abstract double getAverageIntakeAirTemp(Trip trip);
    public abstract double getMinThrottle(Trip trip);
    public abstract double getMaxThrottle(Trip trip);
    public abstract long countByTrip(long themTripId);
    public abstract long getTireServerId(long tireId);

    /** The trip's earliest measurement (getAllSamples is ordered by timestamp), null without any. */
    public SmoothDriveMeasurement getFirstMeasurement(Trip trip) {
        // Loads every sample of the trip only to return index 0, so its cost grows with the trip's
        // sample count; an empty result gives null.
        List<SmoothDriveMeasurement> samples = getAllSamples(trip);
        return samples.isEmpty() ? null : samples.get(0);
    }
}
