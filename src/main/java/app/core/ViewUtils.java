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

    public static void replaceView(View view, View view2) {
        if (view == null || view2 == null) {
            return;
        }
        ViewGroup viewGroup = (ViewGroup) view.getParent();
        if (viewGroup == null) {
            return;
        }
        // The index is read before removal so view2 takes view's exact position.
        int indexOfChild = viewGroup.indexOfChild(view);
        viewGroup.removeView(view);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // view2 must be detached first, because adding a view that already has a parent throws.
        removeFromParent(view2);
        view2.setLayoutParams(layoutParams);
        viewGroup.addView(view2, indexOfChild);
    }
}
