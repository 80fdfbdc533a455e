package app.core;

import android.content.Context;
import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * Styling steps shared by the layout views, cards, scroll views and preference rows: the smooth
 * shadow that the layouts switch on through their attributes, its level, and dp paddings.
 */
public final class ViewStyler {

    private ViewStyler() {
    }

    /**
     * Lets the view cast a soft shadow around its outline: the outline follows the background,
     * or the view bounds when it has none.
     */
    public static void applySmoothShadow(View view, Context context) {
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View v, Outline outline) {
                if (v.getBackground() != null) {
                    v.getBackground().getOutline(outline);
                }
                if (outline.isEmpty()) {
                    outline.setRect(0, 0, v.getWidth(), v.getHeight());
                }
                outline.setAlpha(0.5f);
            }
        });
    }

    /**
     * Raises the view by the given level in dp, which sets the size of its shadow.
     */
    public static void applyShadowLevel(View view, int level) {
        view.setElevation(toPx(view.getContext(), level));
    }

    /**
     * Sets the view's padding, each value given in dp.
     */
    public static void applyMargins(Context context, View view, int start, int top, int end, int bottom) {
        view.setPaddingRelative(toPx(context, start), toPx(context, top), toPx(context, end), toPx(context, bottom));
    }

    private static int toPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
