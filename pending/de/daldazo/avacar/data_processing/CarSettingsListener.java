package de.daldazo.avacar.data_processing;

import core.Vehicle;

/**
 * Callbacks for a vehicle whose settings changed or were cleared.
 */
public interface CarSettingsListener {

    public void onCarSettingsChanged(Vehicle vehicle);

    public void onCarSettingsCleared(Vehicle vehicle);
}
