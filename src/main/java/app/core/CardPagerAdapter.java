package app.core;

import android.view.View;

import java.util.List;

/**
 * The home screen's card pagers (ui/home/adapter/impl): a BaseViewPagerAdapter driven by the home
 * screen through start, stop, cancel and clear.
 */
public abstract class CardPagerAdapter extends BaseViewPagerAdapter {
    /**
     * The page views, shared with BaseViewPagerAdapter.
     */
    protected final List<View> views = pageViews;

    /**
     * Whether the card has anything to show; subclasses override this or isCardVisible.
     */
    public boolean hasItems() {
        return isCardVisible();
    }

    public boolean isCardVisible() {
        return getCount() > 0;
    }

    @Override
    public boolean isAvailable() {
        return hasItems();
    }

    public void start() {
        onActivate();
    }

    public void stop() {
        onDeactivate();
    }

    public void cancel() {
        onDeactivate();
    }

    public void clear() {
        destroyAllViews();
    }
}
