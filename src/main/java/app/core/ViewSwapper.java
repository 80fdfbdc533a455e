/*
 * Puts one view in place of another in the same parent, at the same index and with the same layout
 * params, and does nothing if either view or the parent is null.
 */
package app.core;

import android.view.View;
import android.view.ViewGroup;

public class ViewSwapper
{

    public static void replaceView(View oldView, View newView)
    {
        if (oldView == null || newView == null)
            return;

        final ViewGroup parent = (ViewGroup) oldView.getParent();
        if (parent == null)
            return;

        // The index is read before removal so the new view lands exactly where the old one was.
        final int viewIndex = parent.indexOfChild(oldView);
        parent.removeView(oldView);

        final ViewGroup.LayoutParams params = oldView.getLayoutParams();
        newView.setLayoutParams(params);

        parent.addView(newView, viewIndex);
    }
}
