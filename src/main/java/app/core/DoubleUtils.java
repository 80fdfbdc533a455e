package app.core;

/**
 * Exact comparisons of floating point values, as the challenge limits and the vehicle JSON use
 * them to tell set values from their sentinels (Float.MAX_VALUE, -Float.MAX_VALUE, -1, NaN).
 * Double.compare makes NaN equal to NaN, so a NaN sentinel can be recognised.
 */
public final class DoubleUtils {

    private DoubleUtils() {
    }

    public static boolean isEqual(double a, double b) {
        return Double.compare(a, b) == 0;
    }

    public static boolean isDifferent(double a, double b) {
        return !isEqual(a, b);
    }

    /** Whether value is not the sentinel that marks it as unset. */
    public static boolean isNotSentinel(double value, double sentinel) {
        return isDifferent(value, sentinel);
    }
}
