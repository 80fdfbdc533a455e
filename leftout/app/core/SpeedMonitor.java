/*
 * Integrates vehicle speed into a running distance while a trip is active. Trip start and resume
 * seed the distance from the trip's score and restart a one-second timer; pause and finish cancel
 * it. Each timer tick reads the current speed signal and adds the trapezoid of the previous and
 * current speed. Because of this, distance and lastSpeed are shared with the timer thread under a
 * common lock.
 */
package app.core;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

public class SpeedMonitor implements TripTracker.TripListener {
    private static final String logTag = "qNEv458dE";
    private static SpeedMonitor instance;
    private AtomicBoolean monitoring = new AtomicBoolean(false);
    private Timer timer;
    private TimerTask monitorTask;
    private double distance = 0;
    private double lastSpeed = 0;

    private final Object lock = new Object();

    private SpeedMonitor() {
    }

    private void startMonitoring() {
        synchronized (lock) {
            AppLog.error(logTag, "Start monitoring the speed");
            // Cancelling any earlier timer first keeps at most one integration task running; the
            // nested lock is reentrant, so this call does not block.
            stopMonitoring();
            timer = new Timer();
            monitorTask = new SpeedMonitor.SpeedIntegrationTask();
            // Fires immediately and then every 1000 ms; this one-second period is the time step
            // assumed by the distance formula.
            timer.scheduleAtFixedRate(monitorTask, 0, 1000);
            monitoring.set(true);
        }
    }

    public static SpeedMonitor getInstance() {
        if (instance == null) {
            instance = new SpeedMonitor();
        }
        return instance;
    }

    private void stopMonitoring() {
        synchronized (lock) {
            AppLog.error(logTag, "stop monitoring the speed");
            if (timer != null && monitorTask != null) {
                monitorTask.cancel();
                timer.cancel();
                timer.purge();
            }
            monitorTask = null;
            timer = null;
            monitoring.set(false);
        }
    }

    public void subscribe() {
        AppLog.error(logTag, "subscribing to TripRecognizer");
        TripTracker.getInstance().addTripListener(this);
    }

    @Override
    public void onTripStarted(Trip trip) {
        synchronized (lock) {
            distance = trip.getScore();
            // Zeroing lastSpeed makes the first tick average from standstill rather than from a
            // stale speed.
            lastSpeed = 0;
        }
        startMonitoring();
    }

    public double getDistance() {
        synchronized (lock) {
            return distance;
        }
    }

    @Override
    public void onTripFinished(Trip trip) {
        // A null trip is ignored and leaves the timer running.
        if (trip == null) {
            return;
        }
        AppLog.error(logTag, "onTripFinished in the speed observer");
        stopMonitoring();
    }

    @Override
    public void onTripPaused(Trip trip) {
        AppLog.error(logTag, "onTripPaused in the speed observer");
        stopMonitoring();
    }

    @Override
    public void onTripResumed(Trip trip) {
        synchronized (lock) {
            lastSpeed = 0;
            distance = trip.getScore();
        }
        startMonitoring();
    }

    @Override
    public void onTripUpdated(Trip trip) {
    }

    public AtomicBoolean isMonitoring() {
        return monitoring;
    }

    public void resetDistance() {
        synchronized (lock) {
            distance = 0;
        }
    }

    private class SpeedIntegrationTask extends TimerTask {
        @Override
        public void run() {
            UrlDataElement speedValue = ContinuousDataReader.getInstance().getSignal("VehicleSpeed").getSignalValue("VehicleSpeed");
            double currentSpeed = 0;
            // A missing speed value counts as 0, which still pulls the next average down.
            if (speedValue != null && speedValue.getValue() != null) {
                currentSpeed = speedValue.getValue();
            }

          /* unit is km/h so convert to m/s */
            currentSpeed *= 0.27777777777778;

          /* calculate traveled distance */
            synchronized (lock) {
                // The trapezoid rule over one second gives metres, and dividing by 1000 gives
                // kilometres. For example, 10 m/s before and 20 m/s now add (10+20)/2 = 15 m,
                // which is 0.015.
                double distanceSinceLastUpdate = ((lastSpeed + currentSpeed) / 2) * 1.0 / 1000;
                distance += distanceSinceLastUpdate;

                lastSpeed = currentSpeed;
            }
        }
    }
}
