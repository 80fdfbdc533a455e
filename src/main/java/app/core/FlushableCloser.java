/*
 * Forwards flush and close straight to the delegate Sink, so package code must assign delegate
 * before either call.
 */
package app.core;

import java.io.Closeable;
import java.io.Flushable;
import java.io.IOException;

public final class FlushableCloser implements Closeable, Flushable {
    Sink delegate;
    MessageExchange sink;

    @Override
    public void flush() throws IOException {
        this.delegate.flush();
    }

    @Override
    public void close() throws IOException {
        this.delegate.close();
    }
}
