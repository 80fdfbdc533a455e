/*
 * Keeps one process-wide location feed from Google Play services' fused provider and passes each
 * accepted fix to registered listeners, and in some connection states to vehicle data as a speed
 * value. The GoogleApiClient starts connecting when the object is first used, and onConnected
 * creates the fused client. connectAndRequestUpdates either connects, registering a
 * ConnectionListener that calls it again once connected, or requests updates whose priority and
 * interval depend on isTracking. startTracking and stopTracking flip that flag, request updates
 * again and start or stop the Bluetooth guard service depending on API level. Each fix flows from
 * onLocationResult through the accuracy filter in onLocationChanged to dispatchLocation, which
 * stamps and stores it.
 */
package app.core

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.os.Looper
import androidx.core.content.ContextCompat
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationAvailability
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import de.daldazo.avacar.AvaCarApp
import de.daldazo.avacar.connectivity.ConnectionState
import de.daldazo.avacar.data_processing.AppNotificationManager
import java.util.concurrent.atomic.AtomicBoolean

object ServiceController : LocationCallback(),
		GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener {
    /** Callers read the object as INSTANCE and as instance. */
    @JvmField val instance = this
	private val logTag = ServiceController::class.java.simpleName
	private val listeners: MutableList<TrackingListener> = ArrayList()
	/**
	 * Built on the application instance with this object as both connection callback and failure
	 * listener, so its onConnected creates fusedClient.
	 */
	private val apiClient: GoogleApiClient = GoogleApiClient.Builder(AvaCarApp.getInstance())
			.addApi(LocationServices.API)
			.addConnectionCallbacks(this)
			.addOnConnectionFailedListener(this)
			.build()
	/**
	 * isTracking selects high-accuracy three-second requests and turns on the accuracy filter in
	 * onLocationChanged.
	 */
	private val isTracking = AtomicBoolean(false)
	private val isListening = AtomicBoolean(false)
	/**
	 * Stays null until onConnected runs, so requesting or removing updates before then does
	 * nothing.
	 */
	private var fusedClient: FusedLocationProviderClient? = null
	private var locationManager: LocationManager? = null
	var lastLocation: Location? = null
		private set
	private var connectionCallbacks: GoogleApiClient.ConnectionCallbacks? = null
	private var connectionFailedListener: GoogleApiClient.OnConnectionFailedListener? = null
	fun addListener(listener: TrackingListener) {
		listeners.add(listener)
	}

	fun removeListener(listener: TrackingListener) {
		listeners.remove(listener)
	}

	/** 2 if GPS is off, 1 if GPS recording is disabled in the settings, 0 otherwise. */
	val trackingStatus: Int
		get() {
			// The LocationManager is fetched lazily and cached; canTrack shares the same cache.
			if (locationManager == null) {
				locationManager = AvaCarApp.getInstance().getSystemService(Context.LOCATION_SERVICE) as LocationManager
			}
			// The GPS check comes first, so GPS off with the preference also off still gives 2.
			return if (!locationManager!!.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				2
			} else if (!isGpsTrackingEnabled) {
				1
			} else {
				0
			}
		}

	fun canTrack(): Boolean {
		if (locationManager == null) {
			locationManager = AvaCarApp.getInstance().getSystemService(Context.LOCATION_SERVICE) as LocationManager
		}
		val enabled = locationManager != null && locationManager!!.isProviderEnabled(LocationManager.GPS_PROVIDER)
		if (!enabled) {
			// Clearing the cached fix whenever tracking is impossible also makes currentLocation
			// null.
			lastLocation = null
			return false
		}
		if (!isGpsTrackingEnabled) {
			lastLocation = null
			return false
		}
		return true
	}

	val currentLocation: Location?
		get() = if (LocationHelper.isStale(lastLocation)) {
			null
		} else lastLocation

	fun notifyListeners() {
		// Listeners run synchronously on the thread that delivered the fix, which is the main
		// looper for fused updates.
		for (tl in listeners) tl.onLocationUpdated()
	}

	fun startTracking() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			AppNotificationManager.onConnectionStateChanged(ConnectionState.BLUETOOTH_CONNECTION_STARTED)

			BluetoothHelper.startGuardService(AvaCarApp.getInstance(), null)
		}

		VwcLogger.debug(logTag, "startTracking")
		// The flag is set before requesting, so connectAndRequestUpdates picks high accuracy; with
		// the preference off no request is made, though the flag stays set.
		isTracking.set(true)
		if (isGpsTrackingEnabled) connectAndRequestUpdates()
	}

	fun startTrackingOnPreferenceChanged() {
		VwcLogger.debug(logTag, "startTrackingOnPreferenceChanged")
		// Skips the preference check because the preference change is the trigger.
		connectAndRequestUpdates()
	}

	fun stopTrackingOnPreferenceChanged() {
		VwcLogger.debug(logTag, "stopTrackingOnPreferenceChanged called")
		if (fusedClient != null) fusedClient!!.removeLocationUpdates(this)
		isListening.set(false)
	}

	private val isGpsTrackingEnabled: Boolean
		get() {
			// A key that was never written counts as enabled.
			return PreferenceStore.getBooleanValue("settings_record_gps_during_trip", true)
		}

	fun stopTracking() {
		VwcLogger.debug(logTag, "stopTracking called")
		isTracking.set(false)
		// Removes the current updates before requesting again; with isTracking now false, the new
		// request uses no-power priority every five minutes.
		if (fusedClient != null) fusedClient!!.removeLocationUpdates(this)
		connectAndRequestUpdates()
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			BluetoothHelper.stopGuardService(AvaCarApp.getInstance())
		} else {
			if (BluetoothHelper.isGuardRunning()) {
				BluetoothHelper.resetGuard()
			} else {
				BluetoothHelper.startGuardService(AvaCarApp.getInstance(), null)
			}
		}
	}

	fun release() {
	}

	override fun onLocationResult(locationResult: LocationResult) {
		val location = locationResult.lastLocation ?: return
		onLocationChanged(location)
	}

	fun onLocationChanged(location: Location) {
		VwcLogger.debug(tag, "onLocationChanged - provider: " + location.provider + " - accuracy: " + location.accuracy)
		// While tracking, fixes whose accuracy radius exceeds 64 m are dropped, for example 80 is
		// rejected and 50 accepted; when not tracking, every fix passes.
		if (isTracking.get() && location.accuracy > 64.0f) {
			VwcLogger.debug(tag, "onLocationChanged but accuracy too low")
			return
		}
		dispatchLocation(location, System.currentTimeMillis())
	}

	fun dispatchLocation(location: Location, timeStamp: Long) {
		// Overwrites the fix's own time with the time it was received.
		location.time = timeStamp
		lastLocation = location
		notifyListeners()
		// GPS speed is fed as vehicle data only while the trip device is connected and the dongle
		// is not.
		if (TripConnectionReceiver.isCurrentDeviceConnected
				&& !DongleConnectionManager.isConnected()) {
			val gps = TimestampedDataObject("VehicleSpeed")
			// The speed is floored after conversion, for example 13.9 m/s times 3.6 gives 50.04,
			// stored as 50.0.
			gps.addElement(
					UrlDataElement(
							gps.getUrl(),
							UrlTranslationCache.getInstance().getUrlId("VehicleSpeed"),
							// m/s to km/h
							Math.floor(location.speed * 3.6),
							7,
							0,
							""))
			VehicleDataHub.instance.onData(gps)
		}
		VwcLogger.debug(tag, "onLocationChanged success - $location")
	}

	fun connectAndRequestUpdates() {
		if (!apiClient.isConnected) {
			// Extra listeners are registered once per connect attempt; resetConnection clears them
			// after connecting or failing, so the next attempt registers new ones.
			if (connectionCallbacks == null) {
				val callbacks = ConnectionListener()
				connectionCallbacks = callbacks
				apiClient.registerConnectionCallbacks(callbacks)
			}
			if (connectionFailedListener == null) {
				val listener = GoogleApiClient.OnConnectionFailedListener { connectionResult: ConnectionResult -> onConnectFailed(connectionResult) }
				connectionFailedListener = listener
				apiClient.registerConnectionFailedListener(listener)
			}
			apiClient.connect()
		} else {
			// Either fine or coarse permission is enough; the method returns only if both are
			// denied.
			if (ContextCompat.checkSelfPermission(AvaCarApp.getInstance(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(AvaCarApp.getInstance(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				VwcLogger.trace(tag, "Permission not given, cannot start vehicle tracking")
				return
			}
			val mLocationRequest = LocationRequest()
			var interval: Long
			// When not tracking it uses no-power priority at 300000 ms, five minutes; when
			// tracking it uses high accuracy at 3000 ms.
			if (!isTracking.get()) {
				mLocationRequest.priority = LocationRequest.PRIORITY_NO_POWER
				interval = 300000L
			} else {
				mLocationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
				interval = 3000L
			}
			mLocationRequest.interval = interval
			// Setting the fastest interval equal to the interval stops updates from arriving
			// faster than the chosen rate.
			mLocationRequest.fastestInterval = interval
			if (ContextCompat.checkSelfPermission(AvaCarApp.getInstance().applicationContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
					&& ContextCompat.checkSelfPermission(AvaCarApp.getInstance().applicationContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				return
			}
			// If onConnected has not yet created the client, the request is skipped without
			// notice.
			if (fusedClient != null) {
				fusedClient!!.requestLocationUpdates(mLocationRequest, this, Looper.getMainLooper())
			}
		}
	}

	override fun onLocationAvailability(location: LocationAvailability) {
		VwcLogger.wtf(tag, "location availability changed: " + location.isLocationAvailable)
	}

	/**
	 * Only creates the fused client; requesting updates is left to ConnectionListener and to the
	 * tracking methods.
	 */
	override fun onConnected(dataBundle: Bundle?) {
		VwcLogger.debug(tag, "Google Play services connected")
		fusedClient = LocationServices.getFusedLocationProviderClient(AvaCarApp.getInstance())
	}

	private fun onConnectFailed(connectionResult: ConnectionResult) {
		// Removing the extra listeners lets the next connectAndRequestUpdates register fresh ones
		// before retrying.
		resetConnection()
	}

	private fun resetConnection() {
		val callbacks = connectionCallbacks
		if (callbacks != null) {
			apiClient.unregisterConnectionCallbacks(callbacks)
		}
		val failedListener = connectionFailedListener
		if (failedListener != null) {
			apiClient.unregisterConnectionFailedListener(failedListener)
		}
		connectionCallbacks = null
		connectionFailedListener = null
	}

	override fun onConnectionSuspended(cause: Int) {
		VwcLogger.trace(tag, "Google Play services connection suspended")
	}

	override fun onConnectionFailed(connectionResult: ConnectionResult) {
		VwcLogger.trace(tag, "could not establish connection to Google Play services. Cannot track vehicle location")
	}

	private val tag: String = ServiceController::class.java.simpleName

	interface TrackingListener {
		fun onLocationUpdated()
	}

	/**
	 * Runs once per connect attempt: the client is now connected, so connectAndRequestUpdates
	 * takes the request branch, and then this listener unregisters itself.
	 */
	private class ConnectionListener : GoogleApiClient.ConnectionCallbacks {
		override fun onConnected(dataBundle: Bundle?) {
			connectAndRequestUpdates()
			resetConnection()
		}

		override fun onConnectionSuspended(cause: Int) {
			VwcLogger.trace(tag, "Google Play services connection suspended")
		}
	}

	init {
		// Connection starts when the object is first accessed, before any tracking call.
		apiClient.connect()
	}
}
