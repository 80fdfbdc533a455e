// Stand-in for the m4b maps library (com.google.android.m4b.maps, outside code no registry serves):
// written from its callers in this project, with only the members they use.
package com.google.android.m4b.maps.camera;

import java.util.ArrayList;
import java.util.List;

/**
 * Records the camera updates that were applied, in order.
 */
public class CameraUpdateEvents {
    public enum EventType {
        CAMERA_UPDATE_ZOOM_IN
    }

    private final List<EventType> events = new ArrayList<>();

    public void record(EventType type) {
        events.add(type);
    }
}
