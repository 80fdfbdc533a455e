/*
 * Builds collection strategies for a vehicle by VIN: a data request whose class depends on whether
 * the Activatable callback is active, and a state-of-charge command built from a repository
 * configuration.
 */
package app.core

class CarDataFetcher(private val callback: Activatable) {
    fun createRequest(vin: String, carDataCallback: (CarData?) -> Unit, vararg configurations: CollectorConfiguration?): CollectionStrategy =
            if (this.callback.isActive) CarDataRequest(vin, carDataCallback, 1, configurations)
            else CarDataRequestLegacy(vin, carDataCallback, 1, configurations)

    fun createStateOfChargeRequest(vin: String): CollectionStrategy {
        // A second lookup with true is tried only after the one with false returns null; a config
        // still null is passed on inside the array.
        var config: CollectorConfiguration? = CollectorConfigRepository.getConfig(vin, false)
        if (config == null) {
            VwcLog.debug(LOG_TAG, "StateOfChargeConfig was null, fetching...")
            config = CollectorConfigRepository.getConfig(vin, true)
            if (config == null) {
                VwcLog.debug(LOG_TAG, "StateOfChargeConfig was null after fetching, continue with normal collection")
            }
        }
        return StateOfChargeCommand(vin, 1, arrayOf(config))
    }

    companion object {
        private const val LOG_TAG = "pdulib"
    }
}
