/*
 * Defines how cookies are loaded for an outgoing request URL and stored from a response for that
 * URL; NO_COOKIES is a shared do-nothing implementation.
 */
package app.core;

import java.util.Collections;
import java.util.List;

import okhttp3.IyqrO9zWu2;
import okhttp3.nSqOMvYP7z;

public interface CookieStore {
    /**
     * Returns a new empty list on every load and discards every list passed to save, so no cookie
     * ever persists.
     */
    public static final CookieStore NO_COOKIES = new CookieStore() {
        @Override // app.core.CookieStore
        public List<nSqOMvYP7z> loadForRequest(IyqrO9zWu2 url) {
            return Collections.emptyList();
        }

        @Override // app.core.CookieStore
        public void saveFromResponse(IyqrO9zWu2 url, List<nSqOMvYP7z> cookies) {
        }
    };

    List<nSqOMvYP7z> loadForRequest(IyqrO9zWu2 httpUrl);

    void saveFromResponse(IyqrO9zWu2 httpUrl, List<nSqOMvYP7z> list);
}
