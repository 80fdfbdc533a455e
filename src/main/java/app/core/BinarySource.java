/*
 * Declares a buffered reader over okio's `Buffer` and `ByteString`. It combines typed reads,
 * lookahead through `peek`, `indexOf` and `rangeEquals`, and skipping. It also offers draining
 * into a `Sink`, an `InputStream` view, and `request` and `require` calls for ensuring bytes are
 * available. `request` reports the outcome as a boolean, while `require` returns nothing and
 * signals only through `IOException`.
 */
package app.core;

import java.io.IOException;
import java.io.InputStream;

import okio.Buffer;
import okio.ByteString;

public interface BinarySource extends ReadableSource {
    Buffer buffer();

    boolean exhausted() throws IOException;

    long indexOf(byte b) throws IOException;

    InputStream inputStream();

    ByteString peek(long j) throws IOException;

    byte readByte() throws IOException;

    byte[] readByteArray(long j) throws IOException;

    long readDecimalLong() throws IOException;

    void readFully(byte[] bArr) throws IOException;

    int readInt() throws IOException;

    int readIntLe() throws IOException;

    long readAll(Sink sink) throws IOException;

    short readShort() throws IOException;

    short readShortLe() throws IOException;

    String readUtf8Line() throws IOException;

    boolean rangeEquals(long j, ByteString byteString) throws IOException;

    void require(long j) throws IOException;

    boolean request(long j) throws IOException;

    void skip(long j) throws IOException;
}
