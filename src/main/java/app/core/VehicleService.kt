/*
 * Gson model of a vehicle service, with its id and expired flag read from the JSON keys named in
 * @SerializedName, plus a ServiceType enum pairing each type with a string id.
 */
package app.core

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class VehicleService(
        @Expose
        @SerializedName("id")
        val id: String,
        @Expose
        @SerializedName("expired")
        val expired: Boolean
) {

    enum class ServiceType(val id: String)
    {
        Unknown(""),
        Climatisation("climatisation"),
        Access("access"),
        ParkingPosition("parkingPosition"),
        State("state"),
        Charging("charging"),
        Destinations("destinations");

        companion object
    }
}
