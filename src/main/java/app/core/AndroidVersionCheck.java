/*
 * Static checks of the running Android version. isAtLeastS also accepts preview builds whose
 * codename sorts at or after the target codename.
 */
package app.core;

import android.os.Build;

public class AndroidVersionCheck {

    /**
     * Android 12
     */
    public static boolean isAtLeastS() {
        // Preview builds of the next release still report the older SDK_INT, so the codename check
        // catches them.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                || isPreviewAtLeast("S", Build.VERSION.CODENAME);
    }

    /**
     * Android 11, API30
     */
    @Deprecated
    public static boolean isAtLeastR() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }

    protected static boolean isPreviewAtLeast(String targetCodeName, String thisCodeName) {
        if ("REL".equals(thisCodeName)) {
            // this is a release build
            return false;
        }
        // The comparison is lexicographic. Codename "S" against target "S" gives 0, which is true.
        // Codename "R" gives a negative result, which is false.
        return thisCodeName.compareTo(targetCodeName) >= 0;
    }
}
