/*
 * Forwards each message, with its severity and tag, straight to android.util.Log.println, while
 * isLoggable answers false for every severity and tag.
 */
package app.core;

import android.util.Log;

/**
 * Logs to the standard Android logging system.
 */
public final class AndroidLogger implements LeveledLogSink {

    @Override
    public void println(final int severity,
                        final String tag,
                        final String message) {
        Log.println(severity, tag, message);
    }

    @Override
    public boolean isLoggable(final int severity,
                              final String tag) {
        return false;
    }

}
