/*
 * Forwards calls to VwcLog with levels shifted: info goes to warn, warning to debug, debug to
 * verbose, and errors to error.
 */
package app.core;

public class LogFacade {

    public static void logInfo(String name, String content) {
        VwcLog.warn(name, content);
    }

    public static void logWarning(String name, String content) {
        VwcLog.debug(name, content);
    }

    public static void logError(String name, Throwable e) {
        VwcLog.error(name, e);
    }

    public static void logDebug(String name, String content) {
        VwcLog.verbose(name, content);
    }
}
