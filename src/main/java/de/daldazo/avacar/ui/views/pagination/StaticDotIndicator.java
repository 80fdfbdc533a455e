/*
 * Shows one dot for each ViewPager item except two, and marks the current page only through each
 * dot's selected state, without animation. Binding a pager checks for an adapter, hides the layout
 * when there would be one dot or fewer, and otherwise rebuilds the dots with the first one
 * selected. selectPage then works on the list from that rebuild.
 */
package de.daldazo.avacar.ui.views.pagination;

import android.content.Context;
import android.content.res.Resources;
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

class StaticDotIndicator implements Paginator {
    private ViewPagerIndicatorLayout indicatorLayout;
    private ViewPager viewPager;
    private int dotResId;
    private int dotMargin;
    private List<ImageView> dots = new ArrayList<>();

    StaticDotIndicator(ViewPagerIndicatorLayout indicatorLayout, Context context, AttributeSet attrs) {
        this.indicatorLayout = indicatorLayout;
        indicatorLayout.setOrientation(LinearLayout.HORIZONTAL);
        indicatorLayout.setGravity(Gravity.CENTER);

        this.dotResId = R.drawable.selector_pagination;
        Resources resources = context.getResources();
        this.dotMargin = resources.getDimensionPixelSize(R.dimen.pagination_dot_margin);
    }

    private void rebuildDots() {
        // The method returns early without a pager, an adapter or any items, leaving any earlier
        // dots in place.
        if (viewPager == null || viewPager.getAdapter() == null || viewPager.getAdapter().getCount() == 0) {
            return;
        }

        indicatorLayout.removeAllViews();
        dots.clear();

        for (int i = 0; i < viewPager.getAdapter().getCount() - 2; ++i) {
            ImageView dot = new ImageView(indicatorLayout.getContext());
            dot.setImageResource(dotResId);
            // Each dot gets its own params with half the margin on each side, so a margin of 9
            // gives 4 pixels per side and 8 between neighbours.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            params.setMargins(dotMargin / 2, 0, dotMargin / 2, 0);
            dot.setLayoutParams(params);
            dot.setClickable(true);

            indicatorLayout.addView(dot);
            dots.add(dot);
        }

        // The check in bindViewPager means at least two dots exist when this runs.
        dots.get(0).setSelected(true);

    }

    @Override
    public void setDotStyle(int dotResId, int dotMargin) {
        this.dotResId = dotResId;
        this.dotMargin = dotMargin;
    }

    @Override
    public void selectPage(int position) {
        for (ImageView dot : dots) {
            dot.setSelected(false);
        }

        // The position must lie from 0 to the dot count minus one, because dots.get throws
        // otherwise; attachToPager checks this range before calling.
        dots.get(position).setSelected(true);

    }


    @Override
    public void attachToPager(ViewPager pager, int currentPagePosition, boolean scrollPagerToPosition) throws IllegalStateException {
        // The pager is scrolled to the position only when the scroll flag is set. A position of
        // -1 (none given), or one without a dot, keeps the first dot that the rebuild selects.
        bindViewPager(pager);
        if (pager == null || currentPagePosition < 0 || currentPagePosition >= dots.size()) {
            return;
        }
        if (scrollPagerToPosition) {
            pager.setCurrentItem(currentPagePosition);
        }
        selectPage(currentPagePosition);
    }

    public void bindViewPager(ViewPager viewPager) throws IllegalStateException {
        if (viewPager == null) {
            return;
        }

        if (viewPager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager has no adapter set.");
        }

        this.viewPager = viewPager;

        // An item count of 3 or less gives at most one dot, so the layout is hidden and no rebuild
        // runs.
        if (viewPager.getAdapter().getCount() - 2 <= 1) {
            indicatorLayout.setVisibility(View.GONE);
        } else {
            indicatorLayout.setVisibility(View.VISIBLE);
            rebuildDots();
        }
    }
}
