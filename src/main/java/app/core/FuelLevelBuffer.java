package app.core;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.model.car.Vehicle;

import java.util.LinkedList;

/**
 * Buffer of received fuel level measurements. Holds up to 10 or 1 values, depending on the
 * configured vehicle.
 */
public class FuelLevelBuffer {

    private final static String TAG = "WOY18FQFg3";

    private LinkedList<Double> values = new LinkedList<>();
    /**
     * Static, so it is shared across instances, while values belong to INSTANCE. It stays 1 until
     * configure runs.
     */
    private static int maxSize = 1;
    public static FuelLevelBuffer INSTANCE = new FuelLevelBuffer();

    private FuelLevelBuffer() {
    }

    /**
     * Computes the average of the buffered values.
     *
     * @return The average fuel level value, 0.0 if the buffer is empty
     */
    public double getAverage() {
        // An empty buffer returns 0.0, which cannot be told apart from a real average of zero.
        double result = 0;

        if (values.size() == 0) {
            AppLog.error(TAG, "No values in buffer, return 0.0");
            AvaCarApp.getInstance().logEvent(TAG, "No values in buffer, return 0.0");
        } else {

            for (Double value : values) {
                result += value;
            }

            // For example, 40, 42 and 44 sum to 126, and 126 / 3 = 42.
            result /= values.size();

            AppLog.error(TAG, "Average Value of fuel state: " + result);
            AvaCarApp.getInstance().logEvent(TAG, "Average Value of fuel state: " + result);
        }
        return result;
    }

    /**
     * Empties the buffer.
     */
    public void clear() {
        values.clear();
        AppLog.error(TAG, "Cleared the fuel buffer, size: " + values.size());
    }

    /**
     * Adds a value to buffer for fuel level measurement. If the buffer is full, the oldest
     * value is removed first.
     *
     * @param measurement measurement of fuel
     */
    public void add(double measurement) {

        // When full, the oldest values are dropped until there is room for the new one. With maxSize 10, the
        // eleventh add removes the first value.
        while (values.size() >= maxSize) {
            AppLog.error(TAG, "buffer size max filled, will removed oldest element");
            AvaCarApp.getInstance().logEvent(TAG, "buffer size max filled, will removed oldest element");

            // pollFirst returns null on an empty list instead of throwing, so the null branch logs
            // that case.
            Double oldest = values.pollFirst();

            if (oldest != null) {
                AppLog.error(TAG, "Removed oldest element: " + oldest);
                AvaCarApp.getInstance().logEvent(TAG, "Removed oldest element: " + oldest);
            } else {
                AppLog.error(TAG, "Could not poll, wrong state in the App");
                AvaCarApp.getInstance().logEvent(TAG, "Could not poll, wrong state in the App");
            }
        }

        if (values.offerLast(measurement)) {
            AppLog.error(TAG, "Added new measurement to buffer: " + measurement);
            AvaCarApp.getInstance().logEvent(TAG, "Added new measurement to buffer: " + measurement);
        }

        AppLog.error(TAG, "Buffer size: " + values.size());
        AvaCarApp.getInstance().logEvent(TAG, "Buffer size: " + values.size());
    }

    /**
     * Sets the maximum buffer size for the given vehicle: 10 values if it uses fuel averaging,
     * otherwise 1.
     *
     * @param vehicle the vehicle to configure the buffer for
     */
    public void configure(Vehicle vehicle) {
        // Existing values are not trimmed here. Only later add calls remove entries.
        maxSize = vehicle.isPq() ? 10 : 1;
    }
}
