/*
 * Returns a Handler on the current thread's looper, or on the main looper if the thread has none.
 */
package app.core;

import android.os.Handler;
import android.os.Looper;

class HandlerFactory {
    static Handler createMainHandler() {
        if (Looper.myLooper() == null) {
            return new Handler(Looper.getMainLooper());
        }
        return new Handler();
    }
}
