/*
 * Reports whether the device runs API level 27 or higher.
 */
package app.core;

import android.os.Build;

public class VersionUtils {
    @Deprecated
    public static boolean isAtLeastOreoMr1() {
        return Build.VERSION.SDK_INT >= 27;
    }
}
