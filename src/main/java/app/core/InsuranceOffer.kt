/*
 * Models an insurance offer that Gson reads from or writes to JSON; each field carries @Expose and
 * a @SerializedName key. The offer holds a FinancialProduct, which in turn holds a Calculation and
 * CoverageData. These three nested classes define value equality, hash codes and readable toString
 * output over all of their fields. FinancialProduct also converts its contract start and insurance
 * start strings into epoch milliseconds, and returns the current time when a string cannot be
 * parsed.
 */
package app.core

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import app.core.ProtectionProduct.ProductInsuranceProfile

/**
 * Of the offer's fields, only financialProduct can be read from outside; the others are private,
 * so Gson reaches them by reflection and other code reaches them only from inside the class.
 */
open class InsuranceOffer {

    @Expose
    @SerializedName("product")
    private var product: String? = null

    @Expose
    @SerializedName("brand")
    private var brand: String? = null

    @Expose
    @SerializedName("id")
    private var id: String? = null

    @Expose
    @SerializedName("financialProduct")
    var financialProduct: FinancialProduct? = null
        /**
         * The private setter leaves the value to deserialization or to code inside InsuranceOffer.
         */
        private set

    @Expose
    @SerializedName("country")
    private var country: String? = null

    @Expose
    @SerializedName("customerData")
    private var customerData: ProductInsuranceProfile? = null

    companion object

    /**
     * The date fields stay as raw strings, defaulting to empty, and are converted to milliseconds
     * only when one of the two getters is called.
     */
    class FinancialProduct(
        @Expose
        @SerializedName("calculation")
        val calculation: Calculation? = null,
        @Expose
        @SerializedName("coverage")
        val coverage: CoverageData? = null,
        @Expose
        @SerializedName("beginInsurance")
        private var beginInsurance: String? = "",
        @Expose
        @SerializedName("beginContract")
        private var beginContract: String? = "",
        @Expose
        @SerializedName("end")
        private var end: String? = "") {
        fun getBeginContractMillis(): Long {
            // The pattern expects a dot before the milliseconds and a quoted 'Z' literal, and the
            // time is read in UTC. A value in another form fails and falls back.
            val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault()).apply {
                timeZone = TimeZone.getTimeZone("UTC")
            }
            return try {
                // A null beginContract makes parse throw and an empty one cannot be parsed, so
                // both cases end up in the catch block.
                format.parse(beginContract).time;
            } catch (e: Exception) {
                e.printStackTrace()
                // On any failure the stack trace is printed and the current time is returned
                // instead of an exception.
                System.currentTimeMillis()
            }
        }

        fun getBeginInsuranceMillis(): Long {
            // Applies the same pattern, UTC zone and fallback as getBeginContractMillis to
            // beginInsurance. A fresh SimpleDateFormat is built on each call because instances of
            // that class are not thread-safe and must not be shared.
            val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault()).apply {
                timeZone = TimeZone.getTimeZone("UTC")
            }
            return try {
                format.parse(beginInsurance).time;
            } catch (e: Exception) {
                e.printStackTrace()
                System.currentTimeMillis()
            }
        }

        /**
         * Compares all five fields, including the private date strings, which are the same fields
         * hashed below, so equal objects share a hash code.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is FinancialProduct) return false

            if (calculation != other.calculation) return false
            if (coverage != other.coverage) return false
            if (beginInsurance != other.beginInsurance) return false
            if (beginContract != other.beginContract) return false
            if (end != other.end) return false

            return true
        }

        override fun hashCode(): Int {
            // Folds the field hashes together with the usual multiply-by-31 step; a null field
            // counts as 0.
            var result = calculation?.hashCode() ?: 0
            result = 31 * result + (coverage?.hashCode() ?: 0)
            result = 31 * result + (beginInsurance?.hashCode() ?: 0)
            result = 31 * result + (beginContract?.hashCode() ?: 0)
            result = 31 * result + (end?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "FinancialProduct(calculation=$calculation, coverage=$coverage, beginInsurance=$beginInsurance, beginContract=$beginContract, end=$end)"
        }
    }


    class Calculation(
        @Expose
        @SerializedName("id")
        private var id: String? = null,
        @Expose
        @SerializedName("duration")
        val duration: Int = 0,
        @Expose
        @SerializedName("yearlyMileage")
        val yearlyMileage: Int = 0,
        @Expose
        @SerializedName("excess")
        private var excess: String? = null,
        @Expose
        @SerializedName("price")
        private var price: String? = null) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Calculation) return false

            if (id != other.id) return false
            if (duration != other.duration) return false
            if (yearlyMileage != other.yearlyMileage) return false
            if (excess != other.excess) return false
            if (price != other.price) return false

            return true
        }

        /**
         * An Int hashes to its own value, so an object with only duration 12 set gives 12, then
         * 372, 11532 and finally 357492.
         */
        override fun hashCode(): Int {
            var result = id?.hashCode() ?: 0
            result = 31 * result + duration.hashCode()
            result = 31 * result + yearlyMileage.hashCode()
            result = 31 * result + (excess?.hashCode() ?: 0)
            result = 31 * result + (price?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "Calculation(id=$id, duration=$duration, yearlyMileage=$yearlyMileage, excess=$excess, price=$price)"
        }
    }

    class CoverageData(
        @Expose
        @SerializedName("liability")
        val liability: String? = null,
        @Expose
        @SerializedName("comprehensiveCover")
        val comprehensiveCover: String? = null,
        @Expose
        @SerializedName("additionalComponents")
        val additionalComponents: String? = null) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is CoverageData) return false

            if (liability != other.liability) return false
            if (comprehensiveCover != other.comprehensiveCover) return false
            if (additionalComponents != other.additionalComponents) return false

            return true
        }

        /**
         * With all three fields null the result is 0; otherwise the values fold with the same
         * multiply-by-31 steps used by the other nested classes.
         */
        override fun hashCode(): Int {
            var result = liability?.hashCode() ?: 0
            result = 31 * result + (comprehensiveCover?.hashCode() ?: 0)
            result = 31 * result + (additionalComponents?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            // The labels compCover and additionalData differ from the property names, which
            // matters when searching log output for these values.
            return "CoverageData(liability=$liability, compCover=$comprehensiveCover, additionalData=$additionalComponents)"
        }
    }
}
