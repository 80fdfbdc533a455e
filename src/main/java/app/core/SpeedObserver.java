/*
 * Tracks the current speed and the accumulated distance while a trip runs. Trip start and update
 * events seed the distance from the trip's length, reset the speed, and restart a one-second
 * fixed-rate timer. Each tick reads "VehicleSpeed" from VehicleDataHub, converts it from km/h to
 * m/s and adds the distance covered since the last tick. Pause and finish events stop the timer.
 * No events arrive until subscribe registers this object with TripTracker.
 */
package app.core;

import de.daldazo.avacar.model.car.Parking;
import de.daldazo.avacar.model.car.Trip;

import java.util.Timer;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Singleton trip listener. All of its state is static and shared, and is guarded by lock
 * while the timer is started or stopped and while speed and distance change.
 */
public final class SpeedObserver implements TripListener {
    public static final SpeedObserver instance = new SpeedObserver();
    private static final AtomicBoolean monitoring = new AtomicBoolean(false);
    private static final Object lock = new Object();
    private static final String tag = SpeedObserver.class.getSimpleName();
    /**
     * Kept in m/s; written by each timer tick and reset on trip start and update.
     */
    private static double speed = 0.0d;
    /**
     * Each tick adds kilometres to this, on top of the value seeded from the trip's length.
     */
    private static double distance = 0.0d;
    private static TimerTask task;
    private static Timer timer;

    private SpeedObserver() {
    }

    public static final double getSpeed() {
        return speed;
    }

    private static final class SpeedTask extends TimerTask {

        @Override
        public void run() {
            Double measuredValue;
            TimestampedDataObject dataObject = VehicleDataHub.instance.getDataObject("VehicleSpeed");
            UrlDataElement element = dataObject.getElement("VehicleSpeed");
            if (element == null) {
                measuredValue = null;
            } else {
                measuredValue = Double.valueOf(element.getDoubleValue());
            }
            // A missing element counts as 0, and the update below still runs. With a previous
            // speed of 10 m/s, the average is 5 m/s and 0.005 km is added.
            double speed = measuredValue != null ? element.getDoubleValue() : 0.0d;
            synchronized (lock) {
                double previousSpeed = SpeedObserver.getSpeed();
                // km/h to m/s, averaged with the previous sample
                double averageSpeed = (previousSpeed + (speed * 0.27777777777778d)) / 2.0d;
                // Must match the 1000 ms period in startMonitoring. Example: previous 20 m/s and a
                // reading of 90 km/h (25 m/s) average to 22.5 m/s, which adds 0.0225.
                double intervalSeconds = 1;
                // metres covered in one tick, added as kilometres
                SpeedObserver.setDistance(SpeedObserver.instance.getDistance() + ((intervalSeconds * averageSpeed) / 1000.0d));
                // Stored in m/s so the next tick can average it directly with its own converted
                // reading.
                SpeedObserver.setSpeed(speed * 0.27777777777778d);
            }
        }
    }

    @Override
    public void onTripStarted(Trip trip) {
        Intrinsics.checkNotNullParameter(trip, "trip");
        synchronized (lock) {
            // Distance continues from the trip's recorded length rather than from zero.
            distance = trip.getTripLength();
            speed = 0.0d;
        }
        // startMonitoring cancels any running timer first, so repeated start or update events
        // never leave two timers running.
        startMonitoring();
    }

    @Override
    public void onTripUpdated(Trip trip) {
        Intrinsics.checkNotNullParameter(trip, "trip");
        synchronized (lock) {
            speed = 0.0d;
            distance = trip.getTripLength();
        }
        startMonitoring();
    }

    @Override
    public void onTripPaused(Trip trip) {
        Intrinsics.checkNotNullParameter(trip, "trip");
        VwcLogger.debug(tag, "onTripPaused in the speed observer");
        stopMonitoring();
    }

    @Override
    public void onTripFinished(Trip trip) {
        Intrinsics.checkNotNullParameter(trip, "trip");
        VwcLogger.debug(tag, "onTripFinished in the speed observer");
        stopMonitoring();
    }

    @Override
    public void onTripSaved(Trip trip) {
        Intrinsics.checkNotNullParameter(trip, "trip");
    }

    @Override
    public void onParkingSaved(Trip trip, Parking parking) {
        Intrinsics.checkNotNullParameter(trip, "trip");
        Intrinsics.checkNotNullParameter(parking, "parking");
    }

    public final void subscribe() {
        VwcLogger.debug(tag, "subscribing to TripRecognizer");
        TripTracker.INSTANCE.addListener(this);
    }

    public final AtomicBoolean getMonitoring() {
        return monitoring;
    }

    private final void startMonitoring() {
        synchronized (lock) {
            VwcLogger.debug(tag, "Start monitoring the speed");
            SpeedObserver speedObserver = instance;
            // Java monitors are reentrant, so calling stopMonitoring while holding lock does not
            // block.
            speedObserver.stopMonitoring();
            SpeedObserver.timer = new Timer();
            task = new SpeedTask();
            Timer timer = SpeedObserver.timer;
            Intrinsics.checkNotNull(timer);
            // The first tick runs at once, then every 1000 ms on the timer's thread. A tick waits
            // for lock while a start, stop or reset holds it.
            timer.scheduleAtFixedRate(task, 0L, 1000L);
            speedObserver.getMonitoring().set(true);
            Unit unit = Unit.INSTANCE;
        }
    }

    private final void stopMonitoring() {
        synchronized (lock) {
            VwcLogger.debug(tag, "stop monitoring the speed");
            // Stopping when nothing is running skips the cancels, but the fields are still cleared
            // and monitoring is set to false.
            if (timer != null && task != null) {
                TimerTask timerTask = task;
                Intrinsics.checkNotNull(timerTask);
                timerTask.cancel();
                Timer timer = SpeedObserver.timer;
                Intrinsics.checkNotNull(timer);
                timer.cancel();
                Timer timerToPurge = SpeedObserver.timer;
                Intrinsics.checkNotNull(timerToPurge);
                timerToPurge.purge();
            }
            SpeedObserver speedObserver = instance;
            task = null;
            timer = null;
            speedObserver.getMonitoring().set(false);
            Unit unit = Unit.INSTANCE;
        }
    }

    /**
     * Does not stop the timer; the next tick adds onto zero.
     */
    public final void resetDistance() {
        synchronized (lock) {
            distance = 0.0d;
        }
    }

    public final double getDistance() {
        synchronized (lock) {
            return distance;
        }
    }

    /**
     * Takes no lock itself; the timer task calls this and setSpeed while already holding lock.
     */
    public static final void setDistance(double d) {
        distance = d;
    }

    public static final void setSpeed(double d) {
        speed = d;
    }
}
