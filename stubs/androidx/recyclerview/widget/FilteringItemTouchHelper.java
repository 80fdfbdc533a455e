/*
 * Stand-in: the app used a modified copy of the RecyclerView library's ItemTouchHelper (used
 * in ManageWidgetFragment) with one extra hook, acceptsTouch(MotionEvent), that decides
 * whether a touch reaches the drag handling. The served library has no such hook, so this subclass
 * adds it: while attached, move events that the hook rejects are consumed before the helper sees
 * them, so a dragged row does not move for them.
 */
package androidx.recyclerview.widget;

import android.view.MotionEvent;

public class FilteringItemTouchHelper extends ItemTouchHelper {

    public FilteringItemTouchHelper(Callback callback) {
        super(callback);
    }

    /** Whether the touch event may reach the drag handling; every event by default. */
    public boolean acceptsTouch(MotionEvent event) {
        return true;
    }

    @Override
    public void attachToRecyclerView(RecyclerView recyclerView) {
        super.attachToRecyclerView(recyclerView);
        if (recyclerView != null) {
            recyclerView.setOnTouchListener((view, event) ->
                    event.getActionMasked() == MotionEvent.ACTION_MOVE && !acceptsTouch(event));
        }
    }
}
