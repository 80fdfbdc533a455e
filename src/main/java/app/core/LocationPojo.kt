/*
 * Pairs a timestamp with an optional Location and copies its coordinates into plain doubles once,
 * at construction, using 0.0 when the location is null.
 */
package app.core

import android.location.Location

data class LocationPojo(
    val timestamp: Long = 0,
    val location: Location? = null
) {
    var latitude: Double = location?.latitude ?: 0.0
        private set
    var longitude: Double = location?.longitude ?: 0.0
        private set
    var altitude: Double = location?.altitude ?: 0.0
        private set
    /**
     * Location speed is a Float, widened here to Double.
     */
    var speed: Double = location?.speed?.toDouble() ?: 0.0
        private set
}
