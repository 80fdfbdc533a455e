package app.core;

import de.daldazo.avacar.model.car.Vehicle;

/**
 * Hears from VehicleDataHub whenever the connected vehicle's speed is read: standing at speed 0,
 * moving otherwise. Both default to doing nothing.
 */
public interface CarUpdateListener {
    default void onVehicleStanding(Vehicle vehicle) { }

    default void onVehicleMoving(Vehicle vehicle) { }
}
