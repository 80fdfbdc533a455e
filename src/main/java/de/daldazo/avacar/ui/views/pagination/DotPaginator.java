/*
 * Draws page-indicator dots for a ViewPager inside a horizontal ViewPagerIndicatorLayout and keeps
 * the highlighted dot in step with the pager. attachToPager stores the pager, adds a page listener
 * and an adapter observer, then rebuilds. Page selections reach refresh through onPageChanged, and
 * adapter changes reach rebuild through dataChanged and reset. With five or fewer pages there is
 * one view per page, and refresh only toggles the selected state. With more pages, nine fixed
 * views show a sliding window described by the dots list, which is shifted one page at a time and
 * then copied onto the views by rearrangeDots.
 */
package de.daldazo.avacar.ui.views.pagination;

import android.animation.LayoutTransition;
import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import app.core.StyleableAttrs;
import de.daldazo.vwconnect.R;

import java.util.ArrayList;
import java.util.List;

class DotPaginator implements Paginator {

    private ViewPager pager;
    /**
     * Model for the scrolling mode only: six or seven entries holding a display size and whether
     * they are the current page. The list is rotated as pages advance, and it stays empty in the
     * fixed mode.
     */
    private List<Dot> dots = new ArrayList<>();
    private ViewPagerIndicatorLayout layout;
    private int dotDrawable;
    private int dotCount = 5;
    private int dotSize;
    private int dotMargin;
    /**
     * True when dotCount exceeds five; chooses between one view per page and the nine-view sliding
     * window.
     */
    private boolean scrollable = false;
    /**
     * refresh shifts by the difference between previousPage and currentPage, so both must be set
     * before it runs.
     */
    private int previousPage = -1;
    private int currentPage = 0;
    /**
     * Set by a shift that hit a non-full neighbour; tells rearrangeDots which end view to move.
     * Both flags are cleared at the start of each scrolling refresh.
     */
    private boolean shiftEndPending = false;
    private boolean shiftStartPending = false;
    private ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // previousPage must be captured before currentPage is overwritten; going from page 3
            // to page 5 then yields two right shifts.
            previousPage = currentPage;
            currentPage = position;
            onPageChanged(DotPaginator.this);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Scale factors applied to dotSize by applySize; ZERO collapses the view instead of scaling
     * it.
     */
    private enum DotSize {
        FULL(1f), SMALLER(0.8f), SMALLEST(0.6f), ZERO(0f);

        private float size;

        DotSize(float size) {
            this.size = size;
        }

        public float getScale() {
            return size;
        }
    }

    private static class Dot {
        DotSize size;
        private boolean marked;


        public Dot(DotSize size) {
            this(size, false);
        }

        public Dot(DotSize size, boolean marked) {
            this.size = size;
            this.marked = marked;
        }

        public boolean isMarked() {
            return marked;
        }

        public boolean isSmallest() {
            return size == DotSize.SMALLEST;
        }


        public boolean isFull() {
            return size == DotSize.FULL;
        }

        public boolean isSmaller() {
            return size == DotSize.SMALLER;
        }

        @Override
        public String toString() {
            return "Dot{" +
                    size +
                    (marked ? " - marked " : "") +
                    '}';
        }
    }

    private static void dataChanged(DotPaginator paginator) {
        paginator.reset();
    }

    private static void onPageChanged(DotPaginator paginator) {
        paginator.refresh();
    }

    /**
     * Lays the dots out in a centred horizontal row and animates views that appear, disappear or
     * change size. Reads dot size and margin from dimension resources.
     */
    DotPaginator(ViewPagerIndicatorLayout layout, Context context, AttributeSet attrs) {
        this.layout = layout;
        this.layout.setOrientation(LinearLayout.HORIZONTAL);
        this.layout.setGravity(Gravity.CENTER);
        LayoutTransition transitioner = new LayoutTransition();
        transitioner.setAnimateParentHierarchy(false);
        transitioner.enableTransitionType(LayoutTransition.APPEARING);
        transitioner.enableTransitionType(LayoutTransition.CHANGING);
        transitioner.enableTransitionType(LayoutTransition.CHANGE_APPEARING);
        transitioner.enableTransitionType(LayoutTransition.CHANGE_DISAPPEARING);
        transitioner.enableTransitionType(LayoutTransition.DISAPPEARING);
        this.layout.setLayoutTransition(transitioner);
        dotSize = this.layout.getResources().getDimensionPixelSize(R.dimen.pagination_dot_size);
        dotMargin = this.layout.getResources().getDimensionPixelSize(R.dimen.pagination_dot_margin);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableAttrs.styleableAttrs, 0, 0);

        // Index 1 of the styleable array picks the drawable: value 1 selects the white-background
        // selector, and any other value, including the default 0, selects the plain one.
        int dotSettings = typedArray.getInteger(1, 0);
        typedArray.recycle();

        switch (dotSettings) {
            case 1: {
                dotDrawable = R.drawable.selector_pagination_white_bg;
                break;
            }
            default: {
                dotDrawable = R.drawable.selector_pagination;
            }
        }
    }

    /**
     * Starts over from page 0. An increments value of 1 or less hides the row and disables the
     * pager, and in that case no dots are built.
     */
    private void rebuild(int increments) {
        dots.clear();
        layout.removeAllViews();
        currentPage = 0;

        // An increments value below 1 falls back to the adapter's getCount(). More than five
        // dots switches to the scrolling model.
        dotCount = increments < 1 ? pager.getAdapter().getCount() : increments;
        scrollable = dotCount > 5;

        if (dotCount <= 1) {
            layout.setVisibility(View.GONE);
            pager.setEnabled(false);
        } else {
            layout.setVisibility(View.VISIBLE);
            pager.setEnabled(true);

            initDots();
        }

        // Replays one forward step per page, so the indicator catches up with a pager already past
        // page 0. For example, current item 3 runs three right shifts.
        if (pager.getCurrentItem() != 0) {
            for (int i = 0; i < pager.getCurrentItem(); i++) {
                stepForward();
            }
            if (scrollable) {
                rearrangeDots();
            }
        }
    }

    /**
     * In scrolling mode, moves the model one page at a time so that each step follows the size
     * rules, then pushes the result to the views. Otherwise, it selects only the child whose index
     * equals currentPage.
     */
    private void refresh() {
        if (scrollable) {
            // changing to this state determines how
            // much shifting needs to be done
            shiftEndPending = false;
            shiftStartPending = false;
            if (currentPage > previousPage) {
                for (int i = 0; i < currentPage - previousPage; i++) {
                    shiftRight();
                }
            } else {
                for (int i = 0; i < previousPage - currentPage; i++) {
                    shiftLeft();
                }
            }
            rearrangeDots();
        } else {
            for (int i = 0; i < layout.getChildCount(); i++) {
                layout.getChildAt(i).setSelected(currentPage == i);
            }
        }
    }

    /**
     * A full next dot just takes the mark. A smaller next dot means the window must slide: that
     * dot is moved to the front of the list. Trace: [F,F,F*,S,SS,Z] becomes [S,F,F,F*,SS,Z], and
     * propagation then turns the tail into S,SS.
     */
    private void shiftRight() {
        Dot marked = getMarkedDot();
        Dot nextDot = getNextDot(marked);
        if (nextDot != null) {
            if (nextDot.isFull()) {
                nextDot.marked = true;
                marked.marked = false;
            } else {
                // Rotation is skipped when more than two pages remain after the current one and
                // the marked dot is at index 4. shiftStartPending is still set in that case.
                if (!((dotCount - currentPage) > 2 && dots.indexOf(getMarkedDot()) == 4)) {
                    dots.remove(nextDot);
                    dots.add(0, nextDot);
                }
                shiftStartPending = true;
            }
        }
        // Sizes spread outward from the dot that was marked before this shift, in both directions.
        propagateSize(marked, 1);
        propagateSize(marked, -1);
    }

    /**
     * Mirror of shiftRight. A smaller previous dot is moved to the end of the list, and the end
     * view is moved to the front.
     */
    private void shiftLeft() {
        Dot marked = getMarkedDot();
        Dot previousDot = getPreviousDot(marked);
        if (previousDot != null) {
            if (previousDot.isFull()) {
                previousDot.marked = true;
                marked.marked = false;
            } else {
                // Rotation is skipped when the marked dot is at index 2 and currentPage is at
                // least 2.
                if (!(dots.indexOf(getMarkedDot()) == 2 && currentPage >= 2)) {
                    dots.remove(previousDot);
                    dots.add(previousDot);
                }
                shiftEndPending = true;
            }
        }
        propagateSize(marked, 1);
        propagateSize(marked, -1);
    }

    /**
     * Both neighbour lookups turn an out-of-range index into null, which ends shifting and
     * propagation at the list ends.
     */
    private Dot getPreviousDot(Dot d) {
        int index = dots.indexOf(d);
        try {
            return dots.get(index - 1);
        } catch (IndexOutOfBoundsException e) {
            return null;
        }
    }

    private Dot getNextDot(Dot d) {
        int index = dots.indexOf(d);
        try {
            return dots.get(index + 1);
        } catch (IndexOutOfBoundsException e) {
            return null;
        }
    }

    /**
     * Exactly one dot is marked after initDots, because a shift marks the new dot before unmarking
     * the old one.
     */
    private Dot getMarkedDot() {
        for (Dot d : dots) {
            if (d.isMarked())
                return d;
        }
        throw new RuntimeException("Should not happen");
    }

    private Dot getDotAt(int i) {
        try {
            return dots.get(i);
        } catch (IndexOutOfBoundsException e) {
            return null;
        }
    }

    private Dot getFirstVisibleDot() {
        for (Dot d : dots) {
            if (d.size != DotSize.ZERO)
                return d;
        }
        throw new RuntimeException("Should not happen");
    }

    private int getVisibleDotIndex() {
        return dots.indexOf(getFirstVisibleDot());
    }

    /**
     * Moves at most one view, checking the end flag first, so the layout transition animates the
     * slide. It then sizes the views from the model: views 0 and 8 are always collapsed, and views
     * 1 to 7 show the dots.
     */
    private void rearrangeDots() {
        View firstV = layout.getChildAt(0);
        View lastV = layout.getChildAt(layout.getChildCount() - 1);
        View target;
        if (shiftEndPending) {
            target = lastV;
            layout.removeView(target);
            layout.addView(target, 0);
        } else if (shiftStartPending) {
            target = firstV;
            layout.removeView(target);
            layout.addView(target);
        }

        int offset = getOffset();

        // The two end views stay collapsed so they can be moved from one end to the other.
        applySize(layout.getChildAt(0), DotSize.ZERO);
        applySize(layout.getChildAt(layout.getChildCount() - 1), DotSize.ZERO);
        // View i shows dot i - offset - 1. With offset 2, views 1 and 2 are empty and view 3 shows
        // dot 0.
        for (int i = 1; i <= 7; i++) {
            View currentView = layout.getChildAt(i);
            if (i > offset || offset < 0) {
                Dot dot = getDotAt(i - offset - 1);
                if (dot != null) {
                    applySize(currentView, dot.size);
                    currentView.setSelected(dot.isMarked());
                } else {
                    applySize(currentView, DotSize.ZERO);
                }
            } else {
                applySize(currentView, DotSize.ZERO);
            }
        }
    }

    private void stepForward() {
        previousPage = currentPage;
        currentPage = previousPage + 1;
        refresh();
    }

    /**
     * Leading empty slots depend on the size of the first dot: 2 for full, 1 for smaller, 0 for
     * smallest. If the first dot has zero size, the offset is minus the index k of the first
     * visible dot, so view 1 shows dot k.
     */
    private int getOffset() {
        Dot first = dots.get(0);
        if (first.isFull())
            return 2;
        else if (first.isSmaller())
            return 1;
        else if (first.isSmallest())
            return 0;
        else
            return -getVisibleDotIndex();
    }

    /**
     * Size is dotSize times the scale, truncated to int. ZERO sets height 0 and width 1.
     */
    private void applySize(View view, DotSize s) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams();
        if (s == DotSize.ZERO) {
            lp.height = 0;
            lp.width = 1;
        } else {
            lp.height = (int) (dotSize * s.getScale());
            lp.width = (int) (dotSize * s.getScale());
        }
        view.setLayoutParams(lp);
    }

    /**
     * Each non-full dot in the given direction becomes one step smaller than the dot before it:
     * FULL gives SMALLER, SMALLER gives SMALLEST, and anything else gives ZERO. Full dots keep
     * their size, and the walk continues to the end of the list.
     */
    private void propagateSize(Dot dot, int dir) {
        Dot adjecent;
        if (dir == 1) {
            adjecent = getNextDot(dot);
        } else {
            adjecent = getPreviousDot(dot);
        }
        if (adjecent != null) {
            if (!adjecent.isFull())
                adjecent.size = dot.isFull() ? DotSize.SMALLER : dot.isSmaller() ? DotSize.SMALLEST : DotSize.ZERO;
            propagateSize(adjecent, dir);
        }
    }

    /**
     * Passing -1 makes rebuild read the page count from the adapter.
     */
    private void reset() {
        rebuild(-1);
    }

    /**
     * Scrolling mode always builds nine views, whatever the page count; only the model length
     * varies with dotCount.
     */
    private void initDots() {
        if (!scrollable) {
            for (int i = 0; i < dotCount; i++) {
                ImageView dot = createDot();
                layout.addView(dot);
            }
            refresh();
        } else {
            for (int i = 0; i < 9; i++) {
                ImageView dot = createDot();
                layout.addView(dot);
            }

            // The first page is marked, and the window tapers off to the right: three full dots,
            // then smaller, smallest and hidden.
            dots.add(new Dot(DotSize.FULL, true));
            dots.add(new Dot(DotSize.FULL));
            dots.add(new Dot(DotSize.FULL));
            dots.add(new Dot(DotSize.SMALLER));
            dots.add(new Dot(DotSize.SMALLEST));
            dots.add(new Dot(DotSize.ZERO));
            if (dotCount >= 7)
                dots.add(new Dot(DotSize.ZERO));
            rearrangeDots();
        }
    }

    /**
     * The margin is split evenly between left and right. The drawable and margin are read here, so
     * setDotStyle affects only dots created afterwards.
     */
    private ImageView createDot() {
        ImageView dot = new ImageView(layout.getContext());
        dot.setBackgroundResource(dotDrawable);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(dotMargin / 2, 0, dotMargin / 2, 0);
        // These placeholder sizes of 1 are replaced by applySize with the full dotSize.
        params.height = (int) DotSize.FULL.getScale();
        params.width = (int) DotSize.FULL.getScale();
        dot.setLayoutParams(params);
        dot.setClickable(true);
        applySize(dot, DotSize.FULL);
        return dot;
    }

    /**
     * A null pager is ignored. A pager without an adapter throws before any state changes.
     */
    @Override
    public void attachToPager(ViewPager pager, int dotCount, boolean coloredBackground) throws IllegalStateException {

        if (pager == null)
            return;

        if (pager.getAdapter() == null)
            throw new IllegalStateException("ViewPager has no adapter set.");

        this.pager = pager;
        // Removing before adding keeps repeated attaches from registering the same page listener
        // twice.
        this.pager.removeOnPageChangeListener(pageListener);
        this.pager.addOnPageChangeListener(pageListener);

        // Each call registers a new observer. Any adapter change rebuilds the dots from the
        // adapter count.
        pager.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                DotPaginator.dataChanged(DotPaginator.this);
            }
        });

        rebuild(dotCount);
    }

    /**
     * Takes effect at the next rebuild, when the dots are recreated.
     */
    @Override
    public void setDotStyle(int drawable, int margin) {
        dotDrawable = drawable;
        dotMargin = margin;
    }

    @Override
    public void selectPage(int position) {

    }
}
