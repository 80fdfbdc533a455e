package de.daldazo.avacar.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import java.util.HashMap;
import java.util.Map;

import app.core.VwcLogger;
import app.core.MapExtensions;

/**
 * The MeasuredViewPager is a default ViewPager which measures the maximum children height to
 * set its own height.
 */
public class MeasuredViewPager extends ViewPager {

	private static final String TAG = MeasuredViewPager.class.getSimpleName();

	/**
	 * Static and shared by every pager in the process, keyed by tag. A new pager with the same tag
	 * can take a height before its pages exist.
	 */
	private static Map<Object, Integer> heightCache = new HashMap<>();

	/**
	 * the height that was determined in the last measure.
	 */
	private int lastKnownHeight = 0;

	public MeasuredViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Touch events are only intercepted while this pager is enabled.
	 * 
	 * @return false if the pager is disabled, super.onInterceptTouchEvent(event) otherwise.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return this.isEnabled() && super.onInterceptTouchEvent(event);
	}

	/**
	 * Derives this pager's height from the maximum height of its children.
	 * 
	 * <p>
	 * All children are measured and the maximum height is saved for later usage, both in this
	 * pager and in a static map keyed by the pager's tag. If no child has a height, the last
	 * known height of this pager is used, and otherwise the height stored for its tag.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		int maxHeight = 0;

		// traverse all children and calculate the maximum
		// height
		for (int i = 0; i < getChildCount(); i++) {

			View child = getChildAt(i);

			// let all children measure themselves
			child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

			// get the new height
			int currentHeight = child.getMeasuredHeight();

			if (currentHeight > maxHeight) {
				maxHeight = currentHeight;
			}
		}

		// if the size was zero, take the last known height!
		if (maxHeight == 0) {

			VwcLogger.debug(TAG, "height was 0! take the last known height!");

			// Fallback order: this pager's own last height, then the height cached for its tag. If
			// both are missing the height stays 0.
			maxHeight = lastKnownHeight;

			if (maxHeight == 0) {

				if (getTag() != null) {

					if (heightCache.containsKey(getTag())) {
						maxHeight = MapExtensions.getOrDefault(heightCache, getTag(), 0).intValue();
					}
				}
			}
		} else {
			// A null tag is also stored, since HashMap allows a null key. The fallback only reads
			// non-null tags, though.
			heightCache.put(getTag(), maxHeight);
			lastKnownHeight = maxHeight;
		}

		// EXACTLY forces the pager to the tallest child's height.
		int finalHeight = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY);

		// set the dimensions of this viewpager
		super.onMeasure(widthMeasureSpec, finalHeight);
	}


	/**
	 * Same as onInterceptTouchEvent.
	 * 
	 * @return false if the pager is disabled, super.onTouchEvent(event) otherwise.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return this.isEnabled() && super.onTouchEvent(event);
	}
	
	
}
