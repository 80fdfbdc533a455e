package app.core;

/**
 * Receives a log line's level, tag and message.
 */
public interface ResultCallback4 {
    void onResult(int level, String tag, String message);
}
