/*
 * Plain data holder for one ECU's fingerprint; when Gson is configured to exclude fields without
 * @Expose, only the two asam fields are serialized.
 */
package app.core

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class FingerprintEcu(
    var vin: String = "",
    var nodeId: Int = 0,
    var ecuId: Int = 0,
    @Expose @SerializedName("asamFileName") var asamFileName: String = "",
    @Expose @SerializedName("asamFileVersion") var asamFileVersion: String = "",
    var timeNeededToRetrieve: Long = -1,
    var jobId: String = ""
)
