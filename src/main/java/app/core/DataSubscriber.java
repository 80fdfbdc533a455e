package app.core;

/**
 * Receives the dongle signals it subscribed to at VehicleDataHub (the signal names come from the
 * class's Subscribable annotation): values by type, or whole objects for "ALL_DONGLE_VALUES".
 */
public interface DataSubscriber {
    default void onDoubleValue(String name, double value) {
    }

    default void onBooleanValue(String name, boolean value) {
    }

    default void onStringValue(String name, String value) {
    }

    default void onDataObject(TimestampedDataObject dataObject) {
    }
}
