/*
 * Interpolates between two ARGB colors passed as Integers. Each color channel is scaled to 0..1
 * and raised to 2.2 to reach linear light. It is then blended by fraction, raised back by 1/2.2
 * and scaled to 0..255, while alpha is blended directly. One shared stateless instance serves all
 * callers.
 */
package app.core;

import android.animation.TypeEvaluator;

/** An ArgbEvaluator that evaluates using gamma compression (gamma corrected).
     * Color channels are interpolated in linear space (gamma 2.2), alpha linearly.
     */
    public class GammaArgbEvaluator implements  TypeEvaluator{
        private static final GammaArgbEvaluator INSTANCE = new GammaArgbEvaluator();
        public static GammaArgbEvaluator getInstance() {
            return INSTANCE;
        }

        @Override
        public Object evaluate(float fraction, Object startValue, Object endValue) {
            final int startInt = (Integer) startValue;
            final float a1 = ((startInt >> 24) & 0xff) / 255.0f;
            final int endInt = (Integer) endValue;
            final float r1 = (float) Math.pow(((startInt >> 16) & 0xff) / 255.0f, 2.2);
            final float g1 = (float) Math.pow(((startInt >> 8) & 0xff) / 255.0f, 2.2);
            final float b1 = (float) Math.pow((startInt & 0xff) / 255.0f, 2.2);

            final float r2 = (float) Math.pow(((endInt >> 16) & 0xff) / 255.0f, 2.2);
            final float g2 = (float) Math.pow(((endInt >> 8) & 0xff) / 255.0f, 2.2);
            final float b2 = (float) Math.pow((endInt & 0xff) / 255.0f, 2.2);

            // 0.4545... is 1/2.2. Halfway from black to white, linear 0 and 1 blend to 0.5, and
            // 0.5^(1/2.2)≈0.730 times 255 rounds to 186, brighter than the plain midpoint of 128.
            final float r = (float) Math.pow(r1 + (r2 - r1) * fraction, 0.45454545454545453) * 255.0f;
            final float g = (float) Math.pow(g1 + (g2 - g1) * fraction, 0.45454545454545453) * 255.0f;
            final float b = (float) Math.pow(b1 + fraction * (b2 - b1), 0.45454545454545453) * 255.0f;
            // Alpha 255 shifted to the top byte sets the sign bit, giving a negative int that is
            // still a valid ARGB value.
            final int a = Math.round((a1 + (((endInt >> 24) & 0xff) / 255.0f - a1) * fraction) * 255.0f) << 24;

            return Math.round(r) << 16 | a | Math.round(g) << 8 | Math.round(b);
        }
    }
