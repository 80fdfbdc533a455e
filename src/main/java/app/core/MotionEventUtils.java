/*
 * Static wrappers over MotionEvent: one returns the masked action, and one tests whether the
 * event's source has every bit of a given mask set.
 */
package app.core;

import android.view.MotionEvent;

public final class MotionEventUtils {
  @Deprecated
  public static int actionMasked(MotionEvent motionEvent) {
    return motionEvent.getActionMasked();
  }

  public static boolean hasSource(MotionEvent motionEvent, int source) {
    return (source & motionEvent.getSource()) == source;
  }
}
