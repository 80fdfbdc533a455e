/*
 * Resolves drawables and color state lists for a Context. On API 23 and up, color state lists come
 * straight from the Context. Below that, XML color state lists are inflated against the context's
 * theme and cached per Context, and each entry is tagged with the Configuration it was built under
 * so a configuration change makes it stale. Plain color values are not inflated and fall back to
 * ContextCompat. One lock guards the shared cache.
 */
package app.core;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ColorStateListInflaterCompat;
import android.support.v7.widget.AppCompatDrawableManager;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;

import java.util.WeakHashMap;

public final class AppColorResources {
    private static final ThreadLocal<TypedValue> typedValueCache = new ThreadLocal<>();
    /**
     * Weak keys let a Context's cached entries be dropped once the Context is no longer strongly
     * referenced; WeakHashMap is not synchronized, so every access holds cacheLock.
     */
    private static final WeakHashMap<Context, SparseArray<ColorStateListEntry>> colorCache = new WeakHashMap<>(0);
    private static final Object cacheLock = new Object();

    public static Drawable getDrawable(Context context, int resId) {
        return AppCompatDrawableManager.get().getDrawable(context, resId);
    }

    private static ColorStateList inflateColorStateList(Context context, int resId) {
        // Returns null for plain colors and for XML that fails to parse, which sends
        // getColorStateList on to the ContextCompat fallback.
        if (isColorResource(context, resId)) {
            return null;
        } else {
            Resources r = context.getResources();
            XmlResourceParser parser = r.getXml(resId);

            try {
                return ColorStateListInflaterCompat.createFromXml(r, parser, context.getTheme());
            } catch (Exception e) {
                Log.e("AppCompatResources", "Failed to inflate ColorStateList, leaving it to the framework", e);
                return null;
            }
        }
    }

    private static ColorStateList getCachedColorStateList(Context context, int resId) {
        synchronized (cacheLock) {
            SparseArray<ColorStateListEntry> entries = colorCache.get(context);
            if (entries != null && entries.size() > 0) {
                ColorStateListEntry entry = entries.get(resId);
                if (entry != null) {
                    // An entry built under another configuration is removed and treated as a miss,
                    // so the caller inflates it again.
                    if (entry.configuration.equals(context.getResources().getConfiguration())) {
                        return entry.colorStateList;
                    }

                    entries.remove(resId);
                }
            }

            return null;
        }
    }

    public static ColorStateList getColorStateList(Context context, int resId) {
        if (Build.VERSION.SDK_INT >= 23) {
            return context.getColorStateList(resId);
        } else {
            // The order matters: the cache comes first, then inflation, which also stores its
            // result; only a null from both reaches ContextCompat.
            ColorStateList csl = getCachedColorStateList(context, resId);
            if (csl != null) {
                return csl;
            } else {
                csl = inflateColorStateList(context, resId);
                if (csl != null) {
                    addCachedColorStateList(context, resId, csl);
                    return csl;
                } else {
                    return ContextCompat.getColorStateList(context, resId);
                }
            }
        }
    }

    private static TypedValue getTypedValue() {
        // Each thread reuses one TypedValue, so its contents hold only until the next call on the
        // same thread.
        TypedValue tv = typedValueCache.get();
        if (tv == null) {
            tv = new TypedValue();
            typedValueCache.set(tv);
        }

        return tv;
    }


    private static void addCachedColorStateList(Context context, int resId, ColorStateList colorStateList) {
        synchronized (cacheLock) {
            SparseArray<ColorStateListEntry> entries = colorCache.get(context);
            if (entries == null) {
                entries = new SparseArray<>();
                colorCache.put(context, entries);
            }

            // append is fastest when keys arrive in increasing order but still inserts correctly
            // otherwise; an existing entry for resId is replaced.
            entries.append(resId, new ColorStateListEntry(colorStateList, context.getResources().getConfiguration()));
        }
    }

    // True for plain color values (color int types 28..31), which are not inflated from XML.
    private static boolean isColorResource(Context context, int resId) {
        Resources r = context.getResources();
        TypedValue value = getTypedValue();
        // The true flag resolves references, so the type tested is that of the final value.
        r.getValue(resId, value, true);
        return value.type >= 28 && value.type <= 31;
    }

    private static class ColorStateListEntry {
        final ColorStateList colorStateList;
        final Configuration configuration;

        ColorStateListEntry(ColorStateList colorStateList, Configuration configuration) {
            this.colorStateList = colorStateList;
            this.configuration = configuration;
        }
    }
}
