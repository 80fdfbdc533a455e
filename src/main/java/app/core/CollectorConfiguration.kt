package app.core

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Data-collector (and health-check) configuration of a vehicle as the data platform sends it:
 * the PDU requests to schedule, each with its own interval.
 */
data class CollectorConfiguration(
    @Expose
    @SerializedName("requests")
    val requests: List<PduBatchRequest> = emptyList()
) : Serializable
