/*
 * Deprecated static pass-through that returns a VelocityTracker's vertical velocity for one
 * pointer id.
 */
package app.core;

import android.view.VelocityTracker;

@Deprecated
public final class VelocityTrackerHelper {

    @Deprecated
    public static float getYVelocity(VelocityTracker velocityTracker, int pointerId) {
        float result = velocityTracker.getYVelocity(pointerId);
        return result;
    }
}
