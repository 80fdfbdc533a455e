package app.core;

import android.view.View;

/**
 * Base class for view properties.
 */
public abstract class ViewProperty extends CurveTable {

    /**
     * Sets the property on a view.
     *
     * @param view view to set property on
     * @param value new value of property
     */
    public abstract void setValue(View view, float value);


    /**
     * View property for rotation procedures.
     */
    public static class RotationProperty extends ViewProperty {

        /**
         * Does nothing here, because rotation is applied only through updateRotation.
         */
        @Override
        public void setValue(View view, float value) {

        }
        
        
        public void updateRotation(View view, float progress, double dx, double dy) {
            // Adds the curve value to the direction angle of (dx, dy). atan2 gives -180 to 180
            // degrees, so dx 0 and dy 1 give 90.
            float degree = interpolate(progress) + (float) Math.toDegrees(Math.atan2(dy, dx));
            view.setRotation(degree);
        }
    }
}
