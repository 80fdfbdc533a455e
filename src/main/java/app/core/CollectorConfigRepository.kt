package app.core

import de.daldazo.pdu.persistence.PduDatabase

/**
 * The data-collector configurations of the vehicles: the stored service status record of a VIN,
 * or with fetch the data platform's (VehicleRepository stores what it fetches). A fetch that gives
 * no record keeps the stored configuration; a fetched record without one gives null.
 */
class CollectorConfigRepository {

    fun loadConfiguration(vin: String, fetch: Boolean): CollectorConfiguration? {
        var config = PduDatabase.INSTANCE.vehicleDao.getByVin(vin)?.dataCollector
        if (fetch) {
            val fetched = VehicleRepository.instance.loadVehicleDetails(vin) ?: return config
            config = fetched.dataCollector
        }
        return config
    }

    /** The stored health-check configuration, collected along with the data collector's. */
    fun getConfiguration(vin: String): CollectorConfiguration? =
        PduDatabase.INSTANCE.vehicleDao.getByVin(vin)?.healthCheck

    companion object {
        @JvmStatic
        val instance = CollectorConfigRepository()

        @JvmStatic
        fun getConfig(vin: String, fetch: Boolean): CollectorConfiguration? = instance.loadConfiguration(vin, fetch)
    }
}
