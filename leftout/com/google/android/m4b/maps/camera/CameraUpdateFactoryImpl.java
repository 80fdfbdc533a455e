/*
 * Builds the camera update objects for each kind of camera change and returns each one wrapped by
 * ObjectWrapper as the IObjectWrapper the base factory's methods return. Nothing here moves the
 * camera: an update only acts once it is applied to a camera controller, as ZoomInUpdate shows by
 * calling zoomByAmount. The two zoom steps reuse one shared instance each, while every other
 * method allocates a new update that holds its arguments.
 */
package com.google.android.m4b.maps.camera;

import com.google.android.m4b.maps.model.CameraPosition;
import com.google.android.m4b.maps.model.LatLng;
import com.google.android.m4b.maps.model.LatLngBounds;
import com.google.android.m4b.maps.remote.CameraUpdateFactoryBase;
import com.google.android.m4b.maps.wrapper.ObjectWrapper;

/**
 * Factory for creating various camera updates.
 */
public final class CameraUpdateFactoryImpl extends CameraUpdateFactoryBase {

  /**
   * Zooming in or out by one step takes no arguments, so every zoomIn and zoomOut call wraps one
   * of these same two objects.
   */
  private static final CameraUpdate ZOOM_IN_UPDATE = new ZoomInUpdate();
  private static final CameraUpdate ZOOM_OUT_UPDATE = new ZoomOutUpdate();

  @Override
  public final com.google.android.m4b.maps.wrapper.IObjectWrapper zoomIn() {
    return ObjectWrapper.wrap(ZOOM_IN_UPDATE);
  }

  @Override
  public final com.google.android.m4b.maps.wrapper.IObjectWrapper zoomBy(float amount) {
    // The amount is stored as given, with no range check here, so a negative value reaches the
    // update unchanged.
    return ObjectWrapper.wrap(new ZoomByFactor(amount));
  }

  @Override
  public final com.google.android.m4b.maps.wrapper.IObjectWrapper scrollBy(float xPixel, float yPixel) {
    return ObjectWrapper.wrap(new ScrollByPixels(xPixel, yPixel));
  }

  /**
   * The target point is in integer screen coordinates, unlike the float pixel offsets scrollBy
   * takes.
   */
  @Override
  public final com.google.android.m4b.maps.wrapper.IObjectWrapper zoomByAtPoint(float amount, int targetX, int targetY) {
    return ObjectWrapper.wrap(new ZoomByAtPoint(amount, targetX, targetY));
  }

  @Override
  public final com.google.android.m4b.maps.wrapper.IObjectWrapper newCameraPosition(CameraPosition cameraPosition) {
    return ObjectWrapper.wrap(new NewCameraPosition(cameraPosition));
  }

  @Override
  public final com.google.android.m4b.maps.wrapper.IObjectWrapper newLatLng(LatLng latLng) {
    return ObjectWrapper.wrap(new NewLatLng(latLng));
  }

  @Override
  public final com.google.android.m4b.maps.wrapper.IObjectWrapper newLatLngZoom(LatLng latLng, float zoom) {
    return ObjectWrapper.wrap(new NewLatLngZoom(latLng, zoom));
  }

  @Override
  public final com.google.android.m4b.maps.wrapper.IObjectWrapper newLatLngBounds(LatLngBounds bounds, int padding) {
    return ObjectWrapper.wrap(new NewLatLngBounds(bounds, padding));
  }

  /**
   * The arguments reach the update in the same order, bounds, width, height, padding, so swapping
   * width and height here would silently change the result.
   */
  @Override
  public final com.google.android.m4b.maps.wrapper.IObjectWrapper newLatLngBoundsPadding(LatLngBounds bounds, int width,
      int height, int padding) {
    return ObjectWrapper.wrap(new NewLatLngBoundsPadding(bounds, width, height, padding));
  }

  @Override
  public final com.google.android.m4b.maps.wrapper.IObjectWrapper zoomOut() {
    return ObjectWrapper.wrap(ZOOM_OUT_UPDATE);
  }

  @Override
  public final com.google.android.m4b.maps.wrapper.IObjectWrapper zoomTo(float zoom) {
    return ObjectWrapper.wrap(new ZoomToLevel(zoom));
  }
}
