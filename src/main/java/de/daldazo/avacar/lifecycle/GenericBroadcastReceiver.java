/*
 * Broadcast receiver whose onReceive reads the integer extra "type_of_intent", with 0 when absent.
 */
package de.daldazo.avacar.lifecycle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GenericBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        intent.getIntExtra("type_of_intent", 0);
    }
}
