package app.core;

import java.net.Proxy;

import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * HTTP request line builder utility
 */
public final class RequestLineBuilder {

    /**
     * Builds an http request line.
     */
    public static String buildRequestLine(Request request, Proxy.Type proxyType) {
        // Example: GET with path /a and query x=1 gives "GET /a?x=1 HTTP/1.1".
        var result = new StringBuilder();

        var method = request.method();
        result.append(method);
        result.append(' ');

        var isAbsoluteForm = isAbsoluteForm(request, proxyType);
        var url = request.url();
        if (isAbsoluteForm) {
            result.append(url);
        } else {
            result.append(getPathAndQuery(url));
        }

        // The version token is fixed, whatever protocol the connection negotiates.
        var httpVersionToken = " HTTP/1.1";
        result.append(httpVersionToken);
        return result.toString();
    }

    /**
     * Is the request to be sent in absolute form?
     */
    private static boolean isAbsoluteForm(Request request, Proxy.Type proxyType) {
        // Only plain HTTP through an HTTP proxy uses the full URL. HTTPS and direct requests use
        // the path and query alone.
        return !request.isHttps() && proxyType == Proxy.Type.HTTP;
    }

    /**
     * Returns the encoded path of {@code url}, followed by its encoded query if there is one.
     */
    public static String getPathAndQuery(HttpUrl url) {
        var path = url.encodedPath();
        var query = url.encodedQuery();
        // A null query means none, so no "?" is appended. Example: "/a/b" with query "x=1" gives
        // "/a/b?x=1".
        if (query != null) {
            return path + '?' + query;
        }
        return path;
    }
}
