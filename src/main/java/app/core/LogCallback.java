package app.core;

/**
 * Receives a log line's level, tag and message.
 */
public interface LogCallback {
    void onResult(int level, String tag, String message);
}
