/*
 * Receives numeric service-interval readings by name, writes each into the current vehicle
 * together with a timestamp, saves the vehicle and notifies registered listeners. subscribe()
 * registers the single instance with the data hub. onDoubleValue is the only callback that acts;
 * boolean, string and object callbacks ignore their input. Listeners sit in a static synchronized
 * list, added without duplicates and removed by equality. Each double value runs a database
 * update, then a refresh of the active vehicle state, then a pass over every listener, in that
 * order.
 */
package app.core;

import de.daldazo.avacar.model.car.Vehicle;
import de.daldazo.avacar.persistence.AvaCarDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * These 20 names are exactly the ones onDoubleValue checks; a value under any other name still
 * reaches the save and notification at the end of that method with no field changed.
 */
@Subscribable(subcribtions = {
        "NextServiceTime",
        "NextServiceMilage",
        "ExceededDays",
        "ExceededMilage",
        "DaysSinceLastService",
        "MilageSinceLastService",
        "MaxDaysToNextService",
        "MaxMilageToNextService",
        "MileageSinceLastMileageBasedService",
        "TimeSinceLastTimeBasedService",
        "Oil_change_status_distance",
        "Oil_change_unit_of_distance",
        "Oil_change_distance",
        "Oil_change_status_time",
        "Oil_change_time",
        "Inspection_status_distance",
        "Inspection_unit_of_distance",
        "Inspection_distance",
        "Inspection_status_time",
        "Inspection_time"})
public final class ServiceIntervalUpdater implements DataSubscriber {
    // The only instance, since the constructor is private; the listener list is static, so it is
    // shared by the class as a whole.
    public static final ServiceIntervalUpdater INSTANCE = new ServiceIntervalUpdater();
    // synchronizedList locks on the list itself, so the explicit synchronized blocks below use the
    // same monitor and make iteration and check-then-add atomic.
    private static final List<ServiceIntervalListener> listeners = Collections.synchronizedList(new ArrayList<ServiceIntervalListener>());
    private static final String TAG = ServiceIntervalUpdater.class.getSimpleName();

    // Called once for each double value with the vehicle that was just saved, whether or not a
    // field changed.
    public interface ServiceIntervalListener {
        void onCarUpdated(Vehicle updatedCar);
    }

    private ServiceIntervalUpdater() {}

    // Calls listeners in insertion order on the caller's thread while holding the list lock, so an
    // add or remove from another thread waits until every listener has run.
    private void notifyListeners(Vehicle vehicle) {
        synchronized (listeners) {
            for (final ServiceIntervalListener listener : listeners) {
                listener.onCarUpdated(vehicle);
            }
        }
    }

    // Ignored, so a subscribed name delivered as a boolean or string changes nothing and notifies
    // no one.
    @Override
    public void onBooleanValue(final String subscriptionName, final boolean boolValue) {
        // do nothing
    }

    @Override
    public void onStringValue(final String subscriptionName, final String stringValue) {
        // do nothing
    }

    @Override
    public void onDoubleValue(final String subscriptionName, final double doubleValue) {

        // One timestamp per call goes onto whichever time field the matched branch sets, so it
        // records when the value arrived here.
        final long currentServiceTimestamp = System.currentTimeMillis();
        // Fetched for every value, including names with no branch; the branches below change this
        // object in place before it is saved.
        Vehicle vehicle = ActiveVehicleManager.ensureCurrentVehicle();

        // The checks are separate ifs, but because the names all differ, at most one branch
        // matches a given call.
        if ("NextServiceTime".equals(subscriptionName)) {
            vehicle.setOilChangeDays(doubleValue);
            VwcLogger.debug(TAG, "Update service interval for NextService_NextServiceTime: " + vehicle.getOilChangeDays());
            vehicle.setMaxServiceDaysTimestamp(currentServiceTimestamp);
        }

        if ("NextServiceMilage".equals(subscriptionName)) {
            vehicle.setOilChangeKilometer(doubleValue);
            VwcLogger.debug(TAG, "Update service interval for NextService_NextServiceMilage: " + vehicle.getOilChangeKilometer());
            vehicle.setMaxServiceKilometerTimestamp(currentServiceTimestamp);
        }

        // An exceeded count is stored negated in the same field NextServiceTime writes, so 5 days
        // overdue becomes -5 while a remaining 30 days stays 30.
        if ("ExceededDays".equals(subscriptionName)) {
            vehicle.setOilChangeDays(-doubleValue);
            VwcLogger.debug(TAG, "Update oil interval for NextService_OilChangeInterval: " + vehicle.getDaysSinceService());
            vehicle.setDaysSinceServiceTimestamp(currentServiceTimestamp);
        }

        // The same negation applies to distance: 1200 exceeded becomes -1200 in the field
        // NextServiceMilage writes, with the same timestamp setter.
        if ("ExceededMilage".equals(subscriptionName)) {
            vehicle.setOilChangeKilometer(-doubleValue);
            VwcLogger.debug(TAG, "Update oil interval for NextService_OilChangeMilage: " + vehicle.getDaysSinceService());
            vehicle.setMaxServiceKilometerTimestamp(currentServiceTimestamp);
        }


        if ("DaysSinceLastService".equals(subscriptionName)) {
            vehicle.setDaysSinceService(doubleValue);
            VwcLogger.debug(TAG, "Update service interval for NextService_DaysSinceLastService: " + vehicle.getDaysSinceService());
            vehicle.setDaysSinceServiceTimestamp(currentServiceTimestamp);
        }

        if ("MilageSinceLastService".equals(subscriptionName)) {
            vehicle.setMileageSinceService(doubleValue);
            VwcLogger.debug(TAG, "Update service interval for NextService_MilageSinceLastService: " + vehicle.getMileageSinceService());
            vehicle.setKilometerSinceServiceTimestamp(currentServiceTimestamp);
        }

        if ("MaxDaysToNextService".equals(subscriptionName)) {
            vehicle.setMaxDaysToNextService(doubleValue);
            VwcLogger.debug(TAG, "Update service interval for NextService_MaxDaysToNextService: " + vehicle.getMaxDaysToNextService());
            vehicle.setDaysSinceServiceTimestamp(currentServiceTimestamp);
        }

        if ("MaxMilageToNextService".equals(subscriptionName)) {
            vehicle.setMaxMilageToNextService(doubleValue);
            VwcLogger.debug(TAG, "Update service interval for NextService_MaxMilageToNextService: " + vehicle.getMaxMilageToNextService());
            vehicle.setMaxServiceKilometerTimestamp(currentServiceTimestamp);
        }

        if ("MileageSinceLastMileageBasedService".equals(subscriptionName)) {
            vehicle.setMileageSinceLasteMileageBasedService(doubleValue);
            VwcLogger.debug(TAG, "Update service interval for NextService_MileageSinceLasteMileageBasedService: " + vehicle.getMileageSinceLasteMileageBasedService());
            vehicle.setMaxServiceKilometerTimestamp(currentServiceTimestamp);
        }

        if ("TimeSinceLastTimeBasedService".equals(subscriptionName)) {
            vehicle.setTimeSinceLastTimeBasedService(doubleValue);
            VwcLogger.debug(TAG, "Update service interval for NextService_TimeSinceLastTimeBasedService: " + vehicle.getTimeSinceLastTimeBasedService());
            vehicle.setDaysSinceServiceTimestamp(currentServiceTimestamp);
        }

        // From here on the int cast truncates toward zero, so 3.9 stores 3 and -3.9 stores -3;
        // values outside int range clamp to Integer.MAX_VALUE or MIN_VALUE, and NaN becomes 0.
        if ("Oil_change_status_distance".equals(subscriptionName)) {
            vehicle.setOilChangeStatusDistance((int)doubleValue);
            VwcLogger.debug(TAG, "Update service interval for ESI_status_Oil_change_status_distance: " + vehicle.getOilChangeStatusDistance());
            vehicle.setDaysSinceServiceTimestamp(currentServiceTimestamp);
        }

        if ("Oil_change_unit_of_distance".equals(subscriptionName)) {
            vehicle.setOilChangeUnitOfDistance((int)doubleValue);
            VwcLogger.debug(TAG, "Update service interval for ESI_status_Oil_change_unit_of_distance: " + vehicle.getOilChangeUnitOfDistance());
            vehicle.setDaysSinceServiceTimestamp(currentServiceTimestamp);
        }

        if ("Oil_change_distance".equals(subscriptionName)) {
            vehicle.setOilChangeDistance((int)doubleValue);
            VwcLogger.debug(TAG, "Update service interval for ESI_status_Oil_change_distance: " + vehicle.getOilChangeDistance());
            vehicle.setDaysSinceServiceTimestamp(currentServiceTimestamp);
        }

        if ("Oil_change_status_time".equals(subscriptionName)) {
            vehicle.setOilChangeStatusTime((int)doubleValue);
            VwcLogger.debug(TAG, "Update service interval for ESI_status_Oil_change_status_time: " + vehicle.getOilChangeStatusTime());
            vehicle.setDaysSinceServiceTimestamp(currentServiceTimestamp);
        }

        if ("Oil_change_time".equals(subscriptionName)) {
            vehicle.setOilChangeTime((int)doubleValue);
            VwcLogger.debug(TAG, "Update service interval for ESI_status_Oil_change_time: " + vehicle.getOilChangeTime());
            vehicle.setDaysSinceServiceTimestamp(currentServiceTimestamp);
        }

        if ("Inspection_status_distance".equals(subscriptionName)) {
            vehicle.setInspectionStatusDistance((int)doubleValue);
            VwcLogger.debug(TAG, "Update service interval for ESI_status_Inspection_status_distance: " + vehicle.getInspectionStatusDistance());
            vehicle.setDaysSinceServiceTimestamp(currentServiceTimestamp);
        }

        if ("Inspection_unit_of_distance".equals(subscriptionName)) {
            vehicle.setInspectionUnitOfDistance((int)doubleValue);
            VwcLogger.debug(TAG, "Update service interval for ESI_status_Inspection_unit_of_distance: " + vehicle.getInspectionUnitOfDistance());
            vehicle.setDaysSinceServiceTimestamp(currentServiceTimestamp);
        }

        if ("Inspection_distance".equals(subscriptionName)) {
            vehicle.setInspectionDistance((int)doubleValue);
            VwcLogger.debug(TAG, "Update service interval for ESI_status_Inspection_distance: " + vehicle.getInspectionDistance());
            vehicle.setDaysSinceServiceTimestamp(currentServiceTimestamp);
        }

        if ("Inspection_status_time".equals(subscriptionName)) {
            vehicle.setInspectionStatusTime((int)doubleValue);
            VwcLogger.debug(TAG, "Update service interval for ESI_status_Inspection_status_time: " + vehicle.getInspectionStatusTime());
            vehicle.setDaysSinceServiceTimestamp(currentServiceTimestamp);
        }

        if ("Inspection_time".equals(subscriptionName)) {
            vehicle.setInspectionTime((int)doubleValue);
            VwcLogger.debug(TAG, "Update service interval for ESI_status_Inspection_time: " + vehicle.getInspectionTime());
            vehicle.setDaysSinceServiceTimestamp(currentServiceTimestamp);
        }

        // Runs after every call, even when no branch matched, and before the refresh and the
        // listener pass, all on the calling thread.
        AvaCarDatabase.getInstance().getNotificationDao().updateVehicle(vehicle);
        ActiveVehicleManager.INSTANCE.refreshVehicleState();

        // Listeners receive the same vehicle object that was just changed and saved, not a copy
        // loaded again.
        notifyListeners(vehicle);
    }

    // Hands the singleton to the data hub; the listener list is kept apart from this registration.
    public void subscribe() {
        VwcLogger.debug(TAG, "subscribing to ContinuousDataReader");
        VehicleDataHub.instance.subscribe(this);
    }

    // remove compares by equals, so removing a listener that was never added leaves the list
    // unchanged.
    public void removeListener(ServiceIntervalListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    // contains and add run under one lock, so two threads cannot both add an equal listener.
    public void addListener(ServiceIntervalListener listener) {
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    // Timestamped objects are ignored; only double values change the vehicle.
    @Override
    public void onDataObject(TimestampedDataObject value) {

    }
}
