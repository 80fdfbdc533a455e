/*
 * WebViewHelper turns off a WebView's horizontal scroll bar and installs a
 * ScrollBlockingTouchListener that replaces any touch listener set before; the view must not be
 * null.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;

import android.webkit.WebView;

public final class WebViewHelper {
    public static final void disableHorizontalScroll(WebView view) {
        Intrinsics.checkNotNullParameter(view, "<this>");
        view.setHorizontalScrollBarEnabled(false);
        view.setOnTouchListener(new ScrollBlockingTouchListener());
    }
}
