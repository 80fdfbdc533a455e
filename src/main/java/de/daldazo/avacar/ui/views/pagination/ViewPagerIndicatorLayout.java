/*
 * A layout view that hosts a pager indicator and hands all of its work to one Paginator, chosen in
 * the constructor from a styled animated flag and AvaCarApp.supportsBackgroundSync(). The
 * setViewPager variants all end in attachViewPager and differ only in the start position and
 * scroll flag they pass.
 */
package de.daldazo.avacar.ui.views.pagination;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import de.daldazo.avacar.AvaCarApp;

import app.core.StyleableAttrs;

public class ViewPagerIndicatorLayout extends LinearLayout {

    Paginator paginator;

    public ViewPagerIndicatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The first styleable attribute is read as the animated flag, defaulting to false, and the
        // array is recycled even if reading it throws.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, StyleableAttrs.VIEW_PAGER_INDICATOR_LAYOUT, 0, 0);
        boolean animated = false;
        try {
            animated = a.getBoolean(0, false);
        } finally {
            a.recycle();
        }

        boolean isBackgroundSupported = AvaCarApp.supportsBackgroundSync();

        // Animated with background support gives AnimatedDotIndicator and animated without it
        // gives StaticDotIndicator; the two non-animated cases use the other two paginators.
        if (animated) {
            if (isBackgroundSupported) {
                paginator = new AnimatedDotIndicator(this, context, attrs);
            } else {
                paginator = new StaticDotIndicator(this, context, attrs);
            }
        } else {
            if (isBackgroundSupported) {
                paginator = new PaginationDotsPresenter(this, context, attrs);
            } else {
                paginator = new DotPaginator(this, context, attrs);
            }
        }
    }

    public void setViewPager(ViewPager viewPager) {
        // A position of -1 passes no starting page and the pager is not scrolled.
        attachViewPager(viewPager, -1, false);
    }

    public void setViewPagerSmooth(ViewPager viewPager, boolean scrollPagerToDefaultPage) {
        attachViewPager(viewPager, -1, scrollPagerToDefaultPage);
    }

    public void setViewPagerAt(ViewPager viewPager, int numberOfDefaultPage) {
        attachViewPager(viewPager, numberOfDefaultPage, false);
    }

    public void selectPage(int pageNumber) {
        // Only the two dot indicators receive this call, and any other paginator ignores it.
        if (paginator instanceof AnimatedDotIndicator) {
            ((AnimatedDotIndicator) paginator).selectPage(pageNumber);
        } else if (paginator instanceof StaticDotIndicator) {
            ((StaticDotIndicator) paginator).selectPage(pageNumber);
        }

    }


    /**
     * Same as method setViewPager() but also passes the page position and the scroll flag to the paginator.
     */
    public void attachViewPager(ViewPager viewPager, int currentPagePosition, boolean scrollPagerToPosition) throws IllegalStateException {
        paginator.attachToPager(viewPager, currentPagePosition, scrollPagerToPosition);
    }

    public void setDotStyle(int dotResId, int dotMargin) {
        // The style is forwarded as given, and the dot indicators apply it only when a pager is
        // next bound.
        paginator.setDotStyle(dotResId, dotMargin);
    }
}
