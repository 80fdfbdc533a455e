/*
 * Gson model of a vehicle's compatibility: the services it offers, and whether it has a primary
 * user and is registered. Lookups return the first service whose id matches, or null if none does.
 */
package app.core

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class VehicleCompatibilityInfo(
    @Expose
    @SerializedName("availableServices")
    private val availableServices: List<VehicleService> = ArrayList(),
    @Expose
    @SerializedName("hasPrimaryUser")
    val hasPrimaryUser: Boolean = false,
    @Expose
    @SerializedName("isRegistered")
    val isRegistered: Boolean = false
) {

    // Gson may leave the list null despite the non-null type
    fun findService(service: String) =
        availableServices?.find { it.id == service }

    /**
     * Looks up the service by the type's id.
     */
    fun findServiceByType(type: VehicleService.ServiceType) = findService(type.id)

    override fun toString(): String =
        "VehicleCompatibility(availableServices=$availableServices, hasPrimaryUser=$hasPrimaryUser, isRegistered=$isRegistered)"
}
