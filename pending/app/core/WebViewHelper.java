package app.core;

import android.webkit.WebView;

public final class WebViewHelper {
    /**
     * Also replaces any earlier touch listener on the view with ScrollBlockingTouchListener.
     */
    public static final void disableHorizontalScroll(WebView view) {
        RuntimeChecks.checkNotNullParameter(view, "<this>");
        view.setHorizontalScrollBarEnabled(false);
        view.setOnTouchListener(new ScrollBlockingTouchListener());
    }
}
