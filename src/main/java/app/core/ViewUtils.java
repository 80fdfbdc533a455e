package app.core;

import android.view.View;
import android.view.ViewGroup;

public class ViewUtils {
    public static void removeFromParent(View view) {
        // Assumes the parent is a ViewGroup; any other parent type fails the cast.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    public static void replaceView(View oldView, View newView) {
        if (oldView == null || newView == null) {
            return;
        }
        ViewGroup viewGroup = (ViewGroup) oldView.getParent();
        if (viewGroup == null) {
            return;
        }
        // The index is read before removal so newView takes oldView's exact position.
        int indexOfChild = viewGroup.indexOfChild(oldView);
        viewGroup.removeView(oldView);
        ViewGroup.LayoutParams layoutParams = oldView.getLayoutParams();
        // newView must be detached first, because adding a view that already has a parent throws.
        removeFromParent(newView);
        newView.setLayoutParams(layoutParams);
        viewGroup.addView(newView, indexOfChild);
    }
}
