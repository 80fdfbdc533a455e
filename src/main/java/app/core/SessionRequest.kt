/*
 * Carries a vin, app return URLs and a requested-steps value for a session request, with defaults
 * for all but the vin. cancelUrl is the only field without @Expose or @SerializedName.
 */
package app.core

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class SessionRequest(
    @Expose
    @SerializedName("vin")
    private val vin: String,

    private val cancelUrl: String = "connectapp://activation-service.example/error",

    @Expose
    @SerializedName("externalAppUrl")
    private val externalAppUrl: String = "connectapp://activation-service.example",

    @Expose
    @SerializedName("requestedSteps")
    private val requestedSteps: String = "VW_PE_VE_1",

    @Expose
    @SerializedName("success")
    private val success: String = "connectapp://activation-service.example/success"
)
