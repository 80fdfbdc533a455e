/*
 * Provides a replaceable, process-wide logger with five severity methods, plus a helper that
 * builds short prefixed tags. getInstance lazily creates a Logcat-backed default at debug level
 * unless setInstance supplied another logger first. Both accessors share one static field under
 * the class lock. The nested LogcatLogger forwards to android.util.Log only when its configured
 * level is at or below the message's priority, and it passes on at most one throwable.
 */
package app.core;

import android.util.Log;

public abstract class Logger2 {

    private static final int MAX_TAG_LENGTH = 20;

    private static Logger2 instance;

    /**
     * The base class ignores the level. Subclasses such as LogcatLogger keep their own copy.
     */
    public Logger2(int loggingLevel) {

    }

    public abstract void debug(String tag, String message, Throwable... throwable);

    public abstract void info(String tag, String message, Throwable... throwable);

    public abstract void error(String tag, String message, Throwable... throwable);

    public abstract void warn(String tag, String message, Throwable... throwable);

    public abstract void verbose(String tag, String message, Throwable... throwable);

    /**
     * Class names of 20 or more characters are cut to their first 20, so a 25-character name
     * yields "WM-" plus 20 characters, or 23 in all. A null name throws NullPointerException.
     */
    public static String createTag(String className){

        return "WM-"+(className.length()>=MAX_TAG_LENGTH?className.substring(0,MAX_TAG_LENGTH):className);
    }

    /**
     * If setInstance(null) was called, the next call here builds a fresh default logger.
     */
    public static synchronized Logger2 getInstance(){
        if(instance==null){
            instance = new LogcatLogger(Log.DEBUG);
        }
        return instance;
    }

    /**
     * Replaces the shared logger for all later getInstance callers.
     */
    public static synchronized void setInstance(Logger2 logger){

        instance=logger;
    }

    public static class LogcatLogger extends Logger2 {

        private int level;

        public  LogcatLogger(int loggingLevel) {
            super(loggingLevel);
            this.level =loggingLevel;
        }

        @Override
        public void debug(String tag, String message, Throwable... throwable) {
            // Log priorities rise from VERBOSE to ERROR. At the default DEBUG level, debug and
            // higher pass while verbose calls are dropped.
            if(level<= Log.DEBUG) {
                // A null or empty varargs array falls back to the message-only overload.
                // Throwables after the first are ignored.
                if (throwable != null && throwable.length >= 1) {
                    Log.d(tag, message, throwable[0]);
                } else {
                    Log.d(tag, message);
                }
            }
        }

        @Override
        public void info(String tag, String message, Throwable... throwable) {
            if(level <= Log.INFO) {
                if (throwable != null && throwable.length >= 1) {
                    Log.i(tag, message, throwable[0]);
                } else {
                    Log.i(tag, message);
                }
            }
        }

        @Override
        public void error(String tag, String message, Throwable... throwable) {
            if(level<=Log.ERROR) {
                if (throwable != null && throwable.length >= 1) {
                    Log.e(tag, message, throwable[0]);
                } else {
                    Log.e(tag, message);
                }
            }
        }

        @Override
        public void warn(String tag, String message, Throwable... throwable) {
            if(level<=Log.WARN) {
                if (throwable != null && throwable.length >= 1) {
                    Log.w(tag, message, throwable[0]);
                } else {
                    Log.w(tag, message);
                }
            }
        }
        @Override
        public void verbose(String tag, String message, Throwable... throwable) {
            if(level<=Log.VERBOSE) {
                if (throwable != null && throwable.length >= 1) {
                    Log.v(tag, message, throwable[0]);
                } else {
                    Log.v(tag, message);
                }
            }
        }
    }
}
