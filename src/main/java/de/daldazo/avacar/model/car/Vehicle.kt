/*
 * Holds the stored state of one vehicle and derives the service, fuel and platform values that
 * other code reads from it. Its fields are set through the constructor, and defaults of -1 or
 * Integer.MIN_VALUE mark readings that are still unknown. The remaining-service and oil-change
 * getters first use a status code with its value, then fall back to older maximum-minus-elapsed
 * fields, and return Integer.MIN_VALUE when neither source is known. The nullable "valid"
 * properties expose attached contract, insurance and request records only when their id is
 * positive. Notification flags are kept per vehicle in PreferenceStore, and two nested enums map
 * stored integers to a fuel type and a platform.
 */
package de.daldazo.avacar.model.car

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.text.TextUtils
import app.core.CarCardData
import app.core.ContractMaintenance
import app.core.ContractWarranty
import app.core.Identifiable
import app.core.IntervalHolder
import app.core.Model
import app.core.PreferenceStore
import app.core.UnitFormatter
import de.daldazo.avacar.AvaCarApp
import de.daldazo.avacar.persistence.AvaCarDatabase
import de.daldazo.avacar.persistence.TimestampHolder
import de.daldazo.vwconnect.R
import java.io.Serializable
import java.util.Arrays

/**
 * One mutable record is used for Identifiable, IntervalHolder and TimestampHolder at once, so
 * their members are mapped onto vehicleId and serverId instead of having storage of their own.
 */
class Vehicle
/**
 * Every parameter has a default, so a Vehicle can be built empty. -1 or -1.0 marks a value not yet
 * received, UNKNOWN_VALUE marks the two oil-change counters, and origOdometer is a plain parameter
 * so that the body can give it a custom setter.
 */
constructor(
    var vehicleId: Long = 0,
    var photoId: Long = 0,
    var vin: String? = "",
    var name: String? = "",
    var lastConnectionTimestamp: Long = -1L,

    var licencePlate: String? = "",
    var modelName: String? = "",
    origOdometer: Double = -1.0,
    var odometerTimestamp: Long = -1L,
    var fuelValue: Double = -1.0,
    var fuelTimestamp: Long = -1L,
    var initialRegistrationDate: Long = -1L,
    var checkDate: Long = -1L,
    var oilChangeDays: Double = UNKNOWN_VALUE,
    var maxServiceDaysTimestamp: Long = -1L,
    var oilChangeKilometer: Double = UNKNOWN_VALUE,
    var maxServiceKilometerTimestamp: Long = -1L,
    var daysSinceService: Double = -1.0,
    var daysSinceServiceTimestamp: Long = -1L,
    var mileageSinceService : Double = -1.0,
    var kilometerSinceServiceTimestamp: Long = -1L,
    var oilChangeDaysTimestamp: Long = -1L,
    var oilChangeKilometerTimestamp: Long = -1L,
    var averageFuelConsumption: Double = -1.0,
    var averageFuelConsumptionTimestamp: Long = -1L,
    var favouriteServicePartnerId: String? = "",
    var carPhoto: ByteArray? = null,
    @get:JvmName("isServicePartnerForOilContacted")
    var isServicePartnerForOilContacted: Boolean = false,
    @get:JvmName("isServicePartnerForServiceContacted")
    var isServicePartnerForServiceContacted: Boolean = false,
    var isTireContacted: Boolean = false,
    var isHideTireCard: Boolean = false,
    var carPlatform: CarPlatform = CarPlatform.UNKNOWN,
    var counterForOilExpired: Int = 0,
    var counterForServiceExpired: Int = 0,
    var tireType: Tire.TireType? = null,
    var timeSinceLastTimeBasedService: Double = -1.0,
    var mileageSinceLasteMileageBasedService: Double = -1.0,
    var maxDaysToNextService: Double = -1.0,
    var maxMilageToNextService: Double = -1.0,
    var distanceSinceLastFuelUpdate: Double = 0.0,
    var mileageResolution : Int = -1,
    var voltage : Double = -1.0,
    @get:JvmName("isAutomaticServiceLeadInspection")
    var isAutomaticServiceLeadInspection: Boolean = false,
    @get:JvmName("isAutomaticServiceLeadOil")
    var isAutomaticServiceLeadOil : Boolean = false,
    var hasShownServicesNewsCard : Boolean = false,
    var isServicesActivated : Boolean = true,
    var partnerBTDeviceMacAddress : String? = null,
    var serverId: Long = -1L,
    var origContractWarranty: ContractWarranty = ContractWarranty(),
    var origContractMaintenance: ContractMaintenance = ContractMaintenance(),
    var origMotorInsurance: CarCardData = CarCardData(),
    var cruisingRange: Double = -1.0,
    var adBlueRange: Double = -1.0,
    var isAdBlueWarnOne : Boolean = false,
    var isAdBlueWarnTwo : Boolean = false,
    var oilChangeStatusDistance : Int = -1,
    var oilChangeDistance : Int = -1,
    var oilChangeUnitOfDistance : Int = -1, // 0 = kilometer, 1 = mile

    var oilChangeStatusTime : Int = -1,
    var oilChangeTime : Int = -1,

    var inspectionStatusDistance : Int = -1,
    var inspectionUnitOfDistance : Int = -1, // 0 = kilometer, 1 = mile
    var inspectionDistance : Int = -1,

    var inspectionStatusTime : Int = -1,
    var inspectionTime : Int = -1,
    var fuelType: FuelType = FuelType.UNKNOWN,
    var isActive: Boolean = false,
    var origGuideInform: CarRequest = CarRequest(),
) : Identifiable, IntervalHolder, TimestampHolder, Model, Serializable {


    // The initializer writes the backing field directly, so a value passed to the constructor
    // never runs this setter and leaves mileageResolution as given; only later assignments can
    // change it.
    var origOdometer: Double = origOdometer

    set(value) {
        field = value
        // The first reading that is not a multiple of 10 marks the odometer as resolved to single
        // units: 12345.0 sets mileageResolution to 0, while 12340.0 leaves it at -1. Once it is 0
        // or above, this line never changes it again.
        if (mileageResolution < 0 && value % 10 != 0.0) mileageResolution = 0
    }

    // Read-only alias of origOdometer, so callers cannot bypass the resolution check in its
    // setter.
    val odometer: Double
        get() = origOdometer

    init {
        // The platform passed to the constructor is kept as given
        this.carPlatform = carPlatform
    }

    // id and vehicleId share one storage, so setting either changes both, and with them equals and
    // hashCode.
    override var id: Long
        get() = vehicleId
        set(id) { vehicleId = id }

    // The row id, as the TimestampHolder DAOs (VehicleDao, TimestampHolderDao) read and set it.
    override fun getTimestamp(): Long = vehicleId

    // Assigning a timestamp replaces vehicleId, and therefore id, equals and hashCode too.
    override fun setTimestamp(timestamp: Long) { vehicleId = timestamp }

    // interval reads and writes serverId, so the two always hold the same value.
    override var interval: Long
        get() = serverId
        set(interval) { serverId = interval }


    // SECTION: Getter / Setter

    // Java callers' getter names for the same flags and reading.
    fun getServicesActivated(): Boolean = isServicesActivated
    fun getAutomaticServiceLeadOil(): Boolean = isAutomaticServiceLeadOil
    fun getAutomaticServiceLeadInspection(): Boolean = isAutomaticServiceLeadInspection
    fun getOdometerValue(): Double = odometer
    fun getServicePartnerForServiceContacted(): Boolean = isServicePartnerForServiceContacted
    fun getServicePartnerForOilContacted(): Boolean = isServicePartnerForOilContacted
    fun getAdBlueWarnOne(): Boolean = isAdBlueWarnOne
    fun getAdBlueWarnTwo(): Boolean = isAdBlueWarnTwo

    // Sets both lead flags together, so afterwards the strict and loose checks give the same
    // answer for any fuel type.
    fun setAutomaticServiceLead(enabled: Boolean) {
        isAutomaticServiceLeadInspection = enabled
        isAutomaticServiceLeadOil = enabled
    }

    // Returns the stored name when it is non-empty; otherwise it builds a fallback from the
    // carport model linked to this vehicle, or uses a generic vehicle string.
    fun getDisplayName(): String {
        return if (TextUtils.isEmpty(name)) {
            var name = AvaCarApp.getInstance().getString(R.string.my_volkswagen_model)

            val database = AvaCarDatabase.getInstance()
            // The lookup is not cached, so every call made while the name is empty queries the
            // database again.
            val carport = database.deviceDao.findByVehicle(this)

            val carportModel = carport?.model

            if (carportModel != null && !carportModel.isEmpty()) {
                // The resource text is used as the format pattern, with the carport model as its
                // only argument.
                name = String.format(name, carportModel)
            } else {
                // A missing carport, or one whose model is null or empty, gives the generic
                // vehicle string instead.
                name = AvaCarApp.getInstance().getString(R.string.my_vehicle)
            }

            name
        } else {
            // Reaching here means TextUtils.isEmpty was false, which it also treats null as empty,
            // so name holds a non-empty string.
            this.name!!
        }
    }

    val carPhotoBitmap: Bitmap?
        /**
         * converts the byteArray of the car picture into a bitmap object.
         * @return carPicture a Bitmap object of the carPhoto or null, if no carPhoto is assigned
         */
        get() {
            val carPhotoByteArray = this.carPhoto


            return if (carPhotoByteArray != null) {
                // Decodes again on every access. BitmapFactory returns null when the bytes are not
                // a decodable image, so callers also get null in that case.
                BitmapFactory.decodeByteArray(carPhotoByteArray, 0, carPhotoByteArray.size)
            } else null
        }

    // Distance to the next inspection in kilometres, signed, or Integer.MIN_VALUE when unknown.
    // Status-based values are used only when the status is above 1 and both the unit and the
    // distance are non-negative.
    val remainingServiceDistance: Int
        get() {
            if (inspectionStatusDistance > 1 && inspectionUnitOfDistance >= 0 && inspectionDistance >= 0) {

                //If inspectionUnitOfDistance is in mile return converted kilometerValue
                val kilometerValue =
                    if (inspectionUnitOfDistance == 1) (inspectionDistance * 1.609344).toInt() else inspectionDistance
                // Status 2 returns the distance as it is and status 3 negates it. For example,
                // 1000 miles with status 3 gives (1000 * 1.609344).toInt() = 1609, returned as
                // -1609. Any other status above 1 falls through to the fallback below.
                if (inspectionStatusDistance == 2) {
                    return kilometerValue
                } else if (inspectionStatusDistance == 3) {
                    return -kilometerValue
                }
            }
            // Fallback from the maximum and elapsed fields, for example 30000 - 12000 = 18000.
            // Either one being negative, meaning still unknown, gives Integer.MIN_VALUE; the
            // result is truncated toward zero by toInt.
            return if (maxMilageToNextService < 0 || mileageSinceLasteMileageBasedService < 0)
                Integer.MIN_VALUE else
                (maxMilageToNextService - mileageSinceLasteMileageBasedService).toInt()
        }

    /**
     * The maintenance contract, or null if its id is not valid (<= 0).
     * Setting null stores an empty contract.
     */
    var validContractMaintenance: ContractMaintenance?
        get() = if (origContractMaintenance.id <= 0) {
            null
        } else {
            origContractMaintenance
        }
        set(value) {
            origContractMaintenance = value ?: ContractMaintenance()
        }

    // Same rule as the maintenance contract: a non-positive id reads as null, and setting null
    // stores a fresh empty CarCardData.
    var validMotorInsurance: CarCardData?
        get()=if (origMotorInsurance.id <= 0) {
            null
        } else {
            origMotorInsurance
        }
        set(value) {
            origMotorInsurance = value ?: CarCardData()
        }

    // A non-positive id reads as null, and setting null stores a fresh empty CarRequest.
    var validGuideInform :CarRequest?
        get()=if (origGuideInform.id <= 0){
            null
        }else{
            origGuideInform
        }
        set(value) {
            origGuideInform = value ?: CarRequest()
        }
    // A non-positive id reads as null, and setting null stores a fresh empty ContractWarranty.
    var validContractWarranty: ContractWarranty?
        get()=if (origContractWarranty.id <= 0) {
            null
        } else {
            origContractWarranty
        }
        set(value) {
            origContractWarranty = value ?: ContractWarranty()
        }


    /** The days to the next inspection service (remainingServiceTime), as ServiceFragment names it. */
    val remainingServiceDays: Int
        get() = remainingServiceTime

    // Days to the next inspection, built like remainingServiceDistance but with no unit
    // conversion: status 2 returns inspectionTime, status 3 returns its negation.
    val remainingServiceTime: Int
        get() {
            if (inspectionStatusTime > 1 && inspectionTime >= 0) {
                if (inspectionStatusTime == 2) {
                    return inspectionTime
                } else if (inspectionStatusTime == 3) {
                    return -inspectionTime
                }
            }

            // Example: 730 maximum days with 200 elapsed gives 530. Either value being negative
            // gives Integer.MIN_VALUE.
            return if (timeSinceLastTimeBasedService < 0 || maxDaysToNextService < 0)
                Integer.MIN_VALUE
            else
                (maxDaysToNextService - timeSinceLastTimeBasedService).toInt()
        }

    // Status 2 or 3 with a non-negative oilChangeTime gives that value, positive or negated; any
    // other case uses oilChangeDays.
    val oilChangeRemaining: Double
        get() {
            if (oilChangeStatusTime > 1 && oilChangeTime >= 0) {
                if (oilChangeStatusTime == 2) {
                    return oilChangeTime.toDouble()
                } else if (oilChangeStatusTime == 3) {
                    return (-oilChangeTime).toDouble()
                }
            }
            // An oilChangeDays of 1825 (5 * 365) or more is reported as Integer.MIN_VALUE. Smaller
            // values, including negatives and the UNKNOWN_VALUE default, are returned unchanged.
            return if (oilChangeDays >= 5 * 365) Integer.MIN_VALUE.toDouble() else this.oilChangeDays
        }

    // Kilometres left until the oil change. Status 2 or 3 with a known unit and distance gives the
    // converted value, positive or negated; every other path returns the same fallback as
    // oilChangeRemaining applies to days.
    val oilChangeDistanceLeft: Double
        get() {
            if (oilChangeStatusDistance > 1 && oilChangeUnitOfDistance >= 0 && oilChangeDistance >= 0) {

                //If oilChangeUnitOfDistance is in mile return converted kilometerValue
                val kilometerValue =
                    if (oilChangeUnitOfDistance == 1) (oilChangeDistance * 1.609344).toInt() else oilChangeDistance

                return if (oilChangeStatusDistance == 2) {
                    kilometerValue.toDouble()
                } else if (oilChangeStatusDistance == 3) {
                    (-kilometerValue).toDouble()
                } else {
                    // A status above 3 reaches this branch and gets the same result as the
                    // fallback at the end.
                    if (this.oilChangeDays >= 5 * 365) Integer.MIN_VALUE.toDouble() else this.oilChangeKilometer
                }
            }
            // oilChangeDays, not oilChangeKilometer, decides the cut-off here. For example, 2000
            // days with 5000 km still returns Integer.MIN_VALUE.
            return if (this.oilChangeDays >= 5 * 365) Integer.MIN_VALUE.toDouble() else this.oilChangeKilometer
        }


    // True for all four MQB variants, while isMqbA0OrMqbAb below covers only the first two.
    val isMqbPlatform: Boolean
        get() = carPlatform == CarPlatform.MQBA0 ||
                carPlatform == CarPlatform.MQBAB ||
                carPlatform == CarPlatform.MQB37W ||
                carPlatform == CarPlatform.MQB37W001

    val isMqbA0OrMqbAb: Boolean
        get() = carPlatform == CarPlatform.MQBA0 || carPlatform == CarPlatform.MQBAB

    val isPlatformUnknown: Boolean
        get() = carPlatform == null || carPlatform == CarPlatform.UNKNOWN

    val isPq: Boolean
        get() = carPlatform == CarPlatform.PQ

    val isElectric: Boolean
        get() = fuelType == FuelType.ELECTRIC

    val isFuelTypeUnknown: Boolean
        get() = fuelType == FuelType.UNKNOWN

    val hasVin: Boolean
        get() = !TextUtils.isEmpty(vin)

    // A null address counts the same as an empty one.
    val hasPartnerBTDeviceMacAddress: Boolean
        get() = partnerBTDeviceMacAddress?.isNotEmpty() ?: false

    val hasFavouriteServicePartnerId: Boolean
        get() = favouriteServicePartnerId?.isNotEmpty() ?: false

    // True only for a non-negative reading that is a multiple of 10 while mileageResolution is
    // still negative. For example, 12340.0 at -1 gives true, and -1.0 (unknown) gives false.
    val hasUnresolvedMileage: Boolean
        get() = if (odometer < 0) false else odometer % 10 == 0.0 && (mileageResolution < 0)

    // Electric vehicles count as low from 0 to 30 inclusive. Other fuel types count as low
    // strictly between 0 and 10, and never on a PQ platform. The -1.0 default is therefore never
    // low.
    val isFuelLow: Boolean
        get()= if (this.isElectric)
            0.0 <= fuelValue && fuelValue <= 30.0
        else
            fuelValue < 10 && fuelValue > 0 && !isPq

    // The threshold of 20 is inclusive, so exactly 20 already counts as high.
    val isDistanceSinceFuelUpdateHigh: Boolean
        get() = distanceSinceLastFuelUpdate >= 20

    // Electric vehicles need only the inspection lead; all others need both the inspection and oil
    // leads.
    val isAutomaticServiceLeadStrict: Boolean
        get() {
            return if (isElectric) {
                isAutomaticServiceLeadInspection
            } else {
                isAutomaticServiceLeadInspection && isAutomaticServiceLeadOil
            }
        }

    // Electric vehicles still need the inspection lead; for all others, either lead is enough.
    val isAutomaticServiceLeadLoose: Boolean
        get() {
            return if (isElectric) {
                isAutomaticServiceLeadInspection
            } else {
                (isAutomaticServiceLeadInspection || isAutomaticServiceLeadOil)
            }
        }

    // SECTION : notifications


    fun saveNotificationFlag(notificationType: String, flag: Boolean) {
        // The key joins the vehicle id and the type, for example "7_oil", so each vehicle stores
        // its own flag.
        val key = "${vehicleId}_$notificationType"
        PreferenceStore.INSTANCE.setBoolean(key, flag)
    }

    fun loadNotificationFlag(notificationType: String): Boolean {
        // When the vehicle key is absent, the bare type key acts as the shared default, and true
        // is used when that is absent too. Saving writes only the per-vehicle key.
        val defaultFlag = PreferenceStore.INSTANCE.getBooleanWithDefault(notificationType,true)
        return PreferenceStore.INSTANCE.getBooleanWithDefault("${vehicleId}_$notificationType", defaultFlag)
    }


    // Maps stored integers to fuel types. Each value equals its position in the list, and only
    // ELECTRIC and UNKNOWN are checked directly in this class.
    enum class FuelType(val value: Int) {
        UNKNOWN(0),                         // 0
        GASOLINE(1),                        // 1
        METHANOL(2),                        // 2
        ETHANOL(3),                         // 3
        DIESEL(4),                          // 4
        LPG(5),                             // 5
        CNG(6),                             // 6
        PROPANE(7),                         // 7
        ELECTRIC(8),                        // 8
        BI_FUEL_GASOLINE(9),                // 9
        BI_FUEL_METHANOL(10),               // 10
        BI_FUEL_ETHANOL(11),                // 11
        BI_FUEL_LPG(12),                    // 12
        BI_FUEL_CNG(13),                    // 13
        BI_FUEL_PROPANE(14),                // 14
        BI_FUEL_ELECTRIC(15),               // 15
        BI_FUEL_ELECTRIC_COMBUSTION(16),    // 16
        HYBRID_GASOLINE(17),                // 17
        HYBRID_ETHANOL(18),                 // 18
        HYBRID_DIESEL(19),                  // 19
        HYBRID_BATTERIE(20),                // 20
        HYBRID_BATTERIE_COMBUSTION(21),     // 21
        HYBRID_REGENERATION(22),            // 22
        BI_FUEL_DIESEL_DO_NOT_USE(23),
        NATURAL_GAS(24),                    // 24
        BI_FUEL_NATURAL_GAS(25),            // 25
        BI_FUEL_DIESEL(26),
        NATURAL_GAS_COMPRESSED(27),
        DUAL_FUEL_DIESEL_CNG(28),
        DUAL_FUEL_DIESEL_NG(29);

        companion object {

            /**
             * Java-callable static alias that delegates to findByValue.
             */
            @JvmStatic
            fun fromValue(value: Int): FuelType = findByValue(value)
            /**
             * Find the enum type which corresponds to the given enum value.
             *
             * @param value - value which specifies the enum type
             * @return Returns the matching FuelType
             */
            fun findByValue(value: Int): FuelType {
                // Linear search over all entries; a value with no matching entry, including any
                // negative value, returns UNKNOWN.
                for (item in FuelType.values()) {
                    if (item.value == value) {
                        return item
                    }
                }

                // Init by default with 0 (UNKNOWN)
                return FuelType.UNKNOWN
            }
        }
    }

    // Each platform has a unique id and a unique url code, and both can be looked up. UNKNOWN
    // holds 0 for both, so a lookup of 0 and an unmatched lookup give the same result.
    enum class CarPlatform(val id: Int, val url: Int) {
        UNKNOWN(0, 0),
        MQBAB(1, -58),
        MQBA0(2, -59),
        PQ(3, -60),
        CRAFTER(4, -61),
        VW526(5, -62),
        KWP2000(6, -57),
        AU65X(7, -65),
        AU49X(8, -64),
        AU21X(9, -63),
        MQB37W(10, -66),
        MQB37W001(11, -67);


        /**
         * Only MQBA0 and MQBAB map to MODEL_MQB and only PQ maps to MODEL_PQ. Every other
         * platform, the MQB37W ones included, gets the localized unknown string, which is read
         * from the app instance on each access.
         */
        val displayName: String
            get() =
                if (this == MQBA0 || this == MQBAB)
                    MODEL_MQB
                else if (this == PQ)
                    MODEL_PQ
                else AvaCarApp.getInstance().getString(R.string.unknown)


        companion object {
            const val MODEL_MQB = "MQB"
            const val MODEL_PQ = "PQ"

            // Java-callable static alias that delegates to findById.
            @JvmStatic
            fun fromId(id: Int): CarPlatform = findById(id)

            //// --------------------------------------------------------------------------------------------------------------------------------------
            ////
            ////	/// Searches the fitting CarPlatform to the given id
            ////	///
            ////	/// @param[in] id the id to search for
            ////	///
            ////	/// @returns The fitting  CarPlatform object. If no fitting object to the given id could be found a UNKNOWN CarPlatform will be returned.
            ////
            fun findById(id: Int): CarPlatform {
                // Returns the first entry whose id matches; since ids are unique, that is the only
                // match.
                for (item in CarPlatform.values()) {
                    if (item.id == id) {
                        return item
                    }
                }

                return CarPlatform.UNKNOWN
            }

            //// --------------------------------------------------------------------------------------------------------------------------------------
            ////
            ////	/// Searches the fitting CarPlatform to the given url
            ////	///
            ////	/// @param[in] url the url to search for
            ////	///
            ////	/// @returns The fitting  CarPlatform object. If no fitting object to the given url could be found a UNKNOWN CarPlatform will be returned.
            ////
            fun findByUrl(url: Int): CarPlatform {
                // Like findById, but matches the url code instead of the id.
                for (item in CarPlatform.values()) {
                    if (item.url == url) {
                        return item
                    }
                }

                return CarPlatform.UNKNOWN
            }
        }
    }


    // Equality uses only vehicleId, vin and name, so two vehicles that differ in every other field
    // are still equal.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false

        other as Vehicle

        if (vehicleId != other.vehicleId) return false
        if (vin != other.vin) return false
        return name == other.name
    }

    // Built from the same three fields as equals. Because they are vars, changing one changes the
    // hash of a vehicle already stored in a hash-based collection.
    override fun hashCode(): Int {
        var result = vehicleId.hashCode()
        result = 31 * result + (vin?.hashCode() ?: 0)
        result = 31 * result + (name?.hashCode() ?: 0)
        return result
    }

    // Lists every field, and the photo bytes are printed one by one through Arrays.toString, so a
    // vehicle with a photo gives a very long string.
    override fun toString(): String {
        return "Vehicle(id=$vehicleId, photoId=$photoId, vin=$vin, name=$name, lastConnectionTimestamp=$lastConnectionTimestamp, " +
                "licencePlate=$licencePlate, modelName=$modelName, origOdometer=$origOdometer, odometerTimestamp=$odometerTimestamp, " +
                "fuelValue=$fuelValue, fuelTimestamp=$fuelTimestamp, initialRegistrationDate=$initialRegistrationDate, checkDate=$checkDate, " +
                "oilChangeDays=$oilChangeDays, maxServiceDaysTimestamp=$maxServiceDaysTimestamp, oilChangeKilometer=$oilChangeKilometer, " +
                "maxServiceKilometerTimestamp=$maxServiceKilometerTimestamp, daysSinceService=$daysSinceService, " +
                "daysSinceServiceTimestamp=$daysSinceServiceTimestamp, milageSinceService=$mileageSinceService, " +
                "kilometerSinceServiceTimestamp=$kilometerSinceServiceTimestamp, oilChangeDaysTimestamp=$oilChangeDaysTimestamp, " +
                "oilChangeKilometerTimestamp=$oilChangeKilometerTimestamp, averageFuelConsumption=$averageFuelConsumption, " +
                "averageFuelConsumptionTimestamp=$averageFuelConsumptionTimestamp, favouriteServicePartnerId=$favouriteServicePartnerId, " +
                "carPhoto=${Arrays.toString(carPhoto)}, isServicePartnerForOilContacted=$isServicePartnerForOilContacted, " +
                "isServicePartnerForServiceContacted=$isServicePartnerForServiceContacted, isTireContacted=$isTireContacted, " +
                "isHideTireCard=$isHideTireCard, carPlatform=$carPlatform, counterForOilExpired=$counterForOilExpired, " +
                "counterForServiceExpired=$counterForServiceExpired, tireType=$tireType, timeSinceLastTimeBasedService=$timeSinceLastTimeBasedService, " +
                "mileageSinceLasteMileageBasedService=$mileageSinceLasteMileageBasedService, maxDaysToNextService=$maxDaysToNextService, " +
                "maxMilageToNextService=$maxMilageToNextService, distanceSinceLastFuelUpdate=$distanceSinceLastFuelUpdate, " +
                "mileageResolution=$mileageResolution, voltage=$voltage, isAutomaticServiceLeadInspection=$isAutomaticServiceLeadInspection, " +
                "isAutomaticServiceLeadOil=$isAutomaticServiceLeadOil, hasShownServicesNewsCard=$hasShownServicesNewsCard, isServicesActivated=$isServicesActivated" +
                ", partnerBTDeviceMacAddress=$partnerBTDeviceMacAddress, serverId=$serverId" +
                ", origContractWarranty=$origContractWarranty, origContractMaintenance=$origContractMaintenance" +
                ", origMotorInsurance=$origMotorInsurance, cruisingRange=$cruisingRange, adBlueRange=$adBlueRange" +
                ", isAdBlueWarnOne=$isAdBlueWarnOne, isAdBlueWarnTwo=$isAdBlueWarnTwo" +
                ", oilChangeStatusDistance=$oilChangeStatusDistance, oilChangeDistance=$oilChangeDistance, " +
                "oilChangeUnitOfDistance=$oilChangeUnitOfDistance, oilChangeStatusTime=$oilChangeStatusTime, oilChangeTime=$oilChangeTime, " +
                "inspectionStatusDistance=$inspectionStatusDistance, inspectionUnitOfDistance=$inspectionUnitOfDistance, inspectionDistance=$inspectionDistance, " +
                "inspectionStatusTime=$inspectionStatusTime, inspectionTime=$inspectionTime, fuelType=$fuelType, isActive=$isActive" +
                ", origGuideInform=$origGuideInform)"
    }


    // UNKNOWN_VALUE is the default for oilChangeDays and oilChangeKilometer. Being below 1825, it
    // passes through the oil getters unchanged and so equals the Integer.MIN_VALUE they return in
    // other unknown cases.
    companion object {
        const val UNKNOWN_VALUE = Integer.MIN_VALUE.toDouble() //-2_147_483_648 left in kilometers or days
    }


}
