package app.core;

/**
 * Told by TripMapBinder how loading a trip's map went: loaded, no network, or not enough GPS
 * measurements to draw the route. onDataReady defaults to doing nothing.
 */
public interface ActivityListener {
    void onMapLoaded();

    void onNoInternet();

    void onNoGps();

    default void onDataReady() {
    }
}
