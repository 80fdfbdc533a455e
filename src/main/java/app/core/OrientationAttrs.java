package app.core;

/**
 * Holds the platform orientation attribute array and the index of its single entry.
 */
public final class OrientationAttrs {
    public static final int orientationIndex = 0;

    public static final int[] orientationAttrs = new int[] { android.R.attr.orientation };
}
