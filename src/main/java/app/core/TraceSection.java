/*
 * Wraps android.os.Trace; each begin must be paired with end on the same thread.
 */
package app.core;

import android.os.Trace;

final class TraceSection {

    public static void begin(String str) {
        Trace.beginSection(str);
    }

    public static void end() {
        Trace.endSection();
    }
}
