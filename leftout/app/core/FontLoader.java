/*
 * Loads Typefaces through one loader picked by API level when the class loads, and caches
 * successful results in a 16-entry LRU keyed by resource package, id and style. createFromRequest
 * handles both downloadable-font requests and in-package family entries and reports the outcome to
 * an optional callback. loadFromResources and createFromFontInfo delegate to the chosen loader.
 * getCached only reads back what loadFromResources or createFromRequest stored for the same id and
 * style.
 */
package app.core;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.os.CancellationSignal;
import android.os.Handler;

import androidx.collection.LruCache;

public class FontLoader {
    private static final FontLoaderBase loaderImpl;
    private static final LruCache<String, Typeface> typefaceCache;

    static {
        // Levels are checked from newest down, so the first match wins; API 24–25 fall back to the
        // API 21 loader when FontLoaderApi24.isAvailable() returns false.
        int sdkInt = Build.VERSION.SDK_INT;
        FontLoaderBase impl;
        if (sdkInt >= 29) {
            impl = new FontFamilyTypefaceLoader();
        } else if (sdkInt >= 28) {
            impl = new TypefaceFamilyCreator();
        } else if (sdkInt >= 26) {
            impl = new FontLoaderApi26();
        } else if (sdkInt >= 24 && FontLoaderApi24.isAvailable()) {
            impl = new FontLoaderApi24();
        } else if (sdkInt >= 21) {
            impl = new FontLoaderApi21();
        } else {
            impl = new FontLoaderBase();
        }
        loaderImpl = impl;
        typefaceCache = new LruCache<>(16);
    }

    public static Typeface createTypeface(Context context, Typeface parent, int style) {
        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null");
        }
        // Below API 21 the parent's family entry is tried first; the platform Typeface.create is
        // used when no entry is found or the entry loads nothing.
        if (Build.VERSION.SDK_INT < 21) {
            Typeface familyTypeface = loadFromFamily(context, parent, style);
            if (familyTypeface != null) {
                return familyTypeface;
            }
        }
        return Typeface.create(parent, style);
    }

    public static Typeface loadFromResources(Context context, Resources resources, int id, String str, int typefaceStyle) {
        Typeface typeface = loaderImpl.loadFromResources(context, resources, id, str, typefaceStyle);
        // Only non-null results are cached, so a failed load leaves any earlier entry for the same
        // key in place.
        if (typeface != null) {
            String resourceKey = createResourceKey(resources, id, typefaceStyle);
            typefaceCache.put(resourceKey, typeface);
        }
        return typeface;
    }

    public static Typeface createFromFontInfo(Context context, CancellationSignal cancellation, FontProvider.FontInfo[] fonts, int i) {
        return loaderImpl.createFromFontInfo(context, cancellation, fonts, i);
    }

    private static Typeface findSystemTypeface(String fontName) {
        if (fontName == null || fontName.isEmpty()) {
            return null;
        }
        Typeface requested = Typeface.create(fontName, Typeface.NORMAL);
        Typeface systemRegular = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
        // A result equal to the regular default typeface counts as not found, so an unknown name,
        // or one that resolves to the default, gives null.
        if (requested != null && !requested.equals(systemRegular)) {
            return requested;
        }
        return null;
    }

    private static Typeface loadFromFamily(Context context, Typeface parent, int style) {
        FontLoaderBase impl = loaderImpl;
        FontSpec.Entry entry = impl.findFamilyEntry(parent);
        if (entry == null) {
            return null;
        }
        return impl.loadFromFamilyEntry(context, entry, context.getResources(), style);
    }

    public static Typeface getCached(Resources resources, int id, int style) {
        String key = createResourceKey(resources, id, style);
        return typefaceCache.get(key);
    }

    public static Typeface createFromRequest(Context context, FontSpec.Base fontSpec, Resources resources,
                                             int id, int style, FontLoader2.Callback callback, Handler handler,
                                             boolean synchronous) {
        Typeface typeface;
        if (fontSpec instanceof FontSpec.Request) {
            FontSpec.Request request = (FontSpec.Request) fontSpec;
            String systemName = request.getSystemFontName();
            Typeface systemTypeface = findSystemTypeface(systemName);

            // A matching system font ends the request early: the callback is notified and the
            // typeface is returned without fetching and without being cached.
            if (systemTypeface != null) {
                if (callback != null) {
                    callback.callbackSuccessAsync(systemTypeface, handler);
                }
                return systemTypeface;
            }

            // In synchronous mode a fetch strategy of 0 selects a blocking fetch; otherwise the
            // fetch blocks only when there is no callback to take an async result. The timeout is
            // used only in synchronous mode, and -1 is passed otherwise.
            boolean shouldRequestSync = synchronous ? request.getFetchStrategy() == 0 : callback == null;
            int timeout = synchronous ? request.getTimeoutMs() : -1;
            Handler callbackHandler = FontLoader2.Callback.getHandler(handler);
            ResultCallbackAdapter adapter = new ResultCallbackAdapter(callback);

            typeface = FontProvider.fetchFontAsync(context, request.getProviderRequest(), style,
                    shouldRequestSync, timeout, callbackHandler, adapter);
        } else {
            // Any spec that is not a Request is cast to Entry; -3 is the failure reason sent when
            // the entry loads nothing.
            typeface = loaderImpl.loadFromFamilyEntry(context, (FontSpec.Entry) fontSpec, resources, style);
            if (callback != null) {
                if (typeface != null) {
                    callback.callbackSuccessAsync(typeface, handler);
                } else {
                    callback.callbackFailAsync(-3, handler);
                }
            }
        }

        // Both branches cache a non-null result under the same key that getCached builds.
        if (typeface != null) {
            String resourceKey = createResourceKey(resources, id, style);
            typefaceCache.put(resourceKey, typeface);
        }
        return typeface;
    }

    private static String createResourceKey(Resources resources, int id, int style) {
        // Example: package "pkg", id 0x7f090001 and style 1 give "pkg-2131296257-1". Including the
        // package keeps equal ids from different packages apart.
        return resources.getResourcePackageName(id) + "-" + id + "-" + style;
    }

    /**
     * Forwards FontProvider's async outcome to the caller's callback; with a null callback both
     * methods do nothing.
     */
    public static class ResultCallbackAdapter extends FontProvider.FontRequestCallback {
        private FontLoader2.Callback callback;

        public ResultCallbackAdapter(FontLoader2.Callback callback) {
            this.callback = callback;
        }

        @Override
        public void onTypefaceRequestFailed(int reason) {
            if (callback != null) {
                callback.onFontRetrievalFailed(reason);
            }
        }

        @Override
        public void onTypefaceRetrieved(Typeface typeface) {
            if (callback != null) {
                callback.onFontRetrieved(typeface);
            }
        }
    }
}
