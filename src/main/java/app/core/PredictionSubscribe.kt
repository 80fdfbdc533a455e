/*
 * Holds a timestamp, language code and vin for Gson; the defaults let Kotlin generate a
 * no-argument constructor.
 */
package app.core

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class PredictionSubscribe(
    @Expose
    @SerializedName("currentTimestamp")
    var currentTimestamp: Long = 0,
    @Expose
    @SerializedName("languageCode")
    var languageCode: String = "",
    @Expose
    @SerializedName("vin")
    var vin: String = ""
)
