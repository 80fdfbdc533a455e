package app.core

import de.daldazo.avacar.AvaCarApp

/**
 * Vehicle Compatibility Utility Class
 */
class VehicleCompatibility {

    companion object CompatibilityChecker {

        /**
         * Fetch vehicle compatibility
         *
         * @param vin Vehicle identifier
         * @param compatibilityListener Compatibility List response
         */
        private fun fetchCompatibility(vin: String, compatibilityListener: CompatibilityListener) {
            val response = AvaCarApp.getInstance().serviceManager.getCompatibility(vin)

            // Unless getCompatibility throws, exactly one of onSuccess or onFailure runs per
            // fetch.
            if (response.isSuccessful())
                compatibilityListener.onSuccess(response)
            else
                compatibilityListener.onFailure(response)

        }

        /**
         * Check vehicle Compatibility
         *
         * @param vin Vehicle identifier
         * @param compatibilityListener Compatibility List response
         */
        fun checkCompatibility(vin: String, compatibilityListener: CompatibilityListener) {

            // Each call starts its own thread, so listener callbacks arrive off the caller's
            // thread.
            Thread { fetchCompatibility(vin, compatibilityListener) }.start()
        }
    }
}
