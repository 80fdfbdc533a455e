package app.core

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.SystemClock
import android.util.Log
import de.daldazo.avacar.AvaCarApp
import de.daldazo.avacar.connectivity.ConnectionState
import de.daldazo.avacar.data_processing.AppNotificationManager
import de.daldazo.avacar.data_processing.NotificationReceiver
import de.daldazo.avacar.model.car.Parking
import de.daldazo.avacar.model.car.Trip
import de.daldazo.avacar.model.car.Vehicle
import de.daldazo.avacar.persistence.AvaCarDatabase
import de.daldazo.avacar.ui.trips.PausedTripTimer
import de.daldazo.vwconnect.R
import java.util.ArrayList
import java.util.Collections
import java.util.Date
import java.util.Timer
import java.util.TimerTask

/**
 * Tracks the [Trip]s of the connected [Vehicle]: starts a trip when a positive speed is reported,
 * pauses it when the vehicle disconnects and finishes it after the automatic trip finish time.
 *
 * @see [Vehicle]
 */
@Subscribable(subcribtions = ["VehicleSpeed"])
object TripTracker : DataSubscriber, ActiveVehicleManager.VehicleListener, DongleConnectionManager.ScanListener {
    /** Callers read the object as INSTANCE and as instance. */
    @JvmField val instance = this
    /**
     * WAITING_FOR_DATA: a disconnect was saved and PauseResumeTask has not decided yet.
     */
    enum class TrackingState {
        NONE, ACTIVE, PAUSED, WAITING_FOR_DATA
    }

    private val TAG = TripTracker::class.java.simpleName
    /**
     * A synchronized list still needs its own lock for iteration, so every loop below synchronizes
     * on it.
     */
    private val listeners: MutableList<TripListener?> = Collections.synchronizedList(ArrayList())

    /**
     * Holds the state of the currently active car [Trip]
     */
    private var state = TrackingState.NONE

    /**
     * Keeps the last connected vehicle information
     */
    private var connectedVehicle: Vehicle? = null

    /**
     * Holds object reference of the current [Trip]
     */
    private var activeTrip: Trip? = null

    /**
     * Stores the latest vehicle-stop timestamp
     */
    private var lastStopTimestamp: Long = 0

    /**
     * Keeps track of the time when the trip was last started or continued
     */
    private var lastSpeedTimestamp: Long = 0

    /**
     * Runs shortly after a disconnect: resumes the [activeTrip] if data arrived again from the
     * same vehicle, otherwise pauses it, schedules its automatic finish and resets the state.
     */
    private class PauseResumeTask(private val timer: Timer) : TimerTask() {
        public override fun run() {
            timer.cancel()
            synchronized(TripTracker) {
                if (state != TrackingState.WAITING_FOR_DATA) {
                    return
                }
                val connectionState: ConnectionState =
                    CarConnectionManager.getConnectionState()
                VwcLogger.debug(
                    TAG,
                    "Connectivity state: $connectionState"
                )
                // Resumes only when the connection state is BLUETOOTH_OK_DONGLE_OK and data
                // arrived after lastStopTimestamp, the disconnect time set in onVehicleRefresh.
                // Otherwise the trip is paused.
                val resume: Boolean =
                    (if (((connectionState === ConnectionState.BLUETOOTH_OK_DONGLE_OK))) (VehicleDataHub.instance.lastDataTimestamp > lastStopTimestamp) else false)
                if (resume) {
                    VwcLogger.wtf(TAG, "There were data available after disconnection, resuming....")
                }
                // With no activeTrip, resume alone decides. With one, it must also belong to the
                // current vehicle, or it is paused even though data came back.
                var sameVehicle = resume
                if (resume && activeTrip != null) {
                    sameVehicle =
                        (activeTrip!!.vehicleId ==
                                ActiveVehicleManager.ensureCurrentVehicle().id)
                }
                if (!sameVehicle) {
                    if (activeTrip != null) {
                        VwcLogger.wtf(
                            TAG,
                            "Trip Paused, with name: " + activeTrip!!.title
                        )
                        VwcLogger.debug(
                            TAG,
                            "Paused time is: " + DateUtils.formatTimeOfDay(activeTrip!!.endTime)
                        )
                        notifyTripFinished(activeTrip!!)
                        // Listeners that record the trip stop now; they would write this paused
                        // (or later finished) trip again on the next connection.
                        notifyTripPaused(activeTrip!!)
                        scheduleFinishAlarm(activeTrip!!)
                    }

                    // No data from the same vehicle after the stop
                    resetTripState()
                } else {
                    // When resuming without an activeTrip, state is left as WAITING_FOR_DATA.
                    if (activeTrip != null) {
                        state = TrackingState.ACTIVE
                        lastSpeedTimestamp = System.currentTimeMillis()
                        VwcLogger.wtf(
                            TAG,
                            "Trip reactivated, with name: " + activeTrip!!.title
                        )
                    }
                }
            }
        }

    }

    /**
     * Stops location tracking and stores the locations collected before the connection as
     * measurements of the active [Trip], adding the distance between them to the trip length.
     *
     * @return the first collected location, or null if there is none
     * @see LocationPojo
     *
     * @see Trip
     */
    private fun saveLocationsBeforeConnection(): LocationPojo? {
        // Kilometres. distanceTo returns metres, so two samples 500 m apart add 0.5.
        var distance = 0f
        var first: LocationPojo? = null
        AvaCarApp.getInstance().stopLocationTracking()
        val locationSamples: List<LocationPojo?>? = AvaCarApp.getInstance()
            .locationSamples
        if (locationSamples != null && !locationSamples.isEmpty()) {
            VwcLogger.debug(
                TAG + " LocationBeforeConnection",
                " listSize: " + locationSamples.size
            )
            // Iterates while holding the list's monitor, so writers that synchronize on it can't
            // change it during the loop.
            synchronized(locationSamples) {
                var previous: LocationPojo? = null
                for (current in locationSamples) {
                    // Samples without a location are neither stored nor counted. previous stays at
                    // the last valid sample, so distance bridges the gap.
                    if (current?.location != null) {
                        val smoothDriveMeasurement = SmoothDriveMeasurement()
                        smoothDriveMeasurement.latitude = current.latitude
                        smoothDriveMeasurement.longitude = current.longitude
                        smoothDriveMeasurement.altitude = current.altitude
                        smoothDriveMeasurement.timestamp = current.timestamp
                        // Requires activeTrip to be saved with an id.
                        smoothDriveMeasurement.tripId = activeTrip!!.id
                        smoothDriveMeasurement.isSmooth = true
                        smoothDriveMeasurement.speed = current.speed
                        if (first == null) {
                            first = current
                        }
                        if (previous != null) {
                            val distanceTo =
                                current.location!!.distanceTo(previous.location)
                            distance += distanceTo / 1000
                            VwcLogger.debug(
                                TAG + " LocationBeforeConnection",
                                " calcDistance: " + previous.latitude + "/" + previous.longitude + " = " + distanceTo + " | " + distance + " |"
                            )
                        }
                        AvaCarDatabase.getInstance().locationDao.insertOrIgnore(
                            smoothDriveMeasurement
                        )
                        previous = current
                    }
                }
            }
        }
        if (distance > 0) {
            VwcLogger.debug(
                TAG + " LocationBeforeConnection",
                " extraDistance: $distance"
            )
            activeTrip!!.startOdometer = activeTrip!!.tripLength + distance
        }
        return first
    }

    /**
     * Finishes unfinished trips which belong to another vehicle than the connected one
     *
     * (Note: DO NOT lose reference to connectedVehicle (e.g. on ignition off, etc.)
     *  unless you can find a solution for this situation)
     */
    private fun finishInactiveTrips() {
        VwcLogger.debug(TAG, "finishInactiveTripsFromOtherVehicles")
        var count = 0
        val tripList =
            AvaCarDatabase.getInstance().assetDao.activeTrips
        for (trip in tripList) {
            // Only trips of a different vehicle are finished, and none while connectedVehicle is
            // null.
            if (connectedVehicle != null && trip.vehicleId != connectedVehicle!!.id) {
                VwcLogger.wtf(
                    TAG,
                    "Set as finished: " + trip.title
                )
                finishTrip(trip)
                count++
            }
        }
        VwcLogger.wtf(
            TAG,
            "Updated: " + count + " " + "trips - set as finished"
        )
    }

    /**
     * Resets the stored start time and id of the last trip in the preferences.
     */
    private fun clearLastTripPrefs() {
        // -1 marks an unset value. restoreTripDuration skips a start time of -1.
        PreferenceStore.setLong("last_trip_start_time", -1)
        PreferenceStore.setLong("last_trip_id", -1)
    }

    /**
     * All registered [TripListener]s will be notified when a trip has been finished
     * @param trip  current, last active [Trip]
     */
    private fun notifyTripFinished(trip: Trip) {
        synchronized(listeners) {
            for (listener in listeners) {
                listener!!.onTripFinished(trip)
            }
        }
    }

    /**
     * Copies the service values of the given [Vehicle] into the active [Trip]; the start values
     * are only set if they are not initialised yet (-1).
     *
     * @param v current vehicle instance
     */
    private fun updateTripFromVehicle(v: Vehicle?) {
        if (v == null) {
            return
        }
        val trip: Trip? = activeTrip
        // Negative values are clamped to 0. Start fields are written only while still -1; end
        // fields on every call.
        var `val`: Double = Math.max(0.0, v.remainingServiceTime.toDouble())
        // Throws if activeTrip is null while a vehicle is given.
        if (trip!!.startNextServiceTime == -1.0) {
            trip.startNextServiceTime =
                `val`
        }
        trip.endNextServiceTime =
            `val`
        `val` = Math.max(0.0, v.remainingServiceDistance.toDouble())
        if (trip.startNextServiceDistance == -1.0) {
            trip.startNextServiceDistance =
                `val`
        }
        trip.endNextServiceDistance = `val`
        `val` = Math.max(0.0, v.oilChangeRemaining)
        if (trip.startOilChangeTime == -1.0) {
            trip.startOilChangeTime =
                `val`
        }
        trip.endOilChangeTime = `val`
        `val` = Math.max(0.0, v.oilChangeDistanceLeft)
        if (trip.startOilChangeDistance == -1.0) {
            trip.startOilChangeDistance =
                `val`
        }
        trip.endOilChangeDistance = `val`
    }

    /**
     * If <code>last_trip_id</code> matches [trip.id], adds the time passed since
     * <code>last_trip_start_time</code> to the trip's duration and clears both preferences.
     *
     * @param trip contextual [Trip] object
     *
     * @see .clearLastTripPrefs
     */
    private fun restoreTripDuration(trip: Trip?) {
        if (trip != null) {
            val lastTripStartTime: Long =
                PreferenceStore.getLong("last_trip_start_time")
            val lastTripId: Long =
                PreferenceStore.getLong("last_trip_id")
            if (lastTripId == trip.id) {
                // The -1 check below is needed because a cleared start time of -1 gives a huge
                // positive difference. Example: now 1,000,000 and start 400,000 adds 600,000 ms.
                val durationFromStart: Long = System.currentTimeMillis() - lastTripStartTime
                if (lastTripStartTime != -1L && durationFromStart > 0) {
                    trip.privateId = trip.duration + durationFromStart
                }
                // Cleared whenever the ids match, even when nothing was added, so the same span is
                // never added twice.
                clearLastTripPrefs()
            }
        }
    }

    /**
     * All registered [TripListener]s will be notified when a trip has been paused
     * @param trip  current, last active [Trip]
     */
    private fun notifyTripPaused(trip: Trip) {
        synchronized(listeners) {
            for (listener in listeners) {
                listener!!.onTripPaused(trip)
            }
        }
    }

    /**
     * Finishes the given [Trip], or the open trip of the connected [Vehicle], if it ended longer
     * ago than the automatic trip finish time. If its last measurement is newer than its end time,
     * the end time and end location are taken from that measurement first.
     */
    private fun finishTripOnTimeout(trip: Trip? = null) {
        VwcLogger.debug(TAG, "finishActiveTripsDueToTimeout")
        // Without an argument, the open trip of connectedVehicle is checked.
        val activeTrip: Trip? = trip ?: AvaCarDatabase.getInstance().assetDao.getActiveTrip(connectedVehicle)
        if (activeTrip != null) {
            var lastTtripTimeStamp: Long = activeTrip.endTime
            val lastTripMeasurement =
                AvaCarDatabase.getInstance().locationDao.getLatestSample(activeTrip)
            var hasNewTime = false
            // A measurement newer than the end time means the disconnect wasn't recorded. Its
            // timestamp becomes the effective end.
            if (((lastTripMeasurement != null) && lastTtripTimeStamp < (lastTripMeasurement.timestamp))) {
                VwcLogger.debug(
                    TAG,
                    "onVehicleDisconnected not called properly"
                )
                lastTtripTimeStamp = lastTripMeasurement.timestamp
                hasNewTime = true
            }
            // Trips with no end time (0 or less) never time out here.
            if (lastTtripTimeStamp > 0) {
                val timeFromNowInMinutes: Int = DateUtils.minutesSince(lastTtripTimeStamp)
                val timeoutTime: Int = PreferenceStore.automaticTripFinishMinutes
                VwcLogger.debug(
                    TAG,
                    "timeFromNowInMinutes > timeoutTime: $timeFromNowInMinutes > $timeoutTime"
                )
                // Strictly greater: with 90 as timeout, 90 minutes is not enough.
                if (timeFromNowInMinutes > timeoutTime) {
                    VwcLogger.wtf(
                        TAG,
                        "Set as finished: " + activeTrip.title + " due to timeout."
                    )
                    if ((hasNewTime)) {
                        activeTrip.endTime = lastTtripTimeStamp
                        // 0.0 in either coordinate counts as no location, so the old end location
                        // stays.
                        if (lastTripMeasurement!!.latitude != 0.0 && lastTripMeasurement.longitude != 0.0) {
                            activeTrip.endLatitude =
                                lastTripMeasurement.latitude
                            activeTrip.endLongitude =
                                lastTripMeasurement.longitude
                        }
                        // Duration is restored only when the end time moved.
                        restoreTripDuration(activeTrip)
                    }
                    finishTrip(activeTrip)
                }
            }
        }
    }

    /**
     * Saves the parking position of the connected [Vehicle] from the last measurement of the
     * active [Trip] together with the odometer value, then calls
     * @see .notifyParkingSaved
     */
    private fun saveParking() {
        // Without a connected vehicle, no parking is stored and listeners aren't notified.
        val vehicle: Vehicle? = connectedVehicle
        if (vehicle != null) {
            val lastTripMeasurement =
                AvaCarDatabase.getInstance().locationDao.getLatestSample(activeTrip)
            if (lastTripMeasurement != null) {
                var parking: Parking? =
                    AvaCarDatabase.getInstance().chargingDao.loadParking(vehicle)
                if (parking == null) {
                    parking = Parking()
                }
                parking.vehicleId = vehicle.id
                parking.latitude = lastTripMeasurement.latitude
                parking.longitude = lastTripMeasurement.longitude
                parking.timestamp = lastTripMeasurement.timestamp
                parking.odometer = vehicle.odometer
                // Address fields are cleared, so a reused record keeps no address of an earlier
                // position.
                parking.city = ""
                parking.street = ""
                parking.zipCode = ""
                // An id above 0 means the row already exists.
                if (parking.id > 0) {
                    AvaCarDatabase.getInstance().chargingDao.update(parking)
                } else {
                    AvaCarDatabase.getInstance().chargingDao.insert(parking)
                }
                // Requires activeTrip. Called from onVehicleRefresh, where it is set.
                notifyParkingSaved(activeTrip!!, parking)
            }
        } else {
            VwcLogger.debug(TAG, "Freemium feature, parking not saved")
        }
    }

    /**
     * All registered [TripListener]s will be notified when a trip has started
     * @param trip  current, active [Trip]
     */
    private fun notifyTripStarted(trip: Trip) {
        synchronized(listeners) {
            for (listener in listeners) {
                listener!!.onTripStarted(trip)
            }
        }
    }

    /**
     * All registered [TripListener]s will be notified when a trip has been continued
     * @param trip  current, active [Trip]
     *
     * @see .onDataUpdate
     */
    private fun notifyTripUpdated(trip: Trip) {
        synchronized(listeners) {
            for (listener in listeners) {
                listener!!.onTripUpdated(trip)
            }
        }
    }

    /**
     * Builds the trip title from the notification title resource and the formatted date
     *
     * @param dateTime time of the trip start
     * @return the formatted title
     *
     * @see .onDataUpdate
     */
    private fun buildTripTitle(dateTime: Long): String {
        val label: String = AvaCarApp.getInstance().getString(R.string.automatic_trip_start_notification_title)
        val formatDate =
            DateUtils.formatDateTimeLocalized(dateTime)
        // The formatted date fills the first format specifier of the resource string.
        return String.format(label, formatDate)
    }

    /**
     * Schedules an alarm for [PausedTripTimer] which finishes the given trip after the
     * automatic trip finish time.
     *
     * @param trip last ongoing trip
     */
    private fun scheduleFinishAlarm(trip: Trip) {
        try {
            VwcLogger.debug(
                TAG,
                "Start the timer for 90min, after that the trip will be set as finished automatically ,trip id:" + trip.id
            )
            val intent = Intent(
                AvaCarApp.getInstance(),
                PausedTripTimer::class.java
            )
            // Each call gets a time-based action, and a request code from the truncated current
            // millis. The intents then don't match, so an alarm for an earlier paused trip is not
            // replaced by this one.
            intent.action =
                "AvaCar_Timer_Action_" + Date().time
            intent.putExtra(
                "trip_to_finish_id",
                trip.id
            )
            val pendingIntent = PendingIntent.getBroadcast(
                AvaCarApp.getInstance(), System.currentTimeMillis().toInt(), intent,
                PendingIntent.FLAG_IMMUTABLE
            )
            var alarmManager: AlarmManager? = AvaCarApp.getInstance().getSystemService(Context.ALARM_SERVICE) as AlarmManager
            try {
                // From Android 12 on, the exact alarm permission is also requested. alarmManager is
                // already assigned above, so the set call does not depend on the callback.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    PermissionHelper.requestPermission(
                        AvaCarApp.getInstance().getRunningActivity(),
                        PermissionHelper.Permission.SCHEDULE_EXACT_ALARM,
                        object : PermissionCallback {
                            public override fun onGranted() {
                                alarmManager = AvaCarApp.getInstance().getSystemService(Context.ALARM_SERVICE) as AlarmManager
                            }

                            public override fun onDenied() {
                                Log.d(
                                    NotificationReceiver.TAG,
                                    "Missing SCHEDULE_EXACT_ALARM permissions."
                                )
                            }
                        })
                } else {
                    alarmManager = AvaCarApp.getInstance().getSystemService(Context.ALARM_SERVICE) as AlarmManager
                }
            } catch (ex: NullPointerException) {
                VwcLogger.error(
                    TAG,
                    "NullPointerException holder trying get permissions. Is running on background/closed?",
                    ex
                )
            }
            // Minutes to milliseconds, e.g. 90 gives 5,400,000. The Int holds values up to 35,791
            // minutes.
            val finishTimer: Int = PreferenceStore.automaticTripFinishMinutes * 60 * 1000
            VwcLogger.debug(TAG, "finishTimer: $finishTimer")
            // ELAPSED_REALTIME_WAKEUP counts time spent asleep and wakes the device. The delay is
            // relative to boot time, so wall-clock changes don't shift it.
            alarmManager?.set(
                AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + finishTimer,
                pendingIntent
            )
        } catch (t: Exception) {
            VwcLogger.logThrowable(t)
        }
    }

    /**
     * If the last measurement of the trip is newer than its end time, takes the end time from it
     * and the end location from the latest measurement with a valid location, restores the
     * duration and saves the trip.
     *
     * @see TripDao
     */
    fun restoreTripEndState(trip: Trip?) {
        if (trip != null) {
            val tripEndTime: Long = trip.endTime
            val lastTripMeasurement =
                AvaCarDatabase.getInstance().locationDao.getLatestSample(trip)
            if (((lastTripMeasurement != null) && tripEndTime < (lastTripMeasurement.timestamp))) {
                VwcLogger.debug(
                    TAG,
                    "onVehicleDisconnected not called properly"
                )
                val newEndTime: Long = lastTripMeasurement.timestamp
                if (newEndTime > 0) {
                    trip.endTime = newEndTime
                    val invalidLatLng: SmoothDriveMeasurement? =
                        SmoothDriveMeasurementDao.getInstance().getLatestSampleWithPosition(
                            trip
                        )
                    if (invalidLatLng != null) {
                        trip.endLatitude = invalidLatLng.latitude
                        trip.endLongitude = invalidLatLng.longitude
                    }
                    restoreTripDuration(trip)
                    AvaCarDatabase.getInstance().assetDao.update(trip)
                }
            }
        }
    }

    /**
     * Starts the [activeTrip] or continues the paused one when a positive speed is reported.
     *
     * @param name  describes the data category
     * @param value reported speed
     */
    public override fun onDoubleValue(name: String, value: Double) {
        // Speed is ignored until onVehicleChanged or subscribeToSources sets both references. name
        // is not checked; every value is treated as speed.
        if (connectedVehicle == null || activeTrip == null) {
            return
        }
        // ACTIVE and WAITING_FOR_DATA ignore speed updates.
        if (((state == TrackingState.PAUSED) || state == TrackingState.NONE)) {
            if (value > 0) {
                if (state == TrackingState.NONE) {
                    VwcLogger.wtf(
                        TAG,
                        "Start activeTrip, speed $value"
                    )
                    val dateTime: Long = Date().time
                    activeTrip!!.title = buildTripTitle(dateTime)
                    activeTrip!!.isActive = true
                    activeTrip!!.startTime = System.currentTimeMillis()
                    val vcd = ServiceController
                    activeTrip!!.startGspStatus = vcd.trackingStatus
                    val dongle: PersistedItem? =
                        AvaCarDatabase.getInstance().eventDao.first
                    val deviceName: String =
                            (dongle?.value ?: "unknownAdapter")
                    activeTrip!!.adapterName = deviceName
                    // An unsaved trip is inserted and reloaded to get its database id. finishTrip
                    // aborts for ids <= 0, and stored measurements reference the id.
                    if (activeTrip!!.id <= 0) {
                        val tripId: Long =
                            AvaCarDatabase.getInstance().assetDao.insertReporting(activeTrip)
                        activeTrip = AvaCarDatabase.getInstance().assetDao.findTrip(tripId)
                    }
                    VwcLogger.debug(
                        TAG,
                        "Saved trip with id: " + activeTrip!!.id
                    )
                    VwcLogger.debug(
                        TAG,
                        "Started at time: " + DateUtils.formatTimeOfDay(
                            activeTrip!!.startTime
                        )
                    )
                    // Must follow the insert, since each stored measurement takes activeTrip's id.
                    val startLatLng: LocationPojo? =
                        saveLocationsBeforeConnection()
                    if (startLatLng != null) {
                        VwcLogger.debug(
                            TAG,
                            "GPS available for the Trip start, will save 1!"
                        )
                        activeTrip!!.startLatitude = startLatLng.latitude
                        activeTrip!!.startLongitude = startLatLng.longitude
                        // Over 1 km of pre-connection samples (tripLength is in km) moves the
                        // start time back to the first sample's time.
                        if (activeTrip!!.tripLength > 1) {
                            activeTrip!!.startTime = startLatLng.timestamp
                        }
                    } else {
                        val testStart = vcd.currentLocation
                        if (testStart != null) {
                            VwcLogger.debug(
                                TAG,
                                "GPS available for the Trip start, will save 2!"
                            )
                            activeTrip!!.startLatitude = testStart.latitude
                            activeTrip!!.startLongitude = testStart.longitude
                        } else {
                            VwcLogger.debug(TAG, "Location null for start trip")
                        }
                    }
                    AvaCarDatabase.getInstance().assetDao.update(activeTrip)
                    // Base for the duration added in onVehicleRefresh.
                    lastSpeedTimestamp = System.currentTimeMillis()
                    notifyTripStarted(activeTrip!!)
                }
                if (state == TrackingState.PAUSED) {
                    VwcLogger.wtf(
                        TAG,
                        "Continue activeTrip, speed $value"
                    )
                    VwcLogger.wtf(
                        TAG,
                        "Continue activeTrip, name " + activeTrip!!.title.toString() + " id: " + activeTrip!!.id
                    )
                    saveLocationsBeforeConnection()
                    lastSpeedTimestamp = System.currentTimeMillis()
                    notifyTripUpdated(activeTrip!!)
                }
                // Persisting id and start lets restoreTripDuration add the elapsed time if the
                // trip is recovered without a disconnect.
                if (activeTrip != null) {
                    PreferenceStore.setLong(
                        "last_trip_id",
                        activeTrip!!.id
                    )
                    PreferenceStore.setLong(
                        "last_trip_start_time", lastSpeedTimestamp
                    )
                }
                state = TrackingState.ACTIVE
            } else {
                VwcLogger.debug(
                    TAG,
                    "Proper speed, but we do not have start point for vehicle speed, cannot start trip yet"
                )
            }
        }
    }

    @Synchronized
    public override fun onVehicleChanged(vehicle: Vehicle) {
        VwcLogger.debug(TAG, "startTracking(vehicle)")
        // On a reconnect of the same vehicle while PauseResumeTask is pending, the trip is
        // reloaded. If isClosed is still set, the task decides between resume and pause.
        if ((activeTrip != null) && activeTrip!!.vehicleId == vehicle.id) {
            if (state == TrackingState.WAITING_FOR_DATA) {
                activeTrip = AvaCarDatabase.getInstance().assetDao.findTrip(activeTrip!!.id)
                if (activeTrip != null && activeTrip!!.isActive) {
                    VwcLogger.debug(
                        TAG,
                        "Connected while timer active, wait, timer will resume the trip when it is ready"
                    )
                    return
                }
            }
        }
        // connectedVehicle must be set first: both finish calls below and findOpenTrip read it.
        connectedVehicle = vehicle
        finishInactiveTrips()
        // Timed-out trips are finished before findOpenTrip runs, so a trip past the finish time is
        // not continued.
        finishTripOnTimeout()
        activeTrip = AvaCarDatabase.getInstance().assetDao.getActiveTrip(connectedVehicle)
        if (activeTrip != null) {
            VwcLogger.wtf(
                TAG,
                "There was a activeTrip with name: " + activeTrip!!.title.toString() + " " +
                        "which will be continued, trip id: " + activeTrip!!.id
            )
            VwcLogger.wtf(
                TAG,
                activeTrip!!.title.toString() + " current distance: " + activeTrip!!.tripLength
            )
            // A found trip continues as PAUSED, so the next positive speed takes the continue
            // branch and keeps its title and start.
            state = TrackingState.PAUSED

            restoreTripDuration(activeTrip)
            AvaCarDatabase.getInstance().assetDao.update(activeTrip)
        } else {
            VwcLogger.wtf(TAG, "There were no active trips, starting new one")
            // A new Trip has no id yet. It is inserted on the first positive speed in
            // onDataUpdate.
            activeTrip = Trip()
            activeTrip!!.isActive = true
            if (connectedVehicle != null) {
                activeTrip!!.vehicleId = connectedVehicle!!.id
            }
            // Clears any stale id so restoreTripDuration can't add time to an unrelated trip.
            clearLastTripPrefs()
            state = TrackingState.NONE
        }
    }

    /**
     * Registers a new [TripListener] on [listeners]
     * to receive updates for the current [Trip]'s state.
     *
     * @param listener implementation of [TripListener]
     *
     * @see NoOpTripListener
     */
    fun addListener(listener: TripListener?) {
        synchronized(listeners) {
            // Each listener is registered at most once.
            if (!listeners.contains(listener)) {
                listeners.add(listener)
            }
        }
    }

    /**
     * Unregisters a [TripListener]
     *
     * @param listener implementation of [TripListener]
     */
    fun removeListener(listener: TripListener?) {
        synchronized(listeners) { listeners.remove(listener) }
    }

    /**
     * Notifies registered [TripListener]s when parking has been saved
     *
     * @param trip current [Trip] instance
     * @param parking current [Parking] object
     */
    fun notifyParkingSaved(
        trip: Trip,
        parking: Parking
    ) {
        synchronized(listeners) {
            for (listener in listeners) {
                listener!!.onParkingSaved(trip, parking)
            }
        }
    }

    /**
     * Finishes the car [Trip] if it is still open: moves its start to the end of the previous
     * trip when that is at most 150 m away, stores the end odometer state and saves the trip.
     *
     * @param trip active, ongoing trip
     *
     * @see TripDao.updateTrip
     *
     * @see recordFinishedTrip
     */
    @Synchronized
    fun finishTrip(trip: Trip) {
        // A trip never inserted can't be finished.
        if (trip.id <= 0) {
            VwcLogger.debug(TAG, "trip with invalid id, aborting")
            return
        }
        VwcLogger.trace(
            TAG,
            "setAsFinished, will save to DB, trip id: " + trip.id
        )
        // isClosed false means already finished.
        if (!trip.isActive) {
            VwcLogger.trace(
                TAG,
                "Trip is already finished, do nothing"
            )
            return
        }
        val vehicle: Vehicle? = AvaCarDatabase.getInstance().notificationDao.findById(trip.vehicleId)
        var previous: Trip? = null
        if (vehicle != null) {
            previous = AvaCarDatabase.getInstance().assetDao.findLastInactiveTrip(vehicle)
        }
        if (previous != null) {
            val distance: Double = LocationHelper.distanceMeters(
                trip.startLongitude,
                trip.startLatitude,
                previous.endLongitude,
                previous.endLatitude
            )
            // -1.0 means no distance could be computed. Example: 120 m from the previous end moves
            // the start there; 200 m leaves it.
            if ((distance != -1.0) && distance <= 150) {
                val smoothDriveMeasurement = SmoothDriveMeasurement()
                smoothDriveMeasurement.latitude = previous.endLatitude
                smoothDriveMeasurement.longitude =
                    previous.endLongitude
                val l: List<SmoothDriveMeasurement>? =
                    AvaCarDatabase.getInstance().locationDao.getAllSamples(
                        trip
                    )
                if (l != null && !l.isEmpty()) {
                    // One millisecond before the first measurement, so the inserted point sorts
                    // first.
                    smoothDriveMeasurement.timestamp = l[0].timestamp - 1
                } else {
                    smoothDriveMeasurement.timestamp = trip.startTime
                }
                smoothDriveMeasurement.tripId = trip.id
                AvaCarDatabase.getInstance().locationDao.insertOrIgnore(
                    smoothDriveMeasurement
                )
                trip.startLatitude = previous.endLatitude
                trip.startLongitude = previous.endLongitude
            }
        }
        // End odometer state is read only while endOdometer is 0.0.
        if (trip.endOdometer == 0.0) {
            val notificationResponse: Vehicle? =
                AvaCarDatabase.getInstance().notificationDao.findById(
                    trip.vehicleId
                )
            if (notificationResponse != null) {
                val odometerState: Double = notificationResponse.odometer
                if (odometerState >= 0.0) {
                    VwcLogger.debug(
                        TAG,
                        "End odometer state: $odometerState"
                    )
                    trip.endOdometer = odometerState
                }
            }
        }
        trip.isActive = false
        AvaCarDatabase.getInstance().assetDao.updateAndNotify(trip)
        // Reloaded so listeners get the stored state. Requires the row to exist.
        val savedTrip: Trip? = AvaCarDatabase.getInstance().assetDao.findTrip(trip.id)
        recordFinishedTrip(savedTrip!!)
        AppNotificationManager.cancelTripNotificationIfIdle()
    }

    /**
     * Called when the vehicle disconnects: saves the end time, end location, distance, odometer
     * state and parking of the active [Trip] and checks after one second whether it is resumed.
     *
     * @see PauseResumeTask
     */
    @Synchronized
    public override fun onVehicleRefresh() {
        VwcLogger.debug(TAG, "stopTracking()")
        // Set even when returning early. PauseResumeTask compares data timestamps against it.
        lastStopTimestamp = System.currentTimeMillis()
        // A second disconnect while the check is pending does nothing.
        if (state == TrackingState.WAITING_FOR_DATA) {
            VwcLogger.wtf(TAG, "Awaiting state, leave..")
            return
        }
        if (((state == TrackingState.ACTIVE) && activeTrip != null)) {
            val vehicle: Vehicle? = AvaCarDatabase.getInstance().notificationDao.findById(
                activeTrip!!.vehicleId
            )
            val timer = Timer()
            // Set before the saves so onVehicleChanged sees the pending check.
            state = TrackingState.WAITING_FOR_DATA
            VwcLogger.wtf(
                TAG,
                "Save paused activeTrip to DB...."
            )
            activeTrip!!.isActive = true
            activeTrip!!.endTime = lastStopTimestamp
            val vcd = ServiceController
            val testStart = vcd.currentLocation
            if (testStart != null) {
                VwcLogger.debug(
                    TAG,
                    "GPS available for the Trip end, will save!"
                )
                activeTrip!!.endLatitude = testStart.latitude
                activeTrip!!.endLongitude = testStart.longitude
            } else {
                val lastLocation: SmoothDriveMeasurement? =
                    AvaCarDatabase.getInstance().locationDao.getLatestSample(
                        activeTrip
                    )
                VwcLogger.debug(
                    TAG,
                    "No location data for the trip end, use last smooth drive measurement"
                )
                if (lastLocation != null) {
                    activeTrip!!.endLatitude = lastLocation.latitude
                    activeTrip!!.endLongitude = lastLocation.longitude
                }
            }
            // A zero in either coordinate counts as no location.
            if ((((activeTrip!!.endLatitude == 0.0) || activeTrip!!.endLongitude == 0.0))) {
                VwcLogger.debug(
                    TAG,
                    "still no location data. will use location of latest SmoothDriveMeasurement with valid location"
                )
                val lastLocation: SmoothDriveMeasurement? =
                    SmoothDriveMeasurementDao.getInstance().getLatestSampleWithPosition(
                        activeTrip
                    )
                if (lastLocation != null) {
                    activeTrip!!.endLatitude = lastLocation.latitude
                    activeTrip!!.endLongitude = lastLocation.longitude
                }
            }
            var totalDistance: Double = SpeedObserver.instance.distance
            // Takes the larger of the tracked distance and the stored length.
            totalDistance = Math.max(totalDistance, activeTrip!!.tripLength)
            // Fallback integrating speed over time, using the later sample's speed for each
            // interval. Example: 60,000 ms at 90 km/h gives 1.5 km.
            if (totalDistance == 0.0) {
                val list: List<SmoothDriveMeasurement> =
                    AvaCarDatabase.getInstance().locationDao.getAllSamples(
                        activeTrip
                    )
                var lastMeasurement: SmoothDriveMeasurement? = null
                for (m in list) {
                    if (lastMeasurement != null) {
                        val time: Long = m.timestamp - lastMeasurement.timestamp
                        // milliseconds times km/h to km
                        totalDistance += time.toDouble() * m.speed / 3.6E6
                    }
                    lastMeasurement = m
                }
            }
            activeTrip!!.startOdometer = totalDistance
            VwcLogger.debug(
                TAG,
                "Current trip distance: " + activeTrip!!.tripLength
            )
            var odometerState: Double
            // With no vehicle this is 0.0, which passes the check and stores 0 as end odometer
            // state.
            odometerState = vehicle?.odometer ?: 0.0
            if (odometerState >= 0.0) {
                VwcLogger.debug(
                    TAG,
                    "End odometer state: $odometerState"
                )
                activeTrip!!.endOdometer = odometerState
            }
            activeTrip!!.endPoint = ""
            val tripDuration: Long = activeTrip!!.duration
            // Adds the time since the last start or continue. Example: 1,200,000 ms after
            // lastSpeedTimestamp adds 20 minutes.
            val durationFromStart: Long = System.currentTimeMillis() - lastSpeedTimestamp
            if (durationFromStart > 0) {
                activeTrip!!.privateId = tripDuration + durationFromStart
            }
            VwcLogger.debug(
                TAG,
                "Updating trip on vehicle disconnect: " + activeTrip!!.id
            )
            activeTrip!!.endGspStatus = ServiceController.trackingStatus
            updateTripFromVehicle(vehicle)
            AvaCarDatabase.getInstance().assetDao.update(activeTrip)
            // The duration was just added, so the prefs are cleared to keep restoreTripDuration
            // from adding it again.
            clearLastTripPrefs()
            SpeedObserver.instance.resetDistance()
            saveParking()
            VwcLogger.wtf(
                TAG,
                "Schedule waiting task, 1 s"
            )
            // One second for data to come back before pausing the trip.
            timer.schedule(PauseResumeTask(timer), 1000)
        } else {
            VwcLogger.trace(TAG, "trip was null. Cannot end trip")
            // NONE and PAUSED also drop the trip and the connected vehicle.
            resetTripState()
        }
    }

    /**
     * Retrieves the [Trip]s, which have not been finished so far,
     * and calls [finishTripOnTimeout] on each to set their end state.
     *
     * @see TripDao.findUnfinished
     *
     * @see finishTripOnTimeout
     */
    fun finishAllTimedOutTrips() {
        val tripList: List<Trip?> =
            AvaCarDatabase.getInstance().assetDao.activeTrips
        for (trip in tripList) {
            finishTripOnTimeout(trip)
        }
    }

    public override fun onStringValue(name: String, value: String) {}

    public override fun onDataObject(state: TimestampedDataObject) {}

    public override fun onBooleanValue(key: String, flagState: Boolean) {}

    /**
     * Shows the Bluetooth-lost notification when scanning stops during an active trip
     * and notifications are enabled for the connected vehicle
     */
    override fun onScanDisabled() {
        if (state == TrackingState.ACTIVE) {
            // ACTIVE is reached only with connectedVehicle set, since onDataUpdate returns early
            // without it.
            if (connectedVehicle!!.loadNotificationFlag("settings_notifications_all")) {
                AppNotificationManager.showBluetoothLostNotification()
            }
        }
    }

    override fun onScanEnabled() {}//NoOp for scanListener
    @Synchronized
    fun pauseTrip(trip: Trip) {
        notifyTripPaused(trip)
    }

    /**
     * Notifies [TripListener]s that the trip was saved (as it pauses and once it is finished);
     * for a finished trip also increases the counter of finished trips and resets the state of
     * the current vehicle by its VIN, so each finished trip does both once.
     *
     * @see notifyTripFinished
     */
    fun recordFinishedTrip(trip: Trip) {
        val paused = trip.isActive
        if (!paused) {
            val finished: Int = PreferenceStore.getInt(
                "TRIPS_FINISHED_KEY", 0
            )
            PreferenceStore.setInt(
                "TRIPS_FINISHED_KEY",
                finished + 1
            )
        }
        synchronized(listeners) {
            for (listener in listeners) {
                listener!!.onTripSaved(trip)
            }
        }
        if (paused) {
            return
        }
        val s: String? = ActiveVehicleManager.ensureCurrentVehicle().vin
        // Requires the current vehicle to have a VIN.
        PduManager.resetVehicleState(s!!)
    }

    /**
     * [TripListener] with empty callbacks, to be extended by listeners that need only some of them
     */
    open class NoOpTripListener : TripListener
    {
        override fun onTripStarted(trip: Trip) {
            //Not needed
        }

        override fun onTripUpdated(trip: Trip) {
            //Not needed
        }

        override fun onParkingSaved(trip: Trip, parking: Parking) {
            //Not needed
        }

        override fun onTripPaused(trip: Trip) {
            //Not needed
        }

        override fun onTripFinished(trip: Trip) {
            //Not needed
        }
    }

    fun subscribeToSources() {
        if (activeTrip == null) {
            val trip: Trip? = AvaCarDatabase.getInstance().assetDao.getLastTripForVehicle(
                ActiveVehicleManager.ensureCurrentVehicle()
            )
            // Adopts the latest trip if isClosed is set or it has no end time. NONE makes a
            // positive speed take the start branch, but onDataUpdate still waits for
            // connectedVehicle.
            if (trip != null && (trip.isActive || trip.endTime < 0)) {
                activeTrip = trip
                state = TrackingState.NONE
            }
        }
        VwcLogger.debug(
            TAG,
            "subscribing to ContinuousDataReader and VehicleManager"
        )
        VehicleDataHub.instance.subscribe(this)
        ActiveVehicleManager.addVehicleListener(this)
        DongleConnectionManager.addScanListener(this)
    }

    /**
     * Resets reference objects and the current [TrackingState]
     *
     * @see .onVehicleRefresh
     */
    fun resetTripState() {
        state = TrackingState.NONE
        // With connectedVehicle null, finishInactiveTrips finishes nothing until onVehicleChanged
        // sets it again.
        connectedVehicle = null
        activeTrip = null
    }
}
