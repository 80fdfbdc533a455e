package de.daldazo.avacar.model.car

import android.content.Context
import android.graphics.Bitmap
import de.daldazo.avacar.AvaCarApp
import de.daldazo.avacar.persistence.AvaCarDatabase
import de.daldazo.vwconnect.R
import app.core.ActiveVehicleManager
import app.core.Identifiable
import app.core.VwcLogger
import app.core.PreferenceStore
import app.core.RemoteIdentifiable
import app.core.ScoreDao
import app.core.TripCalculator
import java.io.Serializable
import kotlin.math.pow

/**
 * Model class for trips.
 */
open class Trip : Identifiable, RemoteIdentifiable, Serializable, app.core.Model {
    /**
     * The unique id.
     */
    override var id: Long = 0

    /**
     * The offset of the odometer.
     */
    var odometerOffset: Double = 0.0

    /**
     * The documents (trip-note photos) of the trip; null when the restore could not load them.
     */
    var documents: MutableList<CarDocument>? = mutableListOf()

    /**
     * The end odometer-value. Values that are not positive are stored as zero.
     */
    var endOdometer = 0.0
        set(value) { field = if (value > 0) value else 0.0}

    /**
     * The odometer-value when the trip was started.
     */
    var initialOdometer = 0.0

    /**
     * The trip length in km, as the recorder writes it (the row's `distance` column); the start
     * odometer-value is endOdometer - startOdometer.
     */
    var startOdometer = 0.0

    /**
     * State: closed
     */
    var closed = false

    var state = 0
    var isInitial = false
    val isManual get() = isInitial

    var tripCount = 0

    var pageNumber = 0
    @get:JvmName("isOdometerValid")
    var odometerValid = false

    /**
     * True while the trip is recorded (the row's `is_active`, also read as isActive); its length is
     * then not recomputed.
     */
    var calculated = false

    /**
     * An image of the trip.
     */
    @Transient
    var image: Bitmap? = null

    /**
     * Is the trip already synced?
     */
    var isSynced = false


    var minOdometer = -1.0
    var maxOdometer = -1.0
    var minSpeed = -1.0
    var maxSpeed = 0.0
    var avgSpeed = 0.0
    var averageFuelUse = -1.0
    var fuelEstimateValue = -1.0
    var elapsedSeconds = -1.0
    var idleSeconds = -1.0
    var fuelUsed = -1.0
    var coolantMax = -1.0
    var brakeCount = -1.0
    var accelCount = -1.0
    var pauseSeconds = -1.0
    var privateId: Long = -1

    var exported = false
    @get:JvmName("isAutoCalc")
    var autoCalc = true
    var minAltitude = -1000.0
    var maxAltitude = -1000.0
    var minTemperature = -1000.0
    var maxTemperature = -1000.0
    var minEngineTemp = -1000.0
    var maxEngineTemp = -1000.0
    var minOilTemp = -1000.0
    var maxOilTemp = -1000.0
    var avgTempStored = -1000.0
    var medianTemp = -1000.0

    /**
     * The ID of the trip in the server database.
     */
    override var serverId:Long = -1

    // Further columns of the trip row, as the Room DAO (TripDaoImpl) binds and reads them.
    var startLongitude = 0.0
    var startLatitude = 0.0
    var endLongitude = 0.0
    var endLatitude = 0.0
    var endPoint: String? = null
    var startGspStatus = 0
    var endGspStatus = 0
    var adapterName: String? = null
    var startFuelState = -1.0
    var endFuelState = 0.0
    var startAverageConsumption = -1.0
    var endAverageConsumption = 0.0
    var startNextServiceTime = -1.0
    var endNextServiceTime = 0.0
    var startNextServiceDistance = -1.0
    var endNextServiceDistance = 0.0
    var startOilChangeTime = -1.0
    var endOilChangeTime = 0.0
    var startOilChangeDistance = -1.0
    var endOilChangeDistance = 0.0
    var gapState = 0
    var boostPressureMin = -1000.0
    var boostPressureMax = -1000.0
    var boostSpeedMin = -1000.0
    var boostSpeedMax = -1000.0
    var intakeAirAvg = -1000.0
    var oilTemperatureAvg = -1000.0
    var throttlePositionAbsMin = -1000.0
    var throttlePositionAbsMax = -1000.0
    var exhaustTemperatureMax = -1000.0
    var tripCoolantTemperatureAvg = -1000.0
    var isActive: Boolean
        get() = calculated
        set(value) {
            calculated = value
        }
    var isSentToWxp = false

    /**
     * The title of the trip.
     */
    var title = ""

    /**
     * The description of the trip.
     */
    var description = ""

    /**
     * The start time in milliseconds since Epoch.
     */
    var startTime:Long = -1

    /**
     * The end time in milliseconds since Epoch.
     */
    var endTime:Long = -1

    /**
     * The type of the trip.
     */
    var tripType = TripType.getDefaultType()

    /**
     * The end location.
     */
    var endLocation = ""

    /**
     * The ID of the vehicle.
     */
    var vehicleId:Long = -1

    /**
     * The start location.
     */
    var startLocation = ""

    /**
     * The name of the route
     */
    var routeName = ""

    /**
     * A note.
     */
    var note = ""

    /**
     * Updates the start odometer-value for this trip.
     * If the value to be set is not positive the stored value is set to zero ('safe update')
     * @param startOdometer the value to be used as start odometer-value
     */
    fun updateStartOdometer(startOdometer:Double) {
        this.startOdometer = if (startOdometer > 0) startOdometer else 0.0
    }

    /**
     * Returns 'true' if endOdometer - startOdometer is less than the end odometer-value
     * of the previous trip.
     * @return true if the trip is shorter than the previous one, false otherwise or if there is no previous trip
     */
    fun isShorterThanPrevious(): Boolean {
        val myLength = endOdometer - startOdometer
        val previousTrip = AvaCarDatabase.getInstance().assetDao.findLastInactiveTripBefore(vehicleId, startTime)
        return previousTrip != null && myLength < previousTrip.endOdometer
    }

    /**
     * Returns startOdometer, filling it once from TripCalculator.getDistance when no length is
     * stored (0) and the trip is no longer recorded; a recorded length is kept.
     */
    val tripLength: Double
        get() {
            // Compute the length when none is stored yet and the trip is not being recorded
            if (startOdometer == 0.0 && !calculated) {
                startOdometer = TripCalculator.getDistance(this)
            }

            return startOdometer
        }

    /**
     * Get the distance travelled in this trip.
     * If the trip is shorter than the previous one, the difference between the end odometer states
     * of this and the previous trip is used.
     * @return the trip length
     */
    fun getDistanceTravelled(): Double {
        if (isShorterThanPrevious()) {
            // The non-null assertion relies on isShorterThanPrevious() having just found this
            // previous trip with the same query.
            val previousTrip = AvaCarDatabase.getInstance().assetDao.findLastInactiveTripBefore(vehicleId, startTime)!!
            if (previousTrip.id != id) {
                return endOdometerState - previousTrip.endOdometerState
            }
        }

        return startOdometer
    }

    /**
     * The trip length, as the row's `distance` column holds it (the totals sum that column): the
     * value of startOdometer.
     */
    var distance: Double
        get() = startOdometer
        set(value) {
            startOdometer = value
        }

    /**
     * The end odometer state; without an end odometer-value it is derived from the previous trip.
     */
    val endOdometerState:Double
        get() {
            if (isInitial) {
                return endOdometer
            }

            val previousTrip = AvaCarDatabase.getInstance().assetDao.findLastInactiveTripBefore(vehicleId, startTime)

            // This getter recurses through earlier trips of the vehicle, one database lookup per
            // step. It stops at an initial trip, at a trip with no previous trip, or where the
            // previous trip is the trip itself; the id checks keep a trip from recursing into
            // itself.
            return if (endOdometer == 0.0) {
                // Without an end value the state is the previous trip's state plus startOdometer.
                // For example, a previous state of 5000 and startOdometer 12 give 5012.
                if (previousTrip != null && previousTrip.id != id) previousTrip.endOdometerState + startOdometer else startOdometer
            } else if (previousTrip != null && previousTrip.id != id && endOdometer == previousTrip.endOdometer) {
                val adjustedStart = getAdjustedStart()
                // When the end value repeats the previous trip's, the larger of startOdometer +
                // getAdjustedStart() and endOdometer is used.
                if (startOdometer + adjustedStart > endOdometer) {
                    startOdometer + adjustedStart
                } else {
                    endOdometer
                }
            } else {
                endOdometer
            }
        }

    /**
     * Get the fuel estimate of this trip, capped at 10000.
     * @return the fuel estimate
     */
    open val fuelEstimate: Int
        get() {
            // Initial trips always report 0, before any lookup.
            if (isInitial) {
                return 0
            }

            var fuelEstimate = 0.0

            // Use the stored score if there is one
            val achievement = ScoreDao.getInstance().findScoreBetween(vehicleId, id)
            // A stored score is returned as is, without the 10000 cap.
            if (achievement != null) {
                return achievement.points
            }

            // Otherwise compute it from the trip statistic
            val statistic = AvaCarDatabase.getInstance().debugDao.findStatistic(this)
            if (statistic != null) {
                val score = statistic.aggregatedResult.toFloat() / 100.0f
                if (score > 0.6f) {
                    // Subtracting the value at 0.6 makes the curve start at zero at the threshold, so
                    // scores at or below 0.6 give 0 with no jump above it. For example, a score of 80
                    // gives 1.1636^5 - 0.8727^5, about 2.13 - 0.51 = 1.62, per unit of trip length.
                    fuelEstimate = (score * 1.4545).pow(5.0) - (0.6 * 1.4545).pow(5.0)
                }

                // Scale by the trip length
                fuelEstimate *= tripLength
            }

            // Cap at 10000
            return if (fuelEstimate > 10000) 10000 else Math.round(fuelEstimate).toInt()
        }

    /**
     * Get the average speed for this trip, weighted by the time between the samples
     * @return the average speed for the trip
     */
    fun getAverageSpeed(): Double {
        var totalDistance = 0.0
        var totalDt = 0.0
        val samples = AvaCarDatabase.getInstance().locationDao.getAllSamples(this)
        val i = samples.listIterator()
        var lastTime: Long = -1
        // The first sample is weighted with a fixed 5000 as its time span. For speeds 10 at t=0
        // and 20 at t=1000 this gives (10*5000 + 20*1000) / 6000, about 11.67.
        if (i.hasNext()) {
            var m = i.next()
            lastTime = m.timestamp
            totalDistance = (m.speed*5000)
            totalDt = 5000.toDouble()
        }
        while (i.hasNext()) {
            val m = i.next()
            // Samples with equal timestamps add no weight. An empty sample list returns 0.
            val dt = m.timestamp - lastTime
            lastTime = m.timestamp
            totalDistance += m.speed * dt
            totalDt += dt
        }
        return if (totalDt == 0.0) 0.0 else totalDistance / totalDt
    }

    /**
     * Get endOdometer - startOdometer, corrected against the previous trip of the vehicle; a trip
     * added by hand is not corrected, so its previous trip is not looked up.
     * @return the adjusted value
     */
    fun getAdjustedStart(): Double {
        val previousTrip = if (isInitial) null else AvaCarDatabase.getInstance().assetDao.findLastInactiveTripBefore(vehicleId, startTime)
        var adjustedStart = endOdometer - startOdometer
        if (previousTrip == null || previousTrip.id == id || isInitial) {
            // Without a usable previous trip negative values are clamped to zero
            if (adjustedStart < 0) {
                adjustedStart = 0.0
            }
        } else {
            // If the value is less than the previous trip's end odometer-value, use the previous trip's end odometer state
            if (adjustedStart < previousTrip.endOdometer) {
                val lastTripEndOdometer = previousTrip.endOdometerState
                VwcLogger.debug(
                    "Trip",
                    "Trip #" + this.id + "'s startOdometerState (" + adjustedStart + ") is less than previous Trip's endOdometerState/lastTripEndOdometer (" + lastTripEndOdometer + "), so return lastTripEndOdometer (" + lastTripEndOdometer + ") instead."
                )
                adjustedStart = lastTripEndOdometer
            }
        }

        return adjustedStart
    }

    class TripType(name:String, private val textId:Int) : Serializable {
        companion object {
            /**
             * The registry must be declared before the constants, because each constructor's init
             * block writes into it during companion initialization.
             */
            private val registry = HashMap<String, TripType>()

            @JvmField var BUSINESS = TripType("BUSINESS", R.string.trip_type_business_trip)
            @JvmField var PRIVATE = TripType("PRIVATE", R.string.trip_type_private)
            @JvmField var TRIP_TO_WORK = TripType("TRIP_TO_WORK", R.string.trip_type_trip_to_work)
            @JvmField var CUSTOM_ONE = TripType("CUSTOM_ONE", R.string.trip_type) // the name is defined in the app settings
            @JvmField var CUSTOM_TWO = TripType("CUSTOM_TWO", R.string.trip_type) // the name is defined in the app settings

            fun getDefaultType():TripType {
                // first() throws when the stored key is not in getAllTypes(), e.g. a custom type
                // while background sync is unsupported.
                return getAllTypes().first { it.getValue() == PreferenceStore.INSTANCE.getStringWithDefault("default_trip_type", PRIVATE.getValue()) }
            }

            @JvmStatic
            fun fromKey(tripType:String):TripType {
                // An unknown key throws a NullPointerException.
                return registry[tripType]!!
            }

            @JvmStatic
            fun getAllTypes():Array<TripType> {
                if(AvaCarApp.supportsBackgroundSync()) {
                    return arrayOf(BUSINESS, PRIVATE, TRIP_TO_WORK, CUSTOM_ONE, CUSTOM_TWO)
                }

                return arrayOf(BUSINESS, PRIVATE, TRIP_TO_WORK)
            }
        }

        init {
            TripType.registry[name] = this
        }

        fun getValue():String {
            return key
        }

        val key:String = name

        private fun readResolve(): Any = fromKey(key)

        fun getLabel(context: Context):String {
            // Custom types take their label from the preferences, falling back to the numbered
            // individual name.
            if (this == CUSTOM_ONE) {
                return PreferenceStore.INSTANCE.getStringWithDefault("default_trip_type_custom_name_one", context.getString(
                    R.string.trip_type_individual_name, "1"))!!
            } else if (this == CUSTOM_TWO) {
                return PreferenceStore.INSTANCE.getStringWithDefault("default_trip_type_custom_name_two", context.getString(
                    R.string.trip_type_individual_name, "2"))!!
            }

            return context.getString(textId)
        }

        val ordinal: Int
            get() = getAllTypes().indexOf(this)
    }

    /** Model/TimestampHolder: the local row id, as the DAOs and the backup queue use it. */
    override fun getTimestamp(): Long = id

    override fun setTimestamp(timestamp: Long) {
        id = timestamp
    }

    /** The trip duration (Kotlin callers read it as trip.duration). */
    override fun getDuration(): Long {
            // In state 2 the stored duration is used as is
            if (state == 2) {
                return privateId
            }
            return if (endTime > startTime) {
                val computedDuration = endTime - startTime
                // A negative privateId, or one longer than the time span, is replaced by the span.
                // For example, start 1000 and end 61000 give 60000 when privateId is -1, but 30000
                // when privateId is 30000.
                if (privateId < 0 || privateId > computedDuration) {
                    computedDuration
                } else {
                    privateId
                }
            } else {
                // When endTime is not after startTime, privateId is returned even if it is -1.
                privateId
            }
        }

    /**
     * Compare another object with this instance, to see if they are the same object
     * @param another the other object to test for equality
     * @return true, if this object is the same as the object in question
     */
    override fun equals(another: Any?): Boolean {
        if (this === another) return true
        // Equality depends only on id, so trips with the same id are equal, including new trips
        // that still have the default 0.
        if (another == null || javaClass != another.javaClass) return false

        val trip = another as Trip

        return id == trip.id
    }

    /**
     * Get a hash code value for this object
     * @return an integer value of this object
     */
    override fun hashCode(): Int {
        // This folds the 64-bit id into 32 bits the same way Long.hashCode does, which keeps it
        // consistent with equals.
        return (id xor id.ushr(32)).toInt()
    }

    companion object {
        fun createNow():Trip {
            return createAt(System.currentTimeMillis())
        }

        /**
         * Creates an initial trip at the given time, setting the start and end time to this value.
         * If there is a previous trip, it is marked as initial as well, its endOdometer is taken over
         * and the startOdometer of the new trip is set to zero.
         * @param time the start and end time of the trip
         * @return the created trip
         */
        fun createAt(time: Long = System.currentTimeMillis()):Trip {
            val trip = Trip()
            trip.startTime = time
            trip.endTime = time
            trip.isInitial = true
            trip.vehicleId = ActiveVehicleManager.ensureCurrentVehicle().id

            // Set the (initial) endOdometer
            val previousTrip = AvaCarDatabase.getInstance().assetDao.findLastInactiveTripBefore(trip.vehicleId, trip.startTime)
            if(previousTrip != null) {
                // The previous trip is only changed in memory here; this method does not save it.
                previousTrip.isInitial = true
                trip.endOdometer = previousTrip.endOdometer
                // Passing 0.0 stores 0 as the start odometer-value.
                trip.updateStartOdometer(0.0)
            }

            return trip
        }
    }
}
