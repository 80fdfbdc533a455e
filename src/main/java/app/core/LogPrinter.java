/*
 * Adds each message to LogHistory, then prints it to Logcat, using "NO_TAG" for a null tag.
 */
package app.core;

import android.util.Log;

public class LogPrinter implements LogWriter {

    @Override
    public void println(int priority, String tag, String msg) {
        LogHistory.add(msg);

        tag = tag != null ? tag : "NO_TAG";
        Log.println(priority, tag, msg);
    }

}
