/*
 * Wraps a header set and a binary source as a response body; the length and media type are read
 * from the headers on each call, and the source is returned as given.
 */
package app.core;

public final class HttpResponseBody extends ResponseBody {

    private final BinarySource body;
    private final Headers headers;

    public HttpResponseBody(Headers headers, BinarySource body) {
        this.headers = headers;
        this.body = body;
    }

    @Override public long contentLength() {
        return LengthHeaderProcessor.lengthOf(headers);
    }

    @Override public BinarySource source() {
        return body;
    }

    @Override public MediaType contentType() {
        String contentType = headers.get("Content-Type");
        // A missing Content-Type header yields a null media type instead of a parse attempt.
        return contentType != null ? MediaType.parse(contentType) : null;
    }
}
