/*
 * Registers circular geofences for running challenges with the Google Play geofencing client and
 * routes transitions back to the challenges and to listeners. The single instance subscribes to
 * ChallengeManager as a store and to TripTracker in its constructor. Trip start and resume rebuild
 * and register geofences for all challenges, and deleteAll removes them by request id. Each
 * request id is "Challenge_" plus the challenge timestamp, which getChallengeForGeofence parses to
 * find the challenge again. GeofencingService receives the broadcast and calls
 * onGeofenceTransition, which updates the matched challenge and then tells every GeofenceListener.
 */
package de.daldazo.avacar.challenges.geofencing;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Intent;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.data_processing.NotificationHelper;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import app.core.AppLog;
import app.core.AppointmentStore;
import app.core.Challenge;
import app.core.ChallengeManager;
import app.core.PermissionHelper;
import de.daldazo.avacar.model.car.Trip;
import app.core.TripTracker;

public class GeofenceManager implements TripTracker.TripListener, AppointmentStore {

    public static final String LOG_TAG = "de.daldazo.avacar.challenges.geofencing.e2aduAmLIU";

    private static final GeofenceManager INSTANCE = new GeofenceManager();
    /**
     * Every transition goes to these listeners, including ones with no matching challenge.
     */
    private final List<GeofenceListener> listeners;
    /**
     * getGeofencePendingIntent caches this, so each registration reuses one PendingIntent.
     */
    private PendingIntent pendingIntent;
    private GeofencingClient geofencingClient;

    public interface GeofenceListener {
        void onGeofenceEvent(Geofence geofence, int transition, Object object);
    }

    /**
     * Because INSTANCE is created eagerly, the manager starts receiving challenge and trip
     * callbacks as soon as the class loads.
     */
    private GeofenceManager() {
        listeners = Collections.synchronizedList(new LinkedList<>());
        geofencingClient = LocationServices.getGeofencingClient(AvaCarApp.getInstance());
        ChallengeManager.getInstance().addListener(this);
        TripTracker.getInstance().addTripListener(this);
    }


    /**
     * Builds a broadcast PendingIntent for GeofencingService with request code 0 only once.
     * FLAG_UPDATE_CURRENT replaces the extras of a matching existing intent.
     */
    private PendingIntent getGeofencePendingIntent() {
        if (pendingIntent != null) {
            return pendingIntent;
        }
        Intent intent = new Intent(AvaCarApp.getInstance(), GeofencingService.class);
        pendingIntent = PendingIntent.getBroadcast(AvaCarApp.getInstance(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return pendingIntent;
    }


    public static GeofenceManager getInstance() {
        return INSTANCE;
    }

    /**
     * Strips the Challenge_ prefix and parses the rest as an int, so id Challenge_1234 looks up
     * challenge 1234. Ids without the prefix give null.
     */
    private Object getChallengeForGeofence(Geofence geofence) {
        if (geofence.getRequestId().startsWith("Challenge_")) {
            int timestamp = Integer.parseInt(geofence.getRequestId().replace("Challenge_", ""));
            return ChallengeManager.getInstance().getChallenge(timestamp);
        } else
            return null;
    }

    /**
     * Entering the fence of a running, incomplete, non-recent challenge notifies the user, sets
     * its expiry time to now and saves it. Exiting cancels that challenge's notification whatever
     * its state.
     */
    private void handleChallengeGeofence(Challenge challenge, int transition) {
        AppLog.debug(LOG_TAG, "handle geofence for challenge: " + challenge.resolveName());

        if (transition == Geofence.GEOFENCE_TRANSITION_ENTER && !challenge.isRecent() && !challenge.isCompleted() && challenge.isRunning()) {
            NotificationHelper.getInstance().showNearCheckpointNotification(challenge);
            challenge.setExpiryTime(System.currentTimeMillis());
            ChallengeManager.getInstance().saveChallenge(challenge);
        }

        if (transition == Geofence.GEOFENCE_TRANSITION_EXIT) {
            NotificationHelper.getInstance().cancelChallengeNotification(challenge);
        }
    }

    /**
     * Apart from deleteAll, the store callbacks do nothing here.
     */
    @Override
    public void saveAll(List<Challenge> challenges) {

    }

    @Override
    public void save(Challenge challenge) {

    }

    @Override
    public void onTripResumed(Trip trip) {
        registerGeofences(ChallengeManager.getInstance().getAllChallenges());
    }

    @SuppressLint("MissingPermission")
    public void registerGeofences(List<Challenge> challenges) {
        // Returns without effect when no challenge yields a geofence or the location permission is
        // missing. INITIAL_TRIGGER_ENTER makes a fence the device is already inside fire an enter
        // event right after it is added.
        List<Geofence> geofences = buildGeofences(challenges);
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();

        builder = builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);
        builder.addGeofences(geofences);
        if (!geofences.isEmpty()) {
            GeofencingRequest request = builder.build();
            if (!PermissionHelper.hasPermission(PermissionHelper.Permission.LOCATION))
                return;

            // Success and failure are only logged; nothing retries a failed registration.
            geofencingClient.addGeofences(request, getGeofencePendingIntent())
                    .addOnSuccessListener(aVoid -> AppLog.debug(LOG_TAG, "geofencing started for " + geofences.size() + " challenges"))
                    .addOnFailureListener(e -> {
                        AppLog.warn(LOG_TAG, "challenge geofencing failed: " + e.getMessage());
                        AppLog.logException(e);
                    });
        }
    }

    @Override
    public void delete2(Challenge challenge) {

    }

    @Override
    public void onTripStarted(Trip trip) {
        registerGeofences(ChallengeManager.getInstance().getAllChallenges());
    }

    public List<Geofence> buildGeofences(List<Challenge> challenges) {
        List<Geofence> result = new LinkedList<>();

        for (Challenge c : challenges) {
            Geofence g = toGeofence(c);
            if (g != null) {
                result.add(g);
            }
        }
        return result;
    }

    @Override
    public void update(Challenge challenge) {

    }

    @Override
    public void onTripFinished(Trip trip) {

    }

    @Override
    public void deleteAll(List<Challenge> challenges) {
        // Null entries are skipped, and ids are rebuilt with the same Challenge_ pattern that
        // toGeofence uses.
        List<String> requestIds = new LinkedList<>();
        for (Challenge c : challenges) {
            if (c != null) {
                requestIds.add("Challenge_" + c.getTimestamp());
            }
        }
        if (!requestIds.isEmpty()) {
            geofencingClient.removeGeofences(requestIds);
        }
    }

    public void onGeofenceTransition(List<Geofence> geofences, int transition) {
        AppLog.debug(LOG_TAG, "geofence received");

        // Each geofence is handled in turn: a matching challenge is processed first, then every
        // listener gets the event along with the match or null.
        for (Geofence geofence : geofences) {
            Object matchObject = getChallengeForGeofence(geofence);
            if (matchObject instanceof Challenge) {
                handleChallengeGeofence((Challenge) matchObject, transition);
            }
            for (GeofenceListener listener : listeners) {
                listener.onGeofenceEvent(geofence, transition, matchObject);
            }
        }
    }

    @Override
    public void insert(Challenge challenge) {

    }

    @Override
    public void onTripPaused(Trip trip) {
        // NOTE do nothing
    }

    /**
     * A fence is built only for a running, incomplete challenge with a start location: 15,000 m
     * around its coordinates, never expiring, watching enter and exit. Every other challenge, and
     * null, gives null, which buildGeofences drops.
     */
    public Geofence toGeofence(Challenge challenge) {
        if (challenge == null) {
            return null;
        }
        if (challenge.hasStartLocation() && !challenge.isCompleted()) {
            if (challenge.isRunning()) {
                return new Geofence.Builder()
                        .setExpirationDuration(Geofence.NEVER_EXPIRE)
                        .setRequestId("Challenge_" + challenge.getTimestamp())
                        .setCircularRegion(challenge.getLatitude(), challenge.getLongitude(),
                                15000.0F)
                        .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT)
                        .build();
            }
        }
        return null;
    }

    @Override
    public void onTripUpdated(Trip trip) {

    }
}
