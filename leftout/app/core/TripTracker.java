/*
 * Keeps one trip record per connected vehicle in step with vehicle activation callbacks and live
 * speed signals, storing trips and route points through the database DAOs and telling registered
 * listeners about each change. onActivated loads or prepares a trip, onSignalChanged starts or
 * resumes it on the first positive speed, onDeactivated saves the segment and schedules a
 * ResumeCheckTask, and that task either reactivates the trip or pauses it and sets an alarm that
 * later leads to setTripAsFinished. The fields tripState, activeTrip, connectedVehicle,
 * segmentStartTime and disconnectTime are shared by these paths, and the synchronized methods and
 * the task guard them with the tracker's monitor. The preference keys last_trip_id and
 * last_trip_start_time record the open driving segment, so its time can be added to the trip
 * duration later.
 */
package app.core;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.SystemClock;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.connectivity.ConnectionStatus;
import de.daldazo.avacar.data_processing.NotificationHelper;
import de.daldazo.avacar.persistence.AvaCarDatabase;
import de.daldazo.avacar.settings.PreferenceStore;
import de.daldazo.avacar.ui.trips.PausedTripTimer;
import de.daldazo.vwconnect.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Tracks the trips of the connected vehicle: a trip is started when the vehicle moves,
 * paused when the vehicle disconnects and finished after the configured timeout.
 */
public class TripTracker implements CarProfileManager.VehicleActivationListener, SignalManager.SignalListener {
    public static final String LOG_TAG = "bdzT9Pg8j6";
    private static TripTracker instance;
    private final Object timerLock = new Object();
    /**
     * Moves from NONE to ACTIVE on the first positive speed, from ACTIVE to WAITING_FOR_DATA on
     * disconnect, and from there to ACTIVE or back to NONE through ResumeCheckTask; onActivated
     * sets PAUSED when it reloads an unfinished trip.
     */
    private TripState tripState = TripState.NONE;
    /**
     * Wall-clock milliseconds at which the current driving segment began; set when a trip starts,
     * resumes or is reactivated, and subtracted from the current time in onDeactivated to extend
     * the duration.
     */
    private long segmentStartTime;
    /**
     * Set in onActivated and cleared by resetTripState; the trip lookups, finishing trips of other
     * vehicles, and the parking update all need it to be non-null.
     */
    private Vehicle connectedVehicle; // currently connected vehicle
    /**
     * Each entry receives the vehicle name when a trip finishes and that trip's vehicle record is
     * found.
     */
    private final List<StringCallback> summaryListeners = Collections.synchronizedList(
            new ArrayList<>());
    /**
     * Every iteration over this list is wrapped in synchronized(tripListeners), because a
     * synchronized list does not lock its iterator by itself.
     */
    private final List<TripListener> tripListeners = Collections.synchronizedList(
            new ArrayList<>());
    /**
     * After onActivated this can be an in-memory Trip with no database id; it is inserted only
     * when the first positive speed arrives.
     */
    private Trip activeTrip; // trip currently in progress
    /**
     * Set on every disconnect; ResumeCheckTask resumes only if signal data arrived after this
     * moment.
     */
    private long disconnectTime;

    /**
     * Runs once from getInstance and needs the database to be ready. It adopts the stored trip of
     * the current profile if that trip is still marked loaded or has a negative end time, which
     * marks it as unfinished, and keeps the state at NONE.
     */
    private TripTracker() {
        if (activeTrip == null) {
            Vehicle profile = CarProfileManager.getInstance().getCurrentProfile();
            Trip loadedTrip = AvaCarDatabase.requireInstance().getTripDao().findTripForVehicle(profile);
            if (loadedTrip != null && (loadedTrip.isLoaded() || loadedTrip.getEndTime() < 0)) {
                activeTrip = loadedTrip;
                tripState = TripState.NONE;
            }
        }
    }

    /**
     * Update trip values
     *
     * @param vehicle the newly measured signals packed into vehicle structure
     */
    private void updateTripFromVehicle(Vehicle vehicle) {
        // A null vehicle, for example when no vehicle record matched the trip, leaves the trip
        // unchanged.
        if (vehicle == null) {
            return;
        }
        // Negative readings are clamped to zero. A field still holding -1 is seeded once with the
        // first value, while its partner field is overwritten on every call: a first charge delta
        // of 12 and a later one of 8 leave lowFuelMark at 12 and endOdometer at 8.
        double range = Math.max(0.0f, vehicle.getChargeDelta());
        if (activeTrip.getLowFuelMark() == -1) {
            activeTrip.setLowFuelMark(range);
        }
        activeTrip.setEndOdometer(range);
        //Fuel
        double fuel = Math.max(0.0f, vehicle.getTripDistance());
        if (activeTrip.getMaxFuel() == -1) {
            activeTrip.setMaxFuel(fuel);
        }
        activeTrip.setMinFuel(fuel);
        //AvgSpeed and odometer delta
        double altitude = Math.max(0.0f, vehicle.getAltitude());
        if (activeTrip.getAvgSpeed() == -1) {
            activeTrip.setAvgSpeed(altitude);
        }
        activeTrip.setOdometerDelta(altitude);
        //Reserve and odometer delta
        double latitude = Math.max(0.0f, vehicle.getLatitude());
        if (activeTrip.getReserve() == -1) {
            activeTrip.setReserve(latitude);
        }
        activeTrip.setOdometerDelta(latitude);
    }

    /**
     * Finishes the trip if it has been inactive for longer than the configured timeout.
     */
    private void checkTripTimeout(Trip trip) {
        AppLog.error(LOG_TAG, "finishActiveTripsDueToTimeout");
        // A null argument means the connected vehicle's active trip is used instead, and nothing
        // happens when no such trip exists.
        if (trip == null) {
            trip = AvaCarDatabase.requireInstance().getTripDao().findActiveTrip(connectedVehicle);
        }
        boolean checkRoutePoints = false;
        if (trip != null) {
            long lastModified = trip.getEndTime();
            RoutePoint lastRoutePoint = AvaCarDatabase.requireInstance().getRoutePointDao().findLastRoutePoint(trip);
            // A route point newer than the stored end time shows that the disconnect handler did
            // not record the end, so the timeout is measured from that route point.
            if (lastRoutePoint != null && lastModified < lastRoutePoint.getTimestamp4()) {
                AppLog.error(LOG_TAG, "onVehicleDisconnected not called properly");
                checkRoutePoints = true;
                lastModified = lastRoutePoint.getTimestamp4();
            }
            // An end time of zero or below means no end was ever recorded, and the timeout check
            // is skipped.
            if (lastModified > 0L) {
                int timeFromNowInMinutes = DateUtils.minutesSince(lastModified);
                int timeoutTime = PreferenceStore.INSTANCE.getAutoTripFinishMinutes();
                AppLog.error(LOG_TAG, "timeFromNowInMinutes > timeoutTime: " + timeFromNowInMinutes + " > " + timeoutTime);
                // The comparison is strict: with a 90 minute setting, a trip last modified 91
                // minutes ago is finished, but one modified exactly 90 minutes ago is not.
                if (timeFromNowInMinutes > timeoutTime) {
                    AppLog.debug(LOG_TAG, "Set as finished: " + trip.getVin() + " due to timeout.");
                    // Only when the end moved to the last route point are the end time, the
                    // coordinates and the open segment time rewritten; otherwise the stored end
                    // values are kept.
                    if (checkRoutePoints) {
                        //last modified has been changed to last route point - update the values if needed and accumulate segment time
                        trip.setEndTime(lastModified);
                        // A coordinate of exactly 0 counts as missing, so the old end position is
                        // kept.
                        if (lastRoutePoint.getLatitude() != 0 && lastRoutePoint.getLongitude() != 0) {
                            trip.setEndLatitude(lastRoutePoint.getLatitude());
                            trip.setEndLongitude(lastRoutePoint.getLongitude());
                        }
                        accumulateSegmentTime(trip);
                    }
                    setTripAsFinished(trip);
                }
            }
        }
    }


    /**
     * This recalculates the new trip duration
     *
     * @param trip to be updated
     */
    private void accumulateSegmentTime(Trip trip) {
        if (trip != null) {
            long lastTripStartTime = PreferenceStore.INSTANCE.getLongOrDefault("last_trip_start_time");
            long lastTripId = PreferenceStore.INSTANCE.getLongOrDefault("last_trip_id");
            // The stored segment counts only for the trip whose timestamp id matches last_trip_id;
            // any other trip leaves the preferences untouched.
            if (lastTripId == trip.getTimestamp()) {
                long timeNow = System.currentTimeMillis();
                // Example: a segment stored at 10:00:00 and checked at 10:15:00 adds 900000 ms to
                // the duration returned by computeDuration.
                long difference = timeNow - lastTripStartTime;
                // A start time of -1 is the "no open segment" sentinel written by
                // clearLastTripPrefs.
                if (lastTripStartTime != -1 && difference > 0) {
                    long duration = trip.computeDuration();
                    trip.setDuration(duration + difference);
                }
                // The preferences are cleared even when no time was added, so a segment is counted
                // at most once.
                clearLastTripPrefs();
            }
        }
    }

    /**
     * Only drops the in-memory references; the database records stay as they are, and the next
     * onActivated reads them again.
     */
    private void resetTripState() {
        tripState = TripState.NONE;
        connectedVehicle = null;
        activeTrip = null;
    }

    /**
     * The first call runs the constructor, which reads the current profile's trip from the
     * database.
     */
    public static TripTracker getInstance() {
        if (instance == null) {
            instance = new TripTracker();
        }
        return instance;
    }

    /**
     * Listeners run on the caller's thread while the list lock is held.
     */
    private void notifyTripUpdated(Trip trip) {
        synchronized (tripListeners) {
            for (TripListener listener : tripListeners) {
                listener.onTripUpdated(trip);
            }
        }
    }

    /**
     * Checks whether the active trip of the connected vehicle has timed out.
     */
    private void checkActiveTripTimeout() {
        // Passing null makes checkTripTimeout look up the connected vehicle's active trip.
        checkTripTimeout(null);
    }

    private void notifyTripPaused(Trip trip) {
        synchronized (tripListeners) {
            for (TripListener listener : tripListeners) {
                listener.onTripPaused(trip);
            }
        }
    }

    /**
     * Writes the -1 sentinel that accumulateSegmentTime checks before adding any time.
     */
    private void clearLastTripPrefs() {
        PreferenceStore.INSTANCE.setLong("last_trip_start_time", -1);
        PreferenceStore.INSTANCE.setLong("last_trip_id", -1);
    }

    private void notifyTripResumed(Trip trip) {
        synchronized (tripListeners) {
            for (TripListener listener : tripListeners) {
                listener.onTripResumed(trip);
            }
        }
    }


    /**
     * The localized title is used as a format pattern with the compact date string as its single
     * argument.
     */
    private String buildTripStartTitle(long timestamp) {
        String dateTime = DateUtils.formatDateCompactMillis(timestamp);
        String messageTitle = AvaCarApp.getInstance().getString(R.string.automatic_trip_start_notification_title);
        String formatted = String.format(messageTitle, dateTime);
        return formatted;
    }

    /**
     * Stores the locations recorded before the connection as route points of the active trip
     * and adds the distance between them to the trip.
     *
     * @return the first recorded location sample, or null
     */
    private LocationSample saveLocationsBeforeConnection() {
        float extraDistance = 0;
        // Location tracking is stopped before the buffered samples are read, so the recording ends
        // at this point.
        AvaCarApp.getInstance().stopLocationTracking();
        List<LocationSample> locationRecords = AvaCarApp.getInstance().getLocationRecords();
        LocationSample locFirst = null;
        if (locationRecords != null && !locationRecords.isEmpty()) {
            AppLog.error(LOG_TAG + " LocationBeforeConnection", " listSize: " + locationRecords.size());
            synchronized (locationRecords) {
                LocationSample prevLoc = null;
                for (LocationSample sample : locationRecords) {
                    // Null samples and samples without a Location are skipped, and prevLoc moves
                    // on only for valid samples, so each distance is measured between consecutive
                    // valid samples.
                    if (sample != null && sample.getLocation() != null) {

                        RoutePoint routePoint = new RoutePoint();
                        routePoint.setLatitude(sample.getLatitude());
                        routePoint.setLongitude(sample.getLongitude());
                        routePoint.setHeading(sample.getHeading());
                        routePoint.setTimestamp4(sample.getTimestamp());
                        // The route point is keyed by the active trip's timestamp id, so the trip
                        // must already have been inserted.
                        routePoint.setTripId(activeTrip.getTimestamp());
                        routePoint.setSmooth(true);
                        routePoint.setSpeed(sample.getSpeed());
                        if (locFirst == null) {
                            locFirst = sample;
                        }
                        if (prevLoc != null) {
                            // distanceTo returns metres, which are turned into kilometres: samples
                            // 250 m and then 750 m apart add 1.0 km.
                            float distance = sample.getLocation().distanceTo(prevLoc.getLocation());
                            extraDistance += (distance / 1000.0f);
                            AppLog.error(LOG_TAG + " LocationBeforeConnection", " calcDistance: " + prevLoc.getLatitude() + "/" + prevLoc.getLongitude() + " = " + distance + " | " + extraDistance + " |");
                        }
                        AvaCarDatabase.requireInstance().getRoutePointDao().insertRoutePoint(routePoint);
                        prevLoc = sample;
                    }
                }
            }
        }
        if (extraDistance > 0.0f) {
            AppLog.error(LOG_TAG + " LocationBeforeConnection", " extraDistance: " + extraDistance);
            // The extra kilometres are added to the value from getScore and stored through
            // setTripDistance.
            activeTrip.setTripDistance(activeTrip.getScore() + extraDistance);
        }
        // The caller uses the first valid sample as the trip's start position and start time.
        return locFirst;
    }

    /**
     * Schedules an alarm that finishes the paused trip after the configured timeout.
     */
    private void scheduleFinishAlarm(Trip trip) {
        AppLog.error(LOG_TAG, "Start the timer for 90min, after that the trip will be set as finished automatically ,trip id:" + trip.getTimestamp());
        Intent intent = new Intent(AvaCarApp.getInstance(), PausedTripTimer.class);
        // The action differs on each call, so every PendingIntent is distinct and a new alarm does
        // not replace an earlier one.
        intent.setAction("AvaCar_Timer_Action_" + new Date().getTime());
        intent.putExtra("trip_to_finish_id", trip.getTimestamp());
        // The request code is the current time in milliseconds cast to int, and no flags are
        // given.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                AvaCarApp.getInstance(), (int) System.currentTimeMillis(),
                intent,
                0);

        AlarmManager alarmMgr = (AlarmManager) AvaCarApp.getInstance().
                getSystemService(Context.ALARM_SERVICE);
        // Minutes are turned into milliseconds in int arithmetic: 90 minutes gives 5400000.
        // Settings above 35791 minutes overflow the int.
        int finishTimer = PreferenceStore.INSTANCE.getAutoTripFinishMinutes() * 60 * 1000;
        AppLog.error(LOG_TAG, "finishTimer: " + finishTimer);
        // ELAPSED_REALTIME_WAKEUP counts from boot, including sleep, and wakes the device. The
        // system may deliver an alarm set with set() later than requested.
        alarmMgr.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() +
                        finishTimer,
                pendingIntent);
    }

    /**
     * Finishes the unfinished trips that belong to another vehicle than the connected one.
     */
    private void finishInactiveTripsFromOtherVehicles() {
        AppLog.error(LOG_TAG, "finishInactiveTripsFromOtherVehicles");
        int updated = 0;
        List<Trip> tripList = AvaCarDatabase.requireInstance().getTripDao().getUnfinishedTrips();
        for (Trip trip : tripList) {
            // Without a connected vehicle no trip is finished.
            if (connectedVehicle != null) {
                // getPreviousTripId holds the owning vehicle id, as set by onActivated; trips of
                // any other vehicle are finished at once.
                if (trip.getPreviousTripId() != connectedVehicle.getVehicleId()) {
                    AppLog.debug(LOG_TAG, "Set as finished: " + trip.getVin());
                    setTripAsFinished(trip);
                    updated++;
                }
            }
        }

        AppLog.debug(LOG_TAG, "Updated: " + updated + " trips - set as finished");
    }

    private void notifyTripStarted(Trip trip) {
        synchronized (tripListeners) {
            for (TripListener listener : tripListeners) {
                listener.onTripStarted(trip);
            }
        }
    }

    /**
     * Each unfinished trip gets the same timeout check; the finishing step takes the tracker's
     * monitor inside setTripAsFinished.
     */
    public void checkAllTripTimeouts() {
        List<Trip> tripList = AvaCarDatabase.requireInstance().getTripDao().getUnfinishedTrips();
        for (Trip trip : tripList) {
            checkTripTimeout(trip);
        }
    }

    /**
     * Removing a listener that is not registered does nothing.
     */
    public void removeTripListener(TripListener listener) {
        synchronized (tripListeners) {
            if (tripListeners.contains(listener)) {
                tripListeners.remove(listener);
            }
        }
    }

    public void notifyTripFinished(Trip trip) {
        // The finished-trip counter goes up before any listener runs: a stored 4 becomes 5.
        int numberOfTripsBefore = PreferenceStore.INSTANCE.getInt(
                "TRIPS_FINISHED_KEY", 0);
        PreferenceStore.INSTANCE.setInt("TRIPS_FINISHED_KEY",
                ++numberOfTripsBefore);
        synchronized (tripListeners) {
            for (TripListener listener : tripListeners) {
                listener.onTripFinished(trip);
            }
        }
        synchronized (summaryListeners) {
            // The vehicle is looked up by the trip's owner id, and summary listeners are called
            // only if that vehicle exists.
            Vehicle vehicle = VehicleDao.getInstance().findVehicleById(trip.getPreviousTripId());
            if (vehicle != null) {
                for (StringCallback listener : summaryListeners) {
                    listener.onResult(vehicle.getName());
                }
            }
        }
    }


    /**
     * Called when the vehicle disconnects: pauses the active trip, saves it and checks
     * after a second whether it can be resumed.
     */
    @Override
    synchronized public void onDeactivated() {
        AppLog.error(LOG_TAG, "stopTracking()");
        // The time is recorded even when the method returns early, so a repeated disconnect moves
        // the point that ResumeCheckTask compares against.
        disconnectTime = System.currentTimeMillis();
        // A ResumeCheckTask is already pending, so no second timer is started.
        if (tripState == TripState.WAITING_FOR_DATA) {
            AppLog.debug(LOG_TAG, "Awaiting state, leave..");
            return;
        }
        // Only an ACTIVE trip is paused here. In NONE or PAUSED the else branch just resets the
        // in-memory state, and an uninserted trip is simply dropped.
        if (tripState == TripState.ACTIVE && activeTrip != null) { //this trip is active on connect - have to pause it
            Vehicle vehicle = AvaCarDatabase.requireInstance().getNotificationDao().findVehicleById(activeTrip.getPreviousTripId());
            Timer resumeTimer = new Timer();
            tripState = TripState.WAITING_FOR_DATA;
            AppLog.debug(LOG_TAG, "Save paused activeTrip to DB....");
            // A loaded flag of true keeps the trip unfinished; setTripAsFinished returns early
            // once the flag is false.
            activeTrip.setLoaded(true);
            activeTrip.setEndTime(disconnectTime);
            // On disconnect update also the coordinates
            Location location = LocationTracker.getInstance().getFreshLocation();
            if (location != null) {
                AppLog.error(LOG_TAG, "GPS available for the Trip end, will save!");
                activeTrip.setEndLatitude(location.getLatitude());
                activeTrip.setEndLongitude(location.getLongitude());
            } else {
                RoutePoint routePoint = AvaCarDatabase.requireInstance().getRoutePointDao().findLastRoutePoint(activeTrip);
                AppLog.error(LOG_TAG, "No location data for the trip end, use last smooth drive measurement");

                if (routePoint != null) {
                    activeTrip.setEndLatitude(routePoint.getLatitude());
                    activeTrip.setEndLongitude(routePoint.getLongitude());
                }
            }
            // Finish this phase of the trip, update both duration and odometer
            double distance = SpeedMonitor.getInstance().getDistance();
            // The larger of the live measured distance and the stored one wins, so a reset monitor
            // cannot shrink the trip.
            distance = Math.max(distance, activeTrip.getScore());
            //measure the distance if it is empty
            if (distance == 0.0d) {
                RoutePoint previous = null;
                for (RoutePoint point : AvaCarDatabase.requireInstance().getRoutePointDao().getRoutePoints(activeTrip)) {
                    if (previous != null) {
                        long traveled = point.getTimestamp4() - previous.getTimestamp4();
                        // milliseconds times km/h, converted to km
                        double portion = traveled * point.getSpeed() / 3.6E06;
                        distance += portion;
                    }
                    previous = point;
                }
            }
            activeTrip.setTripDistance(distance);
            AppLog.error(LOG_TAG, "Current trip distance: " + activeTrip.getScore());
            // A missing vehicle yields 0.0, which passes the check and is stored; only negative
            // ranges are skipped. setTripAsFinished later treats 0.0 as no value and looks the
            // range up again.
            double odometer = vehicle == null ? 0.0 : vehicle.getRange();
            if (odometer >= 0.0) {
                AppLog.error(LOG_TAG, "End odometer state: " + odometer);
                activeTrip.setEndOdometerValue(odometer);
            }
            activeTrip.setStartAddress(null);
            long duration = activeTrip.computeDuration();
            // We need to adjust the duration with the last segment
            long newDuration = System.currentTimeMillis() - segmentStartTime;
            if (newDuration > 0) {
                activeTrip.setDuration(duration + newDuration);
            }
            activeTrip.setLocationStatus(LocationTracker.getInstance().getLocationStatus());
            updateTripFromVehicle(vehicle);
            AppLog.error(LOG_TAG, "Updating trip on vehicle disconnect: " + activeTrip.getTimestamp());
            AvaCarDatabase.requireInstance().getTripDao().saveTrip(activeTrip);
            // The segment time is already in the duration, so the preferences are cleared;
            // otherwise accumulateSegmentTime would add the same segment again.
            clearLastTripPrefs();
            // The next segment measures its distance from zero.
            SpeedMonitor.getInstance().resetDistance();
            // Update the parking information only if a vehicle is connected
            if (connectedVehicle != null) {
                RoutePoint routePoint = AvaCarDatabase.requireInstance().getRoutePointDao().findLastRoutePoint(activeTrip);
                if (routePoint != null) {
                    // The parking record of the vehicle is reused if one exists, so each vehicle
                    // keeps one row that is updated in place.
                    LocationInfo location1 = AvaCarDatabase.requireInstance().getLocationDao().findParkingLocation(connectedVehicle);
                    if (location1 == null) {
                        location1 = new LocationInfo();
                    }
                    location1.setCreatedAt(connectedVehicle.getVehicleId());
                    location1.setLongitude(routePoint.getLatitude());
                    location1.setLatitude(routePoint.getLongitude());
                    location1.setLocationId(routePoint.getTimestamp4());
                    location1.setAltitude(odometer);
                    location1.setCity("");
                    location1.setStreet("");
                    location1.setPostalCode("");
                    // A positive row id means the record came from the database and is updated;
                    // otherwise it is inserted.
                    if (location1.getRowId() > 0)
                        AvaCarDatabase.requireInstance().getLocationDao().updateLocation(location1);
                    else {
                        AvaCarDatabase.requireInstance().getLocationDao().insertLocation(location1);
                    }
                }
            } else {
                AppLog.error(LOG_TAG, "Freemium feature, parking not saved");
            }
            //wait until auto finish action and eventual resume happen
            AppLog.debug(LOG_TAG, "Schedule waiting task, 1 s");
            // The check runs later on the Timer's thread under this object's monitor.
            resumeTimer.schedule(new TripTracker.ResumeCheckTask(resumeTimer), 1000);
        } else {
            AppLog.warn(LOG_TAG, "trip was null. Cannot end trip");
            resetTripState();
        }
    }

    /**
     * Marks the trip as finished and saves it. If the last trip of the same vehicle ended
     * close to where this trip ends, its end point is used as the start of this trip.
     *
     * @param trip the trip to finish
     */
    synchronized public void setTripAsFinished(Trip trip) {
        // The timestamp serves as the database id; zero or below means the trip was never
        // inserted.
        if (trip.getTimestamp() <= 0) {
            AppLog.error(LOG_TAG, "trip with invalid id, aborting");
            return;
        }
        AppLog.warn(LOG_TAG, "setAsFinished, will save to DB, trip id: " + trip.getTimestamp());
        // A trip with loaded set to false is already finished, so a repeated call ends here.
        if (!trip.isLoaded()) {
            AppLog.warn(LOG_TAG, "Trip is already finished, do nothing");
            return;
        }
        Trip lastActiveTrip = null;
        Vehicle vehicle = AvaCarDatabase.requireInstance().getNotificationDao().findVehicleById(trip.getPreviousTripId());
        if (vehicle != null) {
            lastActiveTrip = AvaCarDatabase.requireInstance().getTripDao().findLastTripForVehicle(vehicle);
        }
        if (lastActiveTrip != null) {
            //possible collision
            double distance = LocationHelper.distanceBetween(trip.getStartFuel(), trip.getEndFuel(), lastActiveTrip.getRating(), lastActiveTrip.getFuelUsed());
            //distance between points is still less then 150m
            if (distance != -1 && distance <= 150) {
                RoutePoint routePoint = new RoutePoint();
                routePoint.setLatitude(lastActiveTrip.getRating());
                routePoint.setLongitude(lastActiveTrip.getFuelUsed());
                List<RoutePoint> points = AvaCarDatabase.requireInstance().getRoutePointDao().getRoutePoints(trip);
                if (points != null && !points.isEmpty()) {
                    // The added point is timestamped 1 ms before the first stored point so it
                    // comes first: a first point at 1000 gives 999. With no points, the trip start
                    // time is used.
                    routePoint.setTimestamp4(points.get(0).getTimestamp4() - 1L);
                } else {
                    routePoint.setTimestamp4(trip.getStartTime());
                }
                routePoint.setTripId(trip.getTimestamp());
                AvaCarDatabase.requireInstance().getRoutePointDao().insertRoutePoint(routePoint);
                trip.setStartLatitude(lastActiveTrip.getRating());
                trip.setStartLongitude(lastActiveTrip.getFuelUsed());
            }
        }
        //calculate the odometer
        if (trip.getEndOdometerValue() == 0.0d) {//no values
            vehicle = AvaCarDatabase.requireInstance().getNotificationDao().findVehicleById(trip.getPreviousTripId());
            if (vehicle != null) {
                double odometer = vehicle.getRange();
                if (odometer >= 0.0) {
                    AppLog.error(LOG_TAG, "End odometer state: " + odometer);
                    trip.setEndOdometerValue(odometer);
                }
            }
        }
        //finally
        trip.setLoaded(false);
        AvaCarDatabase.requireInstance().getTripDao().saveTrip(trip);
        trip = AvaCarDatabase.requireInstance().getTripDao().findTripById(trip.getTimestamp());
        notifyTripFinished(trip);
        NotificationHelper.getInstance().cancelForegroundIfDisconnected();
    }

    public void subscribe() {
        AppLog.error(LOG_TAG, "subscribing to ContinuousDataReader and VehicleManager");
        // Registers for both speed signals and activation callbacks, so this must be called before
        // any trip can be tracked.
        SignalManager.getInstance().addSignalListener(this);
        CarProfileManager.getInstance().addVehicleChangeListener(this);
    }

    /**
     * Notifies the listeners that the trip has been updated.
     */
    synchronized public void updateTrip(Trip trip) {
        // Holding the tracker's monitor keeps these callbacks from interleaving with connect and
        // disconnect handling.
        notifyTripUpdated(trip);
    }

    /**
     * callback after vehicle connects
     */
    @Override
    synchronized public void onActivated(Vehicle vehicle) {
        AppLog.error(LOG_TAG, "startTracking(vehicle)");
        // A null vehicle is ignored and all state is kept.
        if (vehicle == null) {
            return;
        }
        // Reconnecting the same vehicle during the one-second wait re-reads the trip. If it is
        // still unfinished, the pending ResumeCheckTask, which waits for this monitor, decides
        // what happens.
        if (activeTrip != null && activeTrip.getPreviousTripId() == vehicle.getVehicleId() && tripState == TripState.WAITING_FOR_DATA) {
            activeTrip = AvaCarDatabase.requireInstance().getTripDao().findTripById(activeTrip.getTimestamp());
            if (activeTrip.isLoaded()) {
                AppLog.error(LOG_TAG, "Connected while timer active, wait, timer will resume the trip when it is ready");
                return;
            }
        }
        connectedVehicle = vehicle; //current vehicle - to qualify the trip ending without disconnect etc
        // The order matters: trips of other vehicles and a timed-out trip are finished first, so
        // the lookup below returns only a trip that may be continued.
        finishInactiveTripsFromOtherVehicles();
        checkActiveTripTimeout();
        activeTrip = AvaCarDatabase.requireInstance().getTripDao().findActiveTrip(connectedVehicle);
        //resume existing trip!
        if (activeTrip != null) {
            AppLog.debug(LOG_TAG, "There was a activeTrip with name: " + activeTrip.getVin() + " which will be continued, trip id: " + activeTrip.getTimestamp());
            AppLog.debug(LOG_TAG, activeTrip.getVin() + " current distance: " + activeTrip.getScore());
            // PAUSED makes the next positive speed resume this trip instead of creating a new one.
            tripState = TripState.PAUSED;
            // Any segment time still recorded in the preferences is added before the resumed trip
            // is saved.
            accumulateSegmentTime(activeTrip);
            AvaCarDatabase.requireInstance().getTripDao().saveTrip(activeTrip);
        } else {
            //waiting for speed to start a new trip
            AppLog.debug(LOG_TAG, "There were no active trips, starting new one");
            // This trip exists only in memory until onSignalChanged inserts it.
            activeTrip = new Trip();
            activeTrip.setLoaded(true);
            if (connectedVehicle != null) {
                activeTrip.setPreviousTripId(connectedVehicle.getVehicleId());
            }
            // Clearing the preferences keeps a stale segment from being added to the new trip.
            clearLastTripPrefs();
            tripState = TripState.NONE;
        }
    }

    /**
     * Starts a new trip or resumes the paused one as soon as the connected vehicle
     * reports a positive speed.
     */
    @Override
    public void onSignalChanged(SignalSnapshot snapshot) {
        // Only reacts while a vehicle is connected, a trip is prepared and the state is PAUSED or
        // NONE; ACTIVE and WAITING_FOR_DATA ignore speed.
        if (connectedVehicle != null && activeTrip != null && (tripState == TripState.PAUSED || tripState == TripState.NONE)) {
            //if connected and route available
            UrlDataElement vehicleSpeed = snapshot.getSignal("VehicleSpeed");
            if (vehicleSpeed != null) {
                // Speed must be present and above zero; a missing signal is ignored silently,
                // while a zero or empty one is only logged.
                if (vehicleSpeed.hasValue() && vehicleSpeed.getValue() > 0.0f) {
                    double fSaveValue = vehicleSpeed.getValue();
                    if (tripState == TripState.NONE) { // Starting new trip - the first driving after connect
                        AppLog.debug(LOG_TAG, "Start activeTrip, speed " + fSaveValue);
                        activeTrip.setName(buildTripStartTitle(snapshot.getTimestamp().getTime()));
                        activeTrip.setLoaded(true);
                        activeTrip.setStartTime(System.currentTimeMillis());
                        // Set the GPS status
                        activeTrip.setStartLocationStatus(LocationTracker.getInstance().getLocationStatus());
                        PersistedItem item = AvaCarDatabase
                                .requireInstance()
                                .getPersistedItemDao()
                                .getAdapterItem();
                        String adapterName;
                        // A missing adapter record or value falls back to the name unknownAdapter.
                        if (item == null || item.getValue() == null) {
                            adapterName = "unknownAdapter";
                        } else {
                            adapterName = item.getValue();
                        }
                        activeTrip.setAdapterName(adapterName);
                        long tripId = AvaCarDatabase.requireInstance().getTripDao().insertTrip(activeTrip);
                        // The trip is reloaded after the insert so it carries its database id,
                        // which saveLocationsBeforeConnection needs for the route points.
                        activeTrip = AvaCarDatabase.requireInstance().getTripDao().findTripById(tripId);
                        AppLog.error(LOG_TAG, "Saved trip with id: " + activeTrip.getTimestamp());
                        AppLog.error(LOG_TAG, "Started at time: " + DateUtils.formatTimeOfDay(activeTrip.getStartTime()));
                        LocationSample sample = saveLocationsBeforeConnection();
                        if (sample != null) {
                            AppLog.error(LOG_TAG, "GPS available for the Trip start, will save 1!");
                            activeTrip.setStartLatitude(sample.getLatitude());
                            activeTrip.setStartLongitude(sample.getLongitude());
                            // When the pre-connection samples pushed getScore above 1.0, the start
                            // time moves back to the first sample's time.
                            if (activeTrip.getScore() > 1.0) {
                                activeTrip.setStartTime(sample.getTimestamp());
                            }
                        } else {
                            Location location = LocationTracker.getInstance().getFreshLocation();
                            if (location != null) {
                                AppLog.error(LOG_TAG, "GPS available for the Trip start, will save 2!");
                                activeTrip.setStartLatitude(location.getLatitude());
                                activeTrip.setStartLongitude(location.getLongitude());
                            } else {
                                AppLog.error(LOG_TAG, "Location null for start trip");
                            }
                        }
                        AvaCarDatabase.requireInstance().getTripDao().saveTrip(activeTrip);
                        segmentStartTime = System.currentTimeMillis();
                        notifyTripStarted(activeTrip);
                    } else if (tripState == TripState.PAUSED) {
                        AppLog.debug(LOG_TAG, "Continue activeTrip, speed " + fSaveValue);
                        AppLog.debug(LOG_TAG, "Continue activeTrip, name " + activeTrip.getVin() + " id: " + activeTrip.getTimestamp());
                        // The resume records the buffered samples as route points but keeps the
                        // trip's original start point.
                        saveLocationsBeforeConnection();
                        segmentStartTime = System.currentTimeMillis();
                        notifyTripResumed(activeTrip);
                    }
                    // These values record the open segment, so accumulateSegmentTime can add its
                    // time on a later activation or timeout check if the disconnect handler did
                    // not save it.
                    PreferenceStore.INSTANCE.setLong("last_trip_id", activeTrip.getTimestamp());
                    PreferenceStore.INSTANCE.setLong("last_trip_start_time", segmentStartTime);
                    tripState = TripState.ACTIVE;
                } else {
                    AppLog.error(LOG_TAG, "Proper speed, but we do not have start point for vehicle speed, cannot start trip yet");
                }
            }
        }
    }

    public void addTripListener(TripListener listener) {
        synchronized (tripListeners) {
            // contains uses equals, so adding the same listener twice has no effect.
            if (!tripListeners.contains(listener)) {
                tripListeners.add(listener);
            }
        }
    }

    /**
     * Corrects the end of the trip when its last route point is newer than the recorded
     * end time, and saves the trip.
     */
    public void recoverTripAfterDisconnect(Trip trip) {
        // Applies the same end correction as the timeout check, but saves the trip without
        // finishing it.
        if (trip != null) {
            long lastModified = trip.getEndTime();
            RoutePoint lastRoutePoint = AvaCarDatabase.requireInstance().getRoutePointDao().findLastRoutePoint(trip);
            if (lastRoutePoint != null && lastModified < lastRoutePoint.getTimestamp4()) {
                AppLog.error(LOG_TAG, "onVehicleDisconnected not called properly");
                long tripEndTime = lastRoutePoint.getTimestamp4();
                // Route point timestamps of zero or below are not used as the end time.
                if (tripEndTime > 0L) {
                    //last modified has been changed to last route point - update the values if needed and accumulate segment time
                    trip.setEndTime(tripEndTime);
                    if (lastRoutePoint.getLatitude() != 0 && lastRoutePoint.getLongitude() != 0) {
                        trip.setEndLatitude(lastRoutePoint.getLatitude());
                        trip.setEndLongitude(lastRoutePoint.getLongitude());
                    }
                    accumulateSegmentTime(trip);
                    AvaCarDatabase.requireInstance().getTripDao().saveTrip(trip);
                }
            }
        }
    }


    /**
     * WAITING_FOR_DATA covers the one-second gap between a disconnect and the resume check.
     */
    public enum TripState {
        NONE, ACTIVE, PAUSED, WAITING_FOR_DATA
    }

    /**
     * Callbacks run on the thread that raised the event, while the listener list is locked.
     */
    public interface TripListener {
        void onTripResumed(Trip trip);

        void onTripStarted(Trip trip);

        void onTripFinished(Trip trip);

        void onTripPaused(Trip trip);

        void onTripUpdated(Trip trip);
    }

    /**
     * Every method is empty, so a subclass overrides only the events it needs.
     */
    public static class TripListenerAdapter implements TripListener {
        @Override
        public void onTripResumed(Trip trip) {

        }

        @Override
        public void onTripStarted(Trip trip) {

        }

        @Override
        public void onTripFinished(Trip trip) {

        }

        @Override
        public void onTripPaused(Trip trip) {

        }

        @Override
        public void onTripUpdated(Trip trip) {

        }
    }

    /**
     * Runs shortly after a disconnect and either resumes the active trip or pauses it
     * and schedules its automatic finish.
     */
    private class ResumeCheckTask extends TimerTask {
        private final Timer timer;

        ResumeCheckTask(Timer timer) {
            this.timer = timer;
        }

        @Override
        public void run() {
            // The timer exists for this single run; cancelling it ends its background thread.
            timer.cancel();
            // This lock serialises resume checks with the tracker's synchronized methods.
            synchronized (TripTracker.this) {
                // Any other state means the disconnect no longer applies, so nothing is done.
                if (tripState != TripState.WAITING_FOR_DATA) {
                    return;
                }
                boolean resumed = false;
                ConnectionStatus.ConnectionPhase state = ContinuousDataSource.getInstance().getDongleState();
                AppLog.error(LOG_TAG, "Connectivity state: " + state);
                //when this timer started we were without connection for 1sec
                if (state == ConnectionStatus.ConnectionPhase.BLUETOOTH_OK_DONGLE_OK) {
                    //yet this could be a lucky moment where we have last data
                    if (SignalManager.getInstance().getLastDataTime() > disconnectTime) {
                        resumed = true;
                        AppLog.debug(LOG_TAG, "There were data available after disconnection, resuming....");
                    }
                }
                //maybe reconnect or change cars
                if (resumed) {
                    // A resume is cancelled if the current profile is a different vehicle from the
                    // trip's owner.
                    if (activeTrip != null && activeTrip.getPreviousTripId() != CarProfileManager.getInstance().getCurrentProfile().getVehicleId()) {
                        resumed = false;
                    }

                }
                // Not resumed: listeners hear of the pause, the finish alarm is set, and the
                // in-memory state is cleared, so the next onActivated starts again from the
                // database.
                if (!resumed) {
                    if (activeTrip != null) {
                        AppLog.debug(LOG_TAG, "Trip Paused, with name: " + activeTrip.getVin());
                        AppLog.error(LOG_TAG, "Paused time is: " + DateUtils.formatTimeOfDay(activeTrip.getEndTime()));
                        //notify
                        notifyTripPaused(activeTrip);
                        scheduleFinishAlarm(activeTrip);
                    }
                    resetTripState();
                } else {
                    //resume state - will keep the same trip id
                    if (activeTrip != null) {
                        // Resumed: the same trip goes back to ACTIVE, and a new segment starts
                        // now.
                        tripState = TripState.ACTIVE;
                        segmentStartTime = System.currentTimeMillis();
                        AppLog.debug(LOG_TAG, "Trip reactivated, with name: " + activeTrip.getVin());
                    }
                }
            }
        }
    }

}
