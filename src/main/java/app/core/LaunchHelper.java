package app.core;

import android.app.Activity;

/**
 * Called by the launcher when it is created; records how the app was launched.
 */
public final class LaunchHelper {
    private static final String TAG = "LaunchHelper";

    private LaunchHelper() {
    }

    public static void onCreate(Activity activity) {
        VwcLogger.debug(TAG, "launched by " + activity.getIntent());
    }
}
