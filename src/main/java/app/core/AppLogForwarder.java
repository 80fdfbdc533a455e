/*
 * Static helpers that pass a tag and message straight on to AppLog methods; logStackTrace forwards
 * only the stack elements and drops its tag.
 */
package app.core;

public class AppLogForwarder {

    public static void logDebug(String tag, String string) {
          AppLog.warn(tag, string);
    }

    public static void logStackTrace(String tag, StackTraceElement[] elements) {
        AppLog.logStackTrace(elements);
    }

    public static void logInfo(String tag, String string) {
        AppLog.trace(tag, string);
    }

    public static void logError(String tag, String string, Throwable t) {
        AppLog.errorWithTag(tag, string, t);
    }
}
