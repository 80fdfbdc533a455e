package app.core

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import de.daldazo.vwconnect.R

/**
 * Starts turn-by-turn navigation (walking) to the given position in the installed maps app, as
 * TripRouteMapper.openNavigation does for a parking spot.
 */
fun Activity.openNavigation(latitude: Double, longitude: Double) {
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=$latitude,$longitude&mode=w"))
    try {
        startActivity(intent)
    } catch (e: ActivityNotFoundException) {
        Toast.makeText(this, R.string.general_validation_error, Toast.LENGTH_SHORT).show()
    }
}
