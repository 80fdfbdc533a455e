/*
 * Immutable holder for an HTTP response: status code, Volley headers, content length and a body
 * stream. The body can be absent. Headers are handed out as a read-only view of the list given to
 * the constructor.
 */
package app.core;

import java.io.InputStream;
import java.util.Collections;
import java.util.List;

import com.android.volley.Header;

public final class StreamedResponse {

    private final InputStream body;

    private final int statusCode;

    private final int contentLength;

    private final List<Header> headers;


    public StreamedResponse(
            int statusCode,
            List<Header> headers
    ) {
        // For responses without a body: contentLength is set to -1 and body to null.
        this(statusCode, headers, -1, null);
    }

    public StreamedResponse(
            int statusCode,
            List<Header> headers,
            int contentLength,
            InputStream body
    ) {

        this.statusCode = statusCode;
        this.headers = headers;
        this.contentLength = contentLength;
        this.body = body;
    }

    public InputStream getBody() {
        return body;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public int getContentLength() {
        return contentLength;
    }

    public List<Header> getHeaders() {
        // The list is wrapped, not copied, so later changes to the original list show through. A
        // null headers list makes this call throw.
        return Collections.unmodifiableList(headers);
    }
}
