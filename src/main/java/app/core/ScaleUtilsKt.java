package app.core;

public final class ScaleUtilsKt {
    /**
     * Linearly maps i from [f, f2] onto [f3, f4]. For example, i=25 with 0..100 onto 0..1 gives
     * 0.25. If f equals f2, the float division yields infinity or NaN.
     */
    public static final float mapRange(int i, float f, float f2, float f3, float f4) {
        return (((f4 - f3) / (f2 - f)) * (i - f)) + f3;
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
     * Each set bit of i2 replaces one argument with its default: 1 sets f=0, 2 sets f2=100, 4 sets
     * f3=0, 8 sets f4=1.
     */
    public static float mapRange$default(int i, float f, float f2, float f3, float f4, int i2, Object obj) {
        if ((i2 & 1) != 0) {
            f = 0.0f;
        }
        if ((i2 & 2) != 0) {
            f2 = 100.0f;
        }
        if ((i2 & 4) != 0) {
            f3 = 0.0f;
        }
        if ((i2 & 8) != 0) {
            f4 = 1.0f;
        }
        return mapRange(i, f, f2, f3, f4);
    }
}
