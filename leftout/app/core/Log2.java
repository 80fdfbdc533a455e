/*
 * Static facade that forwards every call to one shared Logger2, created as a TaggedLogger when the
 * class initializes, so all callers share its state.
 */
package app.core;

public final class Log2 {

    private static Logger2 logger = new TaggedLogger();

    public static void logUntagged(String message, Object... args) {
        // Passes null as the first argument of logError, so no tag is supplied.
        logger.logError(null, message, args);
    }

    public static void logDebug(String message, Object... args) {
        logger.logDebug(message, args);
    }

    public static Logger2 withTag(String tag) {
        return logger.withTag(tag);
    }

    public static void logObject(Object o) {
        logger.logObject(o);
    }

    public static void logFormatted(String format, Object... args) {
        logger.logFormat(format, args);
    }

    public static void plant(LeveledLogSink sink) {
        logger.logEvent(sink);
    }
}
