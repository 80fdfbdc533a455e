// Stand-in for the m4b maps library (com.google.android.m4b.maps, outside code no registry serves):
// written from its callers in this project, with only the members they use.
package com.google.android.m4b.maps.camera;

/**
 * Is told of each camera update that was applied; nothing reads them back, so none is kept.
 */
public class CameraUpdateEvents {
    public enum EventType {
        CAMERA_UPDATE_ZOOM_IN
    }

    public void record(EventType type) {
    }
}
