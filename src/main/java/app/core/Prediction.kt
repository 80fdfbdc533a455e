/*
 * Gson model of a vehicle prediction payload: a Prediction holds its events, one details record
 * and the user and vin strings, and each event nests its position entries. The Expose annotations
 * take effect only when the Gson instance excludes fields without Expose; SerializedName fixes
 * each JSON key.
 */
package app.core

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class Prediction(
    @Expose @SerializedName("events") val events : Array<PredictionEvent>,
    @Expose @SerializedName("predictionDetails") val predictionDetails: PredictionDetails,
    @Expose @SerializedName("userId") val userId : String,
    @Expose @SerializedName("vin") val vin : String)
{
    /**
     * Gives other code a target for extension functions called as Prediction.something.
     */
    companion object {}

    data class PredictionEvent(
        @Expose @SerializedName("positions") val position : Array<PredictionEventPosition>,
        @Expose @SerializedName("apos2") val apos2 : String,
        @Expose @SerializedName("description") val description : String,
        @Expose @SerializedName("label") val label : String,
        @Expose @SerializedName("leadId") val leadId : String,
        @Expose @SerializedName("ppso") val ppso : String,
        @Expose @SerializedName("predictedDaysToService") val predictedDaysToService : String,
        @Expose @SerializedName("predictedDistanceToService") val predictedDistanceToService : String,
        @Expose @SerializedName("severity") val severity : Int,
        @Expose @SerializedName("source") val source : String,
        @Expose @SerializedName("type") val type : String)
    {
        /**
         * Every parameter has a default, so Kotlin emits a no-arg constructor that Gson uses,
         * leaving absent keys as empty strings.
         */
        data class PredictionEventPosition(
            @Expose @SerializedName("apos2") val apos2 : String = "",
            @Expose @SerializedName("description") val description : String = "",
            @Expose @SerializedName("label") val label : String = "",
            @Expose @SerializedName("ppso") val ppso : String = "",
            @Expose @SerializedName("predictedDaysToService") val predictedDaysToService : String = "",
            @Expose @SerializedName("predictedDistanceToService") val predictedDistanceToService : String = "",
            @Expose @SerializedName("source") val source : String = "",
            @Expose @SerializedName("type") val type : String = "")


    }
    /**
     * Also fully defaulted; a missing timestamp reads as 0.
     */
    data class PredictionDetails(
        @Expose @SerializedName("brand") val brand : String = "",
        @Expose @SerializedName("language") val language : String = "",
        @Expose @SerializedName("timestamp") val timestamp : Long = 0,
        @Expose @SerializedName("version") val version : String = "")
}
