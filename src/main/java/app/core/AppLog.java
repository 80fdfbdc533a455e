package app.core;

import android.util.Log;

/**
 * Process-wide logger that writes under the tag "AppAuth". It drops messages below the lowest
 * loggable level.
 */
public final class AppLog {

    private static AppLog instance;

    private final LogSink sink;

    private final int minLevel;

    /**
     * Package-private so another LogSink can be supplied. minLevel is fixed here, so later changes
     * to what the sink reports loggable go unseen.
     */
    AppLog(LogSink logSink) {
        this.sink = java.util.Objects.requireNonNull(logSink);

        // Log level constants are from highest (7) to lowest (2), see
        // Log.isLoggable(String tag, int level) for more details. Essentially, given
        //
        // - Log level X is loggable
        // - Log level Y is loggable
        // - X > Y
        // ==> all log levels Z are loggable, as long as Z > Y
        //
        // Therefore we only need to find the lowest log level that is actually loggable, all
        // higher levels will be loggable as well. To do so, start from highest level and see
        // how far we get.
        int i = 7;
        while (i >= Log.VERBOSE &&
                sink.isLoggable("AppAuth", i)) {
            i--;
        }
        // If level 7 is not loggable, this is 8 and nothing is logged. If every level is loggable,
        // it is 2 (VERBOSE).
        minLevel = i + 1;
    }

    public static void debug(String msg, Object... args) {
        getInstance().log(Log.DEBUG, null, msg, args);
    }

    /**
     * Synchronized so concurrent first calls share one instance.
     */
    public static synchronized AppLog getInstance() {
        if (instance == null) {
            instance = new AppLog(AndroidLogSink.INSTANCE);
        }

        return instance;
    }

    public static void debug(Throwable tr, String msg, Object... args) {
        getInstance().log(Log.DEBUG, tr, msg, args);
    }

    public static void warn(String msg, Object... args) {
        getInstance().log(Log.WARN, null, msg, args);
    }

    public static void error(String msg, Object... args) {
        getInstance().log(Log.ERROR, null, msg, args);
    }

    public static void info(String msg, Object... args) {
        getInstance().log(Log.INFO, null, msg, args);
    }

    // The app's own logging calls under this name go to the app logger (VwcLog).

    public static void logException(Throwable throwable) {
        VwcLog.logThrowable(throwable);
    }

    public static void errorWithException(String tag, String message, Throwable throwable) {
        VwcLog.errorWithTag(tag, message, throwable);
    }

    public static void errorWithTag(String tag, String message, Throwable throwable) {
        VwcLog.errorWithTag(tag, message, throwable);
    }

    public static void warnWithException(String tag, String message, Throwable throwable) {
        VwcLog.warnWithThrowable(tag, message, throwable);
    }

    public static void trace(String tag, String message) {
        VwcLog.trace(tag, message);
    }

    public static void logStackTrace(StackTraceElement[] stackTrace) {
        VwcLog.logStackTrace(stackTrace);
    }

    public void log(int level, Throwable tr, String msg, Object... args) {
        // Returns before any formatting, so filtered calls skip that cost.
        if (minLevel > level) {
            return;
        }

        // With no args the message is not used as a format string, so a literal '%' prints
        // unchanged.
        final String formattedMsg = (args == null || args.length < 1) ? msg
                : String.format(msg, args);

        String logMsg;

        if (tr != null) {
            logMsg = formattedMsg + "\n" + sink.getStackTrace(tr);
        } else {
            logMsg = formattedMsg;
        }

        sink.println(level, "AppAuth", logMsg);
    }

    public interface LogSink {

        public boolean isLoggable(String tag, int level);

        public void println(int priority, String tag, String msg);

        public String getStackTrace(Throwable tr);
    }

    private static final class AndroidLogSink implements LogSink {

        private static final AndroidLogSink INSTANCE = new AndroidLogSink();

        @Override
        public boolean isLoggable(String tag, int level) {
            return Log.isLoggable(tag, level);
        }

        @Override
        public void println(int level, String tag, String msg) {
            Log.println(level, tag, msg);
        }

        @Override
        public String getStackTrace(Throwable tr) {
            return Log.getStackTraceString(tr);
        }
    }
}
