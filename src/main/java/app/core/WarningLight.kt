/*
 * Gson-mapped warning light of a vehicle, with defaults for absent fields; vin is not annotated
 * for Gson and starts empty.
 */
package app.core

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class WarningLight(@Expose @SerializedName("name") val name: String = "Unnamed",
                        @Expose @SerializedName("status") val status: String = "None",
                        @Expose @SerializedName("timestamp") val timeStamp: String = "-1",
                        var vin: String = "") : java.io.Serializable {
    /**
     * Only the exact lowercase statuses "on", "active" or "yes" count as active.
     */
    fun isActive(): Boolean {
        return status == "on" || status == "active" || status == "yes"
    }

    companion object
}
