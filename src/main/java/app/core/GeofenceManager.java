/*
 * Keeps Play Services geofences for nearby challenges and parked vehicles, and reacts when they
 * fire. register() gets the geofencing client, subscribes to challenge and trip events, clears
 * fences tied to the cached pending intent, then adds up to 50 challenge fences nearest the last
 * known location plus two fences per parked vehicle. Each request id is a "Challenge_",
 * "Parking_neaeby_" or "Parking_far_" prefix followed by a number, and onGeofenceTransition parses
 * it back into a challenge or parking before handling it and notifying listeners. register() must
 * run first, because it sets the client and, through removeGeofences, the pending intent that
 * addGeofences reads directly.
 */
package app.core;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Intent;
import android.location.Location;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.challenges.geofencing.GeofencingService;
import de.daldazo.avacar.data_processing.AppNotificationManager;
import de.daldazo.avacar.model.car.Parking;
import de.daldazo.avacar.model.car.Trip;
import de.daldazo.avacar.model.car.Vehicle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public final class GeofenceManager implements TripEventListener, TripListener {
	/**
	 * Single shared instance; the private constructor blocks any other.
	 */
	public static final GeofenceManager instance = new GeofenceManager();
	private static final String tag = GeofenceManager.class.getName();
	/**
	 * Told about each triggered fence after it is handled; the wrapper serializes single calls on
	 * the list.
	 */
	private static final List<GeofenceListener> listeners = Collections.synchronizedList(new LinkedList<>());
	/**
	 * Both are static and stay null until register() and getGeofencePendingIntent fill them.
	 */
	private static GeofencingClient geofencingClient;
	private static PendingIntent geofencePendingIntent;

	private GeofenceManager() {
		// singleton
	}

	/**
	 * Order matters: the client must exist before removal, and removal fills the pending intent
	 * field that the later add calls pass straight to the client.
	 */
	public void register() {
		geofencingClient = LocationServices.getGeofencingClient(AvaCarApp.getInstance());
		ChallengeRepository.instance.registerListener(this);
		TripTracker.instance.addListener(this);

		// Let's first remove any possibly existing geofences
		removeGeofences();
		// With no last known location this adds no challenge fences, so only parking fences are
		// set.
		addNearbyChallenges();
		updateParkingGeofences();
	}

	/**
	 * Vehicles with no saved parking are skipped; each remaining parking yields up to two fences.
	 */
	private void updateParkingGeofences() {
		List<Vehicle> vehicles = VehicleDao2.Companion.getInstance().findAll();
		List<Parking> parkings = new ArrayList<>();
		for(Vehicle vehicle: vehicles) {
			Parking parking = ParkingRepository.getInstance().getParking(vehicle);
			if (parking != null) {
				parkings.add(parking);
			}
		}
		addGeofences(createParkingGeofences(parkings));
	}

	private void removeGeofences() {
		// Removes every fence tied to this pending intent, and the getter call creates and caches
		// that intent.
		geofencingClient.removeGeofences(getGeofencePendingIntent());
	}

	@SuppressLint("MissingPermission")
	private void addGeofences(final List<? extends Geofence> geofences) {
		// Nothing to request when every candidate was filtered out.
		if(geofences.isEmpty()) {
			return;
		}

		GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
		// A device already inside a fence gets an enter event as soon as the fence is added.
		builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);
		// add a list of geofences to be monitored
		builder.addGeofences((List) geofences);

		GeofencingRequest request = builder.build();

		// Without fine location permission the request is dropped silently, and neither listener
		// below runs.
		if(!PermissionHelper.hasPermission(PermissionHelper.Permission.LOCATION_FINE)) {
			return;
		}

		// The call is asynchronous; the outcome is only logged.
		geofencingClient.addGeofences(request, geofencePendingIntent)
				.addOnSuccessListener(unused -> {
					// geofences successfully added
					VwcLogger.wtf(getTag(), "geofencing started for " + geofences.size() + " geofences");

					for(Geofence geofence : geofences) {
						VwcLogger.wtf(getTag(), "geofenceID: " + geofence.getRequestId());
					}
				}).addOnFailureListener(e -> {
					// failed to add geofences
					VwcLogger.trace(getTag(), "challenge geofencing failed: " + e.getMessage());
					VwcLogger.logThrowable(e);
				});
	}

	private void addChallengeGeofences(final List<? extends Challenge> challenges) {
		addGeofences(createChallengeGeofences(challenges));
	}

	public void addNearbyChallenges() {
		Location location = LocationHelper.getLastKnownLocation(AvaCarApp.getInstance());
		if(location == null) {
			return;
		}

		List<Challenge> challenges = ChallengeRepository.instance.getChallengesSortedByDistance(location);
		if(challenges.isEmpty()) {
			// nothing to do if no challenges are present
			return;
		}

		// Challenges arrive nearest first, so e.g. 80 challenges give subList(0, 50) and 12 give
		// all 12.
		final int maxGeofences = 50;
		int numGeofences = challenges.size();
		if(numGeofences > maxGeofences) {
			numGeofences = maxGeofences;
		}

		addChallengeGeofences(challenges.subList(0, numGeofences));
	}

	private PendingIntent getGeofencePendingIntent() {
		// Cached so removal and later additions use the same intent; request code 0 and
		// FLAG_UPDATE_CURRENT point at the same broadcast to GeofencingService.
		if(geofencePendingIntent != null) {
			return geofencePendingIntent;
		}

		Intent intent = new Intent(AvaCarApp.getInstance(), GeofencingService.class);
		geofencePendingIntent = PendingIntent.getBroadcast(AvaCarApp.getInstance(), 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT |
						PendingIntent.FLAG_IMMUTABLE);
		return geofencePendingIntent;
	}

	/**
	 * Returns null for a null, completed or inactive challenge or one without a start location;
	 * otherwise a 15 km circle around the challenge with enter and exit transitions and no expiry.
	 */
	private Geofence createChallengeGeofence(Challenge challenge) {
		if(challenge == null) {
			return null;
		}

		// only add challenge to geofencing if it is still active
		if(!challenge.hasStartLocation() || challenge.isCompleted() || !challenge.isActive()) {
			return null;
		}

		// Build the geofence
		return new com.google.android.gms.location.Geofence.Builder()
				// Set the geofence to never expire
				.setExpirationDuration(com.google.android.gms.location.Geofence.NEVER_EXPIRE)
				// Set the elements of the geofence
				.setRequestId("Challenge_" + challenge.getId())
				.setCircularRegion(challenge.getLatitude(),  challenge.getLongitude(), 15000)
				// Set the transition type (GEOFENCE_TRANSITION_ENTER, GEOFENCE_TRANSITION_EXIT)
				.setTransitionTypes( com.google.android.gms.location.Geofence.GEOFENCE_TRANSITION_ENTER | com.google.android.gms.location.Geofence.GEOFENCE_TRANSITION_EXIT)
				.build();
	}

	/**
	 * Returns null unless a coordinate is nonzero, the vehicle id is not negative and the vehicle
	 * is found; latitude 0 with longitude 8.5 still qualifies. The request id is the prefix plus
	 * vehicle id, e.g. "Parking_far_7".
	 */
	private Geofence createParkingGeofence(Parking parking, float distance, String idPrefix) {
		if (parking == null) return null;
		// a parking without any coordinates gets no geofence
		if ((parking.getLongitude() != 0 || parking.getLatitude() != 0) && parking.getVehicleId() >= 0) {
			Vehicle vehicle = VehicleDao2.Companion.getInstance().findById(parking.getVehicleId());
			if (vehicle != null) {
				return new com.google.android.gms.location.Geofence.Builder()
						// Set the geofence to never expire
						.setExpirationDuration(Geofence.NEVER_EXPIRE)
						// Set the elements of the geofence like car/vehicle id
						.setRequestId(idPrefix + parking.getVehicleId())
						// Set the circular region of this geofence
						.setCircularRegion(
								parking.getLatitude(),
								parking.getLongitude(),
								distance
						)
						// Set the transition types of interest. Alerts are only generated for these
						// transition. We track entry and exit transitions.
						.setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER |
								Geofence.GEOFENCE_TRANSITION_EXIT)
						.build();
			}
		}
		return null;
	}

	/**
	 * Nulls from createChallengeGeofence are dropped, so the result may be shorter than the input.
	 */
	public List<Geofence> createChallengeGeofences(List<? extends Challenge> challenges) {
		List<Geofence> geofences = new LinkedList<>();

		for(Challenge challenge : challenges) {
			Geofence geofence = createChallengeGeofence(challenge);
			if(geofence != null) {
				geofences.add(geofence);
			}
		}

		return geofences;
	}

	public List<Geofence> createParkingGeofences(List<Parking> parkings) {
		List<Geofence> geofences = new LinkedList<>();
		for(Parking parking : parkings) {
			// Each parking gets a 25 m and a 1000 m fence, so 3 parkings give up to 6; the
			// prefixes must match those parsed in resolveGeofenceTarget exactly.
			Geofence geofence = createParkingGeofence(parking, 25, "Parking_neaeby_");
			if(geofence != null) {
				geofences.add(geofence);
			}
			geofence = createParkingGeofence(parking, 1000, "Parking_far_");
			if(geofence != null) {
				geofences.add(geofence);
			}
		}
		return geofences;
	}

	/**
	 * Process the geofence transition.
	 *
	 * @param triggeredGeofences the geofences that were triggered
	 * @param geofenceTransition the transition type of the event
	 */
	public void onGeofenceTransition(List<? extends Geofence> triggeredGeofences, int geofenceTransition) {
		// Listeners are notified even when the target resolves to null.
		for (Geofence geofence : triggeredGeofences) {
			VwcLogger.wtf(tag, "geofence received: " + geofence.getRequestId());

			Object target = resolveGeofenceTarget(geofence);

			// The checks are independent; a null target matches neither.
			if (target instanceof Challenge) handleChallengeGeofence((Challenge) target, geofenceTransition);
			if (target instanceof Parking) handleParkingGeofence((Parking) target, geofenceTransition);

			// notify external listeners
			for(GeofenceListener listener : listeners) {
				listener.onGeofenceEvent(geofence, geofenceTransition, target);
			}
		}
	}

	private void handleChallengeGeofence(Challenge challenge, int geofenceTransition) {
		VwcLogger.wtf(tag, "handle geofence for challenge: " + challenge.resolveName());

		if (geofenceTransition == com.google.android.gms.location.Geofence.GEOFENCE_TRANSITION_ENTER) {
			// The notification and its saved timestamp happen only on entry while the challenge is
			// available, active and not completed.
			if (challenge.isAvailable() && !challenge.isCompleted() && challenge.isActive()) {
				// update challenge
				AppNotificationManager.instance.showChallengeNearCheckpoint(challenge);
				challenge.setNotificationShownTime(System.currentTimeMillis());
				ChallengeRepository.instance.saveChallenge(challenge);
			}
		}

		if(geofenceTransition == com.google.android.gms.location.Geofence.GEOFENCE_TRANSITION_EXIT) {
			// Exit cancels the notification whatever the challenge state.
			AppNotificationManager.instance.cancelChallengeNotification(challenge);
		}
	}

	private void handleParkingGeofence(Parking parking, int geofenceTransition) {
		// Only logs the transition code followed directly by the vehicle's VIN; parking fences
		// trigger no other action here.
		VwcLogger.wtf(tag, "handle geofence for parking of vehicle: " + geofenceTransition + VehicleDao2.Companion.getInstance().findById(parking.getVehicleId()).getVin());
	}

	/**
	 * Strips the prefix and parses the rest, e.g. "Challenge_42" gives findChallenge(42). Parking
	 * ids hold the vehicle id, which is looked up before its parking is fetched. Unknown prefixes
	 * or missing vehicles give null; a non-numeric suffix makes parseInt throw.
	 */
	private Object resolveGeofenceTarget(Geofence geofence) {
		if (geofence.getRequestId().startsWith("Challenge_")) {
			int challengeId = Integer.parseInt(geofence.getRequestId().replace("Challenge_", ""));
			return ChallengeRepository.instance.findChallenge(challengeId);
		} else if (geofence.getRequestId().startsWith("Parking_neaeby_")) {
			int parkingId = Integer.parseInt(geofence.getRequestId().replace("Parking_neaeby_", ""));
			if (VehicleDao2.Companion.getInstance().findById(parkingId) != null)
				return ParkingRepository.getInstance().getParking(VehicleDao2.Companion.getInstance().findById(parkingId));
		} else if (geofence.getRequestId().startsWith("Parking_far_")) {
			int parkingId = Integer.parseInt(geofence.getRequestId().replace("Parking_far_", ""));
			if (VehicleDao2.Companion.getInstance().findById(parkingId) != null)
				return ParkingRepository.getInstance().getParking(VehicleDao2.Companion.getInstance().findById(parkingId));
		}

		return null;
	}

	public String getTag() {
		return tag;
	}

	/**
	 * Unlike addNearbyChallenges, this passes all challenges with no distance sorting or 50-fence
	 * cap.
	 */
	@Override
	public void onTripStarted(Trip trip) {
		// add new challenges to the geofencing client
		List<Challenge> challenges = ChallengeRepository.instance.getAllChallenges();
		addChallengeGeofences(challenges);
	}

	/**
	 * Same as onTripStarted: every challenge is offered again, filtered only by
	 * createChallengeGeofence.
	 */
	@Override
	public void onTripUpdated(Trip trip) {
		// add new challenges to the geofencing client
		List<Challenge> challenges = ChallengeRepository.instance.getAllChallenges();
		addChallengeGeofences(challenges);
	}

	@Override
	public void onParkingSaved(Trip trip, Parking parking) {
	}

	@Override
	public void onTripStopped(Challenge challenge) {
	}

	@Override
	public void onTripSaved(Trip trip) {
	}

	@Override
	public void onTripResumed(Challenge challenge) {
	}

	@Override
	public void onTripSaved(Challenge challenge) {
	}

	@Override
	public void onTripPaused(Trip trip) {
	}

	@Override
	public void onTripPaused(Challenge challenge) {
	}

	/**
	 * Rebuilds challenge fences from the current location, capped at the 50 nearest.
	 */
	@Override
	public void onTripsAdded(List<Challenge> challenges) {
		// new challenges added, recreating geofencing
		addNearbyChallenges();
	}

	@Override
	public void onTripFinished(Trip trip) {
		// Re-reads saved parking for all vehicles so the fences follow the latest parked
		// positions.
		updateParkingGeofences();
	}

	@Override
	public void onTripsRemoved(List<Challenge> challenges) {
		// Ids are rebuilt with the same "Challenge_" prefix used at creation; nulls are skipped
		// and an empty list is not sent.
		List<String> requestIds = new LinkedList<>();
		for (Challenge c : challenges) {
			if (c != null) {
				requestIds.add("Challenge_" + c.getId());
			}
		}
		if (!requestIds.isEmpty()) {
			geofencingClient.removeGeofences(requestIds);
		}
	}

	/**
	 * target is the resolved Challenge or Parking, or null when the request id could not be
	 * resolved.
	 */
	public interface GeofenceListener {
		void onGeofenceEvent(Geofence geofence, int transition, Object target);
	}
}
