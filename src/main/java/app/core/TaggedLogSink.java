package app.core;

/**
 * Takes one log line with its level and tag.
 */
public interface TaggedLogSink {
    void write(int level, String tag, String message);
}
