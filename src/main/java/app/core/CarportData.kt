/*
 * Holds one vehicle's descriptive record as mutable properties, each with a default so an instance
 * can be built empty and filled in later. It covers identity, VIN, model and engine details, power
 * and capacity figures, warranty and delivery times as Long values, colours, a vehicle id, a data
 * version and free extra text. Equality and hashing use every property, so two records match only
 * when all values match. toString renders most of them as multi-line text.
 */
package app.core

/**
 * Unset text defaults to null, numeric and time figures to -1, and id, vehicleId and dataVersion
 * to 0. Since -1 is an ordinary value to equals and hashCode, an unset figure only matches another
 * unset one.
 */
class CarportData(
    override var id: Long = 0,
    var vin: String? = null,
    var model: String? = null,
    var modelYear: String? = null,
    var engineCode: String? = null,
    var engineType: String? = null,
    var fuelType: String? = null,
    var transmissionType: String? = null,
    var engine: String? = null,
    var powerKw: Int = -1,
    var powerHp: Int = -1,
    var cubicCapacityLtr: Double = -1.0,
    var cubicCapacityCcs: Int = -1,
    var cylinderCount: Int = -1,
    var torque: Int = -1,
    var warrantyDate: Long = -1L,
    var deliveryDate: Long = -1L,
    var colorInside: String? = null,
    var colorOutside: String? = null,
    var subsequentChanges: String? = null,
    var vehicleId: Long = 0,
    var kvpsId: String? = null,
    var dataVersion: Long = 0,
    var extraInfo: String? = null
) : Identifiable {

    /**
     * Compares property by property and returns false at the first difference. Two nulls count as
     * equal because Kotlin's != on nullable strings is null-aware. A property added to the class
     * has to be added here and in hashCode together, so that equal records still hash alike.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CarportData) return false

        if (id != other.id) return false
        if (vin != other.vin) return false
        if (model != other.model) return false
        if (modelYear != other.modelYear) return false
        if (engineType != other.engineType) return false
        if (fuelType != other.fuelType) return false
        if (transmissionType != other.transmissionType) return false
        if (engineCode != other.engineCode) return false
        if (engine != other.engine) return false
        if (powerKw != other.powerKw) return false
        if (powerHp != other.powerHp) return false
        if (cubicCapacityLtr != other.cubicCapacityLtr) return false
        if (cubicCapacityCcs != other.cubicCapacityCcs) return false
        if (cylinderCount != other.cylinderCount) return false
        if (torque != other.torque) return false
        if (warrantyDate != other.warrantyDate) return false
        if (deliveryDate != other.deliveryDate) return false
        if (colorInside != other.colorInside) return false
        if (colorOutside != other.colorOutside) return false
        if (subsequentChanges != other.subsequentChanges) return false
        if (vehicleId != other.vehicleId) return false
        if (kvpsId != other.kvpsId) return false
        if (dataVersion != other.dataVersion) return false
        if (extraInfo != other.extraInfo) return false

        return true
    }

    /**
     * Folds every property into one Int with the multiply-by-31 step, letting overflow wrap
     * silently, and a null string adds 0. For example, id=0 and vin=null give 31*0+0=0 before
     * model is mixed in. The order differs from equals (engineCode before engineType), but the set
     * of properties is the same, which is all the equals/hashCode contract needs.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + (vin?.hashCode() ?: 0)
        result = 31 * result + (model?.hashCode() ?: 0)
        result = 31 * result + (modelYear?.hashCode() ?: 0)
        result = 31 * result + (engineCode?.hashCode() ?: 0)
        result = 31 * result + (engineType?.hashCode() ?: 0)
        result = 31 * result + (fuelType?.hashCode() ?: 0)
        result = 31 * result + (transmissionType?.hashCode() ?: 0)
        result = 31 * result + (engine?.hashCode() ?: 0)
        result = 31 * result + powerKw.hashCode()
        result = 31 * result + powerHp.hashCode()
        result = 31 * result + cubicCapacityLtr.hashCode()
        result = 31 * result + cubicCapacityCcs.hashCode()
        result = 31 * result + cylinderCount.hashCode()
        result = 31 * result + torque.hashCode()
        result = 31 * result + warrantyDate.hashCode()
        result = 31 * result + deliveryDate.hashCode()
        result = 31 * result + (colorInside?.hashCode() ?: 0)
        result = 31 * result + (colorOutside?.hashCode() ?: 0)
        result = 31 * result + (subsequentChanges?.hashCode() ?: 0)
        result = 31 * result + vehicleId.hashCode()
        result = 31 * result + (kvpsId?.hashCode() ?: 0)
        result = 31 * result + dataVersion.hashCode()
        result = 31 * result + (extraInfo?.hashCode() ?: 0)
        return result
    }

    /**
     * trimIndent strips the shared leading spaces of the raw string, so each property after id
     * starts its own line with ", ". Null strings print as 'null' inside quotes. engineCode,
     * dataVersion and extraInfo are not printed, so records that differ only there look the same.
     */
    override fun toString(): String {
        return """
               CarportData{id=$id
               , vin='$vin'
               , model='$model'
               , modelYear='$modelYear'
               , engineType='$engineType'
               , fuelType='$fuelType'
               , transmissionType='$transmissionType'
               , engine='$engine'
               , powerHp=$powerHp
               , powerKw=$powerKw
               , cubicCapacityCcs=$cubicCapacityCcs
               , cubicCapacityLtr=$cubicCapacityLtr
               , cylinderCount=$cylinderCount
               , torque=$torque
               , warrantyDate=$warrantyDate
               , deliveryDate=$deliveryDate
               , colorInside='$colorInside'
               , colorOutside='$colorOutside'
               , subsequentChanges='$subsequentChanges'
               , vehicleId=$vehicleId
               , kvpsId='$kvpsId'}
               """.trimIndent()
    }

}
