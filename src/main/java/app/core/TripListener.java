package app.core;

import de.daldazo.avacar.model.car.Parking;
import de.daldazo.avacar.model.car.Trip;

/**
 * Told by TripTracker about the recorded trip, in this order of its life: started, updated,
 * finished, paused, saved, and the parking spot saved at its end. Every callback defaults to a
 * no-op.
 */
public interface TripListener {
    default void onTripStarted(Trip trip) {
    }

    default void onTripUpdated(Trip trip) {
    }

    default void onTripFinished(Trip trip) {
    }

    default void onTripPaused(Trip trip) {
    }

    default void onTripSaved(Trip trip) {
    }

    default void onParkingSaved(Trip trip, Parking parking) {
    }
}
