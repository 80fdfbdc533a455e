/*
 * Static helpers for Android views and menu items: run a callback after layout, set margins, width
 * and height in pixels or dp, test visibility, look for a view by id among ancestors, tint menu
 * icons and focus a search view. The margin helpers all go through setMargins. Each $default
 * variant reads a bit mask of defaulted arguments before it calls its full version.
 */
package app.core;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;

import de.daldazo.weconnect.ui.custom_views.ToolbarSearchView;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.math.MathKt;

public final class ViewUtilsKt {
    /**
     * Runs the callback at once if the view already has a positive height. Either way it also
     * registers a one-shot global layout listener, so a view that is already laid out gets the
     * callback again on the next layout pass.
     */
    public static final void doOnLayout(final View view, final Function0<Unit> callback) {
        Intrinsics.checkNotNullParameter(view, "<this>");
        Intrinsics.checkNotNullParameter(callback, "callback");
        boolean z = true;
        if (view.getHeight() <= 0) {
            z = false;
        }
        if (z) {
            callback.invoke();
        }
        ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override // android.view.ViewTreeObserver.OnGlobalLayoutListener
            public void onGlobalLayout() {
                callback.invoke();
                // Removing itself after the first call keeps the listener one-shot.
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        };
        view.getViewTreeObserver().addOnGlobalLayoutListener(listener);
    }

    public static final void setMarginLeft(View view, Integer left, boolean isDp, boolean relayout) {
        Intrinsics.checkNotNullParameter(view, "<this>");
        setMargins(view, left, null, null, null, isDp, relayout);
    }

    /**
     * Null sides are left unchanged. With isDp true, a non-null side is multiplied by the screen
     * density and truncated, so 10 at density 2.75 becomes 27. If the layout params are not
     * MarginLayoutParams, nothing changes and no layout is requested.
     */
    public static final void setMargins(View view, Integer left, Integer top, Integer right, Integer bottom, boolean isDp, boolean relayout) {
        Intrinsics.checkNotNullParameter(view, "<this>");
        ViewGroup.LayoutParams params = view.getLayoutParams();
        float scale = ScreenMetrics.Companion.getDensity();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            if (left != null) {
                int i = left.intValue();
                ((ViewGroup.MarginLayoutParams) params).leftMargin = isDp ? (int) (i * scale) : i;
            }
            if (top != null) {
                int i2 = top.intValue();
                ((ViewGroup.MarginLayoutParams) params).topMargin = isDp ? (int) (i2 * scale) : i2;
            }
            if (right != null) {
                int i3 = right.intValue();
                ((ViewGroup.MarginLayoutParams) params).rightMargin = isDp ? (int) (i3 * scale) : i3;
            }
            if (bottom != null) {
                int i4 = bottom.intValue();
                ((ViewGroup.MarginLayoutParams) params).bottomMargin = isDp ? (int) (i4 * scale) : i4;
            }
            // Without requestLayout, the new margins apply only when something else triggers a
            // layout.
            if (relayout) {
                view.requestLayout();
            }
        }
    }

    // Each set bit of mask selects the default value of the matching parameter
    public static void setMargins$default(View view, Integer left, Integer top, Integer right, Integer bottom,
            boolean isDp, boolean relayout, int mask, Object marker) {
        // A defaulted side becomes null, which setMargins leaves unchanged, and a defaulted flag
        // becomes false.
        setMargins(view, (mask & 1) != 0 ? null : left, (mask & 2) != 0 ? null : top, (mask & 4) != 0 ? null : right,
                (mask & 8) != 0 ? null : bottom, (mask & 0x10) != 0 ? false : isDp, (mask & 0x20) != 0 ? false : relayout);
    }

    public static final void setMarginTop(View view, Integer top, boolean isDp, boolean relayout) {
        Intrinsics.checkNotNullParameter(view, "<this>");
        setMargins(view, null, top, null, null, isDp, relayout);
    }

    public static final void setMarginBottom(View view, Integer bottom, boolean isDp, boolean relayout) {
        Intrinsics.checkNotNullParameter(view, "<this>");
        setMargins(view, null, null, null, bottom, isDp, relayout);
    }

    /**
     * getGlobalVisibleRect fills location and its return value is ignored. Rect.intersect then
     * reports whether that rectangle overlaps the screen rectangle from ScreenMetrics.
     */
    public static final boolean isVisibleOnScreen(View view) {
        Intrinsics.checkNotNullParameter(view, "<this>");
        Rect location = new Rect();
        view.getGlobalVisibleRect(location);
        return location.intersect(ScreenMetrics.Companion.getScreenRect());
    }

    public static final boolean isVisible(View view) {
        Intrinsics.checkNotNullParameter(view, "<this>");
        // 0 is View.VISIBLE, so INVISIBLE and GONE both give false.
        return view.getVisibility() == 0;
    }

    /**
     * Checks up to seven ancestor levels, because i counts up from 1 and the loop ends after the
     * pass where i reaches 7. findViewById searches each ancestor's whole subtree, so the match
     * can be a sibling rather than an ancestor. A null parent makes the remaining passes find
     * nothing, and the method then returns null.
     */
    public static final <T extends View> T findParentById(View view, int id) {
        ViewGroup viewGroup;
        Intrinsics.checkNotNullParameter(view, "<this>");
        ViewParent parent = view.getParent();
        int i = 0;
        do {
            i++;
            T found = null;
            if (parent instanceof ViewGroup) {
                viewGroup = (ViewGroup) parent;
            } else {
                viewGroup = null;
            }
            if (viewGroup != null) {
                found = viewGroup.findViewById(id);
            }
            if (found != null) {
                return found;
            }
            parent = parent != null ? parent.getParent() : null;
        } while (i <= 6);
        return null;
    }

    /**
     * In dp mode the value is converted with the display metrics and rounded, unlike the
     * truncation in setMargins; in pixel mode it is truncated toward zero. The layout params must
     * be non-null.
     */
    public static final void setWidth(View view, float value, boolean isDp) {
        Intrinsics.checkNotNullParameter(view, "<this>");
        if (isDp) {
            view.getLayoutParams().width = MathKt.roundToInt(TypedValue.applyDimension(1, value, view.getResources().getDisplayMetrics()));
        } else {
            view.getLayoutParams().width = (int) value;
        }
        view.requestLayout();
    }

    // Bit 2 of mask selects the default isDp = true
    public static void setWidth$default(View view, float value, boolean isDp, int mask, Object marker) {
        setWidth(view, value, (mask & 2) != 0 ? true : isDp);
    }

    /**
     * Passes mask 2, so the false argument is replaced by true and the view is always laid out
     * again.
     */
    public static final void setHeightDp(View view, float value) {
        Intrinsics.checkNotNullParameter(view, "<this>");
        setHeightDpAndLayout$default(view, value, false, 2, null);
    }

    /**
     * Always reads value as dp; a layout is requested only when the flag is true.
     */
    public static final void setHeightDpAndLayout(View view, float value, boolean requestLayout) {
        Intrinsics.checkNotNullParameter(view, "<this>");
        view.getLayoutParams().height = MathKt.roundToInt(TypedValue.applyDimension(1, value, view.getResources().getDisplayMetrics()));
        if (requestLayout) {
            view.requestLayout();
        }
    }

    // Bit 2 of mask selects the default requestLayout = true
    public static void setHeightDpAndLayout$default(View view, float value, boolean requestLayout, int mask, Object marker) {
        setHeightDpAndLayout(view, value, (mask & 2) != 0 ? true : requestLayout);
    }

    public static final void setHeight(View view, float value, boolean isDp) {
        Intrinsics.checkNotNullParameter(view, "<this>");
        if (isDp) {
            view.getLayoutParams().height = MathKt.roundToInt(TypedValue.applyDimension(1, value, view.getResources().getDisplayMetrics()));
        } else {
            view.getLayoutParams().height = (int) value;
        }
        view.requestLayout();
    }

    // Bit 2 of mask selects the default isDp = true
    public static void setHeight$default(View view, float value, boolean isDp, int mask, Object marker) {
        setHeight(view, value, (mask & 2) != 0 ? true : isDp);
    }

    /**
     * setTint changes the icon drawable in place, and setting it back makes the item use it. An
     * item without an icon is left unchanged.
     */
    public static final void tintIcon(MenuItem menuItem, int color) {
        Intrinsics.checkNotNullParameter(menuItem, "<this>");
        Drawable drawable = menuItem.getIcon();
        if (drawable != null) {
            drawable.setTint(color);
            menuItem.setIcon(drawable);
        }
    }

    /**
     * Suppresses the restricted-API lint warning for this call.
     */
    @SuppressLint({"RestrictedApi"})
    public static final void requestSearchFocus(ToolbarSearchView toolbarSearchView) {
        Intrinsics.checkNotNullParameter(toolbarSearchView, "<this>");
        toolbarSearchView.requestFocus();
    }
}
