/*
 * Finishes a paused trip when an alarm broadcast arrives carrying its id. The trip is loaded from
 * the database and handed to TripTracker only if it still exists and is active, no car connection
 * is live, and the configured number of minutes has passed since its end time. Any failed check
 * logs and returns, leaving the trip unchanged.
 */
package de.daldazo.avacar.ui.trips;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import de.daldazo.avacar.connectivity.BluetoothConnectionReceiver;
import de.daldazo.avacar.connectivity.bluetooth.BluetoothDongleConnection;
import de.daldazo.avacar.persistence.AvaCarDatabase;
import de.daldazo.avacar.settings.PreferenceStore;

import java.util.Date;

import app.core.AppLog;
import de.daldazo.avacar.model.car.Trip;
import app.core.TripTracker;

/**
 * Moves a paused trip to a finished state once the configured time has passed and
 * no connection to the car is active.
 */
public class PausedTripTimer extends BroadcastReceiver {

    private static final String tag = "PausedTripTimer";

    @Override
    public void onReceive(Context context, Intent intent) {
        // -1 marks a missing extra, so a broadcast without an id falls through to the final else
        // branch.
        if (intent != null && intent.getLongExtra("trip_to_finish_id", -1L) != -1L) {
            long tripId = intent.getLongExtra("trip_to_finish_id", -1L);
            AppLog.error(tag, "Trip id, received: " + tripId);
            AvaCarDatabase database = AvaCarDatabase.requireInstance();
            Trip trip = database.getAssetDao().getTrip(tripId);

            if (trip == null) {
                AppLog.error(tag, "Not trip with " + tripId + " found");
                return;
            }

            AppLog.error(tag, "Timer for the trip: " + trip.getTimestamp() + " activated, will set the trip as finished");

            // An inactive trip counts as already finished, so the broadcast has no effect.
            if (!trip.isActive()) {
                AppLog.error(tag, "The trip is already finished, do nothing");
                return;
            }

            // A live dongle connection or an active last device stops the finish.
            if (BluetoothDongleConnection.getInstance().isConnected() ||
                    BluetoothConnectionReceiver.getInstance().isLastDeviceActive()) {
                AppLog.error(tag, "Currently connected with car, timer will not proceed, trip will be not deactivated");
                return;
            }

            // Milliseconds elapsed since the trip's stored end time.
            long deltaTime = new Date().getTime() - trip.getEndTime();

            // configured finish time in milliseconds
            int finishTripTimer = PreferenceStore.INSTANCE.getAutoTripFinishMinutes();
            // Minutes become milliseconds, e.g. 15 minutes gives 900000.
            finishTripTimer *= 60 * 1000;

            AppLog.error(tag, "deltaTime > finishTimer: " + deltaTime + " > " + finishTripTimer);

            // With 15 minutes configured and an end 10 minutes ago, 600000 is below 900000, so the
            // trip stays active. Exact equality finishes it.
            if (deltaTime >= finishTripTimer) {
                TripTracker.INSTANCE.finishTrip(trip);
                AppLog.error(tag, "The trip: " + tripId + " is now finished");
            } else {
                // Integer division reports whole minutes, so 599999 ms shows as 9.
                AppLog.error(tag, "The trip: " + tripId + " had been already at least once resumed, current delta: " +
                        (deltaTime / (60 * 1000)) + " minutes, this trip will not be changed");
            }
        } else {
            AppLog.error(tag, "No data for the trip");
        }
    }
}
