/*
 * Creates typefaces through one platform resolver, chosen once at class load by SDK level.
 * Successful results go into a shared LRU cache keyed by resource package, id and style. loadFont
 * and requestFont fill the cache, while getCachedFont only reads it, so it returns null until one
 * of them has succeeded for the same key. loadFontFromFiles bypasses the cache entirely.
 */
package app.core;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.os.CancellationSignal;
import android.os.Handler;
import android.support.v4.util.LruCache;

public class TypefaceLoader {

    private static final TypefaceResolver impl = createResolver();
    /**
     * Holds at most 16 typefaces, and the least recently used entry is evicted first.
     */
    private static final LruCache<String, Typeface> cache = new LruCache<String, Typeface>(16);

    interface TypefaceResolver {
        Typeface createFromResource(Context context, Resources resources, int id, String path, int style);

        Typeface createFromFontInfo(Context context, CancellationSignal cancellationSignal, FontSpec.FontInfo[] fonts, int style);

        Typeface createFromAsset(Context context, FontRequestInfo.FileEntry entry, Resources resources, int style);
    }


    /**
     * Checks the newest level first. API 26 and up gets TypefaceApi26, and API 24–25 gets
     * TypefaceApi24 only if its isAvailable check passes. Otherwise API 21 and up gets
     * TypefaceApi21, and anything older gets TypefaceProviderBase.
     */
    private static TypefaceResolver createResolver() {
        TypefaceResolver resolver;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            resolver = new TypefaceApi26();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && TypefaceApi24.isAvailable()) {
            resolver = new TypefaceApi24();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            resolver = new TypefaceApi21();
        } else {
            resolver = new TypefaceProviderBase();
        }
        return resolver;
    }


    /**
     * For example, package "app", id 5 and style 1 give the key "app-5-1".
     */
    private static String createKey(Resources resources, int id, int style) {
        return resources.getResourcePackageName(id) + "-" + id + "-" + style;
    }


    public static Typeface loadFont(Context context, Resources resources, int id, String filename, int style) {
        Typeface typeface = impl.createFromResource(context, resources, id, filename, style);
        if (typeface != null) {
            String cacheKey = createKey(resources, id, style);
            cache.put(cacheKey, typeface);
        }
        return typeface;
    }


    public static Typeface loadFontFromFiles(Context context, CancellationSignal cancellationSignal, FontSpec.FontInfo[] files, int style) {
        return impl.createFromFontInfo(context, cancellationSignal, files, style);
    }

    public static Typeface requestFont(Context context, FontRequestInfo.Base base, Resources resources, int id, int style, ResultHandler.Callback callback, Handler handler, boolean allowFallbackSync) {
        Typeface typeface;
        if (base instanceof FontRequestInfo.ProviderEntry) {
            FontRequestInfo.ProviderEntry providerEntry =  (FontRequestInfo.ProviderEntry) base;
            // With allowFallbackSync, the fetch blocks only when the entry's status code is 0 and
            // it uses the entry's timeout. Without it, the fetch blocks exactly when no callback
            // is given and passes -1 as the timeout.
            boolean blockingFontFetch = allowFallbackSync ? (providerEntry.getStatusCode() == 0) : (callback == null);
            int timeout = allowFallbackSync ? providerEntry.getTimeoutMs() : -1;
            typeface = FontSpec.fetchFont(context, providerEntry.getRequest(), callback, handler, blockingFontFetch, timeout, style);
        } else {
            // Any base that is not a ProviderEntry is cast to FileEntry. The callback, if present,
            // hears of success or of failure with code -3.
            typeface = impl.createFromAsset(context, (FontRequestInfo.FileEntry) base, resources, style);
            if (callback != null) {
                if (typeface != null) {
                    callback.onTypefaceLoaded(typeface, handler);
                } else {
                    callback.onTypefaceRequestFailed(-3, handler);
                }
            }
        }
        // Only non-null results are cached, in both branches.
        if (typeface != null) {
            String cacheKey = createKey(resources, id, style);
            cache.put(cacheKey, typeface);
        }
        return typeface;
    }


    public static Typeface getCachedFont(Resources resources, int id, int style) {
        String cacheKey = createKey(resources, id, style);
        return cache.get(cacheKey);
    }
}
