/*
 * A LinearLayout that logs its construction. It measures and lays out its children with a fixed
 * height value of 9999 rather than the bounds its parent passes in.
 */
package de.daldazo.avacar.ui.challenges;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import app.core.VwcLogger;

public class CustomLinearLayout extends LinearLayout {

    public CustomLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        VwcLogger.debug("ChallengeCa","CustomLinear: constructor");
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The bottom edge given by the parent is replaced by 9999 for child layout.
        super.onLayout(changed, left, top, right, 9999);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 9999 stands in for the height spec, and the width spec value is stored directly as the
        // measured width.
        super.onMeasure(widthMeasureSpec, 9999);
        setMeasuredDimension(widthMeasureSpec, 9999);
    }
}
