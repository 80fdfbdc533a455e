/*
 * Holds a vehicle report whose tour, collector, health-check and creation-time fields map to named
 * JSON keys through Gson annotations, while vin has no annotation and is the only mutable field.
 */
package app.core

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

open class VehicleReport(

    @SerializedName(value = "tingelTour")
    @Expose
    val tour: VehicleConfiguration?,

    @SerializedName(value = "dataCollector")
    @Expose
    val dataCollector: CollectorConfiguration?,

    @SerializedName(value = "healthCheck")
    @Expose
    val healthCheck: CollectorConfiguration?,

    @SerializedName(value = "createdAt")
    @Expose
    val createdAt: Long,

    var vin: String
) : Serializable {

    companion object
}
