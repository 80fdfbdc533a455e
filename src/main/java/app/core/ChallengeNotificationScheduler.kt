/*
 * Implements a challenge that completes when a trip starts or ends at a place matching the city
 * pattern, and its progress is either none or full. When the challenge stops before it is
 * completed, it schedules alarms through NotificationReceiver. One alarm per day string fires at
 * midnight with a reminder for a challenge not yet started. One alarm per time string fires on a
 * single fixed day with a reminder for a running challenge. Both reminders first require activated
 * services and the challenge notification setting on the current vehicle.
 */
package app.core

import de.daldazo.avacar.AvaCarApp
import de.daldazo.avacar.data_processing.AppNotificationManager
import de.daldazo.avacar.data_processing.NotificationReceiver
import de.daldazo.avacar.model.car.Trip
import de.daldazo.vwconnect.R

class ChallengeNotificationScheduler : Challenge() {
    /**
     * The state is read again when each alarm fires, so starting or completing the challenge later
     * changes which reminder, if any, appears.
     */
    override fun onStop() {
        if (!isCompleted) {
            val showChallengeNotificationBeforeRunnable = Runnable {
                val vehicle = ActiveVehicleManager.ensureCurrentVehicle()
                // Returning early skips the notification when services are off or challenge
                // notifications are disabled for this vehicle.
                if (!vehicle.isServicesActivated || !vehicle.loadNotificationFlag("settings_notifications_challenge")) {
                    return@Runnable
                }
                // Reminds only before the challenge has been started.
                if (!isActive && !isCompleted) {
                    AppNotificationManager.showNotificationIfEnabled(
                            resolveTitle(), R.drawable.icon_challenges_open, AppNotificationManager.NotificationType.CHALLENGE,
                            AvaCarApp.getInstance().getString(R.string.karmann_notification_before))
                }
            }
            val showChallengeNotificationAfterRunnable = Runnable {
                val vehicle = ActiveVehicleManager.ensureCurrentVehicle()
                if (!vehicle.isServicesActivated || !vehicle.loadNotificationFlag("settings_notifications_challenge")) {
                    return@Runnable
                }
                // Reminds only while the challenge is running and not yet finished.
                if (isActive && !isCompleted) {
                    AppNotificationManager.showNotificationIfEnabled(
                            resolveTitle(), R.drawable.icon_challenges_open, AppNotificationManager.NotificationType.CHALLENGE,
                            AvaCarApp.getInstance().getString(R.string.karmann_notification_after))
                }
            }

            // The day strings carry no year, so the current year and a midnight time are appended
            // before parsing, and every alarm uses the challenge id.
            for (challengeDateStr in challengeDates) {
                NotificationReceiver.scheduleCustomAlarm(AvaCarApp.getInstance(), DateUtils.parseCompactDateTimeMillis(
                        challengeDateStr + DateUtils.yearOf(System.currentTimeMillis()) + ", 00:00"), showChallengeNotificationBeforeRunnable, id
                )
            }
            // Each time string is joined with one fixed day and the current year, so the three
            // alarms all fire on that day.
            for (challengeTimeStr in challengeTimes) {
                NotificationReceiver.scheduleCustomAlarm(AvaCarApp.getInstance(), DateUtils.parseCompactDateTimeMillis(
                        "28.11." + DateUtils.yearOf(System.currentTimeMillis()) + ", " + challengeTimeStr
                ), showChallengeNotificationAfterRunnable, id
                )
            }
        }
    }

    /**
     * Only Trip samples can match, and any other data, including null, is rejected.
     */
    override fun matchesSample(data: Any?): Boolean {
        if (data is Trip) {
            return checkRoute(data)
        }
        return false
    }

    override fun buildRequirements(): String {
        return ""
    }

    override fun buildStartMessage(): String {
        return subtitle
    }

    /**
     * Ignores the data, so progress moves from 0 straight to 100 only on completion.
     */
    override fun getProgressPercent(data: Any?): Double {
        return if (isCompleted) 100.0 else 0.0
    }

    /**
     * Applies identity scaling, which fits progress values that are already 0 or 100.
     */
    override fun scaleToTarget(value: Double): Double {
        return value
    }

    // Completes the challenge when the trip's start or destination matches the challenge pattern
    override fun checkRoute(trip: Trip): Boolean {
        // Throws NullPointerException when city is null.
        val pattern = city!!
        val matcher = PatternMatcher(pattern)
        // A match at either end of the trip is enough, and a trip matching neither end leaves the
        // challenge state unchanged.
        if (!matcher.matches(trip.startLocation) && !matcher.matches(trip.endPoint)) {
            return false
        }
        // Records the completion time and full progress before reporting success.
        completedAt = System.currentTimeMillis()
        accumulated = 100.0
        return true
    }

    companion object Defaults {

        /**
         * These day strings have no year, and onStop appends it.
         */
        private val challengeDates = arrayOf<String>("25.11.", "26.11.", "27.11.", "28.11.")
        private val challengeTimes = arrayOf<String>("00:01", "12:01", "18:01")
    }
}
