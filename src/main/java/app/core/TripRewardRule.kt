package app.core

import de.daldazo.avacar.model.car.Trip
import de.daldazo.avacar.persistence.AvaCarDatabase

/**
 * Trip Reward Rule Class Declaration
 */
class TripRewardRule : Challenge() {

    /**
     * Trip Reward Rule
     *
     * @param obj Trip/Null
     * @return true/false
     */
    override fun matchesSample(obj: Any?): Boolean {
        // A non-positive expiry means no week has started, so eligibility depends only on a
        // vehicle being selected.
        if (expiryTime <= 0) {
            if (VehicleSelection.getInstance().isVehicleSelected()) {
                completedAt = System.currentTimeMillis()
                return true
            }
            return false
        }


        //Add one Week to the expiry time
        val nextExpiryTime = expiryTime + WEEK_IN_MILI_S

        //Did the reward for this week expire?
        if (nextExpiryTime < System.currentTimeMillis()) {
            //Are there no trip between last expiry and next one?
            return if (AvaCarDatabase.getInstance().assetDao.getTripsBetween(expiryTime, nextExpiryTime).isEmpty()) {
                //Week is complete, earn rewards
                expiryTime = nextExpiryTime

                accumulated = 100.0
                true
            } else {
                //Week had trips, move on to the next week
                expiryTime = nextExpiryTime
                false
            }
        } else {
            //Week not yet expired, earn rewards on any new incoming trip

            if (obj is Trip) {
                // Completion is stamped one millisecond after the trip ends.
                completedAt = obj.endTime + 1
                return true
            }
        }
        return false
    }

    companion object {
        /**
         * 7 days × 24 h × 3600 s × 1000 ms = 604,800,000 ms.
         */
        private const val WEEK_IN_MILI_S = 604800000L
    }
}
