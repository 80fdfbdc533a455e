/*
 * Keeps the indicator's dot views in step with a ViewPager: attachToPager hooks a page listener
 * and an adapter observer, which lead to updateSelection and setupDots. Up to five pages, child
 * view i stands for page i. Above five, a five-entry Dot list models the visible window; the move
 * steps walk the mark through it, re-derive sizes and set the shift flags that refreshDots reads
 * when mapping the list onto seven views.
 */
package de.daldazo.avacar.ui.views.pagination;

import android.animation.LayoutTransition;
import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import de.daldazo.vwconnect.R;

import java.util.ArrayList;
import java.util.List;

import app.core.StyleableAttrs;

/*
 * Draws the pagination dots of a ViewPager; with more than five pages only a sliding window of dots is shown.
 */
class PaginationDotsPresenter implements Paginator {

    private int dotDrawable;
    private int dotMargin;
    private ViewPagerIndicatorLayout indicatorLayout;
    /**
     * Window model, filled only above five dots; entry i drives child view i + 1.
     */
    private List<PaginationDotsPresenter.Dot> dots = new ArrayList();
    private ViewPager pager;
    /**
     * Dots shown, set by setupDots; one less than the adapter count when the first page is hidden.
     */
    private int dotCount = 5;
    private int dotSize;
    private boolean hasMoreThanFiveDots = false;
    private int transitionDuration;
    private int previousPage = -1;
    private int currentPage = 0;
    /**
     * Set by the move steps and read by refreshDots to slide the views one place; updateSelection
     * clears both first.
     */
    private boolean shiftLeft = false;
    private boolean shiftRight = false;
    /**
     * When true the first pager page gets no dot.
     */
    private boolean hasHiddenPage = false;
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        public void onPageSelected(int position) {
            previousPage = currentPage;
            currentPage = position;
            onPageSelectionChanged(PaginationDotsPresenter.this);
        }

        public void onPageScrolled(int i, float v, int i1) {
        }

        public void onPageScrollStateChanged(int i) {
        }
    };

    PaginationDotsPresenter(ViewPagerIndicatorLayout indicatorLayout, Context context, AttributeSet attrs) {
        this.indicatorLayout = indicatorLayout;
        indicatorLayout.setOrientation(0);
        indicatorLayout.setGravity(49);
        // Animates dot views being added and removed without animating the parent hierarchy.
        LayoutTransition layoutTransition = new LayoutTransition();
        layoutTransition.setAnimateParentHierarchy(false);
        layoutTransition.enableTransitionType(3);
        layoutTransition.enableTransitionType(1);
        layoutTransition.enableTransitionType(4);
        layoutTransition.enableTransitionType(2);
        layoutTransition.enableTransitionType(0);
        indicatorLayout.setLayoutTransition(layoutTransition);
        this.dotSize = indicatorLayout.getResources().getDimensionPixelSize(R.dimen.pagination_dot_size);
        this.dotMargin = indicatorLayout.getResources().getDimensionPixelSize(R.dimen.pagination_dot_margin);
        this.transitionDuration = indicatorLayout.getResources().getInteger(R.integer.default_layout_transition_duration);
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs.paginationAttrs, 0, 0);
        // An integer attribute at index 1 of paginationAttrs equal to 1 picks the white-background
        // selector; anything else picks the default one.
        this.dotDrawable = a.getInteger(1, 0) == 1 ? R.drawable.selector_pagination_white_bg : R.drawable.selector_pagination;
        a.recycle();

    }


    private void nextPage() {
        this.previousPage = this.currentPage;
        this.currentPage = this.previousPage + 1;
        this.updateSelection();
    }

    private int computeDisplayCount() {
        int count = this.pager.getAdapter().getCount();
        // E.g. six pages with a hidden first page give five dots; a single page stays one.
        return this.hasHiddenPage && count > 1 ? count - 1 : count;
    }

    /**
     * Advances one page: a full next dot just takes the mark; otherwise the list is reordered,
     * unless the mark sits at index 3 with dotCount - currentPage at least 2, where the list stays
     * and the views shift right.
     */
    private void moveWindowRight() {
        PaginationDotsPresenter.Dot selectedDot = this.getSelectedDot();
        PaginationDotsPresenter.Dot nextDot = this.getNextDot(selectedDot);
        if (nextDot != null) {
            if (nextDot.isFull()) {
                nextDot.marked = true;
                selectedDot.marked = false;
            } else if (this.dotCount - this.currentPage < 2 || this.dots.indexOf(this.getSelectedDot()) != 3) {
                // Moving the next entry to the front pushes the marked one right: two steps from
                // [FULL*, FULL, FULL, SMALLER, SMALLEST] only move the mark, and the third gives
                // [SMALLER, FULL, FULL, FULL*, SMALLEST].
                this.dots.remove(nextDot);
                this.dots.add(0, nextDot);
                if (this.dots.indexOf(this.getSelectedDot()) <= 4) {
                    this.shiftRight = false;
                } else {
                    this.shiftRight = true;
                }
            } else {
                this.shiftRight = true;
            }
        }

        // Sizes are re-derived outward from the dot marked at the start of this step.
        this.propagateDotSize(selectedDot, 1);
        this.propagateDotSize(selectedDot, -1);
    }

    /**
     * A count below 1 comes from the adapter, already without a hidden page; a given count is
     * reduced by one when a page is hidden.
     */
    private void setupDots(int pageCount) {
        this.dots.clear();
        this.indicatorLayout.removeAllViews();
        if ((pageCount < 1)) {
            pageCount = this.computeDisplayCount();
        } else if (this.hasHiddenPage) {
            pageCount--;
        }

        this.dotCount = pageCount;
        this.hasMoreThanFiveDots = this.dotCount > 5;
        // One page or none gets no dots and the pager is disabled.
        if (this.dotCount <= 1) {
            this.indicatorLayout.setVisibility(8);
            this.pager.setEnabled(false);
        } else {
            this.indicatorLayout.setVisibility(0);
            this.pager.setEnabled(true);
            this.addDots();
        }

        // Replays single steps from page 0 to the pager's current item, so the window model ends
        // where stepping there would leave it.
        if (this.pager.getCurrentItem() != 0) {
            this.currentPage = 0;
            for (int i = 0; i < this.pager.getCurrentItem(); ++i) {
                this.nextPage();
            }

            if (this.hasMoreThanFiveDots) {
                this.refreshDots();
            }
        }

    }

    /**
     * Throws on an empty list; the list is filled, with its first entry marked, only above five
     * dots.
     */
    private PaginationDotsPresenter.Dot getSelectedDot() {
        for (PaginationDotsPresenter.Dot dot : this.dots) {
            if (dot.marked) {
                return dot;
            }
        }

        throw new RuntimeException("Should not happen");
    }

    private PaginationDotsPresenter.Dot getDotAt(int index) {
        try {
            return this.dots.get(index);
        } catch (IndexOutOfBoundsException e) {
            return null;
        }
    }

    /**
     * Mirror of moveWindowRight: a full previous dot takes the mark; otherwise the previous entry
     * moves to the end, pulling the marked one left, unless the mark is at index 1 and currentPage
     * is at least 1, where the views shift left instead.
     */
    private void moveWindowLeft() {
        PaginationDotsPresenter.Dot selectedDot = this.getSelectedDot();
        PaginationDotsPresenter.Dot previousDot = this.getPreviousDot(selectedDot);
        if (previousDot != null) {
            if (previousDot.isFull()) {
                previousDot.marked = true;
                selectedDot.marked = false;
            } else if (this.dots.indexOf(this.getSelectedDot()) != 1 || this.currentPage < 1) {
                this.dots.remove(previousDot);
                this.dots.add(previousDot);
                // The marked index here is at most 3; it reaches 3 only from index 4, and then a
                // left shift is still requested.
                if (this.dots.indexOf(this.getSelectedDot()) < 3) {
                    this.shiftLeft = false;
                } else {
                    this.shiftLeft = true;
                }
            } else {
                this.shiftLeft = true;
            }
        }

        this.propagateDotSize(selectedDot, 1);
        this.propagateDotSize(selectedDot, -1);
    }

    private void updateSelection() {
        int i;
        if (this.hasMoreThanFiveDots) {
            this.shiftRight = false;
            this.shiftLeft = false;
            if (this.currentPage > this.previousPage) {
                // One move step per page of difference, yet refreshDots slides the views by at
                // most one place, since each flag is only a boolean.
                for(i = 0; i < this.currentPage - this.previousPage; ++i) {
                    this.moveWindowRight();
                }
            } else {
                for(i = 0; i < this.previousPage - this.currentPage; ++i) {
                    this.moveWindowLeft();
                }
            }

            this.refreshDots();
        } else {
            // setSelected runs before the scale, so a view losing selection is not snapped to 0.8
            // in animateDot.
            for(i = 0; i < this.indicatorLayout.getChildCount(); ++i) {
                View dot = this.indicatorLayout.getChildAt(i);
                boolean selected = this.currentPage == i;
                dot.setSelected(selected);
                this.animateDotSize(dot, selected ? DotSize.FULL : DotSize.SMALLER);
            }
        }
    }

    /**
     * Walks to the list end in the given direction (1 forward, any other value backward), leaving
     * full dots as they are and giving each other dot one step below its neighbour: FULL gives
     * SMALLER, SMALLER gives SMALLEST, anything else ZERO. From the marked dot in [SMALLER, FULL,
     * FULL, FULL*, SMALLEST] the last entry becomes SMALLER.
     */
    private void propagateDotSize(PaginationDotsPresenter.Dot dot, int direction) {
        PaginationDotsPresenter.Dot relativeDot;
        if (direction == 1) {
            relativeDot = this.getNextDot(dot);
        } else {
            relativeDot = this.getPreviousDot(dot);
        }

        if (relativeDot != null) {
            if (!relativeDot.isFull()) {
                relativeDot.size = dot.isFull() ? DotSize.SMALLER : (dot.isSmaller() ? DotSize.SMALLEST : DotSize.ZERO);
            }

            this.propagateDotSize(relativeDot, direction);
        }

    }

    /**
     * Above five pages, seven views are made, the outer two kept at zero scale as edges, and the
     * model starts with page 0 marked and sizes fading to the right.
     */
    private void addDots() {
        int i;
        ImageView dotView;

        if (!hasMoreThanFiveDots) {
            for (i = 0; i < dotCount; i++) {
                dotView = createDot();
                indicatorLayout.addView(dotView);
            }
            updateSelection();
        } else {
            for (i = 0; i < 7; i++) {
                dotView = createDot();
                indicatorLayout.addView(dotView);
            }
            dots.add(new Dot(DotSize.FULL, true)); //0, true
            dots.add(new Dot(DotSize.FULL)); //1
            dots.add(new Dot(DotSize.FULL)); //2
            dots.add(new Dot(DotSize.SMALLER)); //3
            dots.add(new Dot(DotSize.SMALLEST)); //4
            refreshDots();
        }
    }

    static void onAdapterChanged(PaginationDotsPresenter presenter) {
        presenter.rebuildFromAdapter();
    }

    // Shifts the dot views when the visible window moves and applies the sizes of the window's dots.
    private synchronized void refreshDots() {
        View firstDotView = this.indicatorLayout.getChildAt(0);
        View lastDotView = this.indicatorLayout.getChildAt(this.indicatorLayout.getChildCount() - 1);
        // Created and snapped to zero on every call but added only when a shift flag is set,
        // replacing the view dropped at the other end so seven remain.
        ImageView newDotView = this.createDot();
        this.animateDot(true, newDotView, DotSize.ZERO);
        if (this.shiftLeft) {
            this.indicatorLayout.removeView(lastDotView);
            this.indicatorLayout.addView(newDotView, 0);
        } else if (this.shiftRight) {
            this.indicatorLayout.removeView(firstDotView);
            this.indicatorLayout.addView(newDotView);
        }

        this.animateDotSize(this.indicatorLayout.getChildAt(0), DotSize.ZERO);
        this.animateDotSize(this.indicatorLayout.getChildAt(this.indicatorLayout.getChildCount() - 1), DotSize.ZERO);
        for (int i = 1; i <= 5; i++) {
            View dotView = this.indicatorLayout.getChildAt(i);
            PaginationDotsPresenter.Dot dot = this.getDotAt(i - 1);
            if (dot != null) {
                // Scaling precedes setSelected, so a view losing the mark toward SMALLER or
                // SMALLEST first snaps to 0.8, then shrinks.
                this.animateDotSize(dotView, dot.isMarked() ? DotSize.FULL : dot.size);
                dotView.setSelected(dot.isMarked());
            } else {
                this.animateDotSize(dotView, DotSize.ZERO);
            }
        }
    }

    static void onPageSelectionChanged(PaginationDotsPresenter presenter) {
        presenter.updateSelection();
    }

    private void rebuildFromAdapter() {
        this.setupDots(-1);
    }

    /**
     * Every target other than FULL and ZERO ends at scale 0.5, so SMALLER and SMALLEST look alike;
     * snap only makes ZERO instant.
     */
    private void animateDot(boolean snap, View dot, DotSize targetSize) {
        if (targetSize == DotSize.FULL) {
            dot.animate().scaleX(1.0F).scaleY(1.0F).setDuration((long) this.transitionDuration).start();
        } else if (targetSize == DotSize.ZERO) {
            if (snap) {
                dot.animate().scaleX(0.0F).scaleY(0.0F).setDuration(0L).start();
            } else {
                dot.animate().scaleX(0.0F).scaleY(0.0F).setDuration((long) this.transitionDuration).start();
            }
        } else {
            if (dot.isSelected()) {
                dot.animate().scaleX(0.8F).scaleY(0.8F).setDuration(0L).start();
            }

            dot.animate().scaleX(0.5F).scaleY(0.5F).setDuration((long) this.transitionDuration).start();
        }

    }

    private PaginationDotsPresenter.Dot getPreviousDot(PaginationDotsPresenter.Dot dot) {
        int index = this.dots.indexOf(dot);

        try {
            return this.dots.get(index - 1);
        } catch (IndexOutOfBoundsException e) {
            return null;
        }
    }

    private PaginationDotsPresenter.Dot getNextDot(PaginationDotsPresenter.Dot dot) {
        int index = this.dots.indexOf(dot);

        try {
            return this.dots.get(index + 1);
        } catch (IndexOutOfBoundsException e) {
            return null;
        }
    }

    private void animateDotSize(View dot, DotSize targetSize) {
        this.animateDot(false, dot, targetSize);
    }

    private ImageView createDot() {
        ImageView dot = new ImageView(this.indicatorLayout.getContext());

        dot.setBackgroundResource(this.dotDrawable);
        dot.setClickable(true);

        // Half the margin, by integer division, minus a quarter of the dot size goes on each side:
        // margin 20 and size 16 give 10 - 4 = 6 px.
        float marginWidth = (float) (this.dotMargin / 2) - (float) this.dotSize / 2.0F / 2.0F;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
        params.setMargins((int) marginWidth, 0, (int) marginWidth, 0);
        // Overwrites the -2 sizes given to the constructor.
        params.width = this.dotSize;
        params.height = this.dotSize;
        dot.setLayoutParams(params);
        return dot;
    }

    @Override
    public void setDotStyle(int dotDrawable, int dotMargin) {
        // Only dots created after this call use the new drawable and margin, since createDot reads
        // these fields.
        this.dotDrawable = dotDrawable;
        this.dotMargin = dotMargin;
    }

    @Override
    public void selectPage(int position) {
    }

    @Override
    public void attachToPager(ViewPager viewPager, int currentPageIndex, boolean showFirstPageOutsidePagination) throws IllegalStateException {
        if (viewPager != null) {
            if (viewPager.getAdapter() == null) {
                throw new IllegalStateException("ViewPager has no adapter set.");
            }

            this.hasHiddenPage = showFirstPageOutsidePagination;
            this.pager = viewPager;
            // Removing first keeps repeated attaches from adding the shared listener twice.
            this.pager.removeOnPageChangeListener(this.pageChangeListener);
            this.pager.addOnPageChangeListener(this.pageChangeListener);
            this.pager.getAdapter().registerDataSetObserver(new DataSetObserver() {
                public void onChanged() {
                    PaginationDotsPresenter.onAdapterChanged(PaginationDotsPresenter.this);
                }
            });
            // setupDots treats this value as a page count and counts the adapter instead when it
            // is below 1.
            this.setupDots(showFirstPageOutsidePagination ? currentPageIndex - 1 : currentPageIndex);
        }

    }

    private enum DotSize {
        FULL(1.0F),
        SMALLER(0.6F),
        SMALLEST(0.6F),
        ZERO(0.0F);

        private float size;

        DotSize(float size) {
            this.size = size;
        }
    }

    /**
     * One slot of the window model; the move steps hand the mark only to full dots.
     */
    private static class Dot {
        PaginationDotsPresenter.DotSize size;
        private boolean marked;

        public Dot(PaginationDotsPresenter.DotSize size) {
            this(size, false);
        }

        public Dot(PaginationDotsPresenter.DotSize size, boolean marked) {
            this.size = size;
            this.marked = marked;
        }

        public boolean isMarked() {
            return this.marked;
        }

        public boolean isFull() {
            return this.size == PaginationDotsPresenter.DotSize.FULL;
        }

        public boolean isSmaller() {
            return this.size == PaginationDotsPresenter.DotSize.SMALLER;
        }

        public String toString() {
            StringBuilder builder = (new StringBuilder()).append("Dot{").append(this.size);
            String markedSuffix;
            if (this.marked) {
                markedSuffix = " - marked ";
            } else {
                markedSuffix = "";
            }

            builder = builder.append(markedSuffix).append("}");
            return builder.toString();
        }
    }
}
