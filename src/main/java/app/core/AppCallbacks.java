package app.core;

/**
 * What the app offers the PDU data collector (see PduManager.createCollector).
 */
public interface AppCallbacks {
    void refreshCars();

    void pauseTracking();

    void startDocumentConsentIfNeeded();
}
