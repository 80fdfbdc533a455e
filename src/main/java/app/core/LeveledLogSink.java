package app.core;

/**
 * Writes log lines at a severity and says whether a severity is logged.
 */
public interface LeveledLogSink {
    void println(int severity, String tag, String message);

    boolean isLoggable(int severity, String tag);
}
