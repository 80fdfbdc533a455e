package app.core;

import android.view.animation.Interpolator;

/**
 * Base class for curve attributes which can be interpolated.
 */
public abstract class FloatInterpolator implements Interpolator {

    /**
     * Exposes the current progress alongside Interpolator's getInterpolation.
     */
    public abstract float getProgress();
}
