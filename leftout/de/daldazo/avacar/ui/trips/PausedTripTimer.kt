/*
 * Finishes a paused trip once it has stayed paused longer than the configured limit, when
 * triggered by a broadcast that carries the trip id. The receiver loads the trip from the database
 * and acts only if the trip is still open and neither the dongle connection nor the trip
 * connection receiver reports a connected car. It then compares the time since the trip's end time
 * with the automatic-finish setting and hands the trip to TripTracker to finish. One message
 * variable is overwritten at each step, so the single final log line reports the deepest check
 * that was reached.
 */
package de.daldazo.avacar.ui.trips

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.core.DongleConnectionManager
import app.core.VwcLogger
import app.core.PreferenceStore
import app.core.TripConnectionReceiver
import app.core.TripTracker
import de.daldazo.avacar.persistence.AvaCarDatabase
import java.util.Date

class PausedTripTimer : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // -1 marks a missing extra, so a broadcast whose id is -1 is treated as having no trip.
        if (intent.getLongExtra(TRIP_TO_FINISH_ID, -1) != -1L) {
            val tripId = intent.getLongExtra(TRIP_TO_FINISH_ID, -1)
            VwcLogger.debug(TAG, "Trip id, received: $tripId")
            // Each assignment to msg sets the text that is logged if the check after it stops
            // processing.
            var msg = "Not trip with $tripId found"
            val trip = AvaCarDatabase.getInstance().assetDao.getTrip(tripId)
            if (trip != null) {
                msg = "Timer for the trip: ${trip.id} activated, will set the trip as finished"
                VwcLogger.debug(TAG, msg)
                msg = "The trip is already finished, do nothing"
                if (trip.isOpen) {
                    val isPrimaryDeviceConnectedOnPause = DongleConnectionManager.instance.isConnected() || TripConnectionReceiver.instance.isCurrentDeviceConnected
                    msg = "Currently connected with car, timer will not proceed, trip will be not deactivated"
                    //If trip was not resumed try to finish it
                    if (!isPrimaryDeviceConnectedOnPause) {
                        val deltaTime = Date().time - trip.endTime
                        // The setting in minutes is converted to milliseconds, e.g. 30 minutes
                        // gives 30 * 60 * 1000 = 1,800,000 ms.
                        val finishTimer: Int = PreferenceStore.Preferences.getAutomaticTripFinishMinutes() * SECOND_IN_MINUTE * MILLISECOND_IN_SECONDS
                        msg = "The trip: $tripId had been already at least once resumed, current delta: ${deltaTime / MILLISECOND_IN_MINUTE} minutes, this trip will not be changed"
                        VwcLogger.debug(TAG, "deltaTime > finishTimer: $deltaTime > $finishTimer")
                        // The limit is inclusive: with a 30-minute setting, a trip whose end time
                        // is 30 or more minutes old is finished, and one at 29 minutes is left
                        // open.
                        if (deltaTime >= finishTimer) {
                            TripTracker.finishTrip(trip)
                            msg = "The trip: $tripId is now finished"
                        }
                    }
                }
            }
            VwcLogger.debug(TAG, msg)
        } else {
            VwcLogger.debug(TAG, "No data for the trip")
        }
    }

    companion object {
        private val TAG = PausedTripTimer::class.java.simpleName
        private const val TRIP_TO_FINISH_ID = "trip_to_finish_id"
        private const val SECOND_IN_MINUTE = 60
        private const val MILLISECOND_IN_SECONDS = 1000
        private const val MILLISECOND_IN_MINUTE = 60000
    }
}
