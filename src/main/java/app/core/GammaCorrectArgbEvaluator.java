package app.core;

import android.animation.TypeEvaluator;

/**
 * Gamma correct ArgbEvaluator
 */
public class GammaCorrectArgbEvaluator implements TypeEvaluator
{
    private static final GammaCorrectArgbEvaluator INSTANCE = new GammaCorrectArgbEvaluator();

    /**
     * @return An instance of GammaCorrectArgbEvaluator.
     */
    public static GammaCorrectArgbEvaluator getInstance()
    {
        return INSTANCE;
    }

    /**
     * This function returns the calculated in-between value for a color
     * interpolating between two endpoint colors. The inputs startValue
     * and endValue are the colors themselves. Each color is represented
     * as an integer, with four bytes for the four Argb components
     * ( alpha, r, g, b ). The color channels are converted to linear space,
     * interpolated separately and converted back to sRGB; alpha is
     * interpolated directly. The final value is returned as an int that
     * packs the four component values into one as do the input values.
     *
     * @param fraction   The fraction from the starting to the ending values
     * @param startValue A 32-bit int value representing colors in the
     *                   separate bytes of the parameter
     * @param endValue   A 32-bit int value representing colors in the
     *                   separate bytes of the parameter
     * @return The interpolated color as a packed int.
     */
    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue)
    {
        // convert from sRGB to linear
        int startInt = (Integer) startValue;
        // Alpha is linear already, so only the color channels go through the 2.2 gamma curve.
        float startA = ((startInt >> 24) & 0xff) / 255.0f;
        float startR = (float) Math.pow(((startInt >> 16) & 0xff) / 255.0f, 2.2);
        float startG = (float) Math.pow(((startInt >> 8) & 0xff) / 255.0f, 2.2);
        float startB = (float) Math.pow((startInt & 0xff) / 255.0f, 2.2);

        int endInt = (Integer) endValue;
        float endA = ((endInt >> 24) & 0xff) / 255.0f;
        float endR = (float) Math.pow(((endInt >> 16) & 0xff) / 255.0f, 2.2);
        float endG = (float) Math.pow(((endInt >> 8) & 0xff) / 255.0f, 2.2);
        float endB = (float) Math.pow((endInt & 0xff) / 255.0f, 2.2);

        // compute the interpolated color in linear space
        float a = startA + fraction * (endA - startA);
        // Interpolating in linear light keeps midpoints from looking too dark. For example, black
        // to white at 0.5 gives 0.5^(1/2.2)·255 ≈ 186 per channel, not 128.
        float r = startR + fraction * (endR - startR);
        float g = startG + fraction * (endG - startG);
        float b = startB + fraction * (endB - startB);

        // convert back to sRGB in the [0..255] range
        a = a * 255.0f;
        r = (float) Math.pow(r, 1.0 / 2.2) * 255.0f;
        g = (float) Math.pow(g, 1.0 / 2.2) * 255.0f;
        b = (float) Math.pow(b, 1.0 / 2.2) * 255.0f;

        // An alpha of 255 shifted by 24 sets the sign bit. That is expected for a packed ARGB int.
        return Math.round(a) << 24 | Math.round(r) << 16 | Math.round(g) << 8 | Math.round(b);
    }
}
