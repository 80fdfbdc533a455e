package app.core

import java.io.Serializable

/**
 * A destination sent to the car (guide & inform): a named position with its address, kept by the
 * backend per vehicle in list order (position) with its send status.
 */
data class GuideDestination(
    var position: Int = 0,
    var vin: String? = null,
    var name: String? = null,
    var latitude: Double = 0.0,
    var longitude: Double = 0.0,
    var address: DestinationAddress = DestinationAddress(),
    var id: Long = 0L,
    var timestamp: Long = 0L,
    var status: Int? = null,
    var createdAt: Long = 0L,
    var modifiedAt: Long = 0L
) : Serializable {

    val zipCode: String?
        get() = address.postalCode

    data class DestinationAddress(
        var street: String? = null,
        var houseNumber: String? = null,
        var postalCode: String? = null,
        var city: String? = null,
        var country: String? = null
    ) : Serializable
}

/** Send state of a [GuideDestination]. */
enum class DestinationStatus(val value: Int) {
    PENDING(0), SUCCEEDED(1), FAILED(2);

    companion object {
        @JvmStatic
        fun fromValue(value: Int?): DestinationStatus? = values().firstOrNull { it.value == value }
    }
}
