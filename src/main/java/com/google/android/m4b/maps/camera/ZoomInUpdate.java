/*
 * Zooms in by one level: records a ZOOM_IN event, then asks the controller to zoom by one.
 */
package com.google.android.m4b.maps.camera;

/** Camera update that zooms in by one level. */
final class ZoomInUpdate implements CameraUpdate {

  @Override
  public final void applyZoomIn(CameraController callback, int durationMs, CameraUpdateEvents
      events) {
    events.record(CameraUpdateEvents.EventType.CAMERA_UPDATE_ZOOM_IN);
    callback.zoomByAmount(1f, durationMs);
  }

  @Override
  public final String toString() {
    // Returns the event type's name as text.
    return CameraUpdateEvents.EventType.CAMERA_UPDATE_ZOOM_IN + "";
  }
}
