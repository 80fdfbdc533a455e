package app.core

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class FingerprintEcu(
    val vin: String = "",
    val nodeId: Int = 0,
    val ecuId: Int = 0,
    @Expose @SerializedName("asamFileName") val asamFileName: String = "",
    @Expose @SerializedName("asamFileVersion") val asamFileVersion: String = "",
    val timeNeededToRetrieve: Long = -1,
    val jobId: String = ""
)
