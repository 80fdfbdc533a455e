/*
 * Static entry points for loading fonts from a font provider. fetchFontFamily asks
 * FontProviderClient for a FontFamilyResult, whose FontInfo entries describe each font file by
 * URI, collection index, weight, italic flag and result code. fetchFontsSync turns such an array
 * into a Typeface through FontLoader. fetchFontAsync goes straight from a FontRequest to a
 * Typeface through FontRequestWorker and reports to a FontRequestCallback.
 */
package app.core;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.Handler;

public class FontFetcher {

    /**
     * Pairs a status code with the fonts found for one request; both are fixed at construction.
     */
    public static class FontFamilyResult {
        private final FontInfo[] mFonts;
        private final int mStatusCode;

        @Deprecated
        public FontFamilyResult(int statusCode, FontInfo[] fonts) {
            this.mStatusCode = statusCode;
            this.mFonts = fonts;
        }

        static FontFamilyResult create(int statusCode, FontInfo[] fonts) {
            return new FontFamilyResult(statusCode, fonts);
        }

        public FontInfo[] getFonts() {
            return this.mFonts;
        }

        public int getStatusCode() {
            return this.mStatusCode;
        }
    }

    public static class FontInfo {
        private final boolean mItalic;
        private final int mResultCode;
        private final int mTtcIndex;
        private final Uri mUri;
        private final int mWeight;

        @Deprecated
        public FontInfo(Uri uri, int ttcIndex, int weight, boolean italic, int resultCode) {
            // Stored as returned by UriUtils.normalize rather than as passed in.
            this.mUri = UriUtils.normalize(uri);
            this.mTtcIndex = ttcIndex;
            this.mWeight = weight;
            this.mItalic = italic;
            this.mResultCode = resultCode;
        }

        static FontInfo create(Uri uri, int ttcIndex, int weight, boolean italic, int resultCode) {
            return new FontInfo(uri, ttcIndex, weight, italic, resultCode);
        }

        public Uri getUri() {
            return this.mUri;
        }

        public int getResultCode() {
            return this.mResultCode;
        }

        public boolean isItalic() {
            return this.mItalic;
        }

        public int getTtcIndex() {
            return this.mTtcIndex;
        }

        public int getWeight() {
            return this.mWeight;
        }
    }

    public static class FontRequestCallback {
        public void onTypefaceRequestFailed(int reason) {
            throw null;
        }

        public void onTypefaceRetrieved(Typeface typeface) {
            throw null;
        }
    }

    public static FontFamilyResult fetchFontFamily(Context context, CancellationSignal cancellationSignal, FontRequest fontRequest) throws PackageManager.NameNotFoundException {
        return FontProviderClient.fetchFonts(context, fontRequest, cancellationSignal);
    }

    public static Typeface fetchFontsSync(Context context, CancellationSignal cancellationSignal, FontInfo[] fonts) {
        return FontLoader.createFromFontInfo(context, cancellationSignal, fonts, 0);
    }

    public static Typeface fetchFontAsync(Context context, FontRequest fontRequest, int style, boolean blocking, int timeout, Handler handler, FontRequestCallback fontRequestCallback) {
        // The caller's callback is paired with the given handler, so both request paths report
        // through the same HandlerCallback.
        HandlerCallback handlerCallback = new HandlerCallback(fontRequestCallback, handler);
        if (blocking) {
            // Only the blocking path uses timeout, and it returns the worker's result directly.
            return FontRequestWorker.requestFontBlocking(context, fontRequest, handlerCallback, style, timeout);
        }
        // Non-blocking requests ignore timeout and pass null as the fourth argument. The caller
        // gets whatever requestFontAsync returns, with the callback still wrapped.
        return FontRequestWorker.requestFontAsync(context, fontRequest, style, null, handlerCallback);
    }
}
