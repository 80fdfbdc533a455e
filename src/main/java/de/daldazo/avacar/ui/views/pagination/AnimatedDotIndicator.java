/*
 * Draws one dot for each ViewPager item except two, and marks the current page by scaling the dots
 * with view animations. Binding a pager checks that it has an adapter, hides the layout when there
 * would be one dot or fewer, and otherwise rebuilds the dots with the first one selected.
 * selectPage works on the list from the last rebuild, and setDotStyle only changes the drawable
 * and margin that the next rebuild uses.
 */
package de.daldazo.avacar.ui.views.pagination;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import de.daldazo.vwconnect.R;

import java.util.ArrayList;
import java.util.List;

class AnimatedDotIndicator implements Paginator {
    /**
     * Duration in milliseconds of the grow animation for the newly selected dot, read from a
     * resource once.
     */
    private int transitionDuration;
    private ViewPagerIndicatorLayout indicatorLayout;
    private ViewPager viewPager;
    private int dotResId;
    private int dotMargin;
    private List<ImageView> dots = new ArrayList<>();

    AnimatedDotIndicator(ViewPagerIndicatorLayout indicatorLayout, Context context, AttributeSet attrs) {
        this.indicatorLayout = indicatorLayout;
        this.transitionDuration = indicatorLayout.getResources().getInteger(R.integer.default_layout_transition_duration);
        indicatorLayout.setOrientation(LinearLayout.HORIZONTAL);
        indicatorLayout.setGravity(Gravity.CENTER);

        this.dotResId = R.drawable.selector_pagination;
        Resources resources = context.getResources();
        this.dotMargin = resources.getDimensionPixelSize(R.dimen.pagination_dot_margin);

    }

    private void rebuildDots() {
        // Without a pager, an adapter or any items there is nothing to draw, so any earlier dots
        // stay in place.
        if (viewPager == null || viewPager.getAdapter() == null || viewPager.getAdapter().getCount() == 0) {
            return;
        }


        indicatorLayout.removeAllViews();
        dots.clear();
        // This selected dot is never added to the layout; it only serves to read the drawable's
        // intrinsic height in its selected state.
        ImageView ghostDot = new ImageView(indicatorLayout.getContext());
        ghostDot.setSelected(true);
        ghostDot.setImageResource(dotResId);
        Drawable dotDrawable = ghostDot.getDrawable();
        float dotSize = dotDrawable.getIntrinsicHeight();
        // dotMargin / 2 is integer division, and then a quarter of the dot size is taken off, so a
        // margin of 10 and a size of 16 give 5 - 4 = 1 pixel on each side.
        float dotsMargin = dotMargin / 2 - dotSize / 2.0f / 2.0f;

        // A single params object is shared by every dot, so changing it later changes all of them.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins((int) dotsMargin, 0, (int) dotsMargin, 0);

        // There is one dot per adapter item except two, so an item count of 7 gives 5 dots.
        for (int i = 0; i < viewPager.getAdapter().getCount() - 2; ++i) {
            ImageView dot = new ImageView(indicatorLayout.getContext());
            dot.setImageResource(dotResId);
            dot.setScaleType(ImageView.ScaleType.CENTER);
            dot.setMinimumHeight((int) dotSize);
            dot.setMinimumWidth((int) dotSize);
            dot.setLayoutParams(params);
            dot.setClickable(true);
            indicatorLayout.addView(dot);
            dots.add(dot);
        }
        selectPage(0);
    }

    @Override
    public void setDotStyle(int dotResId, int dotMargin) {
        this.dotResId = dotResId;
        this.dotMargin = dotMargin;
    }

    @Override
    public void selectPage(int position) {
        // A position with no matching dot, such as -1, leaves every dot unselected and shrunk.
        for (int i = 0; i < dots.size(); ++i) {
            View dot = dots.get(i);
            dot.clearAnimation();

            if (position == i) {
                dot.setSelected(true);
                dot.animate().scaleX(1.0f).scaleY(1.0f).setDuration(transitionDuration).start();
             } else {
                // The selected state is read before it is reset below, so only the dot that was
                // selected is set to 0.8 at zero duration before the 250 ms shrink to half size.
                if (dot.isSelected()) {
                    dot.animate().scaleX(0.8f).scaleY(0.8f).setDuration(0).start();
                }
                dot.animate().scaleX(0.5f).scaleY(0.5f).setDuration(250).start();
                dot.setSelected(false);
             }
         }
      }


    @Override
    public void attachToPager(ViewPager pager, int currentPagePosition, boolean scrollPagerToPosition) throws IllegalStateException {
        // The pager is scrolled to the position only when the scroll flag is set. A position of
        // -1 (none given) keeps the first dot that the rebuild selects.
        bindViewPager(pager);
        if (pager == null || currentPagePosition < 0) {
            return;
        }
        if (scrollPagerToPosition) {
            pager.setCurrentItem(currentPagePosition);
        }
        selectPage(currentPagePosition);
    }

    /**
     * A null pager is ignored and keeps any earlier binding, and a pager without an adapter
     * throws.
     */
    public void bindViewPager(ViewPager viewPager) throws IllegalStateException {
        if (viewPager == null) {
            return;
        }

        if (viewPager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager has no adapter set.");
        }

        this.viewPager = viewPager;

        // An item count of 3 or less gives at most one dot, so the layout is hidden without a
        // rebuild; a count of 4 gives two dots and shows it.
        if (viewPager.getAdapter().getCount() - 2 <= 1) {
            indicatorLayout.setVisibility(View.GONE);
        } else {
            indicatorLayout.setVisibility(View.VISIBLE);
            rebuildDots();
        }
    }
}
