package app.core;

/**
 * Adapts a LogCallback to TaggedLogSink: each write passes level, tag and message unchanged to the
 * delegate, which must be non-null.
 */
public class LogForwarder implements TaggedLogSink {

    private final LogCallback delegate;

    public LogForwarder(final LogCallback delegate) {
        this.delegate = java.util.Objects.requireNonNull(delegate);
    }

    @Override
    public void write(final int level, final String tag, final String message) {
        delegate.onResult(level, tag, message);
    }
}
