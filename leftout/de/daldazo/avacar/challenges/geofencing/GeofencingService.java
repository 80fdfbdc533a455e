/*
 * Receives the geofence broadcasts sent through the PendingIntent built in GeofenceManager and
 * forwards enter and exit transitions to that manager.
 */
package de.daldazo.avacar.challenges.geofencing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

import app.core.AppLog;

public class GeofencingService extends BroadcastReceiver {

    private static final String LOG_TAG = GeofencingService.class.getName();

    protected void handleIntent(Intent intent) {
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        AppLog.warn(LOG_TAG, "geofence received: " + geofencingEvent);
        // An event that carries an error is logged and dropped.
        if (geofencingEvent.hasError()) {
            AppLog.warn(LOG_TAG, "error receiving geofence");
            return;
        }

        // Get the transition type.
        int geofenceTransition = geofencingEvent.getGeofenceTransition();
        // Test that the reported transition was of interest.
        if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER ||
                geofenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT) {
            AppLog.warn(LOG_TAG, "geofence received: " + geofencingEvent.toString());
            // Only enter and exit reach GeofenceManager, together with every geofence that
            // triggered; dwell and any other transition are only logged.
            GeofenceManager.getInstance().onGeofenceTransition(geofencingEvent.getTriggeringGeofences(), geofenceTransition);
        } else { // Log the error.
            AppLog.warn(LOG_TAG, "error processing geofence");
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // All processing runs synchronously inside onReceive.
        handleIntent(intent);
    }
}
