/*
 * Compound view that inflates a pager, a page indicator and a header, then either wires a usable
 * adapter into them and shows itself, or hides itself entirely.
 */
package de.daldazo.avacar.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import de.daldazo.avacar.ui.views.pagination.ViewPagerIndicatorLayout;
import de.daldazo.vwconnect.R;

import app.core.ServiceCardAdapter;
import app.core.BaseViewPagerAdapter;

/**
 * Is a custom view for pages that show multiple cards or any other contents provided
 * by a BaseViewPagerAdapter.
 */
public class CardPagerView extends LinearLayout {

	private MeasuredViewPager pager = null;

	private ViewPagerIndicatorLayout indicator = null;

	private VWTypeFaceTextView header = null;

	public CardPagerView(Context context, AttributeSet attrs) {
		super(context, attrs);

		final LayoutInflater inflater = (LayoutInflater) context
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_card_paged, this, true);

		pager = findViewById(R.id.pager_cards);
		// A very large offscreen limit keeps every page attached, so the pager's height
		// measurement over its children sees all pages.
		pager.setOffscreenPageLimit(Integer.MAX_VALUE / 2);
		indicator = findViewById(R.id.pagination_indicator);
		header = findViewById(R.id.tv_card_header);

	}

	/**
	 * Returns true when the adapter was bound. The pager tag is set to the adapter name before the
	 * layout request because the pager caches heights by tag.
	 */
	public boolean bindAdapter(BaseViewPagerAdapter adapter) {
		if (adapter != null && adapter.isAvailable()) {
			this.setVisibility(VISIBLE);
			pager.setAdapter(adapter);
			pager.setTag(adapter.getName());
			pager.requestLayout();
			adapter.onActivate();
			this.indicator.setViewPagerSmooth(pager, false);
			invalidate();
			if (adapter instanceof ServiceCardAdapter) {
				((ServiceCardAdapter) adapter).trackCardView(0);
			}
			return true;
		} else {
			// A null or unavailable adapter hides the view but leaves any earlier adapter on the
			// pager.
			this.setVisibility(GONE);
			invalidate();
			return false;
		}
	}

	public MeasuredViewPager getPager() {
		return pager;
	}

	public void setHeader(int textRes) {
		header.setText(textRes);
	}

	public void setHeader(String text) {
		header.setText(text);
	}
}
