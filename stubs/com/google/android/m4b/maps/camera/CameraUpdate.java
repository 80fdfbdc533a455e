// Stand-in for the m4b maps library (com.google.android.m4b.maps, outside code no registry serves):
// written from its callers in this project, with only the members they use.
package com.google.android.m4b.maps.camera;

/**
 * A camera update that applies itself to a camera controller.
 */
public interface CameraUpdate {
    void applyZoomIn(CameraController callback, int durationMs, CameraUpdateEvents events);
}
