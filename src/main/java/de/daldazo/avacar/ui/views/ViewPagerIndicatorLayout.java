package de.daldazo.avacar.ui.views;

import android.animation.LayoutTransition;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.core.StyleableAttrs;
import de.daldazo.vwconnect.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Simple layout which displays a fixed amount of dots with a selected state. Can be attached to a ViewPager. Has adjustable appearance.
 */
public class ViewPagerIndicatorLayout extends LinearLayout {
    private List<Dot> dots = new ArrayList<>();
    private ViewPager viewPager;
    /**
     * More than 5 dots switches to extended mode, which uses a sliding window of 9 child views.
     */
    private int dotCount = 5;
    boolean useExtendedDots = false;
    int previousPosition = -1;
    int currentPosition = 0;
    boolean wrapToStart = false;
    boolean wrapToEnd = false;
    private int dotSize;
    private int dotMargin;
    private int dotDrawable;
    private PagerAdapter observedAdapter;
    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged () {
            refresh();
        }
    };

    public ViewPagerIndicatorLayout (Context context) {
        this(context, null);
    }

    public ViewPagerIndicatorLayout (Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER);


        // animate the size changes of the dots
        LayoutTransition lt = new LayoutTransition();
        // Keeps the size animations inside this layout instead of also animating its ancestors.
        lt.setAnimateParentHierarchy(false);
        lt.enableTransitionType(LayoutTransition.APPEARING);
        lt.enableTransitionType(LayoutTransition.DISAPPEARING);
        lt.enableTransitionType(LayoutTransition.CHANGE_APPEARING);
        lt.enableTransitionType(LayoutTransition.CHANGE_DISAPPEARING);
        lt.enableTransitionType(LayoutTransition.CHANGING);
        setLayoutTransition(lt);


        Resources resources = getResources();
        dotSize = resources.getDimensionPixelSize(R.dimen.pagination_dot_size);
        dotMargin = resources.getDimensionPixelSize(R.dimen.pagination_dot_margin);

        TypedArray styles = context.obtainStyledAttributes(attrs, StyleableAttrs.pageIndicatorAttrs, 0, 0);
        // The value 1 selects the white-background selector; any other value uses the default one.
        int pageIndicatorColor = styles.getInteger(0, 0);
        styles.recycle();
        dotDrawable = pageIndicatorColor == 1 ? R.drawable.selector_pagination_white_bg : R.drawable.selector_pagination;
    }


    /**
     * Returns a {@link Dot} associated to an index or null if the index is out of bounds
     */
    private Dot getDotAt (int index) {
        // An out-of-range index, negative or too large, yields null. layoutDots relies on this
        // when child positions fall outside the dot list.
        try {
            return dots.get(index);
        } catch (IndexOutOfBoundsException e) {
            return null;
        }
    }

    /**
     * Handler of the {@link ViewPager} page changes
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled (int i, float v, int i1) {
        }

        @Override
        public void onPageSelected (int i) {
            // Records the old and new page and redraws; the other two callbacks do nothing.
            previousPosition = currentPosition;
            currentPosition = i;
            updateSelection();
        }

        @Override
        public void onPageScrollStateChanged (int i) {
        }
    };

    /**
     * Returns the {@link Dot} before the given {@link Dot} or null if there is none
     */
    private Dot getPreviousDot (Dot dot) {
        // An unknown dot gives indexOf -1 and then index -2, so the result is null, as it is for
        // the first dot.
        int indexOfDot = dots.indexOf(dot);
        try {
            return dots.get(indexOfDot - 1);
        } catch (IndexOutOfBoundsException e) {
            return null;
        }
    }


    /**
     * Rebuilds the layout given the changes in the adapter
     */
    private void refresh () {
        resetDots(-1);
    }

    /**
     * Adds the views on the layout and the {@link Dot} elements representing them
     */
    private void populateDots () {
        int i;
        // Simple mode has one child per page and no Dot objects; selection is only the child's
        // selected state.
        if (!useExtendedDots) {
            for (i = 0; i < dotCount; i++) {
                addView(createDotView());
            }
            updateSelection();
        } else {
            // Extended mode always has 9 children. Children 0 and 8 are kept at zero size and 1 to
            // 7 show dots. The list starts with the marked full dot, tapering to zero, with a
            // seventh dot once there are 7 or more pages.
            for (i = 0; i < 9; i++) {
                addView(createDotView());
            }
            dots.add(new Dot(DotSize.FULL, true));
            dots.add(new Dot(DotSize.FULL));
            dots.add(new Dot(DotSize.FULL));
            dots.add(new Dot(DotSize.SMALLER));
            dots.add(new Dot(DotSize.SMALLEST));
            dots.add(new Dot(DotSize.ZERO));

            if (dotCount >= 7) {
                dots.add(new Dot(DotSize.ZERO));
            }

            layoutDots();
        }
    }

    /**
     * Marks the previous {@link Dot} or moves it to the back of the list, and propagates the size of the surrounding elements
     */
    private void shiftDotsBackward () {
        Dot markedDot = getCurrentMarkedDot();
        Dot previous = getPreviousDot(markedDot);

        if (previous != null) {
            if (previous.isFull()) {
                previous.marked = true;
                markedDot.marked = false;
            } else {
                // The rotation is skipped when the marked dot is at index 2 and at least two pages
                // precede it. wrapToStart is still set, so the views rotate.
                if (dots.indexOf(getCurrentMarkedDot()) != 2 || currentPosition < 2) {
                    dots.remove(previous);
                    dots.add(previous);
                }

                wrapToStart = true;
            }
        }

        // size gets propagated forward and backward
        propagateSize(markedDot, 1);
        propagateSize(markedDot, -1);
    }

    /**
     * Method called to produce the new layout when the attached ViewPager's current page changes
     */
    private void updateSelection () {
        if (useExtendedDots) {
            // Cleared on every update. However many shifts set a flag, layoutDots rotates the
            // views by only one position.
            wrapToStart = false;
            wrapToEnd = false;
            // A jump of several pages is replayed as one shift per page. Equal positions shift
            // nothing but still relayout.
            if (currentPosition > previousPosition) {
                for (int i = 0; i < currentPosition - previousPosition; i++) {
                    shiftDotsForward();
                }
            } else {
                for (int i = 0; i < previousPosition - currentPosition; i++) {
                    shiftDotsBackward();
                }
            }
            layoutDots();
        } else {
            for (int i = 0; i < getChildCount(); i++) {
                // In simple mode, the child index equals the page index.
                getChildAt(i).setSelected(currentPosition == i);
            }
        }
    }

    /**
     * Creates a new {@link View} that represents an individual dot
     */
    private ImageView createDotView () {
        ImageView dotView = new ImageView(getContext());
        dotView.setBackgroundResource(dotDrawable);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(dotMargin, 0, dotMargin, 0);
        // These sizes are overwritten by sizeDotView below. The params exist so that sizeDotView
        // can cast them to LinearLayout params.
        layoutParams.height = (int) DotSize.FULL.getScale();
        layoutParams.width = (int) DotSize.FULL.getScale();
        dotView.setLayoutParams(layoutParams);
        dotView.setClickable(true);

        sizeDotView(dotView, DotSize.FULL);

        return dotView;
    }

    /**
     * Returns the {@link Dot} after the given {@link Dot} or null if there is none
     */
    private Dot getNextDot (Dot dot) {
        int index = dots.indexOf(dot);
        try {
            return dots.get(index + 1);
        } catch (IndexOutOfBoundsException e) {
            return null;
        }
    }

    /**
     * Sets a new amount of dots in the layout and auto-adjusts if the specified dotCount value is invalid
     */
    private void resetDots (int dotCount) {
        // reset everything
        dots.clear();
        removeAllViews();
        previousPosition = -1;
        currentPosition = 0;

        // A count below 1 means the adapter's page count; this needs viewPager to be assigned
        // already.
        this.dotCount = dotCount < 1 ? viewPager.getAdapter().getCount() : dotCount;
        useExtendedDots = this.dotCount > 5;

        // With zero or one page the indicator is hidden and the pager is disabled.
        if (this.dotCount <= 1) {
            setVisibility(GONE);
            viewPager.setEnabled(false);
        } else {
            setVisibility(VISIBLE);
            viewPager.setEnabled(true);
            populateDots();
        }

        // Replays advance from page 0 so the dots match the pager's current item.
        if (viewPager.getCurrentItem() != 0) {
            for (int i = 0; i < viewPager.getCurrentItem(); i++) {
                advance();
            }

            if (useExtendedDots) {
                layoutDots();
            }
        }
    }

    /**
     * Sizes the given view relative to the given {@link DotSize} object
     */
    private void sizeDotView (View dotView, DotSize size) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) dotView.getLayoutParams();
        if (size == DotSize.ZERO) {
            lp.height = 0;
            lp.width = 1;
        } else {
            // Sizes truncate to whole pixels: a 10 px dotSize gives 8 px for SMALLER and 6 px for
            // SMALLEST.
            lp.height = (int) (dotSize * size.getScale());
            lp.width = (int) (dotSize * size.getScale());
        }

        dotView.setLayoutParams(lp);
    }

    /**
     * Propagates the given dot's size forward if the direction is 1 and backward otherwise
     */
    private void propagateSize (Dot dot, int direction) {
        Dot nextOrPrevious;
        if (direction == 1) {
            nextOrPrevious = getNextDot(dot);
        } else {
            nextOrPrevious = getPreviousDot(dot);
        }

        if (nextOrPrevious != null) {

            if (!nextOrPrevious.isFull()) {
                nextOrPrevious.size = dot.isFull() ? DotSize.SMALLER : (dot.isSmaller() ? DotSize.SMALLEST : DotSize.ZERO);
            }
            propagateSize(nextOrPrevious, direction);
        }
    }

    /**
     * Returns the marked {@link Dot} or throws a runtime exception, there is only one marked {@link Dot}
     */
    private Dot getCurrentMarkedDot () {
        // Exactly one dot is expected to be marked. populateDots marks the first, and each shift
        // moves the mark or rotates the list.
        for (Dot dot : dots) {
            if (dot.isMarked()) {
                return dot;
            }
        }

        throw new RuntimeException("Should not happen");
    }

    /**
     * Returns the first {@link Dot} that has a non ZERO size
     */
    private Dot getFirstDotToShow () {
        for (Dot dot : dots) {
            if (dot.size != DotSize.ZERO) {
                return dot;
            }
        }

        throw new RuntimeException("Should not happen");
    }

    /**
     * Returns the index of the first {@link Dot} to show in the {@link ViewPagerIndicatorLayout#dots} list.
     */
    private int getIndexOfFirstDotToShow () {
        return dots.indexOf(getFirstDotToShow());
    }

    /**
     * Sizes and places the views of the {@link ViewPagerIndicatorLayout#dots}
     */
    private void layoutDots () {
        // reset first and last
        View firstOrLast = getChildAt(0);
        View lastOrFirst = getChildAt(getChildCount() - 1);

        if (wrapToStart) {
            removeView(lastOrFirst);
            addView(lastOrFirst, 0);
        } else if (wrapToEnd) {
            removeView(firstOrLast);
            addView(firstOrLast);
        }

        int firstViewIndex = getDotToViewOffset();

        // reset all zero view positions
        sizeDotView(getChildAt(0), DotSize.ZERO);
        sizeDotView(getChildAt(getChildCount() - 1), DotSize.ZERO);

        for (int index = 1; index <= 7; index++) {
            View dotView = getChildAt(index);

            Dot dot;
            // Dot i is drawn at child i + offset + 1. With offset 2, children 1 and 2 stay empty
            // and child 3 shows dots[0]. A negative offset -k makes child 1 show dots[k], skipping
            // leading zero dots.
            if ((index > firstViewIndex || firstViewIndex < 0) && (dot = getDotAt(index - firstViewIndex - 1)) != null) {
                sizeDotView(dotView, dot.size);
                dotView.setSelected(dot.isMarked());
            } else {
                sizeDotView(dotView, DotSize.ZERO);
            }
        }
    }

    /**
     * Moves the selection one page forward
     */
    public void advance () {
        previousPosition = currentPosition;
        currentPosition++;
        updateSelection();
    }

    /**
     * Marks the next {@link Dot} or moves it to the front of the list, and propagates the size
     * of the surrounding elements
     */
    private void shiftDotsForward () {
        Dot markedDot = getCurrentMarkedDot();
        Dot next = getNextDot(markedDot);

        if (next != null) {
            if (next.isFull()) {
                next.marked = true;
                markedDot.marked = false;
            } else {
                // The forward counterpart: the rotation is skipped when the marked dot is at index
                // 4 and more than two pages remain.
                if (dotCount - currentPosition <= 2 || dots.indexOf(getCurrentMarkedDot()) != 4) {
                    dots.remove(next);
                    dots.add(0, next);
                }

                wrapToEnd = true;
            }
        }

        // size gets propagated forward and backward
        propagateSize(markedDot, 1);
        propagateSize(markedDot, -1);
    }

    /**
     * Configures the appearance of the dots
     */
    public void setDotAppearance (int dotDrawableResource, int dotMargin) {
        // Only views created afterwards use these values; existing dots keep theirs until the dots
        // are rebuilt.
        this.dotDrawable = dotDrawableResource;
        this.dotMargin = dotMargin;
    }

    /**
     * Sets the attached {@link ViewPager}
     */
    public void setViewPager (ViewPager viewPager) {
        setViewPager(viewPager, -1);
    }

    /**
     * Sets the attached {@link ViewPager}
     *
     * @param dotCount  the amount of dots to be displayed in the layout. Pass -1 to use the amount of pages in the adapter associated.
     */
    public void setViewPager (ViewPager viewPager, int dotCount) throws IllegalStateException {
        // A null pager is ignored, while a pager without an adapter throws.
        if (viewPager == null) return ;
        if (viewPager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager has no adapter set.");
        }

        this.viewPager = viewPager;
        this.viewPager.removeOnPageChangeListener(pageChangeListener);

        this.viewPager.addOnPageChangeListener(pageChangeListener);
        // Any adapter change rebuilds from the adapter's page count, discarding an explicit
        // dotCount.
        if (observedAdapter != null) {
            observedAdapter.unregisterDataSetObserver(dataSetObserver);
        }
        observedAdapter = viewPager.getAdapter();
        observedAdapter.registerDataSetObserver(dataSetObserver);
        resetDots(dotCount);
    }

    @Override
    protected void onAttachedToWindow () {
        super.onAttachedToWindow();
        if (viewPager != null && observedAdapter == null && viewPager.getAdapter() != null) {
            observedAdapter = viewPager.getAdapter();
            observedAdapter.registerDataSetObserver(dataSetObserver);
        }
    }

    @Override
    protected void onDetachedFromWindow () {
        if (observedAdapter != null) {
            observedAdapter.unregisterDataSetObserver(dataSetObserver);
            observedAdapter = null;
        }
        super.onDetachedFromWindow();
    }

    /**
     * Returns the offset between the first {@link Dot} and the child views
     */
    public int getDotToViewOffset () {
        // The offset depends on dots[0]: FULL gives 2, SMALLER 1, SMALLEST 0. ZERO gives minus the
        // index of the first visible dot, which throws if every dot is ZERO.
        Dot firstDotToShow = dots.get(0);
        if (firstDotToShow.isFull()) {
            return 2;
        } else if (firstDotToShow.isSmaller()) {
            return 1;
        } else if (firstDotToShow.isSmallest()) {
            return 0;
        } else {
            return -getIndexOfFirstDotToShow();
        }
    }

    /**
     * Sizes of {@link Dot} objects
     */
    private enum DotSize {
        /**
         * Scales are multiplied by the dotSize dimension.
         */
        FULL(1F),
        SMALLER(.8F),
        SMALLEST(.6F),
        ZERO(0f);

        private float scale;

        DotSize (float scale) {
            this.scale = scale;
        }

        public float getScale () {
            return scale;
        }
    }

    /**
     * Object representing a Dot in the layout
     */
    private static class Dot {
        DotSize size;
        private boolean marked;

        public Dot (DotSize size) {
            this(size, false);
        }

        public Dot (DotSize size, boolean marked) {
            this.size = size;
            this.marked = marked;
        }

        public boolean isFull () {
            return size == DotSize.FULL;
        }

        public boolean isSmaller () {
            return size == DotSize.SMALLER;
        }

        public boolean isSmallest () {
            return size == DotSize.SMALLEST;
        }

        public boolean isMarked () {
            return marked;
        }

        @Override
        public String toString () {
            return "Dot{" +
                    size + (marked ? " - marked " : "") +
                    '}';
        }
    }
}
