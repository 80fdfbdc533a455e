package app.core;

/**
 * Forwards log calls to {@link VwcLog}.
 */
public class VwcLogForwarder {

    /**
     * Logs at warning level.
     */
    public static void forwardFirst(String tag, String message) {
        VwcLog.warn(tag, message);
    }

    /**
     * Logs at trace level.
     */
    public static void forwardSecond(String tag, String message) {
        VwcLog.trace(tag, message);
    }
}
