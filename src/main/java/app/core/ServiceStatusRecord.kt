package app.core

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Service status of a vehicle.
 *
 * [tingelTour], [dataCollector] and [healthCheck] are read from the JSON together with
 * [timestamp] (`createdAt`); [vin] is not serialized and names the vehicle the record belongs to.
 */
open class ServiceStatusRecord(
    @field:Expose
    @field:SerializedName("tingelTour")
    val tingelTour: VehicleConfiguration? = null,
    @field:Expose
    @field:SerializedName("dataCollector")
    val dataCollector: CollectorConfiguration? = null,
    @field:Expose
    @field:SerializedName("healthCheck")
    val healthCheck: CollectorConfiguration? = null,
    @field:Expose
    @field:SerializedName("createdAt")
    val timestamp: Long = 0L,
    var vin: String = "",
) : Serializable {
    /**
     * The empty companion gives a receiver for extension functions called on the class name.
     */
    companion object
}
