/*
 * Brackets code in named system trace sections, calling android.os.Trace only on API level 18 and
 * above and doing nothing otherwise.
 */
package app.core;

import android.os.Build;
import android.os.Trace;

public final class TraceUtils {

    public static void endSection() {
        if (Build.VERSION.SDK_INT >= 18) {
            Trace.endSection();
        }
    }

    public static void beginSection(String pFunctionName) {
        if (Build.VERSION.SDK_INT >= 18) {
            Trace.beginSection(pFunctionName);
        }
    }
}
