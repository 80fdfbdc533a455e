/*
 * Callbacks for changes to the trip list, each carrying the affected challenges. Every method
 * defaults to doing nothing, so implementers override only the ones they need.
 */
package app.core;

import java.util.List;

public interface TripEventListener {
    default void onTripStopped(final Challenge ongoingChallenge) { }
    default void onTripResumed( final Challenge ongoingChallenge) { }
    default void onTripPaused( final Challenge ongoingChallenge) { }
    default void onTripSaved(final Challenge ongoingChallenge) { }
    default void onTripsRemoved(final List<Challenge> ongoingChallenge) { }
    default void onTripsAdded(final List<Challenge> addedChallenges) { }
}
