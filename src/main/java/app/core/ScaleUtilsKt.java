package app.core;

public final class ScaleUtilsKt {
    /**
     * Linearly maps value from [fromStart, fromEnd] onto [toStart, toEnd]. For example, value=25 with 0..100 onto 0..1 gives
     * 0.25. If fromStart equals fromEnd, the float division yields infinity or NaN.
     */
    public static final float mapRange(int value, float fromStart, float fromEnd, float toStart, float toEnd) {
        return (((toEnd - toStart) / (fromEnd - fromStart)) * (value - fromStart)) + toStart;
    }

    /**
     * Multiplies by screen density, so 16 at density 2.0 gives 32.
     */
    public static final int toPx(int i) {
        return kotlin.math.MathKt.roundToInt(i * ScreenMetrics.Companion.getDensity());
    }

    public static final int toDp(int i) {
        return kotlin.math.MathKt.roundToInt(i / ScreenMetrics.Companion.getDensity());
    }

    /**
     * Each set bit of mask replaces one argument with its default: 1 sets fromStart=0, 2 sets fromEnd=100, 4 sets
     * toStart=0, 8 sets toEnd=1.
     */
    public static float mapRange$default(int value, float fromStart, float fromEnd, float toStart, float toEnd, int mask, Object obj) {
        if ((mask & 1) != 0) {
            fromStart = 0.0f;
        }
        if ((mask & 2) != 0) {
            fromEnd = 100.0f;
        }
        if ((mask & 4) != 0) {
            toStart = 0.0f;
        }
        if ((mask & 8) != 0) {
            toEnd = 1.0f;
        }
        return mapRange(value, fromStart, fromEnd, toStart, toEnd);
    }
}
