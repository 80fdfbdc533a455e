/*
 * Watches live vehicle signals for fuel level and speed, detects a refuel from the first fuel
 * reading of each car session, and tracks distance driven since the last stored fuel level. Each
 * onSignalChanged call routes a fuel value to handleFuelSignal. That method may write a RefuelStop
 * by comparing the first reading after activation with the stored level, then saves a buffered
 * average as the new stored level. Speed values feed updateDistance, which adds up kilometres and
 * reports them to FuelListeners once past 20 km. subscribe must run for signals to arrive, and
 * onDeactivated resets the per-session flag, buffer and speed timestamp.
 */
package app.core;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.data_processing.NotificationHelper;
import de.daldazo.avacar.persistence.AvaCarDatabase;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class RefuelDetector implements CarProfileManager.VehicleActivationListener, ContinuousDataReader.SignalListener {
    private static final String TAG = "OjCnXzEesM";

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static RefuelDetector instance;
    private List<RefuelListener> refuelListeners = new ArrayList<>();
    private List<FuelListener> fuelListeners = new ArrayList<>();
    /**
     * Set once the first fuel reading of a session has been checked, so only that reading can
     * produce an automatic RefuelStop; cleared by onDeactivated.
     */
    private AtomicBoolean refuelDetectionDone = new AtomicBoolean(false);

    /**
     * Kilometres added up from speed samples since the last stored fuel level; storeFuelLevel sets
     * it back to 0.
     */
    private double distanceKm;
    /**
     * Wall-clock time of the previous speed sample; 0 means no sample yet in this session, so the
     * next sample only records its time.
     */
    private long lastSpeedTimestamp;

    private RefuelDetector() {

    }

    /**
     * Returns the element under "FuelLiters", or null when the signal carries none, which
     * onSignalChanged checks before handling.
     */
    private UrlDataElement getFuelSignal(SignalData signalData) {
        return signalData.getValue("FuelLiters");
    }

    /**
     * FuelListeners get onCarConnected each time a fuel level is stored, with the vehicle already
     * holding the new average.
     */
    private void notifyFuelListeners(Vehicle vehicle) {
        for (FuelListener listener : fuelListeners) {
            listener.onCarConnected(vehicle);
        }
    }


    /**
     * Clearing the buffer keeps readings from the ended session out of the next session's average.
     */
    private void resetRefuelFlag() {
        AppLog.error(TAG, "Resetting the get fuel flag ");
        refuelDetectionDone.set(false);
        FuelLevelBuffer.INSTANCE.clear();
    }


    /**
     * No listeners are registered by creation alone; subscribe has to be called separately.
     */
    public static RefuelDetector getInstance() {
        if (instance == null) {
            instance = new RefuelDetector();
        }
        return instance;
    }

    /**
     * Adds the reading to the shared buffer and stores the buffer average on the current profile,
     * then persists it and notifies FuelListeners.
     */
    private void storeFuelLevel(double fuelValue, long timestamp) {
        final Vehicle vehicle = CarProfileManager.getInstance().getCurrentProfile();
        AppLog.error(TAG, "Update fuel state in buffer with the value: " + fuelValue);
        FuelLevelBuffer.INSTANCE.add(fuelValue);

        AvaCarApp.getInstance().logEvent(TAG, "Update fuel state in buffer with the value: " + fuelValue);

        final double avg = FuelLevelBuffer.INSTANCE.getAverage();

        AvaCarApp.getInstance().logEvent(TAG, "Update fuel state for vehicle with average with the value: " + avg);

        // Zeroes the distance counter and the value kept via setBatteryPercent, so distance counts
        // again from this fuel reading.
        distanceKm = 0;
        vehicle.setBatteryPercent(0);

        // Stores the average, not the raw value, through setFuelRate; checkFirstFuelInSession
        // later reads it back with getFuelRate as the last known level. Example: buffered 40 and
        // 42 give 41.
        vehicle.setFuelRate(avg);
        vehicle.setLastUpdate(timestamp);
        AvaCarDatabase.requireInstance().getNotificationDao().saveAndLog(vehicle);
        notifyFuelListeners(vehicle);

    }

    /**
     * Adds the distance covered since the previous speed sample, using the elapsed time and the
     * current speed.
     */
    private void updateDistance(UrlDataElement speedSignal) {
        // Also ignores elements whose id differs from the one DataProcessor assigns to
        // VehicleSpeed.
        if (speedSignal == null || speedSignal.getUrl() != DataProcessor.getInstance().getAttributeId("VehicleSpeed")) {
            return;
        }
        double speedKmh = speedSignal.getNumber();
        final long now = System.currentTimeMillis();
        // The first sample after activation has no interval yet, so it only records the time.
        // Example: 60 km/h over 60000 ms adds 60000 × 60 / 3600000 = 1 km.
        if (lastSpeedTimestamp != 0) {
            // elapsed milliseconds times km/h gives kilometres after dividing by 3.6e6
            distanceKm += (now - lastSpeedTimestamp) * speedKmh / 3600000.0;
            // Between 20 and 25 km the running distance is saved on the vehicle through
            // setBatteryPercent; past 25 km it is no longer written there, though listeners are
            // still told.
            if (distanceKm > 20 && distanceKm < 25) {
                final Vehicle vehicle = CarProfileManager.getInstance().getCurrentProfile();
                vehicle.setBatteryPercent(distanceKm);
                AvaCarDatabase.requireInstance().getNotificationDao().saveAndLog(vehicle);

            }
            // Every speed sample past 20 km notifies all FuelListeners, not only the first one.
            if (distanceKm > 20) {
                for (FuelListener listener : fuelListeners) {
                    listener.onFuelUpdated(CarProfileManager.getInstance().getCurrentProfile(), distanceKm);
                }

            }
        }
        // Updated even on the first sample, so the next call has an interval to measure.
        lastSpeedTimestamp = now;
    }

    /**
     * Builds and saves an auto-detected RefuelStop for the vehicle, then shows a notification and
     * tells RefuelListeners.
     */
    private void recordRefuelStop(Vehicle vehicle, double fuelLevelDelta, double actualFuelLevel, long refuelStopTime) {
        AppLog.error(TAG, "Recognized the refuelling, delta: " + fuelLevelDelta);
        // PQ vehicles get no RefuelStop, but the caller still marks detection as done for the
        // session.
        if (vehicle.isPq()) {
            AppLog.error(TAG, "returning because of CarPlatform == PQ");
            return;
        }
        AvaCarApp.getInstance().logEvent(TAG, "Delta big enough, Refuel detected");
        RefuelStop refuelStop = new RefuelStop();
        refuelStop.setDelta(fuelLevelDelta);
        refuelStop.setTime(refuelStopTime);
        refuelStop.setVehicleId(vehicle.getId());
        // The cast truncates: 45.7 litres is stored as 45.
        refuelStop.setFuelLevel((int) actualFuelLevel);




        refuelStop.setAutoDetected(true);
        refuelStop.setConfirmed(true);
        double altitude = 0;
        LocationInfo parkingLocation = ParkingLocationRepository.getInstance().getParkingLocation(vehicle);

        if (parkingLocation != null) {
            altitude = parkingLocation.getAltitude();
        }
        if (altitude <= 0) {
            altitude = vehicle.getRange();
        }
        refuelStop.setAltitude(altitude);

        // With no parking location both coordinates stay 0.
        double longitude = 0;
        double latitude = 0;
        if (parkingLocation!=null){
            AppLog.error(TAG, "Parking available, use it as position");
            longitude = parkingLocation.getLongitude();
            latitude = parkingLocation.getLatitude();
            AvaCarApp.getInstance().logEvent(TAG, "Parking for vehicle known, use if for location for refuel stop:" + ", lat: " + longitude + " lon:" + latitude);
        } else {
            AvaCarApp.getInstance().logEvent(TAG, "Refuel Position unknown");
        }

        refuelStop.setLongitude(longitude);
        refuelStop.setLatitude(latitude);
        refuelStop.setLocationStatus(LocationTracker.getInstance().getLocationStatus());

        // Negative vehicle readings are clamped to 0, e.g. a trip distance of -1 is stored as 0.
        refuelStop.setChargeDelta(Math.max(vehicle.getChargeDelta(), 0.0));
        refuelStop.setTripDistance(Math.max(vehicle.getTripDistance(), 0.0));
        refuelStop.setVehicleAltitude(Math.max(vehicle.getAltitude(), 0.0));
        refuelStop.setVehicleLatitude(Math.max(vehicle.getLatitude(), 0.0));

        refuelStop.setDistanceKm(Math.max(vehicle.getDistanceKm(), 0.0));


        // Adapter name comes from the current persisted item; a null item or value leaves
        // "unknownAdapter".
        PersistedItem currentAdapter = AvaCarDatabase.requireInstance().getPersistedItemDao().getCurrentItem();
        String adapterName = "unknownAdapter";
        if (currentAdapter != null && currentAdapter.getValue() != null) {
            adapterName = currentAdapter.getValue();
        }
        refuelStop.setAdapterName(adapterName);
        refuelStop.setSynced(false);
        // Save the Refuel stop to the database
        AvaCarDatabase.requireInstance().getRefuelStopDao().saveWithLog(refuelStop);

        // The notification and the listeners are told only after the save above.
        NotificationHelper.getInstance().showRefuelDetectedNotification(refuelStop.getId());
        notifyRefuelDetected(refuelStop);
        AvaCarApp.getInstance().logEvent(TAG, "Notify listeners, RefuelStop detected!");
    }

    /**
     * Decides from one reading whether the tank was filled since the stored level was saved.
     */
    private void checkFirstFuelInSession(Vehicle vehicle, UrlDataElement newPetrolLiter, long refuelStopTime) {
        AppLog.error(TAG, "First fuel data in the new car-session, check if refuel took place ");
        AvaCarApp.getInstance().logEvent(TAG, "First fuel data in the new car-session, check if refuel took place by comparing Fuel Level");
        double lastFuelLevelVehicle = vehicle.getFuelRate();
        // A negative stored level is taken as unknown, and no detection is done.
        if (lastFuelLevelVehicle >= 0) {
            double actualFuelLevel = newPetrolLiter.getNumber();
            double fuelLevelDelta = actualFuelLevel - lastFuelLevelVehicle;

            AvaCarApp.getInstance().logEvent(TAG, "Current State: " + actualFuelLevel + " last state: " + lastFuelLevelVehicle + " delta: " + fuelLevelDelta);

            // Needs a rise of more than 10. Example: last 30, now 45 gives a delta of 15 and a
            // stop; a delta of exactly 10, or a drop, gives none.
            if (fuelLevelDelta > 10) {
                recordRefuelStop(vehicle, fuelLevelDelta, actualFuelLevel, refuelStopTime);
            } else {
                AppLog.error(TAG, "No refuelling, delta = " + fuelLevelDelta);
                AvaCarApp.getInstance().logEvent(TAG, "Refuelling not detected, delta ist too small, delta=" + fuelLevelDelta);
            }
        } else {
            AvaCarApp.getInstance().logEvent(TAG, "Last Fuel State unknown, will not do the detection");
        }
    }

    /**
     * Runs detection for the session's first reading if the feature is allowed, then stores the
     * reading.
     */
    private void handleFuelSignal(SignalData signalData, UrlDataElement newValue) {
        // One timestamp is shared by the RefuelStop and the stored level.
        final long refuelStopTime = new Date().getTime();

        // Without the feature only detection is skipped; the level below is still stored.
        if (FreemiumManager.getInstance().isMenuAllowed("MENU_REFUEL_STOPS")) {
            Vehicle vehicle = CarProfileManager.getInstance().getCurrentProfile();
            AvaCarApp.getInstance().logEvent(TAG, "Received new fuel Level value, vehicle ID: " + vehicle.getId());
            // Detection compares against the level in this database copy, not the in-memory
            // profile.
            Vehicle byId = AvaCarDatabase.requireInstance().getNotificationDao().getVehicleById(vehicle.getId());
            AppLog.error(TAG, "Received new petrol state, for signal: " + DataProcessor.combineKey(signalData.getUrl(), newValue.getUrl()));
            // The flag is set even when the check finds no refuel, so later readings in the
            // session never trigger detection.
            if (!refuelDetectionDone.get()) {
                checkFirstFuelInSession(byId, newValue, refuelStopTime);
                refuelDetectionDone.set(true);
                AvaCarApp.getInstance().logEvent(TAG, "Set, refuelDetectionAttemptDoneInSession as TRUE");
            } else {
                AvaCarApp.getInstance().logEvent(TAG, "Not first in Car-App session, nor relevant for detection, will just update last liter state: ");
            }
        } else {
            AppLog.error(TAG, "Freemium feature, refueling stop not saved");
        }

        // Runs after detection, so the comparison above sees the level saved before this reading;
        // values below 1 are not stored.
        if (newValue.getNumber() >= 1) {
            storeFuelLevel(newValue.getNumber(), refuelStopTime);
        }
    }



    /**
     * Registers for both signal changes and vehicle activation changes.
     */
    public void subscribe() {
        AppLog.error(TAG, "subscribing to ContinuousDataReader and VehicleStateChange");
        ContinuousDataReader.getInstance().addSignalListener(this);
        CarProfileManager.getInstance().addVehicleChangeListener(this);
    }



    /**
     * Does nothing if the listener is not registered.
     */
    public void removeRefuelListener(RefuelListener refuelListener) {
        if (refuelListeners.contains(refuelListener)) {
            refuelListeners.remove(refuelListener);
        }
    }

    /**
     * Does nothing if the listener is not registered.
     */
    public void removeFuelListener(FuelListener fuelListener) {
        if (fuelListeners.contains(fuelListener)) {
            fuelListeners.remove(fuelListener);
        }
    }


    /**
     * Forwards a deletion made elsewhere to every RefuelListener.
     */
    public void notifyRefuelDeleted(RefuelStop refuelStop) {
        AppLog.error(TAG, "notifyRefuelDeleted called");
        for (RefuelListener listener : refuelListeners) {
            listener.onRefuelDeleted(refuelStop);
        }
    }

    /**
     * Resetting here makes the first fuel reading after the next activation eligible for
     * detection, and keeps the time spent inactive out of the next distance interval.
     */
    @Override
    public void onDeactivated() {
        resetRefuelFlag();
        lastSpeedTimestamp = 0;
    }

    /**
     * Forwards a modification made elsewhere to every RefuelListener.
     */
    public void notifyRefuelModified(RefuelStop refuelStop) {
        AppLog.error(TAG, "notify refuel modified called");
        for (RefuelListener listener : refuelListeners) {
            listener.onRefuelModified(refuelStop);
        }
    }

    /**
     * Forwards a stop created by the user to every RefuelListener.
     */
    public void notifyRefuelCreated(RefuelStop refuelStop) {
        AppLog.error(TAG, "notify refuel created by user called");
        for (RefuelListener listener : refuelListeners
               ) {
            listener.onRefuelCreated(refuelStop);
        }
    }

    /**
     * A listener already registered is not added again, so it is not notified twice.
     */
    public void addRefuelListener(RefuelListener refuelListener) {
        if (!refuelListeners.contains(refuelListener)) {
            refuelListeners.add(refuelListener);
        }
    }

    /**
     * A listener already registered is not added again.
     */
    public void addFuelListener(FuelListener fuelListener) {
        if (!fuelListeners.contains(fuelListener)) {
            fuelListeners.add(fuelListener);
        }
    }


    /**
     * Only logs; per-session state is reset on deactivation instead.
     */
    @Override
    public void onActivated(Vehicle vehicle) {
        AvaCarApp.getInstance().logEvent(TAG, "Car Connected");
    }

    public void notifyRefuelDetected(RefuelStop refuelStop) {
        AppLog.error(TAG, "notifyRefuelDetected called, listeners: " + refuelListeners.size());

        for (RefuelListener listener : refuelListeners) {
            listener.onRefuelDetected(refuelStop);
        }
    }

    /**
     * synchronized, so fuel and speed handling for one signal finish before another signal on this
     * instance starts. When a signal carries both values, fuel is handled first and may reset the
     * distance before the speed sample is added.
     */
    @Override
    public synchronized void onSignalChanged(SignalData signalData) {
        UrlDataElement fuelSignal = getFuelSignal(signalData);
        if (fuelSignal != null) {
            handleFuelSignal(signalData, fuelSignal);
        }
        UrlDataElement speedSignal = signalData.getValue("VehicleSpeed");
        if (speedSignal != null) {
            updateDistance(speedSignal);
        }
    }





    /**
     * onRefuelDetected is called from this class's detection; the other three are reached through
     * the public notify methods.
     */
    public interface RefuelListener {
         void onRefuelDetected(RefuelStop refuelStop);
         void onRefuelCreated(RefuelStop refuelStop);
         void onRefuelDeleted(RefuelStop refuelStop);
         void onRefuelModified(RefuelStop refuelStop);
    }

    /**
     * onCarConnected follows every stored fuel level; onFuelUpdated follows every speed sample
     * past 20 km.
     */
    public interface FuelListener {
         void onCarConnected(Vehicle vehicle);
         void onFuelUpdated(Vehicle vehicle, double distanceKm);
    }
}
