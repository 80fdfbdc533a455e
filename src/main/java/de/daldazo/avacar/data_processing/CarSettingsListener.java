/*
 * Callback for a vehicle's car settings being changed or cleared.
 */
package de.daldazo.avacar.data_processing;

import de.daldazo.avacar.model.car.Vehicle;

public interface CarSettingsListener {

    public void onCarSettingsChanged(Vehicle vehicle);

    public void onCarSettingsCleared(Vehicle vehicle);
}
