package app.core;

import java.io.Closeable;
import java.io.IOException;

/**
 * A closeable byte source that reads into a Buffer2 and exposes a timeout.
 */
public interface ReadableSource extends Closeable {

    @Override
    void close() throws IOException;

    long read(Buffer2 sink, long byteCount) throws IOException;

    Timeout timeout();
}
