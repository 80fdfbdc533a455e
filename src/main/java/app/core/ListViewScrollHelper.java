package app.core;

import android.widget.ListView;

import androidx.core.widget.AutoScrollHelper;

public class ListViewScrollHelper extends AutoScrollHelper {
    private final ListView listView;

    public ListViewScrollHelper(ListView listView) {
        super(listView);
        this.listView = listView;
    }

    @Override
    public boolean canTargetScrollHorizontally(int direction) {
        // Always reports no horizontal scrolling, whatever the direction.
        return false;
    }

    @Override
    public boolean canTargetScrollVertically(int direction) {
        final int count = listView.getCount();
        // An empty list cannot scroll either way.
        if (count == 0) {
            return false;
        }

        final int childCount = listView.getChildCount();
        final int firstPosition = listView.getFirstVisiblePosition();
        // One past the last visible item. First position 10 with 5 children gives 15, so when
        // count is 15 the last item is on screen.
        final int lastPosition = firstPosition + childCount;
        if (direction > 0) {
            // Going down: possible while items or pixels remain below the view
            return lastPosition < count || listView.getChildAt(childCount - 1).getBottom() > listView.getHeight();
        } else if (direction < 0) {
            // Going up: possible while items or pixels remain above the view
            return firstPosition > 0 || listView.getChildAt(0).getTop() < 0;
        }
        // A direction of 0 never scrolls.
        return false;
    }

    @Override
    public void scrollTargetBy(int x, int y) {
        // Scrolling is vertical only, and x is ignored.
        ListViews.scrollListByPixels(listView, y);
    }
}
