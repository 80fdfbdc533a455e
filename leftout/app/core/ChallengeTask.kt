/*
 * Counts qualifying Driving events toward a five-trip challenge. handleEvent accepts a Driving
 * only when isEligibleForPoints passes. It then raises progress by one and, on reaching five,
 * records that trip's vehicle and timestamp as completion data. getProgress routes any handleable
 * message through handleEvent before turning progress into a percentage, and toPoints maps that
 * percentage back onto a 0 to 5 scale.
 */
package app.core

import de.daldazo.avacar.AvaCarApp
import de.daldazo.avacar.persistence.AvaCarDatabase
import de.daldazo.vwconnect.R

class ChallengeTask : Challenge() {
    private fun isEligibleForPoints(driving: Driving): Boolean {
        // A missing vehicle makes the trip ineligible. For isPq vehicles, detection and a positive
        // fuel state are not required.
        val vehicle = AvaCarDatabase.instance.notificationDao.getVehicleById(driving.vehicleId) ?: return false
        return (driving.isDetected || vehicle.isPq)
                && driving.addedLiter > 0
                && driving.averageConsumption > 0
                && (vehicle.isPq || driving.currentFuelState > 0)
                && driving.drivenKilometer > 0
                && !driving.shopAddress.isNullOrEmpty()
                && driving.timestamp > 0
    }

    override fun getSuccessMessage(): String {
        var message = getDescriptionText() + "<br>" + AvaCarApp.getInstance().getString(R.string.challenge_success_task_line) + "<br>"

        if (!formattedDescription.isNullOrEmpty()) {
            message += "<br>" + formattedDescription
        }

        message += distanceText + "<br><br>" + String.format(AvaCarApp.getInstance().getString(R.string.challenge_info_gained_points_message), (tripCount * 5).toString())

        return message
    }

    override fun handleEvent(event: Any?): Boolean {
        if (event is Driving && isEligibleForPoints(event)) {
            progress = progress + 1
            // Only the step that lands exactly on five records the vehicle and timestamp.
            if (progress.toInt() == 5) {
                val vehicle = ActiveVehicleManager.ensureCurrentVehicle()
                vehicleId = event.vehicleId
                completedTimestamp = event.timestamp
            }
            return true
        }
        return false
    }

    override fun getTripCountValue(): Int {
        return if (isCompleted) 5 * tripCount else 0
    }

    override fun setLabel(label: String) {
        super.setLabel(label)
    }

    override fun getFormattedDescription(): String {
        return String.format(super.getFormattedDescription(), "5")
    }

    override fun getAltitudeFormat(): String {
        return if (progress > 1)
            AvaCarApp.getInstance().applicationContext.getString(R.string.elixir_st_pl)
        else
            super.getAltitudeFormat()
    }

    override fun canHandle(message: Any?): Boolean {
        return isActive && !isCompleted && message is Driving
    }

    override fun getProgress(message: Any?): Double {
        return when {
            isCompleted -> 100.0
            isActive -> {
                // Asking for progress also consumes the message, so the same eligible Driving
                // passed twice counts twice. Example: progress 3 gives 3 / 5 * 100 = 60.0.
                if (message != null && this.canHandle(message)) {
                    handleEvent(message)
                }
                return progress / 5 * 100
            }
            else -> 0.0
        }
    }

    /**
     * Reverses the percentage: 60.0 becomes 3.0 points.
     */
    override fun toPoints(progress: Double): Double {
        return progress / 100F * 5
    }

    companion object {
    }
}
