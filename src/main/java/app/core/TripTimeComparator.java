/*
 * Orders trips by start time, newest first.
 */
package app.core;

import de.daldazo.avacar.model.car.Trip;

import java.util.Comparator;

public class TripTimeComparator implements Comparator<Trip> {
    @Override
    public int compare(Trip trip1, Trip trip2) {
        // Comparing trip2 against trip1 reverses the natural order, so a trip starting at 200
        // sorts before one starting at 100.
        return Long.valueOf(trip2.getStartTime()).compareTo(trip1.getStartTime());
    }
}
