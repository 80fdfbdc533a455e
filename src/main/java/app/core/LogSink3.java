package app.core;

/**
 * Takes one log line with its level and tag.
 */
public interface LogSink3 {
    void write(int level, String tag, String message);
}
