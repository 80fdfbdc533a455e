/*
 * Tracks a challenge that completes once three distinct image tags (1, 2 or 3) arrive through
 * matchesSample, and schedules reminder notifications from a fixed start date. Seen tag ids are
 * stored as a comma-separated string in extraInfo through shownIds, and accumulated counts only
 * newly added ids. When accumulated reaches three, completedAt and the current vehicle's id are
 * recorded. Each scheduled alarm runs sendBirthdayNotification, which checks permission,
 * completion and the vehicle flag when it fires, not when it is scheduled.
 */
package app.core

import android.widget.ImageView
import androidx.core.app.NotificationManagerCompat
import de.daldazo.avacar.AvaCarApp
import de.daldazo.avacar.data_processing.AppNotificationManager
import de.daldazo.avacar.data_processing.NotificationReceiver
import de.daldazo.avacar.model.car.Vehicle
import de.daldazo.vwconnect.R
import java.text.ParseException
import java.util.Date

class BirthdayChallenge : Challenge() {
    override fun isActive() : Boolean {
        return true
    }

    fun isWithinCampaignPeriod(): Boolean {
        try {
            val endDate = DateUtils.parseDateCompact("24.06.2018") ?: throw ParseException("Could not parse date", 0)
            // Extend by one day so the last campaign day is included
            endDate.time = endDate.time + 24*60*60*1000
            val startDate = DateUtils.parseDateCompact("11.06.2018") ?: throw ParseException("Could not parse date", 0)
            val now = Date()
            // Both comparisons are strict, so the exact start instant itself counts as outside the
            // window.
            return startDate.before(now) && endDate.after(now)

        } catch (e: ParseException) {
            VwcLogger.logThrowable(e)
            return false
        }
    }

    private fun addChallengeId(id: Int) {
        // Throws if extraInfo is null; reset stores an empty string to give a usable start.
        val shownIdsString = shownIds!!
        var challengeIdsString = shownIdsString

        val ids = id.toString()
        // A plain substring test; it works for the single-digit ids 1 to 3, e.g. "1, 3" does not
        // contain "2".
        if (challengeIdsString.contains(ids)) {
            return
        }
        // Example: "1" followed by id 3 becomes "1, 3", while an empty string takes "3" without a
        // separator.
        challengeIdsString =  if (challengeIdsString.isNotEmpty()) "$challengeIdsString, " else challengeIdsString
        challengeIdsString += id
        shownIds = challengeIdsString
        // Only reached for ids not seen before, so repeating a tag never advances the count.
        accumulated++
    }

    private fun onImageTagClicked(view: ImageView): Boolean {
        // A missing or non-Int tag is rejected without recording anything.
        val tag = view.tag as? Int ?: return false
        when (tag) {
            1, 2, 3 -> {
                addChallengeId(tag)

                // Once three ids are recorded, each later valid tag click writes completedAt and
                // vehicleId again.
                if ( accumulated >= 3) {
                    completedAt = System.currentTimeMillis()
                    vehicleId = ActiveVehicleManager.ensureCurrentVehicle().id
                }
                return true
            }
            else -> {
                return false
            }
        }
    }

    override fun matchesSample(param: Any?) : Boolean {
        return when (param) {
            is ImageView -> {
                onImageTagClicked(param)
            }
            else -> {
                false
            }
        }
    }

    fun reset(): Boolean {
        shownIds = ""
        return refreshStatus()
    }

    var shownIds: String?
        get() = extraInfo
        set(shownIds) {
            extraInfo = shownIds
        }

    fun scheduleNotifications() {
        val currentVehicle = ActiveVehicleManager.ensureCurrentVehicle()
        val date = try {
            DateUtils.parseDateCompact("11.06.2018") ?: throw ParseException("Could not parse date", 0)
        } catch (e: ParseException) {
            VwcLogger.logThrowable(e)
            return
        }
        // The vehicle is captured now, so its flag is checked at fire time even if another vehicle
        // became current.
        val runnable = Runnable { sendBirthdayNotification(this, currentVehicle) }

        for (interval in reminderIntervals) {
            NotificationReceiver.scheduleCustomAlarm(AvaCarApp.getInstance(), date.time + interval, runnable, id)
        }
    }

    companion object {
        private fun sendBirthdayNotification(challenge: BirthdayChallenge, currentVehicle: Vehicle) {
            // All three conditions must hold; otherwise the alarm fires silently.
            if (NotificationManagerCompat.from(AvaCarApp.getInstance()).areNotificationsEnabled() && !challenge.isCompleted() &&
                    currentVehicle.loadNotificationFlag("settings_notifications_challenge")) {
                val title = AvaCarApp.getInstance().getString(R.string.app_name)
                // trimIndent strips the shared indentation, leaving the two strings on separate
                // lines.
                val message = """
                ${AvaCarApp.getInstance().getString(R.string.birthday_event_start_title)}
                ${AvaCarApp.getInstance().getString(R.string.birthday_event_card_header_title)}
                """.trimIndent()
                AppNotificationManager.showNotificationIfEnabled(title, R.drawable.mychallenges_birthday_header, AppNotificationManager.NotificationType.BIRTHDAY, message)
            }
        }

        // Reminder offsets after the campaign start: 7.5 hours, 36.5 hours and 7 days
        private val reminderIntervals = longArrayOf(27000000, 131400000, 604800000)
    }
}
