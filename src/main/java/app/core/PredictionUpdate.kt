/*
 * Describes the JSON body of a prediction update for Gson, with each key taken from
 * @SerializedName. The top level carries the vehicle and dealer identifiers, a timestamp and a
 * list of measurements. Each measurement holds a recording time, a type string and a nested block
 * of optional mileage and day counters. @Expose only has an effect when Gson is built with
 * excludeFieldsWithoutExposeAnnotation. The top-level fields are private and have no accessors, so
 * their values come only from the constructor or from Gson.
 */
package app.core

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Data POJO for a prediction update.
 */
data class PredictionUpdate(
    @SerializedName("measurements")
    @Expose
    private var measurements: ArrayList<Measurements>,

    @SerializedName("currentTimestamp")
    @Expose
    private var currentTimestamp: Long,

    @SerializedName("dealerBrand")
    @Expose
    private var dealerBrand: String,

    @SerializedName("dealerCountry")
    @Expose
    private var dealerCountry: String,

    @SerializedName("languageCode")
    @Expose
    private var languageCode: String,

    @SerializedName("partnerNumber")
    @Expose
    private var partnerNumber: String,

    @SerializedName("vin")
    @Expose
    private var vin: String
) {
    /**
     * An empty companion object allows companion extension functions to be declared on this type.
     */
    companion object {}

    /**
     * Every property has a default, so Kotlin generates a no-arg constructor that Gson can call.
     * Keys missing from the JSON then keep 0, "" or an empty Data rather than null.
     */
    data class Measurements(
        @SerializedName("recordingTime")
        @Expose
        var recordingTime: Long = 0,

        @SerializedName("type")
        @Expose
        var type: String = "",

        @SerializedName("data")
        @Expose
        var data: Data = Data()
    ) {
        companion object {}

        /**
         * Each counter is a nullable Int that defaults to null, so an absent key stays null rather
         * than becoming 0. Gson leaves null fields out of its output unless serializeNulls is
         * enabled.
         */
        data class Data(
            @SerializedName("currentMileage")
            @Expose
            var currentMileage: Int? = null,

            @SerializedName("mileageSinceLastInspection")
            @Expose
            var mileageSinceLastInspection: Int? = null,

            @SerializedName("daysSinceLastInspection")
            @Expose
            var daysSinceLastInspection: Int? = null,

            @SerializedName("mileageSinceLastMileageBasedService")
            @Expose
            var mileageSinceLastMileageBasedService: Int? = null,

            @SerializedName("daysSinceLastTimeBasedService")
            @Expose
            var daysSinceLastTimeBasedService: Int? = null,

            @SerializedName("mileageUntilNextInspection")
            @Expose
            var mileageUntilNextInspection: Int? = null,

            @SerializedName("daysUntilNextInspection")
            @Expose
            var daysUntilNextInspection: Int? = null,

            @SerializedName("mileageUntilNextOilService")
            @Expose
            var mileageUntilNextOilService: Int? = null,

            @SerializedName("daysUntilNextOilService")
            @Expose
            var daysUntilNextOilService: Int? = null
        ) {
            companion object {}
        }
    }
}
