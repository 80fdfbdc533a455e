/*
 * Broadcast receiver that deletes one temporary file whose path arrives in the "Temp_File_Path"
 * string extra, logging each outcome; a missing intent, a missing extra or a path with no file on
 * disk leaves the file system untouched.
 */
package de.daldazo.avacar.ui.trips;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.File;

import app.core.VwcLogger;

public class TemporalExportFilesCleaner extends BroadcastReceiver {
    private static final String TAG = TemporalExportFilesCleaner.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent!= null && intent.getStringExtra("Temp_File_Path")!=null) {
            String temporalPath = intent.getStringExtra("Temp_File_Path");
            VwcLogger.debug(TAG, "File with path: " + temporalPath + " will be received");
            File file = new File(temporalPath);
            if (file.exists()) {
                // The size is logged in whole kilobytes by integer division, so a 2047-byte file
                // shows as 1 kB and any file under 1024 bytes shows as 0.
                VwcLogger.debug(TAG, "File to be deleted has: " + file.length() / 1024 + " kB");
                file.delete();
            }
            else{
                VwcLogger.debug(TAG, "File does not exist, do nothing");
            }
        }
        else{
            VwcLogger.debug(TAG, "There was no information about temporal file provided");
        }
    }
}
