package de.daldazo.avacar.ui.trips;

import java.util.Comparator;

import de.daldazo.avacar.model.car.Trip;

/**
 * Raw Comparator: any argument that is not a Trip throws ClassCastException.
 */
public class TripDateComparator implements Comparator {

    @Override
    public int compare(Object obj1, Object obj2) {

        Trip trip1 = (Trip) obj1;
        Trip trip2 = (Trip) obj2;

        return compareTrips(trip1, trip2);
    }

    /**
     * This method compares two trips by their start time, newest first.
     *
     * @return negative value, if the first trip started after the second trip, positive value if the first trip
     * started before the second trip or 0 if both started at the same time.
     */
    public int compareTrips(Trip trip1, Trip trip2) {


        // Long.compareTo avoids the overflow that subtracting start times could cause. Swapping
        // the arguments gives newest first.
        return Long.valueOf(trip2.getStartTime()).compareTo(trip1.getStartTime());
    }
}
