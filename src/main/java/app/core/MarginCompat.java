/*
 * Reads and writes start and end margins on margin layout params, using the relative-margin
 * methods on API 17 and later and falling back to left and right margins on older versions.
 */
package app.core;

import android.os.Build;
import android.view.ViewGroup;

public final class MarginCompat {
    public static int getMarginEnd(ViewGroup.MarginLayoutParams marginLayoutParams) {
        // Below API 17 start maps to left and end to right, whatever the layout direction.
        if (Build.VERSION.SDK_INT >= 17) {
            return marginLayoutParams.getMarginEnd();
        }
        return marginLayoutParams.rightMargin;
    }

    public static void setMarginStart(ViewGroup.MarginLayoutParams marginLayoutParams, int margin) {
        if (Build.VERSION.SDK_INT >= 17) {
            marginLayoutParams.setMarginStart(margin);
        } else {
            marginLayoutParams.leftMargin = margin;
        }
    }

    public static int getMarginStart(ViewGroup.MarginLayoutParams marginLayoutParams) {
        if (Build.VERSION.SDK_INT >= 17) {
            return marginLayoutParams.getMarginStart();
        }
        return marginLayoutParams.leftMargin;
    }

    public static void setMarginEnd(ViewGroup.MarginLayoutParams marginLayoutParams, int margin) {
        if (Build.VERSION.SDK_INT >= 17) {
            marginLayoutParams.setMarginEnd(margin);
        } else {
            marginLayoutParams.rightMargin = margin;
        }
    }
}
