/*
 * Image span that keeps a weak reference to its drawable and stretches the line's font metrics so
 * a drawable taller than the text fits, returning the drawable's right bound as its width.
 */
package app.core;

import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import java.lang.ref.WeakReference;

public final class CachedDrawableSpan extends ImageSpan {
    private WeakReference<Drawable> cachedDrawable;
    private int savedDescent;
    private int extraHeight;

    public CachedDrawableSpan(Drawable drawable, int verticalAlignment) {
        super(drawable, verticalAlignment);
    }

    private final Drawable getCachedDrawable() {
        Drawable drawable;
        WeakReference<Drawable> ref = this.cachedDrawable;
        if (ref != null) {
            drawable = ref.get();
        } else {
            drawable = null;
        }
        // Reloads through getDrawable when nothing is cached yet or the reference was cleared.
        if (drawable == null) {
            drawable = getDrawable();
            this.cachedDrawable = new WeakReference<>(drawable);
        }
        return drawable;
    }

    @Override
    public int getSize(Paint paint, CharSequence charSequence, int start, int end, Paint.FontMetricsInt fmi) {
        Drawable drawable = getCachedDrawable();
        Rect rect = drawable.getBounds();
        if (fmi != null) {
            int lineSize = fmi.descent - fmi.ascent;
            int drawableHeight = rect.height();
            // Only a drawable at least as tall as the line updates the saved values; otherwise
            // those from an earlier call, or zero at first, are reused.
            if (drawableHeight >= lineSize) {
                this.savedDescent = fmi.descent;
                this.extraHeight = drawableHeight - lineSize;
            }

            fmi.bottom = fmi.descent = this.savedDescent + this.extraHeight;

            int negativeHalfExtraHeightForVCenter = this.extraHeight / 2;
            // Example: ascent -20, descent 5 and drawable height 35 give extraHeight 10, descent
            // 15 and ascent -30.
            fmi.top = fmi.ascent = (-lineSize) - negativeHalfExtraHeightForVCenter;
        }

        return rect.right;
    }
}
