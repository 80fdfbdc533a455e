/*
 * Runs a challenge that completes when a trip reaches a stored point, with its location read from
 * minLatitude, maxAcceleration and minDistanceKm. The trip's end is checked first, then its start,
 * then any stationary location sample. The dealer field is shared state. loadDealerForCar fills it
 * from the current vehicle's favourite service partner, stop restores it from savedDealerId, and
 * buildSpeedText falls back to a random dealer. start refuses to run while dealer is still null.
 */
package app.core

import android.text.TextUtils
import de.daldazo.avacar.AvaCarApp
import de.daldazo.avacar.model.car.Trip
import de.daldazo.avacar.persistence.AvaCarDatabase
import de.daldazo.vwconnect.R

class DealerChallenge : Challenge() {

    /**
     * Read by start, matchesLocationTrip, buildSpeedText and getLocalizedSuccess; null means no
     * dealer is known yet.
     */
    private var dealer: ServicePartner? = null

    /**
     * Picks a random dealer among the first 30 known dealers, or null if none are known.
     */
    private fun pickRandomDealer(): ServicePartner? {
        var dealerList: List<ServicePartner>? = null
        if (DealerState.instance.hasDealers()) {
            dealerList = DealerState.instance.dealers
            // Only the first 30 dealers in DealerState order can be picked.
            if (dealerList.size > 30) {
                dealerList = dealerList.subList(0, 30)
            }
        }
        // Math.random() is in [0, 1), so with 30 dealers and 0.99 the index is (29.7).toInt() =
        // 29, never past the end.
        return dealerList?.get((Math.random() * dealerList.size).toInt())
    }

    private fun loadDealerForCar() {
        val car = ActiveVehicleManager.ensureCurrentVehicle()
        // When no place matches the favourite id, dealer and the values passed to the setters keep
        // whatever they held before.
        val currentDealer = AvaCarDatabase.getInstance().cacheDao.findPlaceById(car.favouriteServicePartnerId)
        if (currentDealer != null) {
            this.dealer = currentDealer
            setDealerLatitude(currentDealer.latitude)
            setDealerLongitude(currentDealer.longitude)
            setDealerCode("" + currentDealer.code)
        }
    }

    override fun start(): Boolean {
        val dealer = this.dealer
        // With no dealer, start sets a localized error and returns false without calling
        // super.start().
        if (dealer == null) {
            errorMessage = AvaCarApp.getInstance().getString(R.string.challenge_activation_failed_dealership)
            return false
        }
        VwcLogger.debug(LOG_TAG, "Challenge activated.")
        setDealerLatitude(dealer.latitude)
        setDealerLongitude(dealer.longitude)
        setDealerCode("" + dealer.code)

        return super.start()
    }

    override fun stop() {
        val dealerId = savedDealerId
        // The saved dealer is only restored for an active or completed challenge; a failed lookup
        // leaves dealer null.
        if (!TextUtils.isEmpty(dealerId) && (isActive || isCompleted)) {
            this.dealer = AvaCarDatabase.getInstance().cacheDao.findPlaceById(dealerId)
        }

        // Without a dealer, the last known location is handed to DealerState.updateLocation with
        // an empty second argument.
        if (this.dealer == null) {
            val locationProvider = LocationHelper
            val location = locationProvider.getLastLocation(AvaCarApp.getInstance())
            DealerState.instance.updateLocation(location, "")
        }
    }

    override fun challengeLevel(scoreMultiplier: Double): Double {
        // The multiplier is returned unchanged.
        return scoreMultiplier
    }

    override fun acceptTrip(item: Any?): Boolean {
        // Null and non-Trip items are rejected.
        return if (item is Trip) {
            matchesLocationTrip(item)
        } else false
    }

    override fun matchesLocationTrip(trip: Trip): Boolean {
        VwcLogger.debug(LOG_TAG, "progressByLocation")

        //update Dealer
        loadDealerForCar()

        if (dealer != null) {
            VwcLogger.debug(LOG_TAG, "ServiceParter" + dealer?.model)
        }


        // The longitude comes from maxAcceleration, and distanceMeters takes longitude before
        // latitude in every call below.
        val dealerLatitude = minLatitude
        val dealerLongitude = maxAcceleration
        val cardealerRadius = minDistanceKm


        val locationProvider = LocationHelper
        if (locationProvider.distanceMeters(dealerLongitude,dealerLatitude, trip.endLongitude, trip.endLatitude) < cardealerRadius) {
            setProgress(100.toDouble())
            setCompleteTime(trip.endTime)
            saveVehicleId(trip.vehicleId)
            return true
        } else if (locationProvider.distanceMeters(dealerLongitude,dealerLatitude,trip.startLongitude, trip.startLatitude) < cardealerRadius) {
            setProgress(100.toDouble())
            setCompleteTime(trip.endTime)
            saveVehicleId(trip.vehicleId)
            return true
        }

        // Fallback: the first sample in list order that is inside the radius with speed exactly
        // 0.0 completes the challenge at its own timestamp.
        val locations = AvaCarDatabase.getInstance().locationDao.getSamplesForTrip(trip)
        for (location in locations) {
            if (locationProvider.distanceMeters(dealerLongitude, dealerLatitude, location.longitude, location.latitude) < cardealerRadius) {
                if (location.speed == 0.0) {
                    setProgress(100.toDouble())
                    setCompleteTime(location.timestamp)
                    saveVehicleId(trip.vehicleId)
                    return true
                }
            }
        }
        // A miss leaves progress and completion time untouched.
        return false
    }


    override fun getPointsText(item: Any?): Double {
        // Points are all or nothing: 100 once completed, else 0.
        return if (isCompleted) 100.toDouble() else 0.toDouble()
    }

    override fun buildSpeedText(): String {
        var result = ""

        val res = AvaCarApp.getInstance()
        val subTitle = minTrips
        // Integer.MIN_VALUE marks an unset trip count, so the line is skipped.
        if (subTitle != Integer.MIN_VALUE) {
            val text = res.getString(R.string.no_of_trips_subtitle)
            result += "<br>" + "<b>" + text + "</b>" + minTrips
        }

        // A completed challenge keeps the dealer it finished with instead of reloading it.
        if (!isCompleted)
            loadDealerForCar()

        if (this.dealer == null) {
            // Once picked, the random dealer stays in the field, so a later start() can succeed
            // with it.
            this.dealer = pickRandomDealer()
        }
        val params = this.dealer
        if (params != null) {
            val cardealer = res.getString(R.string.cardealer)
            result += "<br>" + "<b>" + cardealer + ":</b>" + " " + params.model
        }

        return result
    }

    public override fun getLocalizedSuccess() {
        // Does nothing while dealer is null.
        dealer?.let { setDealerCode(it.code.toString()) }
    }

    companion object {
        private val LOG_TAG = DealerChallenge::class.java!!.getSimpleName()

        /**
         * Reloads the dealer of the challenge with id 19 and refreshes the challenge list.
         */
        @JvmStatic
        fun resetChallenge() {
            val challengeManager = ChallengeManager
            val challenge = challengeManager.findChallengeById(19L) as DealerChallenge?
            if (challenge != null) {
                challenge.loadDealerForCar()

                val dao = ChallengeDaoBase.instance
                // The stored record is deleted after the dealer reload, and loadChallenges then
                // rebuilds the list.
                dao.delete(challenge)

                challengeManager.loadChallenges()
            }
        }
    }
}
