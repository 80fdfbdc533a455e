/*
 * Takes each SignalMap delivered by ContinuousDataReader and copies the service, oil change and
 * inspection values it finds into the current vehicle from CarProfileManager. When at least one
 * value was written, it saves that vehicle through the notification DAO and passes it to every
 * registered IntervalListener. Callers get the single instance from getInstance, call subscribe to
 * start receiving signals, and add listeners with register. Signals are stored in vehicle fields
 * picked by this code, not by matching names: NextServiceMilage goes into latitude and
 * Inspection_time into the range raw field, so any code reading the saved vehicle must use the
 * same mapping.
 */
package app.core;

import android.util.Log;

import de.daldazo.avacar.persistence.AvaCarDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * One shared object; as a DataListener it has onSignalChanged called by the reader once subscribe
 * has attached it.
 */
public class ServiceIntervalManager implements ContinuousDataReader.DataListener {

    private static final String TAG = "FtRxk03NIS";
    /**
     * Stays null until the first getInstance call creates it.
     */
    private static ServiceIntervalManager instance;

    /**
     * Filled by register without duplicates, so each listener gets one callback per saved update.
     */
    private List<IntervalListener> listeners = new ArrayList<>();

    private ServiceIntervalManager() {
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static ServiceIntervalManager getInstance() {
        if (instance == null) {
            instance = new ServiceIntervalManager();
        }
        return instance;
    }

    /**
     * Listeners are called in registration order and all get the same Vehicle object; a listener
     * must not call register or unregister from inside its callback, because changing the
     * ArrayList during this for-each loop makes its iterator throw
     * ConcurrentModificationException.
     */
    private void notifyListeners(Vehicle sim) {
        for (IntervalListener listener : listeners) {
            listener.onVehicleUpdated(sim);
        }
    }

    /**
     * Nothing is attached in the private constructor, so signal updates reach onSignalChanged only
     * after this call.
     */
    public void subscribe() {
        AppLog.error(TAG, "subscribing to ContinuousDataReader");
        ContinuousDataReader.getInstance().addSignalListener(ServiceIntervalManager.this);
    }

    /**
     * Matching uses equals; a listener that was never registered is ignored.
     */
    public void unregister(IntervalListener e) {
        if (listeners.contains(e))
            listeners.remove(e);
    }

    /**
     * Registering the same listener twice leaves a single entry.
     */
    public void register(IntervalListener e) {
        if (!listeners.contains(e))
            listeners.add(e);
    }

    @Override
    public void onSignalChanged(SignalMap mSignalValues) {
        // Read once, so every timestamp setter called during this pass gets the same value.
        long end = System.currentTimeMillis();
        boolean hasUpdated = false;
        Vehicle sim = CarProfileManager.getInstance().getCurrentProfile();
        // With no current profile, nothing is read or saved and no listener is called.
        if(sim == null){
            AppLog.warn(TAG, "Incorrect state in the App, vehicle should not be empty! Aborting");
            return;
        }
        // Each key has its own try block, so an exception for one key, such as getValue returning
        // null, skips only that key and the rest are still processed.
        try {
            if (mSignalValues.contains("NextServiceTime")) {
                UrlDataElement mContiniousSignal = mSignalValues.get("NextServiceTime");
                // Only a state of 0 is accepted here and for NextServiceMilage; any other state
                // leaves altitude and start time as they were.
                if (mContiniousSignal.getState() == 0) {
                    sim.setAltitude( mContiniousSignal.getValue().doubleValue());
                    AppLog.error(TAG, "Update service interval for NextService_NextServiceTime: " + sim.getAltitude());
                    sim.setStartTime(end);
                    hasUpdated = true;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, String.format("Value %s not available in this car.", "NextServiceTime"));
        }
        try {
            // Stores the mileage in latitude and stamps the end time instead of the start time.
            if (mSignalValues.contains("NextServiceMilage")) {
                UrlDataElement mContiniousSignal = mSignalValues.get("NextServiceMilage");
                if (mContiniousSignal.getState() == 0) {
                    sim.setLatitude( mContiniousSignal.getValue().doubleValue());
                    AppLog.error(TAG, "Update service interval for NextService_NextServiceMilage: " + sim.getLatitude());
                    sim.setEndTime(end);
                    hasUpdated = true;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, String.format("Value %s not available in this car.", "NextServiceMilage"));
        }
        try {
            // No state check here and the value is negated: ExceededDays of 5 stores -5.0 in
            // altitude, and because this block runs after NextServiceTime, a map holding both keys
            // ends with the negated value.
            if (mSignalValues.contains("ExceededDays")) {
                UrlDataElement mContiniousSignal = mSignalValues.get("ExceededDays");
                sim.setAltitude(-mContiniousSignal.getValue().doubleValue());
                AppLog.error(TAG, "Update oil interval for NextService_OilChangeInterval: " + sim.getTemperature());
                sim.setExpiry(end);
                hasUpdated = true;
            }
        } catch (Exception e) {
            Log.e(TAG, String.format("Value %s not available in this car.", "ExceededDays"));
        }
        try {
            // Same negation into latitude, so ExceededMilage of 300 stores -300.0 and replaces any
            // NextServiceMilage value written above.
            if (mSignalValues.contains("ExceededMilage")) {
                UrlDataElement mContiniousSignal = mSignalValues.get("ExceededMilage");
                sim.setLatitude(-mContiniousSignal.getValue().doubleValue());
                AppLog.error(TAG, "Update oil interval for NextService_OilChangeMilage: " + sim.getTemperature());
                sim.setEndTime(end);
                hasUpdated = true;
            }
        } catch (Exception e) {
            Log.e(TAG, String.format("Value %s not available in this car.", "ExceededMilage"));
        }
        try {
            // From here to TimeSinceLastTimeBasedService, values are copied unchanged without a
            // state check, each into its own field, paired with an expiry, end time or updated-at
            // stamp.
            if (mSignalValues.contains("DaysSinceLastService")) {
                UrlDataElement mContiniousSignal = mSignalValues.get("DaysSinceLastService");
                sim.setTemperature(mContiniousSignal.getValue().doubleValue());
                AppLog.error(TAG, "Update service interval for NextService_DaysSinceLastService: " + sim.getTemperature());
                sim.setExpiry(end);
                hasUpdated = true;
            }
        } catch (Exception e) {
            Log.e(TAG, String.format("Value %s not available in this car.", "DaysSinceLastService"));
        }
        try {
            if (mSignalValues.contains("MilageSinceLastService")) {
                UrlDataElement mContiniousSignal = mSignalValues.get("MilageSinceLastService");
                sim.setSpeed(mContiniousSignal.getValue().doubleValue());
                AppLog.error(TAG, "Update service interval for NextService_MilageSinceLastService: " + sim.getSpeed());
                sim.setUpdatedAt(end);
                hasUpdated = true;
            }
        } catch (Exception e) {
            Log.e(TAG, String.format("Value %s not available in this car.", "MilageSinceLastService"));
        }
        try {
            if (mSignalValues.contains("MaxDaysToNextService")) {
                UrlDataElement mContiniousSignal = mSignalValues.get("MaxDaysToNextService");
                sim.setEndCharge(mContiniousSignal.getValue().doubleValue());
                AppLog.error(TAG, "Update service interval for NextService_MaxDaysToNextService: " + sim.getEndCharge());
                sim.setExpiry(end);
                hasUpdated = true;
            }
        } catch (Exception e) {
            Log.e(TAG, String.format("Value %s not available in this car.", "MaxDaysToNextService"));
        }
        try {
            if (mSignalValues.contains("MaxMilageToNextService")) {
                UrlDataElement mContiniousSignal = mSignalValues.get("MaxMilageToNextService");
                sim.setEndOdometer(mContiniousSignal.getValue().doubleValue());
                AppLog.error(TAG, "Update service interval for NextService_MaxMilageToNextService: " + sim.getEndOdometer());
                sim.setEndTime(end);
                hasUpdated = true;
            }
        } catch (Exception e) {
            Log.e(TAG, String.format("Value %s not available in this car.", "MaxMilageToNextService"));
        }
        try {
            if (mSignalValues.contains("MileageSinceLastMileageBasedService")) {
                UrlDataElement mContiniousSignal = mSignalValues.get("MileageSinceLastMileageBasedService");
                sim.setStartOdometer(mContiniousSignal.getValue().doubleValue());
                AppLog.error(TAG, "Update service interval for NextService_MileageSinceLasteMileageBasedService: " + sim.getStartOdometer());
                sim.setEndTime(end);
                hasUpdated = true;
            }
        } catch (Exception e) {
            Log.e(TAG, String.format("Value %s not available in this car.", "MileageSinceLastMileageBasedService"));
        }
        try {
            if (mSignalValues.contains("TimeSinceLastTimeBasedService")) {
                UrlDataElement mContiniousSignal = mSignalValues.get("TimeSinceLastTimeBasedService");
                sim.setStartCharge(mContiniousSignal.getValue().doubleValue());
                AppLog.error(TAG, "Update service interval for NextService_TimeSinceLastTimeBasedService: " + sim.getStartCharge());
                sim.setExpiry(end);
                hasUpdated = true;
            }
        } catch (Exception e) {
            Log.e(TAG, String.format("Value %s not available in this car.", "TimeSinceLastTimeBasedService"));
        }
        try {
            // From here values pass through an int cast that truncates toward zero, so 3.7 becomes
            // 3 and -3.7 becomes -3; failures go to AppLog.logException instead of a fixed
            // message.
            if (mSignalValues.contains("Oil_change_status_distance")) {
                UrlDataElement mContiniousSignal = mSignalValues.get("Oil_change_status_distance");
                sim.setLatSign((int) mContiniousSignal.getValue().doubleValue());
                AppLog.error(TAG, "Update service interval for ESI_status_Oil_change_status_distance: " + sim.getLatSign());
                sim.setExpiry(end);
                hasUpdated = true;
            }
        } catch (Exception e) {
            AppLog.logException(e);
        }
        try {
            if (mSignalValues.contains("Oil_change_unit_of_distance")) {
                UrlDataElement mContiniousSignal = mSignalValues.get("Oil_change_unit_of_distance");
                sim.setLonMode((int) mContiniousSignal.getValue().doubleValue());
                AppLog.error(TAG, "Update service interval for ESI_status_Oil_change_unit_of_distance: " + sim.getLonMode());
                sim.setExpiry(end);
                hasUpdated = true;
            }
        } catch (Exception e) {
            AppLog.logException(e);
        }
        try {
            if (mSignalValues.contains("Oil_change_distance")) {
                UrlDataElement mContiniousSignal = mSignalValues.get("Oil_change_distance");
                sim.setLatRaw((int) mContiniousSignal.getValue().doubleValue());
                AppLog.error(TAG, "Update service interval for ESI_status_Oil_change_distance: " + sim.getLatRaw());
                sim.setExpiry(end);
                hasUpdated = true;
            }
        } catch (Exception e) {
            AppLog.logException(e);
        }
        try {
            if (mSignalValues.contains("Oil_change_status_time")) {
                UrlDataElement mContiniousSignal = mSignalValues.get("Oil_change_status_time");
                sim.setAltSign((int) mContiniousSignal.getValue().doubleValue());
                AppLog.error(TAG, "Update service interval for ESI_status_Oil_change_status_time: " + sim.getAltSign());
                sim.setExpiry(end);
                hasUpdated = true;
            }
        } catch (Exception e) {
            AppLog.logException(e);
        }
        try {
            if (mSignalValues.contains("Oil_change_time")) {
                UrlDataElement mContiniousSignal = mSignalValues.get("Oil_change_time");
                sim.setAltRaw((int) mContiniousSignal.getValue().doubleValue());
                AppLog.error(TAG, "Update service interval for ESI_status_Oil_change_time: " + sim.getAltRaw());
                sim.setExpiry(end);
                hasUpdated = true;
            }
        } catch (Exception e) {
            AppLog.logException(e);
        }
        try {
            // Inspection values follow the same pattern, going into the distance fields and then,
            // for the time keys, the range fields.
            if (mSignalValues.contains("Inspection_status_distance")) {
                UrlDataElement mContiniousSignal = mSignalValues.get("Inspection_status_distance");
                sim.setDistSign((int) mContiniousSignal.getValue().doubleValue());
                AppLog.error(TAG, "Update service interval for ESI_status_Inspection_status_distance: " + sim.getDistSign());
                sim.setExpiry(end);
                hasUpdated = true;
            }
        } catch (Exception e) {
            AppLog.logException(e);
        }
        try {
            if (mSignalValues.contains("Inspection_unit_of_distance")) {
                UrlDataElement mContiniousSignal = mSignalValues.get("Inspection_unit_of_distance");
                sim.setDistMode((int) mContiniousSignal.getValue().doubleValue());
                AppLog.error(TAG, "Update service interval for ESI_status_Inspection_unit_of_distance: " + sim.getDistMode());
                sim.setExpiry(end);
                hasUpdated = true;
            }
        } catch (Exception e) {
            AppLog.logException(e);
        }
        try {
            if (mSignalValues.contains("Inspection_distance")) {
                UrlDataElement mContiniousSignal = mSignalValues.get("Inspection_distance");
                sim.setDistRaw((int) mContiniousSignal.getValue().doubleValue());
                AppLog.error(TAG, "Update service interval for ESI_status_Inspection_distance: " + sim.getDistRaw());
                sim.setExpiry(end);
                hasUpdated = true;
            }
        } catch (Exception e) {
            AppLog.logException(e);
        }
        try {
            if (mSignalValues.contains("Inspection_status_time")) {
                UrlDataElement mContiniousSignal = mSignalValues.get("Inspection_status_time");
                sim.setRangeSign((int) mContiniousSignal.getValue().doubleValue());
                AppLog.error(TAG, "Update service interval for ESI_status_Inspection_status_time: " + sim.getRangeSign());
                sim.setExpiry(end);
                hasUpdated = true;
            }
        } catch (Exception e) {
            AppLog.logException(e);
        }
        try {
            if (mSignalValues.contains("Inspection_time")) {
                UrlDataElement mContiniousSignal = mSignalValues.get("Inspection_time");
                sim.setRangeRaw((int) mContiniousSignal.getValue().doubleValue());
                AppLog.error(TAG, "Update service interval for ESI_status_Inspection_time: " + sim.getRangeRaw());
                sim.setExpiry(end);
                hasUpdated = true;
            }
        } catch (Exception e) {
            AppLog.logException(e);
        }
        // hasUpdated is set whenever a key is written, even with the same value as before, so an
        // unchanged snapshot still causes a save; a map without any known key, or where every key
        // fails or is rejected, saves nothing.
        if (hasUpdated) {
            // Persist the vehicle only when at least one value changed
            AvaCarDatabase.requireInstance().getNotificationDao().insertVehicle(sim);
            // Runs only after insertVehicle returns, so if saving throws, the exception leaves
            // this method and no listener is told.
            notifyListeners(sim);
        }
    }

    /**
     * Receives the vehicle after each saved update.
     */
    public interface IntervalListener {

        /**
         * The argument is the same object returned by getCurrentProfile, so changes made to it
         * here also change that profile object.
         */
        void onVehicleUpdated(Vehicle sim);

    }
}
