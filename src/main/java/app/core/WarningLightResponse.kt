package app.core

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The no-argument constructor starts with an empty array, so dispatchVin then does nothing.
 */
data class WarningLightResponse(@Expose
                                @SerializedName("data")
                                val data: Array<WarningLight>) {
    constructor() : this(emptyArray())

    /**
     * Sets the given VIN on every warning light of this response.
     */
    fun dispatchVin(vin: String) = data.forEach { it.vin = vin }
}
