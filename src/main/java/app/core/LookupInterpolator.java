package app.core;

import android.view.animation.Interpolator;

/***
 * LookupInterpolator
 * Simple lookup interpolator which can be used whenever values should be interpolated within a specific
 * value range. Dynamically interpolate based on the length of the array. Effectively chains n - 1 linear
 * interpolations where n == length of the array given to the constructor.
 */
abstract class LookupInterpolator implements Interpolator {

    private final float[] values;
    private final float step;

    protected LookupInterpolator(final float[] values){

        this.values = values;
        // Needs at least two values. The step is one segment's share of the input range, e.g. five
        // values give 0.25.
        this.step = 1.0f / (this.values.length - 1);
    }

    @Override
    public float getInterpolation(float input) {

        // Inputs outside (0, 1) return exactly 0 or 1, whatever the first and last values are.
        if(input >= 1.0f){
            return 1.0f;
        }

        if(input <= 0.0F) {
            return 0.0f;
        }

        // The clamp keeps position + 1 inside the array.
        final int position = Math.min((int)(input * (this.values.length - 1)), this.values.length - 2);

        // This is the fraction within the segment. With five values and input 0.6, position is 2
        // and (0.6 - 0.5) / 0.25 = 0.4.
        final float currentStep = (input - (position * this.step)) / this.step;

        return this.values[position] + currentStep * (this.values[position + 1] - this.values[position]);
    }
}
