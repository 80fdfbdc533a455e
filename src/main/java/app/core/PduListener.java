package app.core;

import java.util.List;

/**
 * Listener of PduManager (the PDU data collection): state of the onboarding tour, collection
 * progress, warning lights read from the vehicle and collection errors. Each callback has an empty
 * default, so listeners override only what they show.
 */
public interface PduListener {
    default void onStateChanged(TingelTourManager.TingelTourState state) {
    }

    default void onProgressCount(int count) {
    }

    default void onWarningLights(String vin, List<WarningLight> availableWarningLights) {
    }

    default void onPduError(String vin, String errorCode) {
    }
}
