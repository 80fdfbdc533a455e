/*
 * Receives geofence broadcasts, turns the intent into a GeofencingEvent and passes enter and exit
 * transitions, with the geofences that triggered them, to GeofenceManager. Events carrying an
 * error, and any other transition type, are only logged.
 */
package de.daldazo.avacar.challenges.geofencing

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.core.GeofenceManager
import app.core.VwcLogger
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingEvent

class GeofencingService : BroadcastReceiver() {

    companion object {
        /**
         * the name of our class
         */
        private  val  logTag = GeofencingService::class.java.name
    }

    override fun onReceive(context: Context, intent: Intent) {
        handleGeofenceIntent(intent)
    }


    private fun handleGeofenceIntent(intent: Intent){
        // A null event ends handling at once, before anything is logged.
        val geofencingEvent: GeofencingEvent = GeofencingEvent.fromIntent(intent) ?: return
        val logTag =  GeofencingService.logTag
        VwcLogger.trace( logTag,"geofence received: $geofencingEvent")
        if (geofencingEvent.hasError()) {
            VwcLogger.trace( logTag, "error receiving geofence")
            return
        }
        // Only enter and exit reach GeofenceManager; dwell or any other value falls into the else
        // branch and is logged as a processing error.
        when (val geofenceTransition = geofencingEvent.geofenceTransition) {
            Geofence.GEOFENCE_TRANSITION_ENTER, Geofence.GEOFENCE_TRANSITION_EXIT -> {
                VwcLogger.trace( logTag, "geofence received: $geofencingEvent")
                val geofences =  geofencingEvent.triggeringGeofences
                GeofenceManager.instance.onGeofenceTransition(geofences!!, geofenceTransition)
            }
            else -> VwcLogger.trace( logTag,"error processing geofence $geofencingEvent")
        }
    }

}
