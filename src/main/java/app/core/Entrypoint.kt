/*
 * Holds optional customer, process and vehicle sections for Gson. Each section is private and
 * stays null when absent.
 */
package app.core

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class Entrypoint(

	@Expose
    @SerializedName("customerData")
	private val customerData: CustomerData? = null,

	@Expose
    @SerializedName("processData")
	private val processData: ProcessData? = null,

	@Expose
    @SerializedName("vehicleData")
	private val vehicleData: VehicleData? = null
)
