/*
 * Holds one sampled reading of a trip: position, engine and motion values, with an id and a
 * sampling interval. Equality and hashing look only at id, so instances are matched by id alone
 * regardless of their other values.
 */
package app.core

class SmoothDriveMeasurement(
    override var id: Long = 0,
    var tripId: Long = 0,
    var timestamp: Long = 0,
    var latitude: Double = 0.toDouble(),
    var longitude: Double = 0.toDouble(),
    var rpm: Double = 0.toDouble(),
    var acceleration: Double = 0.toDouble(),
    var coolant: Double = 0.toDouble(),
    var isSmooth: Boolean = false,
    var speed: Double = 0.toDouble(),
    var jerk: Double = 0.toDouble(),
    var isSnapped: Boolean = false,
    var oilTemp: Double = 0.toDouble(),
    var turboBoosterPressure: Double = 0.toDouble(),
    var turboBoosterSpeed: Double = 0.toDouble(),
    var exhaustTemp: Double = 0.toDouble(),
    var intakeAirTemp: Double = 0.toDouble(),
    var throttleAbs: Double = 0.toDouble(),
    var throttleRel: Double = 0.toDouble(),
    override var interval: Long = -1,
    var torque: Double = 0.toDouble()
) : Identifiable, IntervalHolder {

    /**
     * An exact 0.0 in either coordinate counts as "no location", even though 0 is a valid latitude
     * or longitude.
     */
    val hasLocation: Boolean
        get() = latitude != 0.0 && longitude != 0.0

    /**
     * Altitude, heading and serverId are not constructor parameters, so they keep these defaults
     * until they are set after construction.
     */
    var altitude: Double = 0.toDouble()
    var heading: Double = 0.toDouble()

    var serverId: Long = -1

    /**
     * True only when the reading is snapped and all three engine values are exactly zero.
     */
    fun isSnappedAndZero(): Boolean = isSnapped && rpm == 0.0 && acceleration == 0.0 && coolant == 0.0

    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        // The exact class is compared, so a subclass instance is never equal to this class, even
        // with the same id.
        if (o == null || SmoothDriveMeasurement::class.java != o.javaClass) return false

        val that = o as SmoothDriveMeasurement

        return id == that.id
    }

    override fun hashCode(): Int {
        // Folds the 64-bit id into 32 bits. For example, id 0x100000001 gives 0x100000001 xor 0x1
        // = 0x100000000, which toInt truncates to 0.
        return (id xor id.ushr(32)).toInt()
    }

    override fun toString(): String {
        // Altitude, heading, serverId, interval, jerk and torque are left out of this text.
        return "SmoothDriveMeasurement{" +
            "id=" + id +
            ", tripId=" + tripId +
            ", timestamp=" + timestamp +
            ", latitude=" + latitude +
            ", longitude=" + longitude +
            ", rpm=" + rpm +
            ", acceleration=" + acceleration +
            ", coolant=" + coolant +
            ", isSmooth=" + isSmooth +
            ", speed=" + speed +
            ", snapped=" + isSnapped +
            ", oilTemp=" + oilTemp +
            ", turboBoosterPressure=" + turboBoosterPressure +
            ", turboBoosterSpeed=" + turboBoosterSpeed +
            ", exhaustTemp=" + exhaustTemp +
            ", intakeAirTemp=" + intakeAirTemp +
            ", throttleAbs=" + throttleAbs +
            ", throttleRel=" + throttleRel +
            '}'.toString()
    }
}
