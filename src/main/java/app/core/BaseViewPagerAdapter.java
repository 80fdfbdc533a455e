package app.core;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter that supports the management of the local pageViews.
 */
public abstract class BaseViewPagerAdapter extends PagerAdapter {
    /**
     * Cleared by destroyAllViews(), so it must be set again before pages are added.
     */
    protected ViewGroup container;
    protected List<View> pageViews = new ArrayList<>();

    public String getName() {
        return getClass().getSimpleName();
    }

    public void onActivate() {
    }

    public void onDeactivate() {
    }

    /** Whether the pager has cards to show; the home screen hides it otherwise. */
    public abstract boolean hasItems();

    public boolean isAvailable() {
        return hasItems();
    }

    /** The home screen's reload of the cards. */
    public void refresh() {
        onActivate();
    }

    /** The home screen's release of the cards' listeners. */
    public void release() {
        onDeactivate();
    }

    /**
     * The container must still be set while the views are passed on, so it is nulled last. After
     * the list is cleared, a second call passes no views.
     */
    public void destroyAllViews() {
        for (int i = 0; i < pageViews.size(); i++) {
            destroyItem(container, i, pageViews.get(i));
        }
        pageViews.clear();
        notifyDataSetChanged();
        container = null;
    }
}
