package app.core;

import de.daldazo.avacar.persistence.AvaCarDatabase;

/**
 * Tells whether a vehicle has been selected (a last active vehicle is stored).
 */
public final class VehicleSelection {
    private static final VehicleSelection instance = new VehicleSelection();

    private VehicleSelection() {
    }

    public static VehicleSelection getInstance() {
        return instance;
    }

    public boolean isVehicleSelected() {
        return AvaCarDatabase.requireInstance().getNotificationDao().getLastActiveVehicle() != null;
    }
}
