package app.core;

import java.util.List;

/**
 * Result of TripRouteMapper.snapRouteAsync, delivered on its background thread: the measurements
 * snapped to roads, or a failure when the request failed or returned nothing.
 */
public interface SnapCallback {
    void onSnapFailed();

    void onSnapped(List<SmoothDriveMeasurement> snapped);
}
