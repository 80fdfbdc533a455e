/*
 * Defines a closeable byte source that reads into an Okio Buffer and exposes a Timeout.
 */
package app.core;

import java.io.Closeable;
import java.io.IOException;

import okio.Buffer;
import okio.Timeout;

public interface ReadableSource extends Closeable {

    @Override
    void close() throws IOException;

    long read(Buffer sink, long byteCount) throws IOException;

    Timeout timeout();
}
