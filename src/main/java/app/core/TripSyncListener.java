package app.core;

import de.daldazo.avacar.model.car.Parking;
import de.daldazo.avacar.model.car.Trip;
import de.daldazo.avacar.model.car.Vehicle;
import de.daldazo.avacar.persistence.AvaCarDatabase;

import java.util.UUID;

/**
 * Singleton that passes trip, refuel and vehicle events on to score and challenge processing. Most
 * callbacks are left empty.
 */
public final class TripSyncListener implements TripListener, RefuelDetector.RefuelListener, ActiveVehicleManager.VehicleListener {
    public static final TripSyncListener INSTANCE = new TripSyncListener();

    @Override
    public void onRefuelDeleted(RefuellingStop refuelingStop) {
    }

    private TripSyncListener() {
    }

    /**
     * Subscribes to all three event sources; no events arrive before this is called.
     */
    public final void register() {
        TripTracker.INSTANCE.addListener(this);
        RefuelDetector.Companion.getInstance().addListener(this);
        ActiveVehicleManager.INSTANCE.addVehicleListener(this);
    }

    @Override
    public void onTripPaused(Trip trip) {
    }

    @Override
    public void onTripUpdated(Trip trip) {
    }

    @Override
    public void onRefuelDetected(RefuellingStop refuelingStop) {
    }

    @Override
    public void onRefuelModified(RefuellingStop refuelingStop) {
    }

    @Override
    public void onTripStarted(Trip trip) {
    }

    /**
     * TripTracker.recordFinishedTrip tells of a saved trip as it pauses (SmoothDriveRecognizer, its statistic
     * aggregated) and again once it is finished. A paused trip may go on, so the trip scores once, finished.
     */
    @Override
    public void onTripSaved(Trip trip) {
        if (trip.isActive()) {
            return;
        }
        // The achievement starts with its defaults; the values below are set on it.
        Achievement achievement = new Achievement();
        achievement.setTimestamp(trip.getEndTime());
        achievement.setTripId(trip.getId());
        achievement.setVehicleId(trip.getVehicleId());
        achievement.setServerId(-1L);
        achievement.setPoints(trip.getFuelEstimate());
        achievement.setUuid(UUID.randomUUID().toString());
        // The trip's aggregated scoring result is kept as text, as the restore links it.
        achievement.setExtras("" + AvaCarDatabase.getInstance().getDebugDao().findStatistic(trip).getAggregatedResult());
        // The score is recorded first, then both challenge passes run with the trip.
        ScoreManager.INSTANCE.recordScore(achievement);
        ChallengeRepository.INSTANCE.processChallengeEvent(trip);
        ChallengeRepository.INSTANCE.processBackgroundChallenges(trip);
    }

    @Override
    public void onParkingSaved(Trip trip, Parking parking) {
    }

    @Override
    public void onTripFinished(Trip trip) {
    }

    @Override
    public void onRefuelCreated(RefuellingStop refuelingStop) {
        // A null refuel stop is ignored.
        if (refuelingStop != null) {
            ChallengeRepository.INSTANCE.processChallengeEvent(refuelingStop);
            ChallengeRepository.INSTANCE.processBackgroundChallenges(refuelingStop);
        }
    }

    @Override
    public void onVehicleChanged(Vehicle vehicle) {
        // A vehicle change has no event of its own, so both passes run with null.
        ChallengeRepository.INSTANCE.processChallengeEvent(null);
        ChallengeRepository.INSTANCE.processBackgroundChallenges(null);
    }

    @Override
    public void onVehicleRefresh() {
    }
}
