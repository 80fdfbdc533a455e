/*
 * Decides whether a trip's recorded sensor summary for a given TripProValue holds usable data
 * before it is shown. isAvailable routes each listed value to one private check on the Trip
 * fields. Some checks reject the exact value -1000.0, while others reject any negative number.
 * Values without a case are always treated as available.
 */
package app.core

import de.daldazo.avacar.model.car.Trip
import de.daldazo.avacar.ui.trips.provalues.TripProValue

class TripFilter {

    companion object TripInfoChecker {

        /**
         * Reads boostPressureMin and boostPressureMax; zero passes, while -0.5 in either field
         * fails.
         */
        private fun isPressureValid(trip: Trip): Boolean {
            val ambientPressure = trip.boostPressureMin
            val boostPressure = trip.boostPressureMax

            if (ambientPressure < 0 || boostPressure < 0) return false

            return true
        }

        private fun isExhaustTempValid(trip: Trip): Boolean {
            // Uses exact equality, so -999.9 passes and only -1000.0 fails.
            return trip.exhaustTemperatureMax != -1000.0
        }

        private fun isBoostSpeedValid(trip: Trip): Boolean {
            val boostPressure = trip.boostSpeedMin
            val turboSpeed = trip.boostSpeedMax
            // Fails if either boostSpeedMin or boostSpeedMax equals -1000.0.
            if (turboSpeed == -1000.0 || boostPressure == -1000.0) return false

            return true
        }

        private fun isThrottleValid(trip: Trip): Boolean {
            val engineTorque = trip.throttlePositionAbsMin
            val throttlePosition = trip.throttlePositionAbsMax
            // Fails if either the throttle minimum or the throttle maximum is negative; 0 is
            // valid.
            if (engineTorque < 0 || throttlePosition < 0) return false

            return true
        }

        private fun isOilTempValid(trip: Trip): Boolean {
            return trip.oilTemperatureAvg != -1000.0
        }

        private fun isCoolingTempValid(trip: Trip): Boolean {
            return trip.tripCoolantTemperatureAvg != -1000.0
        }

        private fun isIntakeTempValid(trip: Trip): Boolean {
            return trip.intakeAirAvg != -1000.0
        }

        /**
         * Checks if a tripInfo data value from a given trip is valid and displayable
         * @param trip trip whose values are checked
         * @param tripInfo specific info requiring check
         * @return if the respective trip info value is valid
         */
        @JvmStatic
        fun isAvailable(trip: Trip, tripInfo: TripProValue): Boolean {
            // Unlisted values go to else and return true without reading the trip.
            return when (tripInfo) {
                TripProValue.BOOST_PRESSURE -> isPressureValid(trip)
                TripProValue.BOOST_SPEED -> isBoostSpeedValid(trip)
                TripProValue.TEMP_INTAKE -> isIntakeTempValid(trip)
                TripProValue.TEMP_OIL -> isOilTempValid(trip)
                TripProValue.THROTTLE_POS -> isThrottleValid(trip)
                TripProValue.TEMP_EXHAUST -> isExhaustTempValid(trip)
                TripProValue.TEMP_COOLING -> isCoolingTempValid(trip)
                else -> true
            }
        }
    }
}
