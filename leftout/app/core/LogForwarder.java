package app.core;

/**
 * Passes every write unchanged to the callback; a null delegate is rejected at construction.
 */
public class LogForwarder implements LogSink {

    private final ResultCallback delegate;

    public LogForwarder(final ResultCallback delegate) {
        this.delegate = NullChecks.checkNotNull(delegate);
    }

    @Override
    public void write(final int level, final String tag, final String message) {
        delegate.onResult(level, tag, message);
    }
}
