/*
 * Singleton subscriber for the "Odometer" and "VehicleSpeed" signals. Each odometer reading is
 * saved on the current vehicle with a timestamp, and state listeners then receive that vehicle.
 * When a current tire exists and the vehicle's odometer value is non-negative, the difference is
 * first added to the tire's mileage, and distance listeners get the new total. A zero speed
 * triggers a direct odometer read, which is fed back through onDoubleValue. The listener lists are
 * static synchronized lists shared by the one instance.
 */
package app.core;

import com.mivanix.datlib.DataObject;

import de.daldazo.avacar.model.car.Tire;
import de.daldazo.avacar.model.car.Vehicle;
import de.daldazo.avacar.persistence.AvaCarDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

@Subscribable(subcribtions = { "Odometer", "VehicleSpeed" })
public final class OdometerTracker implements DataSubscriber {

    public final static OdometerTracker INSTANCE = new OdometerTracker();
    private final static String TAG = OdometerTracker.class.getSimpleName();

    private final static List<DistanceListener> distanceListeners;
    private final static List<StateListener> stateListeners;
    private static boolean zeroSpeedHandled;

    private OdometerTracker() {
    }

    private void updateOdometer(final double state) {
        final long timeMillis = new Date().getTime();
        final Vehicle currentVehicle = ActiveVehicleManager.ensureCurrentVehicle();

        VwcLogger.debug(OdometerTracker.TAG, "Update odometer state with the value: " + state);

        // applyOdometerDelta reads the vehicle before setOrigOdometer and the timestamp are
        // written to it.
        applyOdometerDelta(currentVehicle, state);
        currentVehicle.setOrigOdometer(state);
        currentVehicle.setOdometerTimestamp(timeMillis);

        AvaCarDatabase.getInstance().getNotificationDao().updateVehicle(currentVehicle);
        notifyStateListeners(currentVehicle);
    }

    private void applyOdometerDelta(final Vehicle vehicle, final double state) {
        final Tire tire = AvaCarDatabase.getInstance().getCarDao().getCurrent();

        // The negated comparison also rejects NaN, so mileage is left untouched for a negative or
        // NaN odometer value.
        if (tire == null || !(vehicle.getOdometerValue() >= 0.0)) {
            return;
        }

        // we have to deduct the origin odometer and add the odometer value
        final double odometerDelta = state - vehicle.getOdometerValue();
        // Example: a stored value of 12000.0 and a reading of 12050.5 add 50.5 to the tire's
        // mileage.
        tire.setMileage(tire.getMileage() + odometerDelta);

        AvaCarDatabase.getInstance().getCarDao().updateTire(tire);
        notifyDistanceListeners(tire.getMileage());
    }

    private void handleZeroSpeed(final double state) {
        // A non-zero speed clears the flag, and so does a zero arriving while it is set. With
        // speeds 5, 0, 0, 0, the odometer is read on the first and third zero.
        if (state != 0.0 || OdometerTracker.zeroSpeedHandled) {
            OdometerTracker.zeroSpeedHandled = false;
            return;
        }

        OdometerTracker.zeroSpeedHandled = true;

        // Once the vehicle stands still, read the current odometer value directly.
        final DataObject dataObject = CarConnectionManager.instance.readSignalByName("Odometer");
        final TimestampedDataObject dataSet = TimestampedDataObject.Factory.wrap(dataObject);

        // A null wrapper ends the handling, but the flag stays set from the line above.
        if (dataSet == null) {
            return;
        }

        for (final UrlDataElement element : dataSet.getWrappedElements()) {
            // Only Odometer elements that hold a value and report state 0 are forwarded; they
            // re-enter onDoubleValue as if the signal had arrived.
            if ("Odometer".equals(element.getElementUrl()) && element.hasValue() && element.getState() == 0) {
                this.onDoubleValue("Odometer", element.getDoubleValue());
            }
        }
    }

    private void notifyStateListeners(final Vehicle vehicle) {
        // Locking the list during iteration keeps concurrent add and remove calls waiting until
        // every listener has run.
        synchronized (OdometerTracker.stateListeners) {
            for (final StateListener listener : OdometerTracker.stateListeners) {
                listener.onStateChanged(vehicle);
            }
        }
    }

    private void notifyDistanceListeners(final double distance) {
        synchronized (OdometerTracker.distanceListeners) {
            for (final DistanceListener listener : OdometerTracker.distanceListeners) {
                listener.onDistanceChanged(distance);
            }
        }
    }

    @Override
    public void onBooleanValue(final String flagName, final boolean state) {
    }

    @Override
    public void onDoubleValue(final String dataName, final double dataValue) {
        if ("Odometer".equals(dataName)) {
            VwcLogger.debug(OdometerTracker.TAG, "Received new odometer state");
            updateOdometer(dataValue);
        }

        if ("VehicleSpeed".equals(dataName)) {
            handleZeroSpeed(dataValue);
        }
    }

    @Override
    public void onDataObject(final TimestampedDataObject dataSet) {
    }

    @Override
    public void onStringValue(final String dataName, final String error) {
    }

    public void removeStateListener(final StateListener stateListener) {
        OdometerTracker.stateListeners.remove(stateListener);
    }

    public void subscribe() {
        VwcLogger.debug(OdometerTracker.TAG, "subscribing to ContinuousDataReader");
        VehicleDataHub.instance.subscribe(this);
    }

    public void addStateListener(final StateListener stateListener) {
        // Registering the same listener twice leaves a single entry.
        if (!OdometerTracker.stateListeners.contains(stateListener)) {
            OdometerTracker.stateListeners.add(stateListener);
        }
    }

    static {
        distanceListeners = Collections.synchronizedList(new ArrayList<>());
        stateListeners = Collections.synchronizedList(new ArrayList<>());
    }

    public interface StateListener {
        void onStateChanged(final Vehicle vehicle);
    }

    public interface DistanceListener {
        void onDistanceChanged(final double distance);
    }
}
