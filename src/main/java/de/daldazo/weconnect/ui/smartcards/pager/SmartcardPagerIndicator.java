/*
 * Draws a row of indicator dots inside a SmartcardPagerIndicatorLayout, one ImageView per pager
 * page, and keeps them in step with a ViewPager2. attach must run first: it stores the pager,
 * registers the page-change callback and this object as adapter data observer, rebuilds the dots
 * and marks the current item. A page selection updates selectedPosition and restyles every child.
 * Adapter insertions and removals add or remove dots at matching indices. The selected dot is
 * drawn at full scale with wider margins; all others are half scale.
 */
package de.daldazo.weconnect.ui.smartcards.pager;

import android.animation.LayoutTransition;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import de.daldazo.vwconnect.R;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import app.core.StyleableAttrs;
import app.core.ViewTransitions;

public final class SmartcardPagerIndicator extends RecyclerView.AdapterDataObserver {

    // Dot position and state related
    private int selectedPosition = 0;
    private int previousPosition = 0;

    /**
     * Horizontal margin in pixels on each side of every dot. The selected dot gets 2 extra pixels
     * per side.
     */
    private int dotMargin;
    private final int dotSize;
    private int dotCount;
    /**
     * Background selector for every dot, chosen from the styled attribute in the constructor.
     */
    private int dotDrawableRes;

    /**
     * Null until attach stores it. resetDots and getFirstDot call checkNotNull on it, so they
     * throw before attach.
     */
    private ViewPager2 viewPager;

    private final SmartcardPagerIndicatorLayout indicatorLayout;

    /**
     * Holds one Dot record per dot added. resetDots clears it together with the layout's children.
     */
    private final List<Dot> dots = new ArrayList<>();

    private final String logTag = "javaClass";

    // Callbacks
    private final ViewPager2.OnPageChangeCallback pageChangeListener = new ViewPager2.OnPageChangeCallback() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // The old selection is saved before it is overwritten; then every child is restyled.
            previousPosition = selectedPosition;
            selectedPosition = position;
            updateDotStates();
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // not used
        }
    };


    /**
     * Scale factors applied through view animation, so a dot of dotSize pixels shows at half size
     * when not selected.
     */
    private enum DotSize {
        FULL(1f),
        SMALLER(0.5F);

        private final float scale;

        DotSize(float scale) {
            this.scale = scale;
        }

        public float getScale() {
            return scale;
        }
    }

    public SmartcardPagerIndicator(
            SmartcardPagerIndicatorLayout layout,
            Context context,
            AttributeSet attrs
    ) {
        Intrinsics.checkNotNullParameter(layout, "layout");
        Intrinsics.checkNotNullParameter(context, "context");
        this.indicatorLayout = layout;
        final Resources reference = this.indicatorLayout.getResources();

        indicatorLayout.setOrientation(LinearLayout.HORIZONTAL);
        indicatorLayout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

        LayoutTransition layoutTransition = new LayoutTransition();
        // Transitions are not animated up through the parents. The five enabled types animate dots
        // as they appear, disappear or shift.
        layoutTransition.setAnimateParentHierarchy(false);
        layoutTransition.enableTransitionType(LayoutTransition.CHANGE_APPEARING);
        layoutTransition.enableTransitionType(LayoutTransition.APPEARING);
        layoutTransition.enableTransitionType(LayoutTransition.CHANGE_DISAPPEARING);
        layoutTransition.enableTransitionType(LayoutTransition.DISAPPEARING);
        layoutTransition.enableTransitionType(LayoutTransition.CHANGING);
        indicatorLayout.setLayoutTransition(layoutTransition);

        // Used as both the width and the height of each new dot.
        dotSize = reference.getDimensionPixelSize(R.dimen.pagination_dot_size);
        // The pixel dimension is later used directly as a pixel margin.
        dotMargin = reference.getDimensionPixelSize(R.dimen.smartcard_pagination_dot_margin);

        reference.getInteger(R.integer.default_layout_transition_duration);

        final TypedArray attributes = context.obtainStyledAttributes(attrs,
                StyleableAttrs.smartcardPagerIndicatorLayout, 0, 0);
        Intrinsics.checkNotNullExpressionValue(attributes, "context.obtainStyledAttr\u2026gerIndicatorLayout, 0, 0)");
        // Reads the attribute at index 1. A value of 1 selects the white-background selector; 0
        // and any other value get the default.
        int variant = attributes.getInteger(1, 0);

        switch(variant) {
            case 0:
            default:
                dotDrawableRes = R.drawable.selector_pagination;
                break;
            case 1:
                dotDrawableRes = R.drawable.selector_pagination_white_bg;
                break;
        }
        // The TypedArray must not be touched after recycle, so all reads happen above.
        attributes.recycle();

    }

    private ImageView createDotView() {
        ImageView dotView = new ImageView(indicatorLayout.getContext());
        dotView.setBackgroundResource(dotDrawableRes);
        dotView.setClickable(true);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // The dot starts as a square dotSize pixels wide.
        layoutParams.width = layoutParams.height = dotSize;

        dotView.setLayoutParams(layoutParams);

        return dotView;
    }

    /**
     * Adds dots at indices 0 to count-1 without animation; zero or a negative count adds none.
     * Each addDot restyles all children.
     */
    private void addDots(int count) {
        if (count > 0) {
            int i = 0;
            do {
                addDot(i, false);
                i++;
            } while (i < count);
        }

    }

    private void addDot(int position, boolean shouldAnimate) {
        ImageView inflate = this.createDotView();
        // The initial look is decided against the current selectedPosition.
        boolean willSelect = this.selectedPosition == position;

        DotSize size = willSelect ? DotSize.FULL : DotSize.SMALLER;

        dots.add(new Dot(size, willSelect));

        this.applyDotStyle(inflate, size);

        inflate.setSelected(willSelect);

        // An animated dot is added invisible and handed to fadeInView after 800 ms, using a
        // Handler on the calling thread's looper.
        if (shouldAnimate) {
            inflate.setVisibility(View.INVISIBLE);
            indicatorLayout.addView(inflate, position);
            new Handler().postDelayed(() -> {
                fadeInView(inflate);
            }, 800L);
        } else {
            indicatorLayout.addView(inflate, position);
        }

        dotCount++;
        // Restyles everything, because an insert shifts the indices of the later dots.
        updateDotStates();
    }

    private void updateDotStates() {
        // Walks the layout's children rather than the dots list; child i is selected only when i
        // equals selectedPosition.
        int childCount = indicatorLayout.getChildCount();
        if (childCount > 0) {
            int i = 0;
            do {
                boolean isSelected = selectedPosition == i;
                View dotView = indicatorLayout.getChildAt(i);
                dotView.setSelected(isSelected);
                Intrinsics.checkNotNullExpressionValue(dotView, "view");

                applyDotStyle(dotView, isSelected ? DotSize.FULL : DotSize.SMALLER);
                i++;
            } while (i < childCount);
        }
    }

    private void applyDotStyle(View view, DotSize size) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // With a dotMargin of 8, the selected dot gets 10 px left and right, and the others get 8.
        int extraMargin = 2;

        int margin = size == DotSize.FULL ? extraMargin : 0;

        layoutParams.setMargins(dotMargin + margin, 0, dotMargin + margin, 0);

        view.setLayoutParams(layoutParams);
        // The scale is tweened by the view's animator, while the new margins apply at once.
        view.animate().scaleX(size.getScale()).scaleY(size.getScale()).start();
    }

    /**
     * Clears the records and the views before rebuilding and re-enables the pager. It needs
     * viewPager set, so it only works once attach has stored it.
     */
    private void resetDots(int totalNumber) {
        dots.clear();
        indicatorLayout.removeAllViews();
        ViewGroup viewPager = this.viewPager;
        Intrinsics.checkNotNull(viewPager);
        viewPager.setEnabled(true);
        addDots(totalNumber);
    }

    private void removeDot(int position) {
        // Each removal is skipped on its own when position is past the end of the list or of the
        // children.
        if (dots.size() > position) {
            dots.remove(position);
        }
        if (indicatorLayout.getChildCount() > position) {
            indicatorLayout.removeViewAt(position);
        }
        // Asks for a new layout and redraw so the remaining dots close the gap.
        indicatorLayout.requestLayout();
        indicatorLayout.invalidate();
        dotCount--;
    }

    private static final void fadeInView(ImageView view) {
        Intrinsics.checkNotNullParameter(view, "$view");
        // Hands the view to the ViewTransitions scaleOut with a 150 ms duration and a completion
        // callback that does nothing.
        ViewTransitions.INSTANCE.getImpl().scaleOut(view, 150L, () -> Unit.INSTANCE);
    }

    /**
     * Records a dot's size and selection as they were when it was added; updateDotStates does not
     * change them.
     */
    private final static class Dot {
        private DotSize size;
        private boolean marked;

        public Dot(DotSize size, boolean marked) {
            Intrinsics.checkNotNullParameter(size, "size");
            this.size = size;
            this.marked = marked;
        }

        public String toString() {
            return "Dot{" + size + (marked ? " - marked " : "") + '}';
        }
    }

    // Public Methods

    public void attach(
            ViewPager2 viewPager,
            int numberDots,
            Function0<Unit> initialized
    ) throws IllegalStateException {
        Intrinsics.checkNotNullParameter(viewPager, "viewPager");
        Intrinsics.checkNotNullParameter(initialized, "initialized");

        // Throws before any state changes when the pager has no adapter.
        if (viewPager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager has no adapter set.".toString());
        }

        this.viewPager = viewPager;
        // Unregistering first means repeated attach calls leave only one callback registered.
        viewPager.unregisterOnPageChangeCallback(pageChangeListener);

        ViewPager2 pager = this.viewPager;
        if (pager != null) {
            pager.registerOnPageChangeCallback(pageChangeListener);
        }

        // Registering the same observer twice makes the adapter's observable throw
        // IllegalStateException. It is caught and logged here, so attach can be repeated.
        try {
            ViewPager2 currentPager = this.viewPager;

            if (currentPager != null) {
                RecyclerView.Adapter<?> adapter = currentPager.getAdapter();
                if (adapter != null) {
                    adapter.registerAdapterDataObserver(this);
                }
            }
        } catch (IllegalStateException e) {
            Log.i(this.logTag, "Observer \"" + SmartcardPagerIndicator.class.getSimpleName() +
                    "\" is already registered.\"");
        }

        // Dots are first built with the old selection, then restyled for the pager's current item.
        // For example, with an old selection of 0 and the pager on item 3, dot 3 ends up full
        // size.
        this.resetDots(numberDots);
        ViewPager2 currentPager = this.viewPager;
        this.selectedPosition = currentPager == null ? 0 : currentPager.getCurrentItem();
        this.updateDotStates();
        // Runs after the dots exist, so the callback can use getFirstDot or getSelectedDot.
        initialized.invoke();
    }

    public final View getFirstDot() {
        ViewGroup vp = this.viewPager;
        Intrinsics.checkNotNull(vp);
        int numDots = vp.getChildCount();
        // Returns the indicator's first child, or null when the pager view itself has no children.
        return numDots > 0 ? indicatorLayout.getChildAt(0) : null;
    }

    public final View getSelectedDot() {
        // ViewGroup.getChildAt returns null for an index outside the children.
        return indicatorLayout.getChildAt(selectedPosition);
    }

    // RecyclerView.AdapterDataObserver
    @Override
    public void onItemRangeInserted(int positionStart, int itemCount) {
        super.onItemRangeInserted(positionStart, itemCount);

        // Adds one dot per item at positionStart+i without animation. For example, positionStart 2
        // with itemCount 3 adds dots at 2, 3 and 4.
        if (itemCount > 0) {
            int i = 0;

            do {
                addDot(i + positionStart, false);
                i++;
            } while (i < itemCount);
        }

    }

    @Override
    public void onItemRangeRemoved(int positionStart, int itemCount) {
        super.onItemRangeRemoved(positionStart, itemCount);

        // one dot per removed item; the rest shift down to positionStart
        int i = 0;
        do {
            // With positionStart 1 and itemCount 2, this removes the original dots 1 and 2.
            removeDot(positionStart);
            i++;
        } while (i < itemCount);
    }

}
