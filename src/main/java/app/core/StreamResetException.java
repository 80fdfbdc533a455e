package app.core;

import java.io.IOException;

import okhttp3.internal.http2.ErrorCode;

public final class StreamResetException extends IOException {
  /** The error code the stream was reset with. */
  public final ErrorCode errorCode;

  public StreamResetException(ErrorCode errorCode) {
    // The message embeds the error code's string form, or "null" when it is null.
    super("stream was reset: " + errorCode);
    this.errorCode = errorCode;
  }
}
