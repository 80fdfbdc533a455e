package de.daldazo.avacar.ui.views;

import android.content.Context;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import de.daldazo.vwconnect.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Circular pagination indicator layout for ViewPagers.
 * <br><br>
 * Each dot is in a separate ImageView. The views are arranged horizontally.
 */
public class CircularPaginationLayout extends LinearLayout {

    /**
     * One ImageView per dot; list index equals dot position.
     */
    private List<ImageView> dots;
    private int dotDrawableRes;
    private int dotMargin;

    private ViewPager viewPager;

    public CircularPaginationLayout(Context context) {
        this(context, null);
    }

    public CircularPaginationLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        dots = new ArrayList<>();

        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER);

        dotDrawableRes = R.drawable.selector_pagination;
        dotMargin = getResources().getDimensionPixelSize(R.dimen.pagination_dot_margin);
    }

    /**
     * Rebuild dot container views with current style configuration which is set while using set*
     * methods of this class.
     */
    private void buildDots() {
        // Without a pager, adapter or pages, existing dots are left untouched.
        if (viewPager == null) return;
        if (viewPager.getAdapter() == null) return;
        if (viewPager.getAdapter().getCount() == 0) return;

        removeAllViews();
        dots.clear();
        int count = viewPager.getAdapter().getCount();
        // two pages of the adapter get no dot
        count-=2;
        for (int index = 0; index < count; index++) {
            ImageView dot = new ImageView(getContext());
            // Set dot
            dot.setImageResource(dotDrawableRes);
            // Add margin before every item but the first
            if (index > 0) {
                // The first dot keeps default params, so margin appears only between dots.
                LinearLayout.LayoutParams params =
                        new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(dotMargin, 0, 0, 0);
                dot.setLayoutParams(params);
            }
            dot.setClickable(true);
            addView(dot);
            dots.add(dot);
        }
        // Select first dot by default
        dots.get(0).setSelected(true);
    }

    /**
     * Select one of the dots and deselect all others.
     *
     * @param selectPosition dot position to be marked as selected
     */
    public void selectDot(int selectPosition) {
        // remove current selection
        for (ImageView dot : dots) {
            // selectPosition must lie in 0 to dots.size() - 1, or get throws
            // IndexOutOfBoundsException.
            dot.setSelected(false);
        }
        // select the new one
        dots.get(selectPosition).setSelected(true);
    }

    /**
     * Set style parameters for the pagination indicator.
     * These parameters will only have effect prior to any call to
     * {@link #setViewPager(ViewPager)}.
     *
     * @param dotDrawableRes  drawable resource id which is used to draw the dot
     * @param dotMargin       margin for dot views (in px)
     */
    public void setDotStyle(int dotDrawableRes, int dotMargin) {
        // Only dots built afterwards use these values; existing dots keep their style.
        this.dotDrawableRes = dotDrawableRes;
        this.dotMargin = dotMargin;
    }

    /**
     * Set the ViewPager to be used for dot view management. This has to be called or
     * no indicator will be displayed.<br>
     * If the count is less or equal to one, then the visibility will be set to "GONE" leaving the
     * layout's space in the parent to be treated as blank space.
     *
     * @param viewPager the {@link ViewPager} to be used for dot view
     *                  creation.
     * @throws IllegalStateException if the {@code ViewPager} hasn't been initialized with an adapter
     */
    public void setViewPager(ViewPager viewPager) throws IllegalStateException {
        // A null pager is ignored and the previous pager stays in use.
        if (viewPager == null){
            return;
        } else if (viewPager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager has no adapter set.");
        }
        this.viewPager = viewPager;
        // Adapters with 3 pages or fewer give at most one dot and hide the indicator; 4 pages give
        // 2 dots.
        int count = viewPager.getAdapter().getCount() - 2;
        if (count <= 1) {
            // Existing dots are not removed here, and this class never sets the view back to
            // VISIBLE.
            setVisibility(View.GONE);
            return;
        }
        // create dots with the new viewPager (has to be set)
        buildDots();
    }

}
