/*
 * Scales each ViewPager page by its offset from the centre: the centred page gets maxScale, pages
 * one or more positions away get minScale, and scale changes linearly in between.
 */
package app.core;

import android.os.Build;
import androidx.viewpager.widget.ViewPager;
import android.view.View;

/**
 * Transformer provider to animate page scaling
 */
public class ScalePageTransformer implements ViewPager.PageTransformer {

    private float maxScale = 1.0f;
    private float minScale = 0.5f;

    ScalePageTransformer() {

    }

    public ScalePageTransformer(float minScale, float maxScale) {

        this.maxScale = maxScale;
        this.minScale = minScale;
    }

    @Override
    public void transformPage(View view, float position) {
        // Clamping to [-1, 1] keeps pages farther away at minScale instead of shrinking below it.
        if (position < -1) {
            position = -1;
        }
        if (position > 1) {
            position = 1;
        }

        // tempScale is 1 minus the distance from centre; position -0.25 gives 0.75, so with the
        // defaults the scale is 0.5 + 0.75*0.5 = 0.875.
        float tempScale = position < 0 ? 1 + position : 1 - position;

        float slope = (maxScale - minScale) / 1f;
        //calculate scale.
        float scaleValue = minScale + tempScale * slope;
        view.setScaleX(scaleValue);
        view.setScaleY(scaleValue);
        // Before KitKat the parent is asked to lay out again after the scale changes.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            view.getParent().requestLayout();
        }
    }
}
