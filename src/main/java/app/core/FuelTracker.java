package app.core;

import de.daldazo.avacar.model.car.Vehicle;
import de.daldazo.avacar.persistence.AvaCarDatabase;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells its listeners about the current vehicle's fuel state and battery voltage from the live
 * signal pipeline: the fuel state after RefuelDetector has stored a new fuel value, the voltage
 * from the "BatteryVoltage" signal, which is stored on the vehicle first. It subscribes when the
 * first listener is added.
 */
@Subscribable(subcribtions = "BatteryVoltage")
public final class FuelTracker implements DataSubscriber {
    public static final FuelTracker INSTANCE = new FuelTracker();

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private boolean subscribed = false;
    private final RefuelDetector.StateListener fuelStateListener = new RefuelDetector.StateListener() {
        @Override
        public void onStateUpdated(Vehicle vehicle, double value) {
        }

        @Override
        public void onStateChanged(Vehicle vehicle) {
            for (Listener listener : listeners) {
                listener.onFuelStateChanged(vehicle);
            }
        }
    };

    public interface Listener {
        void onFuelStateChanged(Vehicle vehicle);

        void onEnergyUpdated(Vehicle vehicle, double voltage);
    }

    private FuelTracker() {
    }

    public synchronized void addListener(Listener listener) {
        if (!subscribed) {
            VehicleDataHub.instance.subscribe(this);
            RefuelDetector.getInstance().addStateListener(fuelStateListener);
            subscribed = true;
        }
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onDoubleValue(String name, double value) {
        if ("BatteryVoltage".equals(name)) {
            Vehicle vehicle = ActiveVehicleManager.ensureCurrentVehicle();
            vehicle.setVoltage(value);
            AvaCarDatabase.getInstance().getNotificationDao().update(vehicle);
            for (Listener listener : listeners) {
                listener.onEnergyUpdated(vehicle, value);
            }
        }
    }
}
