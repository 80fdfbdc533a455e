/*
 * Hides a view at inflation when its XML feature attribute names a feature flag that
 * ConnectionState reports as disabled.
 */
package app.core;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import de.daldazo.avacar.R;

public class VehicleViewVisibility {
    
    public static void applyVisibilityAttribute(View view, AttributeSet attrs) {
        Context context = view.getContext();
        TypedArray attr =
                context.obtainStyledAttributes(
                        attrs, R.styleable.VWCustomView, 0, 0);
        try {
            // -1 is the default when the first VWCustomView attribute is not set.
            int visibility = attr.getInteger(0, -1);
            if (visibility < 0) {
                return;
            }

            FeatureFlag featureFlag = FeatureFlag.fromValue(visibility);
            if (featureFlag == FeatureFlag.EMPTY) {
                return;
            }

            // This only hides; an enabled flag leaves the view's visibility unchanged.
            if (!ConnectionState.isEnabled(featureFlag)) {
                view.setVisibility(View.GONE);
            }
        } finally {
            attr.recycle();
        }
    }
}
