/*
 * Models an insurance request that Gson reads and writes through the serialized names, with policy
 * details nested in AdditionalInfo. Only the fields marked with Expose take part when Gson is set
 * to require that marker, so dataId and timestamp are then skipped. driverType maps the free-form
 * productId onto the DriverType enum on every read, and AdditionalInfo turns its date strings into
 * epoch milliseconds.
 */
package app.core

import android.content.Context
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

open class InsuranceRequest constructor(
    @Expose
    @SerializedName("countryCode")
    var countryCode: String = "",

    @Expose
    @SerializedName("productId")
    var productId: String = "",

    @Expose
    @SerializedName("brandId")
    var brandId: String = "",

    @Expose
    @SerializedName("additionalInfo")
    var additionalInfo: AdditionalInfo = AdditionalInfo(),

    @Expose
    @SerializedName("additionalDrivers")
    var isAdditionalDrivers: Boolean = false,

    @SerializedName("id")
    var dataId: String = "",

    @SerializedName("timestamp")
    var timestamp: String = ""
) {
    /**
     * Each constant pairs its wire name in productId with the name of a string resource used for
     * display.
     */
    enum class DriverType(private val jsonName: String, private val resName: String) {
        THIRD_DRIVER("3rd-driver", "insurance_third_driver"),
        PRIVATE_TEST_DRIVE("private-test-drive", "insurance_private_test_drive"),
        DEALER_TEST_DRIVE("dealer-test-drive", "insurance_dealer_test_drive"),
        CAR_RENTAL("car-rental", "insurance_car_rental"),
        YOUNG_DRIVER("young-driver", "insurance_young_driver");

        // Falls back to the JSON name when no string resource is defined
        fun getLocalizedName(context: Context): String {
            // getIdentifier returns 0 when no resource of that name exists, which selects the
            // fallback below.
            val id = context.resources.getIdentifier(resName, "string", context.packageName)
            return if (id > 0) context.getString(id) else jsonName
        }

        companion object {
            /**
             * Linear search over all constants; "car-rental" yields CAR_RENTAL, while an unknown
             * or empty id yields null.
             */
            fun fromJsonName(jsonName: String) = values().firstOrNull { it.jsonName == jsonName }
        }
    }

    /**
     * Not stored, so a change to productId shows here at once.
     */
    val driverType: DriverType? get() = DriverType.fromJsonName(productId)

    data class AdditionalInfo(
        @Expose
        @SerializedName("package")
        var pkg: String = "",

        @Expose
        @SerializedName("insuranceBegin")
        var insuranceBegin: String = "",

        @Expose
        @SerializedName("insuranceEnd")
        var insuranceEnd: String = "",

        @Expose
        @SerializedName("policyHolder")
        var policyHolder: InsuranceProfile = InsuranceProfile()
    ) {

        val insuranceBeginMillis: Long
            get() {
                // A new formatter is built on each read; the pattern has minute precision and no
                // zone, so the default time zone applies.
                val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.getDefault())
                return try {
                    format.parse(insuranceBegin).time
                } catch (e: ParseException) {
                    e.printStackTrace()
                    // A malformed or empty insuranceBegin reports the current time rather than
                    // failing.
                    System.currentTimeMillis()
                }
            }

        val insuranceEndMillis: Long
            get() {
                // Same parsing and current-time fallback as insuranceBeginMillis, applied to
                // insuranceEnd.
                val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.getDefault())
                return try {
                    format.parse(insuranceEnd).time
                } catch (e: ParseException) {
                    e.printStackTrace()
                    System.currentTimeMillis()
                }
            }
    }
}
