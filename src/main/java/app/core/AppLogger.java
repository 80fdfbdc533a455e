/*
 * Writes log lines under one fixed tag through a replaceable LogSink, by default Android's Log.
 * The static helpers route through a lazily created shared instance and pass the Android priority
 * numbers (3 debug, 4 info, 5 warning, 6 error). The constructor probes the sink once to find the
 * lowest loggable level, and log drops anything below it before doing any formatting.
 */
package app.core;

import android.util.Log;

import net.openid.appauth.Preconditions;

public final class AppLogger {
    private static final String TAG = "AppAuth";
    private static AppLogger instance;
    private final LogSink sink;
    private final int minLevel;

    AppLogger(LogSink logSink) {
        this.sink = Preconditions.checkNotNull(logSink);
        int level;
        // Count down from ASSERT while the tag is still loggable
        for (level = 7; level >= 2 && sink.isLoggable(TAG, level); level--) {
        }
        this.minLevel = level + 1;
    }

    public static synchronized AppLogger getInstance() {
        AppLogger appLogger;
        // The method is already synchronized on the class, so this block takes the same monitor
        // again; creation still happens at most once.
        synchronized (AppLogger.class) {
            if (instance == null) {
                instance = new AppLogger(DefaultLogSink.INSTANCE);
            }
            appLogger = instance;
        }
        return appLogger;
    }

    public static void logError(String format, Object... args) {
        getInstance().log(6, null, format, args);
    }

    public static void logInfo(String format, Object... args) {
        getInstance().log(4, null, format, args);
    }

    public static void logWarning(String format, Object... args) {
        getInstance().log(5, null, format, args);
    }

    public static void logDebug(String format, Object... args) {
        getInstance().log(3, null, format, args);
    }

    public static void logDebug(Throwable tr, String format, Object... args) {
        getInstance().log(3, tr, format, args);
    }

    public void log(int level, Throwable throwable, String format, Object... args) {
        if (minLevel > level) {
            return;
        }
        if (args != null) {
            // Formatting runs only when at least one argument is given, so a message containing a
            // literal percent sign is passed through untouched when called with no arguments.
            if (args.length >= 1) {
                format = String.format(format, args);
            }
        }
        if (throwable != null) {
            format = format + "\n" + sink.getStackTraceString(throwable);
        }
        sink.println(level, TAG, format);
    }

    public interface LogSink {
        String getStackTraceString(Throwable throwable);

        boolean isLoggable(String tag, int level);

        void println(int priority, String tag, String message);
    }

    private static final class DefaultLogSink implements LogSink {
        private static final DefaultLogSink INSTANCE = new DefaultLogSink();

        DefaultLogSink() {
        }

        @Override
        public String getStackTraceString(Throwable throwable) {
            return Log.getStackTraceString(throwable);
        }

        @Override
        public void println(int priority, String tag, String msg) {
            Log.println(priority, tag, msg);
        }

        @Override
        public boolean isLoggable(String tag, int level) {
            return Log.isLoggable(tag, level);
        }
    }
}
