package app.core;

/**
 * Told by AvaCarApp when the app goes to the background (its process lifecycle's ON_STOP).
 */
public interface AppLifecycleListener {
    void onAppStopped();
}
