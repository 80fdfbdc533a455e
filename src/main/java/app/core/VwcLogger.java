/*
 * Static logging facade that forwards tag and message to VwcLog, with levels shifted rather than
 * matched: debug and warn log as warn, info as debug, verbose as info and wtf as verbose. error
 * and warn with a Throwable use VwcLog's throwable variants, while trace and logThrowable map
 * directly.
 */
package app.core;

public class VwcLogger {

    public static void debug(String tag, String message) {
        VwcLog.warn(tag, message);
    }

    public static void error(String tag, String message, Throwable throwable) {
        VwcLog.errorWithTag(tag, message, throwable);
    }

    public static void warn(String tag, String message, Throwable throwable) {
        VwcLog.warnWithThrowable(tag, message, throwable);
    }

    /** Without a Throwable; VwcLog has no throwable-less error level, so it logs as warn. */
    public static void error(String tag, String message) {
        VwcLog.warn(tag, message);
    }

    public static void warn(String tag, String message) {
        VwcLog.warn(tag, message);
    }

    public static void info(String tag, String message) {
        VwcLog.debug(tag, message);
    }

    public static void verbose(String tag, String message) {
        VwcLog.info(tag, message);
    }

    public static void wtf(String tag, String message) {
        VwcLog.verbose(tag, message);
    }

    public static void trace(String tag, String message) {
        VwcLog.trace(tag, message);
    }

    /**
     * Passes only the throwable, with no tag or message.
     */
    public static void logThrowable(Throwable throwable) {
        VwcLog.logThrowable(throwable);
    }
}
