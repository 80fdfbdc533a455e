/*
 * Detects refuelling from two double signals. "FuelLiters" readings are compared with the
 * vehicle's stored fuel value to spot a jump, while "VehicleSpeed" readings are integrated over
 * time into a running value kept in fuelLevel. A detected jump becomes a stored RefuellingStop,
 * with a notification and a call to each RefuelListener. Every fuel reading of at least 1 also
 * feeds FuelBuffer, whose average becomes the vehicle's stored fuel value and restarts the running
 * value. Detection stops after the first recorded refuel until a vehicle refresh clears the flag,
 * and no data arrives until subscribeToSources is called on the shared instance.
 */
package app.core

import app.core.VwcLogger as Logger
import de.daldazo.avacar.data_processing.AppNotificationManager
import de.daldazo.avacar.model.car.Vehicle
import de.daldazo.avacar.persistence.AvaCarDatabase
import java.util.ArrayList
import java.util.Collections
import java.util.Date
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The subscribed ids are the same two strings that onDoubleValue checks; the other signal
 * callbacks do nothing.
 */
@Subscribable(subcribtions = ["FuelLiters", "VehicleSpeed"])
class RefuelDetector private constructor() : DataSubscriber, ActiveVehicleManager.VehicleListener {

    private object Holder {
        val INSTANCE = RefuelDetector()
    }

    /**
     * Becomes true once a refuel has been recorded, and while it is set later fuel readings skip
     * detection; only resetRefuelFlag clears it.
     */
    private val refuelFlag = AtomicBoolean(false)

    interface RefuelListener {
        fun onRefuelDetected(stop: RefuellingStop?)
        fun onRefuelCreated(stop: RefuellingStop?) {}
        fun onRefuelModified(stop: RefuellingStop?) {}
        fun onRefuelDeleted(stop: RefuellingStop?) {}
    }

    interface StateListener {
        fun onStateUpdated(vehicle: Vehicle?, value: Double)
        fun onStateChanged(vehicle: Vehicle?)
    }

    private val listeners = Collections.synchronizedList<RefuelListener>(ArrayList<RefuelListener>())
    private val stateListeners = Collections.synchronizedList<StateListener>(ArrayList<StateListener>())
    /**
     * Holds the speed integrated since the last fuel reading, and updateFuelStateInBuffer sets it
     * back to 0.
     */
    private var fuelLevel = 0.0
    /**
     * Wall-clock time of the previous speed reading; 0 means there is none yet, so the next
     * reading only sets a start point.
     */
    private var lastTimestamp: Long = 0

    private fun resetRefuelFlag() {
        Logger.debug(TAG, "Resetting the get fuel flag ")
        refuelFlag.set(false)
        // Clearing the buffer keeps readings from before the refresh out of the next average.
        FuelBuffer.instance.clear()
    }

    // Integrates the received speed over the elapsed time since the previous speed value.
    private fun updateFuelLevelFromSpeed(flValue: Double) {
        val current = System.currentTimeMillis()
        if (lastTimestamp != 0L) {
            // Dividing milliseconds by 3,600,000 turns the gap into hours, so a speed of 72 held
            // over 5,000 ms adds 72 * 5000 / 3600000 = 0.1.
            fuelLevel += flValue * (current - lastTimestamp) / 3600000
            // Only inside the open band from 20 to 25 is the value written to the vehicle and the
            // database, so each speed reading in that band causes a write and none does after the
            // value passes 25.
            if (fuelLevel > 20 && fuelLevel < 25) {
                val vehicle = ActiveVehicleManager.ensureCurrentVehicle()
                vehicle.distanceSinceLastFuelUpdate = fuelLevel
                AvaCarDatabase.getInstance().notificationDao.update(vehicle)
            }
            // State listeners hear about the running value only once it is above 20.
            if (fuelLevel > 20) {
                synchronized(stateListeners) {
                    for (listener in stateListeners) {
                        listener.onStateUpdated(ActiveVehicleManager.ensureCurrentVehicle(), fuelLevel)
                    }
                }
            }
        }
        lastTimestamp = current
    }

    private fun notifyStateListeners(vehicle: Vehicle) {
        synchronized(stateListeners) {
            for (listener in stateListeners) {
                listener.onStateChanged(vehicle)
            }
        }
    }

    override fun onVehicleChanged(vehicle: Vehicle) {}

    override fun onVehicleRefresh() {
        resetRefuelFlag()
        // Zeroing the timestamp stops the first speed reading after a refresh from integrating
        // across the gap.
        lastTimestamp = 0
    }

    override fun onBooleanValue(signalId: String, active: Boolean) {}

    override fun onDataObject(event: TimestampedDataObject) {}

    override fun onStringValue(id: String, value: String) {}

    /**
     * The two checks are independent, and any other id is ignored.
     */
    override fun onDoubleValue(id: String, flValue: Double) {
        if (id == "FuelLiters") {
            handleFuelLevel(id, flValue)
        }
        if (id == "VehicleSpeed") {
            updateFuelLevelFromSpeed(flValue)
        }
    }

    private fun handleFuelLevel(id: String?, flValue: Double) {

        // One timestamp serves both the detection and the buffer update, so a recorded stop and
        // the stored fuel state carry the same time.
        val receivedTs = Date().time

        if (FreemiumManager.getInstance().isFeatureAllowed("MENU_REFUEL_STOPS")) {
            // The vehicle is loaded by id from the database, and detection compares against the
            // fuelValue of that loaded record.
            val vehicleUpdated = AvaCarDatabase.getInstance().notificationDao.findById(ActiveVehicleManager.ensureCurrentVehicle().id)
            if (vehicleUpdated != null) {
                Logger.debug(TAG, "Received new fuel Level value, vehicle ID: " + vehicleUpdated.id)
                Logger.debug(TAG, "Received new petrol state, for signal: $id")

                if (!refuelFlag.get()) {
                    // The flag is set only when a refuel was found, so a reading without one
                    // leaves it clear and the next reading is checked again.
                    if (checkRefuelInSession(vehicleUpdated, flValue, receivedTs))
                        refuelFlag.set(true)
                    Logger.debug(TAG, "Set, refuelDetectionAttemptDoneInSession as TRUE")
                } else
                    Logger.debug(TAG, "Not first in Car-App session, nor relevant for detection, will just update last liter state: ")
            } else {
                Logger.debug(TAG, "Could not retrieve currentVehicle from the database. Aborting fuelLevel processing; vehicle Id: " +
                        ActiveVehicleManager.ensureCurrentVehicle().id)
            }
        } else
            Logger.debug(TAG, "Freemium feature, refueling stop not saved")
        // The buffer is fed whether or not the feature is allowed, but readings below 1 are
        // skipped; because detection runs first, each reading is compared with the state stored
        // from earlier readings.
        if (flValue >= 1) {
            updateFuelStateInBuffer(flValue, receivedTs)
        }
    }

    /**
     * Returns true whenever the rise was passed to recordRefuel, even when recordRefuel then
     * stores nothing.
     */
    fun checkRefuelInSession(vehicle: Vehicle, receivedFuel: Double, receivedTs: Long): Boolean {
        Logger.debug(TAG, "First fuel data in the new car-session, check if refuel took place ")
        val lastFuelStateOnDisconnect = vehicle.fuelValue
        // A negative stored value means the last state is unknown, so no detection is done.
        if (lastFuelStateOnDisconnect >= 0) {
            val deltaFuel = receivedFuel - lastFuelStateOnDisconnect
            Logger.debug(TAG, "Current State: $receivedFuel last state: $lastFuelStateOnDisconnect delta: $deltaFuel")
            // Example: a stored 20 and a received 35 on a non-electric vehicle give a delta of 15,
            // which is above 10, so a stop with 15 added is recorded; an electric vehicle needs a
            // rise above 1 only.
            val deltaThreshold = if (vehicle.isElectric) 1.0 else 10.0
            if (deltaFuel > deltaThreshold) {
                recordRefuel(vehicle, deltaFuel, receivedFuel, receivedTs)
                return true
            } else
                Logger.debug(TAG, "No refuelling, delta = $deltaFuel")
        } else
            Logger.debug(TAG, "Last Fuel State unknown, will not do the detection")

        return false
    }

    /**
     * Stores a detected refueling stop, shows a notification for it and
     * notifies the listeners.
     */
    private fun recordRefuel(vehicle: Vehicle, deltaFuel: Double, receivedFuel: Double, receivedFuelTS: Long) {
        Logger.debug(TAG, "Recognized the refuelling, delta: $deltaFuel")
        // For these vehicles nothing is stored or notified, yet the caller still sets the refuel
        // flag.
        if (vehicle.isPq) {
            Logger.debug(TAG, "returning because of CarPlatform == PQ")
            return
        } else {
            val stop = RefuellingStop()
            stop.addedLiter = deltaFuel
            stop.timestamp = receivedFuelTS
            stop.vehicleId = vehicle.id
            stop.currentFuelState = receivedFuel
            stop.isActive = true
            stop.isDetected = true

            val vehicleParking = ParkingRepository.getInstance().getParking(vehicle)

            if (vehicleParking != null) {
                stop.odometer = vehicleParking.odometer
            }

            // Falls back to the vehicle's own odometer when no parking supplied a positive
            // reading.
            if (stop.odometer <= 0) {
                stop.odometer = vehicle.odometer
            }

            if (vehicleParking != null) {
                Logger.debug(TAG, "Parking available, use it as position")
                stop.latitude = vehicleParking.latitude
                stop.longitude = vehicleParking.longitude
                Logger.debug(TAG, "Parking for vehicle known, use if for location for refuel stop:, lat: " + vehicleParking.latitude + " lon:" + vehicleParking.longitude)
            } else {
                // 0,0 marks an unknown position.
                stop.latitude = 0.0
                stop.longitude = 0.0
                Logger.debug(TAG, "Refuel Position unknown")
            }

            stop.gpsStatus = ServiceController.trackingStatus

            // Negative values are clamped to 0 before they are stored on the stop.
            stop.nextServiceTime = Math.max(vehicle.remainingServiceTime.toDouble(), 0.0)
            stop.nextServiceDistance = Math.max(vehicle.remainingServiceDistance.toDouble(), 0.0)
            stop.oilChangeDistance = Math.max(vehicle.oilChangeDistanceLeft, 0.0)
            stop.averageFuelConsumptionFromDongle = Math.max(vehicle.averageFuelConsumption, 0.0)

            // store connected adapter information

            val connectedDongle = AvaCarDatabase.getInstance().eventDao.getFirst()
            // The first stored event, if there is one, supplies the adapter name.
            stop.adapterName = connectedDongle?.value ?: "unknownAdapter"

            stop.setHasStopBeenShown(false)
            // The stop is stored before the notification, which refers to it by id, and before the
            // listeners are told.
            AvaCarDatabase.getInstance().preferenceDao.insertReporting(stop)
            AppNotificationManager.showRefuelNotification(stop.id)


            notifyRefuelDetected(stop)

        }

        Logger.debug(TAG, "Notify listeners, RefuelStop detected!")
    }

    /**
     * Adds the received fuel value to the fuel buffer and stores the buffer's
     * average as the current fuel state of the vehicle.
     */
    private fun updateFuelStateInBuffer(receivedFuel: Double, receivedFuelTS: Long) {
        val vehicle = ActiveVehicleManager.ensureCurrentVehicle()
        // The key includes the VIN, so each vehicle's reminder flag is reset separately.
        PreferenceStore.setBoolean("refuel_reminder_smartcard_shown" + vehicle.vin, false)

        Logger.debug(TAG, "Update fuel state in buffer with the value: $receivedFuel")
        FuelBuffer.instance.addMeasurement(receivedFuel)
        Logger.debug(TAG, "Update fuel state in buffer with the value: $receivedFuel")
        // The stored fuel value is the buffer average rather than the raw reading, so a single
        // outlying reading moves it less.
        val lastFuelState = FuelBuffer.instance.getAverageValue()

        Logger.debug(TAG, "Update fuel state for vehicle with average with the value: $lastFuelState")
        // Both values restart at 0, so the running value counts only from this fuel reading.
        fuelLevel = 0.0
        vehicle.distanceSinceLastFuelUpdate = 0.0
        vehicle.fuelValue = lastFuelState
        vehicle.fuelTimestamp = receivedFuelTS
        AvaCarDatabase.getInstance().notificationDao.update(vehicle)
        notifyStateListeners(vehicle)
    }

    fun notifyRefuelDetected(stop: RefuellingStop?) {
        // Iterating a synchronized list needs this explicit lock, and the callbacks run while it
        // is held, so a listener must not add or remove listeners from inside a callback, or the
        // loop would fail.
        synchronized(listeners) {
            Logger.debug(TAG, "notifyRefuelDetected called, listeners: " + listeners.size)
            for (listener in listeners) {
                listener.onRefuelDetected(stop)
            }
        }
    }

    fun notifyRefuelCreated(stop: RefuellingStop?) {
        synchronized(listeners) {
            Logger.debug(TAG, "notify refuel created by user called")
            for (listener in listeners) {
                listener.onRefuelCreated(stop)
            }
        }
    }

    fun notifyRefuelModified(stop: RefuellingStop?) {
        synchronized(listeners) {
            Logger.debug(TAG, "notify refuel modified called")
            for (listener in listeners) {
                listener.onRefuelModified(stop)
            }
        }
    }

    fun notifyRefuelDeleted(stop: RefuellingStop?) {
        synchronized(listeners) {
            Logger.debug(TAG, "notifyRefuelDeleted called")
            for (listener in listeners) {
                listener.onRefuelDeleted(stop)
            }
        }
    }

    fun addListener(listener: RefuelListener) {
        synchronized(listeners) {
            // A listener that is already registered is not added again, so each one gets a single
            // call per event.
            if (!listeners.contains(listener)) {
                listeners.add(listener)
            }
        }
    }

    fun addStateListener(listener: StateListener) {
        synchronized(stateListeners) {
            if (!stateListeners.contains(listener)) {
                stateListeners.add(listener)
            }
        }
    }

    fun removeStateListener(listener: StateListener?) {
        synchronized(stateListeners) {
            // Removing null or a listener that was never added leaves the list unchanged.
            stateListeners.remove(listener)
        }
    }

    fun removeListener(listener: RefuelListener?) {
        synchronized(listeners) {
            listeners.remove(listener)
        }
    }

    fun subscribeToSources() {
        Logger.debug(TAG, "subscribing to ContinuousDataReader and VehicleStateChange")
        // Until both registrations are made, no signals or vehicle refreshes reach this object.
        VehicleDataHub.instance.subscribe(this)
        ActiveVehicleManager.addVehicleListener(this)
    }

    companion object {
        private val TAG = RefuelDetector::class.java.simpleName
        @JvmStatic
        val instance: RefuelDetector by lazy {
            Holder.INSTANCE
        }
    }
}
