package app.core;

/**
 * Prints one log line at a priority.
 */
public interface LogWriter {
    void println(int priority, String tag, String msg);
}
