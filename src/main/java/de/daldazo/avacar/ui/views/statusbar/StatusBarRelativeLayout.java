/*
 * RelativeLayout that, once each layout pass completes, sets its top margin to the negated status
 * bar height, so it draws behind the status bar.
 */
package de.daldazo.avacar.ui.views.statusbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import app.core.ScreenMetrics;

/**
 * RelativeLayout that draws over status bar.
 */
public class StatusBarRelativeLayout extends RelativeLayout {

    public StatusBarRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Requires FrameLayout.LayoutParams from the parent; the start, end and bottom margins are
        // carried over unchanged.
        FrameLayout.LayoutParams lParams = (FrameLayout.LayoutParams) getLayoutParams();
        lParams.setMargins(lParams.getMarginStart(), -ScreenMetrics.Companion.computeStatusBarHeight(), lParams.getMarginEnd(), lParams.bottomMargin);
        setLayoutParams(lParams);
    }
}
