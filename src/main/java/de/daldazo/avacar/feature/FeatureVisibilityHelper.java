/*
 * Hides a view when its layout names a feature that is currently disabled; it never makes a view
 * visible.
 */
package de.daldazo.avacar.feature;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import app.core.StyleableAttrs;

public class FeatureVisibilityHelper {
    public static void applyVisibility(View view, AttributeSet attrs) {
        Context context = view.getContext();
        TypedArray styledAttributes = context.obtainStyledAttributes(attrs, StyleableAttrs.VISIBLE_FOR_FEATURE, 0, 0);
        try {
            int attributeReference = styledAttributes.getInteger(0, -1);
            // -1 is the default when the attribute is absent, and EMPTY marks an unknown
            // reference; both leave the view as inflated.
            if (attributeReference < 0) {
                return;
            }
            Feature switcher = Feature.fromAttributeReference(attributeReference);
            if (switcher == Feature.EMPTY) {
                return;
            }
            boolean isEnabled = FeatureAvailability.isFeatureEnabled(switcher);
            if (isEnabled) {
                return;
            }
            view.setVisibility(View.GONE);
        } finally {
            // Runs on every return path, so the TypedArray is recycled exactly once.
            styledAttributes.recycle();
        }
    }
}
