/*
 * Derives trip statistics from the location measurements stored for a trip: distance, moving
 * duration, standstill time and whether the track jumps. getDistance and
 * calculateStandstillDuration load the measurements from the database themselves. The other
 * methods take a list, walk it in the given order and compare each measurement with the one before
 * it.
 */
package app.core;

import de.daldazo.avacar.model.car.Trip;
import de.daldazo.avacar.persistence.AvaCarDatabase;

import java.util.List;

public class TripCalculator {
    public static double getDistance(Trip trip) {
        List<SmoothDriveMeasurement> measurements = AvaCarDatabase.requireInstance().getLocationDao().findByTrip(trip);
        return calculateDistance(measurements, trip);
    }

    public static long calculateSegmentDuration(List<SmoothDriveMeasurement> measurements) {
        long duration = 0L;
        SmoothDriveMeasurement previous = null;
        for (SmoothDriveMeasurement current : measurements) {
            // An interval counts unless it is a time gap covering under 1500 m, so a gap that also
            // moved 1500 m or more still counts.
            if (previous != null && (!TripRouteRenderer.isTimeGap(previous, current) || LocationHelper.distanceMeters(previous.getLongitude(), previous.getLatitude(), current.getLongitude(), current.getLatitude()) >= 1500.0d)) {
                duration += current.getTimestamp() - previous.getTimestamp();
            }
            previous = current;
        }
        return duration;
    }

    public static double calculateDistance(List<SmoothDriveMeasurement> measurements, Trip trip) {
        double previousSpeed = 0.0d;
        SmoothDriveMeasurement previous = null;
        double distance = 0.0d;
        for (SmoothDriveMeasurement current : measurements) {
            // km/h to m/s
            double speed = current.getSpeed() * 0.27777777777778d;
            // For example, 36 and 54 km/h become 10 and 15 m/s, which average to 12.5 m/s, so a
            // 4000 ms interval without locations adds 50 m.
            double averageSpeed = (previousSpeed + speed) / 2.0d;
            if (previous != null) {
                // elapsed time in ms, capped at 5 s
                long elapsed = current.getTimestamp() - previous.getTimestamp();
                if (elapsed > 5000.0d) {
                    elapsed = 5000;
                }
                // Coordinates at both ends take precedence over the speed estimate, and the 5 s
                // cap applies only to that estimate.
                if (current.getHasLocation() && previous.getHasLocation()) {
                    distance += LocationHelper.distanceMeters(previous.getLongitude(), previous.getLatitude(), current.getLongitude(), current.getLatitude());
                } else {
                    distance += (((double) elapsed) / 1000.0d) * averageSpeed;
                }
            }
            previous = current;
            previousSpeed = speed;
        }
        double distanceKm = distance / 1000.0d;
        // prefer the trip's stored distance when the computed one is below it but within a factor of ten
        if (trip != null && distanceKm < trip.getDistance() && distanceKm * 10.0d > trip.getDistance()) {
            return trip.getDistance();
        }
        return distanceKm;
    }

    public static long calculateStandstillDuration(Trip trip) {
        List<SmoothDriveMeasurement> measurements = AvaCarDatabase.requireInstance().getLocationDao().findByTrip(trip);
        long count = 0;
        for (int i = 0; i < measurements.size(); i++) {
            SmoothDriveMeasurement measurement = measurements.get(i);
            // For example, 12 zero-speed measurements that are not snapped-and-zero give 60000 ms.
            if (!measurement.isSnappedAndZero() && measurement.getSpeed() == 0.0d) {
                count++;
            }
        }
        // each measurement stands for 5 s
        return count * 5000;
    }

    public static boolean hasLargeJump(List<SmoothDriveMeasurement> measurements) {
        SmoothDriveMeasurement previous = null;
        for (SmoothDriveMeasurement current : measurements) {
            // Mirrors the duration rule and returns true at the first time gap that moved 1500 m
            // or more. Lists with fewer than two measurements return false.
            if (previous != null && TripRouteRenderer.isTimeGap(previous, current) && LocationHelper.distanceMeters(previous.getLongitude(), previous.getLatitude(), current.getLongitude(), current.getLatitude()) >= 1500.0d) {
                return true;
            }
            previous = current;
        }
        return false;
    }
}
