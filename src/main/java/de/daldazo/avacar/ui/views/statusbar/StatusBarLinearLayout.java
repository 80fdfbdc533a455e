/*
 * LinearLayout that, after each layout, moves itself up by the status bar height through a
 * negative top margin, keeping its other margins.
 */
package de.daldazo.avacar.ui.views.statusbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import app.core.ScreenMetrics;

/**
 * LinearLayout that draws over status bar.
 */
public class StatusBarLinearLayout extends LinearLayout {

    public StatusBarLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        FrameLayout.LayoutParams lParams = (FrameLayout.LayoutParams) getLayoutParams();
        // Example: a status bar height of 72 gives a top margin of -72 in setMargins units,
        // shifting the view up by 72.
        lParams.setMargins(lParams.getMarginStart(), -ScreenMetrics.Companion.computeStatusBarHeight(), lParams.getMarginEnd(), lParams.bottomMargin);
        setLayoutParams(lParams);
    }
}
