/*
 * Holds a challenge request copied from an InsuranceRequest, with a local id and a separate server
 * id that is serialized as "id", and formats the insurance begin and end times for display.
 */
package app.core

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.TimeZone
import kotlin.jvm.Transient

@SerializedModel
class ChallengeRecord : InsuranceRequest, Identifiable, IntervalHolder {
    override var id: Long = 0
    @Expose @SerializedName("id")
    private var serverId: Long = -1

    /**
     * Reads and writes serverId directly, so setting interval changes the serialized "id".
     */
    override var interval: Long
        get() = serverId
        set(value) { serverId = value }

    constructor() : super()

    constructor(data: InsuranceRequest) : super(
        data.countryCode,
        data.productId,
        data.brandId,
        data.additionalInfo,
        data.isAdditionalDrivers
    )

    // Converts a UTC "yyyy-MM-dd'T'HH:mm" timestamp to local "dd.MM.yyyy HH:mm"; returns the input if it can't be parsed.
    private fun formatDateTime(date: String): String {
        return try {
            val utc: TimeZone = TimeZone.getTimeZone("UTC")
            val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm")
            sdf.timeZone = utc
            val convertedDate = sdf.parse(date)
            SimpleDateFormat("dd.MM.yyyy HH:mm").format(convertedDate)
        } catch (e: ParseException) {
            // Only a ParseException falls back to the raw input string.
            date
        }
    }
    /**
     * Recomputed on each read, so two new formatters are built every time.
     */
    val formattedStart: String
        get() {
            return formatDateTime(additionalInfo.insuranceBegin)
        }

    val formattedEnd: String
        get() {
            return formatDateTime(additionalInfo.insuranceEnd)
        }

    companion object
}
