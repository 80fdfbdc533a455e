/*
 * ViewPager whose swiping can be switched off, logging scroll and touch events while it is on.
 */
package de.daldazo.avacar.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import app.core.VwcLogger;

public class SwipeableViewPager extends ViewPager {

    private boolean pagingEnabled = true;

    public SwipeableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        VwcLogger.debug("bla", "ScrollChanged");
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning false when disabled means the pager neither takes gestures from its children
        // nor handles them itself, so pages cannot be dragged while child views still receive
        // their touches.
        if (pagingEnabled) {
            VwcLogger.debug("bla", "InterceptTouchevent");
            return super.onInterceptTouchEvent(event);
        } else {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (pagingEnabled) {
            VwcLogger.debug("bla", "Touchevent");
            return super.onTouchEvent(event);
        } else {
            return false;
        }
    }

    /**
     * Checked on every touch event, so a change applies from the next event.
     */
    public void setPagingEnabled(boolean b) {
        pagingEnabled = b;
    }
}
