/*
 * Resolves the device position from the GPS and network providers, falling back first to a
 * position persisted in preferences and then to the chosen country's capital, and formats
 * distances from it. resolveLocation is the hub: getLastKnownLocation, getLatLng,
 * getCurrentLatLng, getCurrentCountry and both formatDistanceToCurrent methods go through it.
 * Every provider fix it returns is written back through saveLocation, so a later call that gets no
 * fix reuses the last one. distanceMeters computes distances in meters, which formatDistance
 * scales to kilometers before converting to the display unit.
 */
package app.core

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.provider.Settings
import com.google.android.gms.maps.model.LatLng
import de.daldazo.avacar.AvaCarApp
import de.daldazo.vwconnect.R

object LocationHelper {
    /** Callers read the object as INSTANCE and as instance. */
    @JvmField val instance = this
	private val TAG = LocationHelper::class.java.simpleName

	@JvmStatic
	fun getCurrentCountry(): String = NetworkUtils.getCountryCode(getLastKnownLocation(AvaCarApp.getInstance().applicationContext))


	@JvmStatic
	fun isLocationModeOn(context: Context): Boolean {
		try {
			// Any location mode other than off counts as on; a missing setting is logged and read
			// as off.
			return Settings.Secure.getInt(context.contentResolver, Settings.Secure.LOCATION_MODE) != Settings.Secure.LOCATION_MODE_OFF
		} catch (e: Settings.SettingNotFoundException) {
			VwcLogger.logThrowable(e)
		}

		return false
	}


	/**
	 * Returns null when the context is null, the provider is disabled or the location permission
	 * is missing, because the SecurityException is swallowed.
	 */
	private fun getProviderLocation(provider: String, context: Context?): Location? {
		val manager = if (context != null) context.getSystemService(Context.LOCATION_SERVICE) as LocationManager else null
		var currentLocation: Location? = null
		try {
			if (manager != null && manager.isProviderEnabled(provider)) {
				currentLocation = manager.getLastKnownLocation(provider)
			}
		} catch (ignored: SecurityException) {
		}
		return currentLocation
	}
	@JvmStatic
	fun showGpsDialog(activity: Activity, requestCode: Int, listener: DialogInterface.OnClickListener?) {
		val dialogBuilder = DialogBuilder(activity)
		dialogBuilder.setMessage(activity.getString(R.string.no_gps_message))
		dialogBuilder.setCancelable(false)
		dialogBuilder.setPositiveButton(activity.getString(R.string.yes)) { _, _ ->
			val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
			activity.startActivityForResult(intent, requestCode)
		}
		dialogBuilder.setNegativeButton(activity.getString(R.string.no), listener)
		dialogBuilder.show()
	}



	@JvmStatic
	fun isGpsEnabled(context: Context): Boolean {
		val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
	}

	private fun hasSavedLocation(): Boolean {
		// Both coordinates must be stored; one alone counts as no saved location.
		val hasLastSavedLocation = PreferenceStore.run {
			hasFloat("pref_last_saved_location_lat") && hasFloat("pref_last_saved_location_lon")
		}
		VwcLogger.debug(TAG, if (hasLastSavedLocation) "AvaCar has a saved location" else "AvaCar has no saved location")
		return hasLastSavedLocation
	}

	private fun loadSavedLocation(): Location? {
		if (!hasSavedLocation())
			return null

		// The rebuilt Location keeps its default time of 0, so getLocationAgeMillis reports its
		// full age since the epoch and isStale treats it as stale.
		val location = Location("AvaCar stored location provider")
		val latitude = PreferenceStore.getFloat("pref_last_saved_location_lat")
		val longitude = PreferenceStore.getFloat("pref_last_saved_location_lon")
		location.latitude = latitude.toDouble()
		location.longitude = longitude.toDouble()
		return location
	}

	@JvmStatic
	fun getLocationAgeMillis(location: Location?): Long {
		if (location == null)
			return Long.MAX_VALUE
		val currentTime = System.currentTimeMillis()
		return currentTime - location.time
	}

	@JvmStatic
	fun formatDistance(context: Context, carLatLng: LatLng?, poiLatLng: LatLng?, shouldAddUnit: Boolean): String {
		// Meters are divided by 1000 before unit conversion, so 2500 m becomes 2.5 km; a null
		// endpoint makes the distance 0.
		val distance = UnitFormatter.formatTwoDecimals(UnitFormatter.kilometersToDisplayUnit(distanceBetween(carLatLng, poiLatLng) / 1000f))
		return distance + if (shouldAddUnit) " " + context.getString(UnitFormatter.distanceUnitRes()) else ""
	}

	@JvmStatic
	fun isStale(location: Location?): Boolean {
		// A fix older than 10000 ms (10 s) is stale, one exactly 10000 ms old is not, and null is
		// always stale.
		return getLocationAgeMillis(location) > 10000L
	}

	/**
	 * Returns the distance between two points specified with their longitude and latitudes in meters.
	 */
	@JvmStatic
	fun distanceMeters(longitude1: Double, latitude1: Double, longitude2: Double, latitude2: Double): Double {
		// Parameters come longitude first; altitude and accuracy are set, but distanceTo measures
		// by latitude and longitude.
		val source = Location("custom")
		source.latitude = latitude1
		source.longitude = longitude1
		source.altitude = 0.0
		source.accuracy = 1.0f

		val destination = Location("custom")
		destination.latitude = latitude2
		destination.longitude = longitude2
		destination.altitude = 0.0
		destination.accuracy = 1.0f

		return source.distanceTo(destination).toDouble()
	}

	@JvmStatic
	fun getLastKnownLocation(context: Context?): Location? {
		return resolveLocation(context, true)
	}

	@JvmStatic
	fun getLatLng(context: Context?, useAvaCarDefaultLocationAsFallback: Boolean): LatLng? {
		// Returns null only when resolveLocation does, for example with no fix, no saved location
		// and the fallback disabled.
		val location = resolveLocation(context, useAvaCarDefaultLocationAsFallback) ?: return null
		return LatLng(location.latitude, location.longitude)
	}

	@JvmStatic
	fun saveLocation(location: Location?) {
        // Null and exact (0,0) positions are never persisted, so they can't overwrite a stored
        // location.
        location ?: return
		val latitude = location.latitude
		val longitude = location.longitude

		if (latitude == 0.0 && longitude == 0.0)
			return

		// Coordinates are stored as floats, so loadSavedLocation later returns a slightly rounded
		// position.
		PreferenceStore.run {
			saveFloat("pref_last_saved_location_lat", latitude.toFloat())
			saveFloat("pref_last_saved_location_lon", longitude.toFloat())
		}
	}

    @JvmStatic
    fun getCurrentLatLng(context: Context?): LatLng? = getLatLng(context, true)

	@JvmStatic
	fun resolveLocation(context: Context?, useAvaCarDefaultLocationAsFallback: Boolean): Location? {
		// Both providers are always queried, and the branches below choose by which of them
		// produced a fix.
		val currentGpsLocation = getProviderLocation(LocationManager.GPS_PROVIDER, context)
		val currentNetworkLocation = getProviderLocation(
				LocationManager.NETWORK_PROVIDER, context)
		if (currentGpsLocation != null && currentNetworkLocation == null) {
			saveLocation(currentGpsLocation)
			return currentGpsLocation
		} else if (currentNetworkLocation != null && currentGpsLocation == null) {
			saveLocation(currentNetworkLocation)
			return currentNetworkLocation
		} else if (currentNetworkLocation == null && currentGpsLocation == null) {
			// With no fix from either provider, the persisted position wins over the capital, and
			// it is returned even when the fallback flag is false.
			if (hasSavedLocation()) {
				return loadSavedLocation()
			}
			return if (useAvaCarDefaultLocationAsFallback) AvaCarApp.getChosenCountry().capitalLocationForLanguage else null

		} else {
			// A fix is fresh when it is no older than 900000 ms (15 min), and a fresh GPS fix
			// beats a fresh network fix. For example, with GPS 20 min old and network 5 min old
			// the network fix is returned; when both are older than 15 min the newer one wins, and
			// ties go to network.
			val maxAgeByProvider = System.currentTimeMillis() - 900000L
			val gpsTime = currentGpsLocation!!.time
			val networkTime = currentNetworkLocation!!.time
			if (gpsTime >= maxAgeByProvider) {
				saveLocation(currentGpsLocation)
				return currentGpsLocation
			} else if (networkTime >= maxAgeByProvider) {
				saveLocation(currentNetworkLocation)
				return currentNetworkLocation
			} else {
				if (gpsTime > networkTime) {
					saveLocation(currentGpsLocation)
					return currentGpsLocation
				}
				saveLocation(currentNetworkLocation)
				return currentNetworkLocation
			}
		}
	}

	@JvmStatic
	fun formatDistanceToCurrent(context: Context, toLatLng: LatLng?): String {
		val location = getLastKnownLocation(context)
		// The !! requires getLastKnownLocation to return a location; no unit is appended.
		return formatDistance(context, LatLng(location!!.latitude, location.longitude), toLatLng, false)
	}

	@JvmStatic
	fun distanceBetween(location1: LatLng?, location2: LatLng?): Double {
		if (location1 == null || location2 == null)
			// A missing endpoint yields 0.0, not an error.
			return 0.0
		return distanceMeters(location1.longitude, location1.latitude, location2.longitude, location2.latitude)
	}

	@JvmStatic
	fun formatDistanceToCurrentWithUnit(context: Context, toLatLng: LatLng?): String {
		val location = getLastKnownLocation(context)
		// Works like formatDistanceToCurrent but appends the display unit after a space.
		return formatDistance(context, LatLng(location!!.latitude, location.longitude), toLatLng, true)
	}
}
