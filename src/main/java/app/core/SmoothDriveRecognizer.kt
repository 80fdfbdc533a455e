/*
 * Tracks how smoothly a trip is driven. The object is registered with TripTracker through
 * subscribe(). When a trip starts or resumes, it loads a TripStatistic row and starts a timer
 * whose task runs every 5 seconds. Each run reads the current speed from VehicleDataHub and builds
 * a SmoothDriveMeasurement. It sorts speed, rpm, coolant temperature and acceleration or braking
 * into zone levels and adds their magnitudes to the statistic's counters. It also records first
 * and last service, fuel and consumption readings on the Trip, then saves and notifies listeners.
 * currentTrip, tripStatistic, vehicleData and the timer are shared between the trip callbacks and
 * the timer thread, mostly under lock. Pausing stops the timer and clears the state, and finishing
 * aggregates the stored score.
 */
package app.core

import android.location.Location
import de.daldazo.avacar.connectivity.ConnectionState
import de.daldazo.avacar.model.car.Parking
import de.daldazo.avacar.model.car.Trip
import de.daldazo.avacar.model.car.Vehicle
import de.daldazo.avacar.persistence.AvaCarDatabase
import java.util.Collections
import java.util.Date
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.atomic.AtomicBoolean

object SmoothDriveRecognizer : TripListener {

    private val logTag = this::class.java.simpleName

    /**
     * A new Timer is created on every startObserving because a cancelled Timer cannot schedule
     * tasks again; stopObserving cancels it and sets this back to null.
     */
    private var timer: Timer? = null
    private var currentTrip: Trip? = null
    /**
     * Cleared in stopObserving under lock and checked by each tick under the same lock, so a tick
     * already waiting on the lock does nothing once observation has stopped.
     */
    private val observing = AtomicBoolean(false)
    /**
     * Used as a set: only the keys matter and every value is null. It is filled by loadDataKeys
     * and read by updateTemperatures to decide which signals to copy into a measurement.
     */
    private val availableKeys = HashMap<String, Void?>()
    /**
     * This is the stored row reloaded from the database. Each tick changes its counters in place
     * and writes it back when a dongle counts as connected.
     */
    private var tripStatistic: TripStatistic? = null
    private val lock = Any()
    /**
     * Iterating a synchronized list still needs the list's own monitor, which is why add, remove
     * and notifyListeners all synchronize on this list.
     */
    private val smoothDriveListeners = Collections.synchronizedList(ArrayList<SmoothDriveListener>())

    /**
     * Copy of the previous processed tick's speed object. It is null until the first tick, and
     * while it is null the acceleration is 0.0.
     */
    private var vehicleData: TimestampedDataObject? = null

    /**
     * Called on the timer thread while both lock and the listener list are held, so an
     * implementation that blocks stalls every later tick.
     */
    interface SmoothDriveListener {
        fun onSmoothDriveUpdate(trip: Trip, measurement: SmoothDriveMeasurement)
    }

    /**
     * The contains check makes registration idempotent: a listener added twice is still notified
     * once per tick.
     */
    fun addSmoothDriveListener(listener: SmoothDriveListener) {
        synchronized(smoothDriveListeners) {
            if (!smoothDriveListeners.contains(listener)) {
                smoothDriveListeners.add(listener)
            }
        }
    }

    /**
     * Removing a listener that was never added does nothing.
     */
    fun removeSmoothDriveListener(listener: SmoothDriveListener) {
        synchronized(smoothDriveListeners) {
            if (smoothDriveListeners.contains(listener)) {
                smoothDriveListeners.remove(listener)
            }
        }
    }

    /**
     * Subscribe for trip events and continuous data
     */
    fun subscribe() {
        VwcLogger.debug(logTag, "subscribing to TripRecognizer and continuous data")
        TripTracker.addListener(this)
        // Starts the signal subscription on the hub whose data objects every tick later reads.
        VehicleDataHub.instance.subscribeToSignals()
    }

    /**
     * Clears availableKeys first so keys from an earlier trip are not kept. Then it adds every
     * data key of every value type the DAO returns; duplicates collapse into one entry. If the
     * list is empty, no temperature or throttle values are copied.
     */
    private fun loadDataKeys(tripId: Long) {
        val pids = ProValueDao.getInstance().getValueTypes(tripId)
        availableKeys.clear()

        for (tripProValue in pids) {
            val keys = tripProValue.dataKeys

            for (key in keys) {
                availableKeys.put(key, null)
            }
        }
    }

    /**
     * Calls stopObserving first, which re-enters the same monitor, so at most one timer is running
     * at a time. The first run comes after 300 ms, then one every 5000 ms. calculateAcceleration
     * depends on this 5 second period.
     */
    private fun startObserving() {
        synchronized(lock) {
            VwcLogger.debug(logTag, "Start observing trip")
            stopObserving()
            timer = Timer()
            observerTask = SmoothDriveObserverTask()
            timer!!.scheduleAtFixedRate(observerTask, 300, 5000)    // every 5 seconds
            observing.set(true)
        }
    }

    /**
     * The cancel calls only run when both the timer and the task exist. The fields and the flag
     * are reset in every case, so calling this when nothing is scheduled is harmless.
     */
    private fun stopObserving() {
        synchronized(lock) {
            VwcLogger.debug(logTag, "stop observing trip")
            if (timer != null && observerTask != null) {
                observerTask!!.cancel()
                timer!!.cancel()
                timer!!.purge()
            }
            observerTask = null
            timer = null
            observing.set(false)
        }
    }

    /**
     * Does not stop the timer by itself. A tick that still runs afterwards returns early because
     * currentTrip and tripStatistic are null.
     */
    private fun resetState() {
        VwcLogger.debug(logTag, "Reset")
        currentTrip = null
        tripStatistic = null
        vehicleData = null
    }

    /**
     * Inserts a fresh statistic for the trip and reads it back with findStatistic, so later
     * updates act on the stored row. If the lookup fails, the state is cleared and no timer
     * starts.
     */
    override fun onTripStarted(trip: Trip) {
        VwcLogger.debug(logTag, "onTripStarted, new trip started, prepare statistic object")
        loadDataKeys(trip.vehicleId)
        currentTrip = trip
        tripStatistic = TripStatistic()
        tripStatistic!!.tripId = currentTrip!!.id
        AvaCarDatabase.getInstance().debugDao.insert(tripStatistic)
        tripStatistic = AvaCarDatabase.getInstance().debugDao.findStatistic(currentTrip)
        if (tripStatistic == null) {
            VwcLogger.trace(logTag, "Problem with Database operation, will not track")
            resetState()
        } else {
            startObserving()
        }
    }

    /**
     * Kept beside timer so that stopObserving can cancel the exact task that was scheduled.
     */
    private var observerTask: TimerTask? = null

    /**
     * Resumes a trip without inserting anything, so it only tracks when onTripStarted has already
     * stored a statistic for this trip. If none is found, resetState also clears the currentTrip
     * set just above.
     */
    override fun onTripUpdated(trip: Trip) {
        VwcLogger.debug(logTag, "onTripResumed, get old statistic")
        synchronized(lock) {
            currentTrip = trip
            tripStatistic = AvaCarDatabase.getInstance().debugDao.findStatistic(trip)
            loadDataKeys(trip.vehicleId)
            if (tripStatistic != null && currentTrip != null) {
                startObserving()
            } else {
                VwcLogger.trace(logTag,
                             "Wrong arguments, trip is null or there are no statistics available, will not track this trip")
                resetState()
            }
        }
    }

    /**
     * Reads the statistic from the database instead of using the field, so a trip that is not the
     * current one can also be aggregated and saved. The timer is not stopped here.
     * recordFinishedTrip is called outside the lock.
     */
    override fun onTripFinished(trip: Trip) {
        VwcLogger.debug(logTag, "onTripFinished, will calculate the statistic for the trip")

        synchronized(lock) {
            val tripStatistic = AvaCarDatabase.getInstance().debugDao.findStatistic(trip)
            if (tripStatistic == null) {
                VwcLogger.trace(logTag, "Cannot get statistic for finished trip, will not proceed")
            } else {
                SmoothDriveUtil.aggregateScore(tripStatistic)
                AvaCarDatabase.getInstance().debugDao.update(tripStatistic)
                // Later ticks keep working on the aggregated copy.
                if (currentTrip?.id == trip.id) {
                    this.tripStatistic = tripStatistic
                }
            }
        }

        TripTracker.recordFinishedTrip(trip)
    }

    override fun onTripSaved(trip: Trip) {
    }

    /**
     * Stops before resetting, so a tick that is waiting for the lock sees observing as false and
     * returns without touching the cleared state.
     */
    override fun onTripPaused(trip: Trip) {
        stopObserving()
        resetState()
    }

    override fun onParkingSaved(trip: Trip, parking: Parking) {
    }


    /**
     * One timer tick. It needs no instance state of its own and works directly on the fields of
     * the enclosing object.
     */
    private class SmoothDriveObserverTask : TimerTask() {
        override fun run() {
            val start = System.currentTimeMillis()

            synchronized(lock) {
                // This check runs inside the lock, so the state cannot be cleared by a trip
                // callback between this test and the processing below.
                if (currentTrip == null || tripStatistic == null || !observing.get()) {
                    return@run
                }
                val vehicleObject = VehicleDataHub.instance.getDataObject("VehicleSpeed")

                // Only processes when the hub already has a VehicleSpeed value. Without one, the
                // tick records nothing and vehicleData keeps the older sample.
                if (vehicleObject.hasElement("VehicleSpeed")) {
                    val elementObject = vehicleObject.getElement("VehicleSpeed")
                    if (elementObject != null && elementObject.hasValue()) {
                        processVehicleData(vehicleObject)
                    }
                }
            }

            // The duration includes any time spent waiting for the lock.
            val end = System.currentTimeMillis()
            VwcLogger.debug(logTag, "SmoothDriveObserverTask Duration: " + (end - start) + " ms.")
        }

        private fun notifyListeners(trip: Trip, measurement: SmoothDriveMeasurement) {
            synchronized(smoothDriveListeners) {
                for (listener in smoothDriveListeners) {
                    listener.onSmoothDriveUpdate(trip, measurement)
                }
            }
        }

        /**
         * The order matters. calculateAcceleration must read vehicleData before it is replaced, so
         * the previous tick is compared with this one. The statistic counters are changed before
         * they are saved, and listeners run last.
         */
        private fun processVehicleData(vehicleObject: TimestampedDataObject) {
            val isDongleConnected = (CarConnectionManager.getConnectionState() == ConnectionState.BLUETOOTH_OK_DONGLE_OK)
            val carLocation = ServiceController.currentLocation

            val activeDongle = TripConnectionReceiver.isCurrentDeviceConnected
            // without a connected dongle the speed is taken from the location
            if (!isDongleConnected && activeDongle && carLocation != null) {
                // Location.speed is in m/s, and multiplying by 3.6 turns it into the km/h the hub
                // uses. For example, 10 m/s becomes 36 km/h. This overwrites the hub's element, so
                // the copy made below keeps the GPS speed too.
                vehicleObject.getElement("VehicleSpeed")?.setValue(carLocation.speed * 3.6)
            }

            val speed = vehicleObject.getDoubleValue("VehicleSpeed")

            val now = Date()
            val timestamp = now.time.toLong()
            val measurement = SmoothDriveMeasurement()

            // 0.0 is the fallback returned when there is no previous sample.
            val acceleration = calculateAcceleration(speed, 0.0)
            fillMeasurement(speed, timestamp, carLocation, acceleration, measurement)
            updateTemperatures(measurement)

            updateAverageConsumption(tripStatistic)

            // The measurement is saved only when the connection state is BLUETOOTH_OK_DONGLE_OK or
            // the receiver reports the current device as connected. Listeners below are notified
            // either way.
            if ((CarConnectionManager.getConnectionState() == ConnectionState.BLUETOOTH_OK_DONGLE_OK) ||
                (activeDongle)) {
                AvaCarDatabase.getInstance().locationDao.insertOrIgnore(measurement)
            }

            // updating values
            updateAllValues()

            // A copy is taken so that later changes to the hub's object do not change the previous
            // sample used by the next tick.
            vehicleData = TimestampedDataObject(vehicleObject)

            if ((CarConnectionManager.getConnectionState() == ConnectionState.BLUETOOTH_OK_DONGLE_OK) ||
                (activeDongle)) {
                // save updated statistics
                AvaCarDatabase.getInstance().debugDao.update(tripStatistic)
                // The trip's distance is taken from SpeedObserver on every save, not summed here.
                currentTrip!!.distance = SpeedObserver.instance.distance
                AvaCarDatabase.getInstance().assetDao.update(currentTrip)
            }

            notifyListeners(currentTrip!!, measurement)
        }

        /**
         * The speed difference in km/h is turned into m/s and divided by a fixed 5.0 s, not the
         * real time since the last sample. For example, 50 to 68 km/h gives 18 × 0.2778 / 5 = 1.0
         * m/s². Without a previous sample it returns A.
         */
        private fun calculateAcceleration(speed: Double, A: Double): Double {
            var acceleration = A

            vehicleData?.let {
                val lastSpeed = it.getDoubleValue("VehicleSpeed")
                // speed difference in km/h converted to m/s, over the 5 second interval: m/s^2
                acceleration = (speed - lastSpeed) * 0.277777777778 / 5.0
            } ?: run {
                VwcLogger.debug(logTag, "Problem with speed, no value")
            }

            return acceleration
        }

        /**
         * Writes coordinates only when ServiceController.canTrack() is true. A start position of
         * exactly 0.0/0.0 is treated as unset: it is filled once from the first usable location
         * and the trip is saved.
         */
        private fun applyLocation(location: Location?, measurement: SmoothDriveMeasurement) {
            if (ServiceController.canTrack() &&
                location != null) {
                measurement.longitude = location.longitude
                measurement.latitude = location.latitude

                if (currentTrip!!.startLatitude == 0.0 && currentTrip!!.startLongitude == 0.0) {
                    VwcLogger.debug(logTag, "Update the missing start position of trip: ${currentTrip!!.id}")
                    currentTrip!!.startLatitude = location.latitude
                    currentTrip!!.startLongitude = location.longitude
                    AvaCarDatabase.getInstance().assetDao.update(currentTrip)
                }
            }
        }

        /**
         * Apart from filling the measurement, this adds to the speed, rpm, coolant and
         * acceleration or brake counters of tripStatistic. Altitude is copied whenever a location
         * exists, even when canTrack() blocks the coordinates.
         */
        private fun fillMeasurement(speed: Double,
                                    timestamp: Long, location: Location?,
                                    acceleration: Double, measurement: SmoothDriveMeasurement) {

            measurement.tripId = currentTrip!!.id
            measurement.timestamp = timestamp

            applyLocation(location, measurement)

            location?.let {
                measurement.altitude = it.altitude
            }

            measurement.acceleration = acceleration
            measurement.speed = speed

            updateEngineSpeed(measurement)
            updateAcceleration(acceleration, measurement)
            updateSpeedStatistics(speed)
            updateCoolantTemperature(measurement)

            // This repeats the acceleration formula only for the log line and changes no value.
            vehicleData?.let {
                val lastSpeed = it.getDoubleValue("VehicleSpeed")
                val accelerationLog = (speed - lastSpeed) * 0.277777777778 / 5.0

                VwcLogger.debug(logTag, "speed - $speed - lastSpeedValue - $lastSpeed - acceleration - $accelerationLog")
            } ?: run {
                VwcLogger.debug(logTag, "Problem with speed, no value")
            }

            VwcLogger.debug(logTag, "Updated Measurement: $measurement")
        }

        /**
         * A value above -1.0 counts as present. The VW526 value is used on that platform, then the
         * general average, then the CNG average. If none is present, the statistic keeps its
         * earlier consumption.
         */
        private fun updateAverageConsumption(tripStatistic: TripStatistic?) {
            if (tripStatistic == null) {
                return
            }

            val currentVehicle = ActiveVehicleManager.ensureCurrentVehicle()

            val consumptionVW526 = VehicleDataHub.instance.getValue("FuelConsumption", "AverageValuePerMileageVW526")
            val consumption = VehicleDataHub.instance.getValue("FuelConsumption", "AverageValuePerMileage")
            val consumptionCNG = VehicleDataHub.instance.getValue("CNGGasConsumption", "AverageCNGValuePerMileage")

            if (currentVehicle.carPlatform == Vehicle.CarPlatform.VW526 && consumptionVW526 > -1.0) {
                tripStatistic.consumption = consumptionVW526
            } else if (consumption > -1.0) {
                tripStatistic.consumption = consumption
            } else if (consumptionCNG > -1.0) {
                tripStatistic.consumption = consumptionCNG
            }
        }

        /**
         * Copies only the signals whose key was loaded for this trip. If both oil temperature keys
         * exist, the DashBoardOilTemperature value wins because it is written second.
         */
        private fun updateTemperatures(measurement: SmoothDriveMeasurement) {
            if (availableKeys.containsKey("OilTemperature")) {
                measurement.oilTemp = VehicleDataHub.instance.getValue("OilTemperature", "OilTemperature")
            }
            if (availableKeys.containsKey("DashBoardOilTemperature")) {
                measurement.oilTemp = VehicleDataHub.instance.getValue("OilTemperature", "DashBoardOilTemperature")
            }
            if (availableKeys.containsKey("BoostSpeed")) {
                measurement.turboBoosterSpeed = VehicleDataHub.instance.getValue("BoostPressure", "BoostSpeed")
            }
            if (availableKeys.containsKey("BoostPressure")) {
                measurement.turboBoosterPressure = VehicleDataHub.instance.getValue("BoostPressure", "BoostPressure")
            }
            if (availableKeys.containsKey("Temperature")) {
                measurement.intakeAirTemp = VehicleDataHub.instance.getValue("IntakeAir", "Temperature")
            }
            if (availableKeys.containsKey("Absolute")) {
                measurement.throttleAbs = VehicleDataHub.instance.getValue("ThrottlePosition", "Absolute")
            }
            if (availableKeys.containsKey("Relative")) {
                measurement.throttleRel = VehicleDataHub.instance.getValue("ThrottlePosition", "Relative")
            }
            if (availableKeys.containsKey("Temperature1")) {
                measurement.exhaustTemp = VehicleDataHub.instance.getValue("CatalystTemperature", "Temperature1")
            }
        }

        /**
         * Negative rpm readings are ignored. The sign of the zone level picks the counter and its
         * magnitude is added. For example, level -2 adds 2 to rpmNegativeCount, while level 0 adds
         * nothing to the positive count.
         */
        private fun updateEngineSpeed(measurement: SmoothDriveMeasurement) {
            val rpmObject = VehicleDataHub.instance.getDataObject("EngineSpeed")

            if (rpmObject.hasElement("EngineSpeed") && rpmObject.getDoubleValue("EngineSpeed") >= 0) {
                val value = rpmObject.getDoubleValue("EngineSpeed")

                measurement.rpm = value

                val zoneLevel = SmoothDriveZones.INSTANCE.getZoneLevel(SmoothDriveCriteriaType.RPM, value)

                VwcLogger.debug(logTag, "$zoneLevel for value RPM: $value")
                if (zoneLevel >= 0) {
                    tripStatistic!!.setRpmCount(tripStatistic!!.getRpmCount() + Math.abs(zoneLevel))
                } else {
                    tripStatistic!!.rpmNegativeCount += Math.abs(zoneLevel)
                }
            } else {
                // currently no signal
                VwcLogger.debug(logTag, "currently no signal for rpmObject")
            }
        }

        /**
         * Same sign rule as rpm, but it needs the element to exist and to hold a value before
         * reading it.
         */
        private fun updateCoolantTemperature(measurement: SmoothDriveMeasurement) {
            val coolantObject = VehicleDataHub.instance.getDataObject("EngineCoolantTemperature")

            if (coolantObject.hasElement("CoolantTemperature")) {
                val elementObject = coolantObject.getElement("CoolantTemperature")
                if (elementObject != null && elementObject.hasValue()) {
                    val value = coolantObject.getDoubleValue("CoolantTemperature")

                    measurement.coolant = value

                    val zoneLevel = SmoothDriveZones.INSTANCE.getZoneLevel(SmoothDriveCriteriaType.COOLANT, value)

                    VwcLogger.debug(logTag, "$zoneLevel for value COOLANT: $value")

                    if (zoneLevel >= 0) {
                        tripStatistic!!.coolantPositiveCount += Math.abs(zoneLevel)
                    } else {
                        tripStatistic!!.coolantNegativeCount += Math.abs(zoneLevel)
                    }
                } else {
                    // currently no signal
                    VwcLogger.debug(logTag, "currently no signal for coolantObject")
                }
            } else {
                // currently no signal
                VwcLogger.debug(logTag, "currently no signal for coolantObject")
            }
        }

        /**
         * Positive acceleration is rated with the ACCELERATION criteria, and zero or negative with
         * BRAKE. The measurement counts as smooth only for a level above 0, so level 0 is not
         * smooth.
         */
        private fun updateAcceleration(acceleration: Double, measurement: SmoothDriveMeasurement) {
            val zoneLevel = if (acceleration > 0) {
                SmoothDriveZones.INSTANCE.getZoneLevel(SmoothDriveCriteriaType.ACCELERATION, acceleration)
            } else {
                SmoothDriveZones.INSTANCE.getZoneLevel(SmoothDriveCriteriaType.BRAKE, acceleration)
            }

            VwcLogger.debug(logTag, "$zoneLevel for value ACC: $acceleration")
            measurement.isSmooth = (zoneLevel > 0)

            updateSpeedCounters(acceleration, zoneLevel)
        }


        /**
         * Returns true only for an element that exists, holds a value and is not 0.0, so a real
         * reading of zero is treated as no value.
         */
        private fun hasValue(vdo: TimestampedDataObject?, key: String): Boolean {
            var result = false

            if (vdo != null && vdo.hasElement(key)) {
                val element = vdo.getElement(key)
                if (element != null &&
                    element.hasValue()) {

                    if (vdo.getDoubleValue(key) != 0.0) {
                        result = true
                    }
                }
            }

            return result
        }

        /**
         * -1.0 marks an unset start. The start is taken from the first valid reading and the end
         * is overwritten on every tick. For example, readings 30 then 29 give start 30 and end 29.
         */
        private fun updateNextServiceTime(vdo: TimestampedDataObject) {
            if (hasValue(vdo, "NextServiceTime")) {
                    if (currentTrip!!.startNextServiceTime == -1.0) {
                        currentTrip!!.startNextServiceTime = vdo.getDoubleValue("NextServiceTime")
                    }
                    currentTrip!!.endNextServiceTime = vdo.getDoubleValue("NextServiceTime")
            }
        }

        private fun updateNextServiceMileage(vdo: TimestampedDataObject) {
            if (hasValue(vdo, "NextServiceMilage")) {
                    if (currentTrip!!.startNextServiceDistance == -1.0) {
                        currentTrip!!.startNextServiceDistance = vdo.getDoubleValue("NextServiceMilage")
                    }
                    currentTrip!!.endNextServiceDistance = vdo.getDoubleValue("NextServiceMilage")
            }
        }

        /**
         * Same first and last pattern as the service time, but it reads the hub's Service object
         * itself instead of receiving it.
         */
        private fun updateExceededMileage() {
            val serviceObject = VehicleDataHub.instance.getDataObject("Service")

            if (hasValue(serviceObject, "ExceededMilage")) {
                    if (currentTrip!!.startOilChangeDistance == -1.0) {
                        currentTrip!!.startOilChangeDistance = serviceObject.getDoubleValue("ExceededMilage")
                    }
                    currentTrip!!.endOilChangeDistance = serviceObject.getDoubleValue("ExceededMilage")
            }
        }

        private fun updateServiceDays() {
            val serviceObject = VehicleDataHub.instance.getDataObject("Service")

            if (hasValue(serviceObject, "ExceededDays")) {
                    if (currentTrip!!.startOilChangeTime == -1.0) {
                        currentTrip!!.startOilChangeTime = serviceObject.getDoubleValue("ExceededDays")
                    }
                    currentTrip!!.endOilChangeTime = serviceObject.getDoubleValue("ExceededDays")
            }
        }

        /**
         * Records the fuel in the tank at the first and latest valid tick. Zero liters is skipped
         * by hasValue.
         */
        private fun updateFuelLevel() {
            val fuelLvlObject = VehicleDataHub.instance.getDataObject("FuelLevel")

            if (hasValue(fuelLvlObject, "FuelLiters")) {
                    if (currentTrip!!.startFuelState == -1.0) {
                        currentTrip!!.startFuelState = fuelLvlObject.getDoubleValue("FuelLiters")
                    }
                    currentTrip!!.endFuelState = fuelLvlObject.getDoubleValue("FuelLiters")
            }
        }

        /**
         * Uses the same source priority as updateAverageConsumption but writes the first and
         * latest values to the trip. A value of -1.0 or below leaves both fields unchanged.
         */
        private fun updateFuelConsumption() {
            val currentVehicle = ActiveVehicleManager.ensureCurrentVehicle()

            var value: Double = -1.0
            val consumptionVW526 = VehicleDataHub.instance.getValue("FuelConsumption", "AverageValuePerMileageVW526")
            val consumption = VehicleDataHub.instance.getValue("FuelConsumption", "AverageValuePerMileage")
            val consumptionCNG = VehicleDataHub.instance.getValue("CNGGasConsumption", "AverageCNGValuePerMileage")

            if (currentVehicle.carPlatform == Vehicle.CarPlatform.VW526 && consumptionVW526 > -1.0) {
                value = consumptionVW526
            } else if (consumption > -1.0) {
                value = consumption
            } else if (consumptionCNG > -1.0) {
                value = consumptionCNG
            }

            if (value > -1.0) {
                if (currentTrip!!.startAverageConsumption == -1.0) {
                    currentTrip!!.startAverageConsumption = value
                }
                currentTrip!!.endAverageConsumption = value
            }
        }

        /**
         * Each helper writes its own trip fields, so their order does not matter. They run before
         * processVehicleData saves the trip, so the values are stored with it when a dongle counts
         * as connected.
         */
        private fun updateAllValues() {
                val serviceObject = VehicleDataHub.instance.getDataObject("Service")

                updateNextServiceTime(serviceObject)
                updateNextServiceMileage(serviceObject)
                updateServiceDays()

                //Exceeded Mileage
                updateExceededMileage()

                // fuel consumption
                updateFuelConsumption()

                // fuel lvl left
                updateFuelLevel()
        }

        /**
         * An acceleration of exactly 0.0 updates no counter. A level of 0 goes to the negative
         * side and adds 0. For example, -1.5 m/s² at level -3 adds 3 to brakeNegativeCount.
         */
        private fun updateSpeedCounters(acceleration: Double, zoneLevel: Int) {
            if (acceleration > 0) {
                if (zoneLevel > 0) {
                    tripStatistic!!.accelerationPositiveCount += Math.abs(zoneLevel)
                } else {
                    tripStatistic!!.accelerationNegativeCount += Math.abs(zoneLevel)
                }
            } else if (acceleration < 0) {
                if (zoneLevel > 0) {
                    tripStatistic!!.brakePositiveCount += Math.abs(zoneLevel)
                } else {
                    tripStatistic!!.brakeNegativeCount += Math.abs(zoneLevel)
                }
            }
        }

        /**
         * Runs once per processed tick, so these counts grow with driving time at one rating every
         * 5 seconds. Level 0 counts as positive.
         */
        private fun updateSpeedStatistics(speed: Double) {
            val zoneLevel = SmoothDriveZones.INSTANCE.getZoneLevel(SmoothDriveCriteriaType.SPEED, speed)

            if (zoneLevel >= 0) {
                tripStatistic!!.speedPositiveCount += Math.abs(zoneLevel)
            } else {
                tripStatistic!!.speedNegativeCount += Math.abs(zoneLevel)
            }
        }


    }
}
