/*
 * Holds gateway ECU ids and ECU configurations for Gson and Java serialization, and two instances
 * are equal when both lists are equal. vehicleVin is assigned after construction, must be set
 * before it is read, and is left out of equality.
 */
package app.core

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class VehicleConfiguration(

    @Expose
    @SerializedName("gatewayEcuIds")
    val gatewayEcuIds: List<Int> = emptyList(),

    @Expose
    @SerializedName("ecus")
    val ecus: List<EcuConfiguration> = emptyList()

) : Serializable {

    // not part of equals / hashCode
    lateinit var vehicleVin: String


    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is VehicleConfiguration) return false
        if (gatewayEcuIds != other.gatewayEcuIds) return false
        if (ecus != other.ecus) return false
        return true
    }

    override fun hashCode(): Int {
        // Combines the two list hashes; with both lists empty each hash is 1, giving 1 * 31 + 1 =
        // 32.
        return gatewayEcuIds.hashCode() * 31 + ecus.hashCode()
    }

    override fun toString(): String {
        return "TingelTourConfiguration(gatewayEcuIds=$gatewayEcuIds, ecus=$ecus)"
    }

    companion object {

    }

}
