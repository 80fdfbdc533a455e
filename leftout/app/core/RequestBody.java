package app.core;

import java.io.IOException;

import javax.annotation.Nullable;

/**
 * Payload of an HTTP request. The factories wrap fixed content whose length is known in advance.
 */
public abstract class RequestBody {
  /** Returns the Content-Type header for this body. */
  public abstract @Nullable MediaType contentType();

  /**
   * Returns the number of bytes that will be written to {@code sink} in a call to {@link #writeTo},
   * or -1 if that count is unknown.
   */
  public long contentLength() throws IOException {
    // -1 tells callers that the length is not known ahead of writing.
    return -1;
  }

  /** Writes the content of this request to {@code sink}. */
  public abstract void writeTo(BufferedSink sink) throws IOException;

  /** Returns a new request body that transmits {@code content}. */
  public static RequestBody create(@Nullable final MediaType contentType,
      final ByteString content) {
    return new RequestBody() {
      @Override public @Nullable MediaType contentType() {
        return contentType;
      }

      @Override public long contentLength() throws IOException {
        return content.size();
      }

      @Override public void writeTo(BufferedSink sink) throws IOException {
        sink.write(content);
      }
    };
  }

  /** Returns a new request body that transmits {@code content}. */
  public static RequestBody create(@Nullable MediaType contentType, byte[] content) {
    // Sends the whole array, from 0 to content.length.
    return create(contentType, content, 0, content.length);
  }

  /** Returns a new request body that transmits {@code content}. */
  public static RequestBody create(@Nullable final MediaType contentType, final byte[] content,
      final int offset, final int byteCount) {
    if (content == null) throw new NullPointerException("content == null");
    // Offset and count are checked against the array length at creation, before any write. The
    // array is referenced, not copied, so changes before writeTo are sent.
    HostnameUtils.checkOffsetAndCount(content.length, offset, byteCount);
    return new RequestBody() {
      @Override public @Nullable MediaType contentType() {
        return contentType;
      }

      @Override public long contentLength() {
        // The reported length is byteCount, not the array length.
        return byteCount;
      }

      @Override public void writeTo(BufferedSink sink) throws IOException {
        sink.write(content, offset, byteCount);
      }
    };
  }
}
