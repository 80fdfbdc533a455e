package app.core

import de.daldazo.avacar.model.car.Trip

class TripSocChecker : Challenge() {
    override fun matchesSample(item: Any?): Boolean {
        // Null or anything that is not a Trip yields false.
        return if (item is Trip) {
            accumulateSample(item)
        } else false
    }

    override fun getProgressPercent(item: Any?): Double {
        // A completed check reports 100 whatever the progress. A check that is neither completed
        // nor active reports 0.
        if (isCompleted()) {
            return 100.0
        } else if (isActive()) {
            val maxVal = 200
            val curr = accumulated
            return (curr/maxVal) * 100.0
        }
        return 0.0
    }

    // inverse of getProgressPercent: turns a percentage into progress units
    override fun scaleToTarget(increase: Double): Double {
        // For example, 25 percent gives 50 progress units.
        return (increase/100.0f)*200
    }

    override fun accumulateSample(trip: Trip): Boolean {
        var charged = false

        // only update when the trip's estimate exceeds the current progress
        if(accumulated < trip.fuelEstimate) {
            accumulated = trip.fuelEstimate.toDouble()
            charged = true
        }

        // 2.0 * 100 is the same 200-unit maximum used in getProgressPercent.
        if (accumulated >= 2.0 * 100) {
            // target reached
            completedAt = trip.endTime
            charged = true
        }
        return charged
    }

    companion object
}
