/*
 * A single callback that takes a MotionEvent and returns a boolean.
 */
package app.core;

import android.view.MotionEvent;

public interface TouchListener {
    boolean onTouchEvent(MotionEvent ev);
}
