package app.core;

/**
 * Told by AvaCarApp when the app comes back to the foreground and has refreshed its vehicles.
 */
public interface AppLifecycleListener {
    void onAppStopped();
}
