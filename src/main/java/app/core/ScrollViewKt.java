/*
 * Scrolls a ScrollView vertically so a nested view's top edge sits at the top of the viewport, and
 * resets horizontal scroll to 0.
 */
package app.core;

import android.graphics.Rect;
import android.view.View;
import android.widget.ScrollView;

import kotlin.jvm.internal.Intrinsics;

public final class ScrollViewKt {
    public static final void scrollToChild(ScrollView scrollView, View descendant) {
        Intrinsics.checkNotNullParameter(scrollView, "<this>");
        Intrinsics.checkNotNullParameter(descendant, "child");
        Rect rect = new Rect();
        descendant.getDrawingRect(rect);
        // descendant must lie somewhere under scrollView, otherwise this coordinate mapping
        // throws.
        scrollView.offsetDescendantRectToMyCoords(descendant, rect);
        scrollView.scrollTo(0, rect.top);
    }

}
