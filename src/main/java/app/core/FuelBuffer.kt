/*
 * Keeps recent fuel measurements in a first-in, first-out queue and averages them, so each reading
 * is smoothed over the earlier ones still held. updateMaxSize sets the capacity, addMeasurement
 * trims the queue to it before appending, and getAverageValue reads the mean. Callers share the
 * one instance because the constructor is private.
 */
package app.core

import de.daldazo.avacar.model.car.Vehicle
import java.util.LinkedList

class FuelBuffer private constructor(){

    private val buffer: LinkedList<Double> = LinkedList()

    companion object Defaults {
        private val TAG = FuelBuffer::class.java.simpleName
        // The capacity is shared and starts at 1 until updateMaxSize runs. Lowering it takes
        // effect on the next addMeasurement.
        private var maxBufferSize: Int = 1
        @JvmField var instance: FuelBuffer = FuelBuffer()
    }

    fun addMeasurement(value: Double) {
        // Evicts the oldest values before appending, keeping insertion order.
        while (buffer.size >= maxBufferSize) {
            VwcLogger.debug(TAG, "buffer size max filled, will removed oldest element")
            val oldestElement = buffer.pollFirst()
            VwcLogger.debug(TAG, oldestElement?.let {"Removed oldest element: $oldestElement"} ?: "Could not poll, wrong state in the App" )
        }
        if (buffer.offerLast(value)) {
            VwcLogger.debug(TAG, "Added new measurement to buffer: $value")
        }
        VwcLogger.debug(TAG, "Buffer size: ${buffer.size}")
    }

    /**
     * Updates max buffer size to 10 for pq and 1 for other vehicles
     */
    fun updateMaxSize(vehicle: Vehicle) {
        maxBufferSize = if (vehicle.isPq) 10 else 1
    }

    fun clear() {
        buffer.clear()
        VwcLogger.debug(TAG, "Cleared the fuel buffer, size: ${buffer.size}")
    }

    fun getAverageValue(): Double {
        // An empty buffer returns 0.0 instead of dividing by zero. Values 4.0 and 6.0 give 5.0.
        val average = if (buffer.size == 0) 0.0.also { VwcLogger.debug(TAG,"No values in buffer, return $it") } else {
            var sum = 0.0
            for (value in buffer) {
                sum += value
            }
            (sum / buffer.size).also { VwcLogger.debug(TAG,"Average Value of fuel state: $it") }
        }
        return average
    }
}
