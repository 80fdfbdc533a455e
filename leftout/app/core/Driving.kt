/*
 * Driving is a mutable, serializable record of one stop for a vehicle, holding fuel, payment,
 * location, shop and service data. Equality and hashing depend only on id, and the interval
 * property reads and writes serverId.
 */
package app.core

import java.io.Serializable

class Driving(
    override var id: Long = 0,
    var serverId: Long = -1,
    var uuid: String? = null,
    var vehicleId: Long = -1,
    var currentFuelState: Double = 0.0,
    var timestamp: Long = -1,
    var odometer: Double = 0.0,
    var drivenKilometer: Double = 0.0,
    var addedLiter: Double = 0.0,
    var payment: Double = 0.0,
    var shopName: String? = null,
    var latitude: Double = 0.0,
    var longitude: Double = 0.0,
    var shopLatitude: Double = 0.0,
    var shopLongitude: Double = 0.0,
    var shopAddress: String? = null,
    var isActive: Boolean = false,
    var isReloadAddress: Boolean = false,
    var averageConsumption: Double = 0.0,
    var gpsStatus: Int = 0,
    var adapterName: String = "",
    var averageFuelConsumptionFromDongle: Double = 0.0,
    var nextServiceTime: Double = 0.0,
    var nextServiceDistance: Double = 0.0,
    var oilChangeTime: Double = 0.0,
    var oilChangeDistance: Double = 0.0,
    var detected: Boolean = false,
    var hasStopBeenShown: Boolean = false) : Identifiable, IntervalProvider, Serializable {
    /**
     * Reading interval returns serverId, and writing it overwrites serverId, so the two always
     * hold the same value.
     */
    override var interval: Long
        get() = serverId
        set(interval) {
            serverId = interval
        }

    /**
     * A coordinate of exactly 0.0 counts as absent. A point with latitude 0.0 or longitude 0.0
     * therefore returns false.
     */
    fun hasCoordinates(): Boolean {
        return latitude != 0.0 && longitude != 0.0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        // The exact class is compared, so an instance of a subclass is never equal to a Driving.
        if (other == null || Driving::class.java != other.javaClass) {
            return false
        }

        other as Driving

        // Only id decides equality, so two stops with different fields but the same id are equal.
        // This matches hashCode.
        if (id != other.id) {
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        // This folds the 64-bit id into 32 bits. For example, id = 1 gives 1, and id = 1L shl 32
        // also gives 1.
        return (id xor (id ushr 32)).toInt()
    }

    override fun toString(): String {
        return "RefuellingStop(id=" + id + ", serverId=" + serverId + ", uuid=" + uuid + ", vehicleId=" + vehicleId + ", currentFuelState=" + currentFuelState + ", timestamp=" + timestamp + ", odometer=" + odometer + ", drivenKilometer=" + drivenKilometer + ", addedLiter=" + addedLiter + ", payment=" + payment + ", shopName=" + shopName + ", latitude=" + latitude + ", longitude=" + longitude + ", shopLatitude=" + shopLatitude + ", shopLongitude=" + shopLongitude + ", shopAddress=" + shopAddress + ", isActive=" + isActive + ", reloadAddress=" + isReloadAddress + ", averageConsumption=" + averageConsumption + ", gpsStatus=" + gpsStatus + ", adapterName=" + adapterName + ", averageFuelConsumptionFromDongle=" + averageFuelConsumptionFromDongle + ", nextServiceTime=" + nextServiceTime + ", nextServiceDistance=" + nextServiceDistance + ", oilChangeTime=" + oilChangeTime + ", oilChangeDistance=" + oilChangeDistance + ", detected=" + detected + ", hasStopBeenShown=" + hasStopBeenShown + ")"
    }
}
