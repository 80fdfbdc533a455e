/*
 * Subscribes the app to Play services activity-transition updates for entering and leaving a
 * vehicle, and receives them as broadcasts. register builds the request, wraps an Intent aimed
 * back at this receiver in a PendingIntent, and hands both to the ActivityRecognition client. When
 * a batch of events arrives, onReceive extracts the result and logs each event; nothing else is
 * done with it.
 */
package de.daldazo.avacar.lifecycle

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.core.VwcLogger as Logger
import com.google.android.gms.location.ActivityRecognition
import com.google.android.gms.location.ActivityTransition
import com.google.android.gms.location.ActivityTransitionEvent
import com.google.android.gms.location.ActivityTransitionRequest
import com.google.android.gms.location.ActivityTransitionResult
import com.google.android.gms.location.DetectedActivity

class ActivityRecognitionService : BroadcastReceiver() {

    lateinit var context:Context

    companion object {
        private const val TAG = "ActivityRecognitionService"

        @JvmStatic
        fun register(context: Context){
            requestTransitionUpdates(context)
        }

        private fun requestTransitionUpdates(context:Context) {

            val transitionRequest = buildTransitionRequest()

            // Request code 0 with FLAG_UPDATE_CURRENT means repeated register calls reuse one
            // PendingIntent instead of adding more. FLAG_MUTABLE lets Play services attach the
            // transition result extras that onReceive reads.
            val transitionPendingIntent =
                PendingIntent.getBroadcast(
                    context,
                    0,
                    Intent(context, ActivityRecognitionService::class.java),
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
                )

            // Registration completes asynchronously, and both listeners only write a debug log, so
            // the caller of register learns nothing about the outcome.
            ActivityRecognition.getClient(context)
                .requestActivityTransitionUpdates(
                    transitionRequest,
                    transitionPendingIntent
                )
                .addOnSuccessListener { onRegistrationSuccess(it) }
                .addOnFailureListener { onRegistrationFailure(it) }
        }

        private fun onRegistrationSuccess(it: Void?) {
            Logger.debug(TAG, "Successfully registered transition request")
        }

        private fun onRegistrationFailure(it: Exception) {
            Logger.debug(TAG, "something went wrong while registering transition request")
        }

        /**
         * Exactly two transitions are requested, entering and exiting IN_VEHICLE, so events for
         * other activities are not subscribed to.
         */
        fun buildTransitionRequest(): ActivityTransitionRequest {
            val transitions = mutableListOf<ActivityTransition>()

            // ENTER transitions
            transitions.add(
                ActivityTransition.Builder()
                    .setActivityType(DetectedActivity.IN_VEHICLE)
                    .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_ENTER)
                    .build()
            )

            // EXIT transitions
            transitions.add(
                ActivityTransition.Builder()
                    .setActivityType(DetectedActivity.IN_VEHICLE)
                    .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_EXIT)
                    .build()
            )

            // build request
            return ActivityTransitionRequest(transitions)
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        // The context is stored in the lateinit field first; reading that field before the first
        // onReceive would throw.
        this.context = context
        // Broadcasts without transition extras are ignored, and extractResult is only reached for
        // an intent that carries a result.
        if (ActivityTransitionResult.hasResult(intent)) {
            val result = ActivityTransitionResult.extractResult(intent)
            handleTransitionResult(result!!)
        }
    }

    private fun handleTransitionResult(result: ActivityTransitionResult) {

        val events = result.transitionEvents

        events.forEach { event ->
            logTransition(event)
        }

    }

    private fun logTransition(event: ActivityTransitionEvent) {
        // 0 and 1 are the values of ActivityTransition's ENTER and EXIT constants; any other type
        // logs UNKNOWN.
        val transitionString = when (event.transitionType) {
            0 -> "ACTIVITY_TRANSITION_ENTER"
            1 -> "ACTIVITY_TRANSITION_EXIT"
            else -> "UNKNOWN"
        }

        // Only IN_VEHICLE is requested, so the UNKNOWN branch covers any other activity type that
        // is reported.
        val activityTypeString = when (event.activityType) {
            DetectedActivity.IN_VEHICLE -> "IN_VEHICLE"
            else -> "UNKNOWN"
        }

        Logger.debug(TAG, "Transition Event($transitionString): $activityTypeString")

    }

}
