/*
 * Forwards error and debug messages to Android's log under an "APP:"-prefixed tag, only while
 * ToggleState reports enabled.
 */
package app.core;

import android.util.Log;

public class VWLog {

    public static void error(String tag, String message){
        if (ToggleState.getInstance().isEnabled())
            Log.e("APP:"+tag, message);
    }

    public static void debug(String tag, String message){
        if (ToggleState.getInstance().isEnabled())
            Log.d("APP:"+tag, message);
    }
}
