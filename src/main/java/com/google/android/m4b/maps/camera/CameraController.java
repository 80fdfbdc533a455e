/*
 * Declares what a camera controller offers: reading the camera position, zoom and projection, and
 * moving or animating the camera by scroll, zoom, position, point or bounds. It also covers
 * applying a CameraUpdate object and registering camera listeners.
 */
package com.google.android.m4b.maps.camera;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.m4b.maps.remote.ICameraListener;
import com.google.android.m4b.maps.remote.ICancelableCallback;

/**
 * The camera controller is responsible for updating the camera position and
 * keeping track of the various listeners to the changes.
 */
public interface CameraController {
  /**
   * As an interface field this is implicitly public, static and final: latitude 0, longitude 0 at
   * zoom 1.
   */
  CameraPosition DEFAULT_CAMERA_POSITION = CameraPosition.fromLatLngZoom(
      new LatLng(0, 0), 1);

  float getZoomAt(LatLng latLng);

  CameraPosition getCameraForBounds(LatLngBounds bounds);

  void cancelAnimation();

  void scrollBy(float dx, float dy, int durationMs);

  void zoomByAmount(float amount, int durationMs);

  void zoomByAtPoint(float amount, int targetX, int targetY, int durationMs);

  void setViewportPadding(int paddingLeft, int paddingTop, int paddingRight, int paddingBottom);

  /**
   * Updates such as ZoomInUpdate first record their event type in events, then call back into this
   * controller, for example zoomByAmount(1f, durationMs).
   */
  void applyUpdate(CameraUpdate update, int durationMs, ICancelableCallback cb,
      CameraUpdateEvents events);

  void setOnCameraChangeListener(ICameraListener listener);

  void animateToPosition(CameraPosition update, int durationMs);

  void animateToLatLngZoom(LatLng latLng, float zoom, int durationMs);

  void animateToLatLng(LatLng latLng, int durationMs);

  /**
   * The bounds variants take padding values instead of a duration.
   */
  void animateToBounds(LatLngBounds bounds, int paddingSuggested, int paddingMinimum);

  void animateToBoundsPadded(LatLngBounds bounds, int paddingTop, int paddingBottom,
      int paddingLeftRight, int paddingSuggested);

  CameraPosition getCameraPosition();

  void zoomTo(float targetZoom, int durationMs);

  void moveToPosition(CameraPosition update, int durationMs);

  void setOnCameraMoveStartedListener(ICameraListener listener);

  float getZoom();

  void zoomToAtPoint(float targetZoom, int durationMs);

  void setOnCameraMoveListener(ICameraListener listener);

  Projection getProjection();
}
