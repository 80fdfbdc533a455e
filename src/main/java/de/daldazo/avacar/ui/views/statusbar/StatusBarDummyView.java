/*
 * LinearLayout placeholder whose minimum height is set to the status bar height at construction,
 * which reserves that strip at the top. applyStatusBarHeight is public, so the height can be
 * applied again later.
 */
package de.daldazo.avacar.ui.views.statusbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import app.core.ScreenMetrics;

/**
 * Dummy view that occupies upper space of the display.
 */
public class StatusBarDummyView extends LinearLayout {

    public StatusBarDummyView(Context context, AttributeSet attrs) {
        super(context, attrs);

        applyStatusBarHeight();
    }

    public void applyStatusBarHeight() {
        setMinimumHeight(ScreenMetrics.computeStatusBarHeight());
    }
}
