package app.core;

import de.daldazo.avacar.model.car.Vehicle;

/**
 * Decides whether the general-inspection smartcard may be shown for a vehicle: a check date must
 * be entered, and the user must not have answered the card with "no" (GeneralInspectionSmartCard
 * stores that answer per VIN).
 */
public final class InspectionGate {

    public static final Rules INSTANCE = new Rules();

    private InspectionGate() {
    }

    /** The home service card shows the general inspection when both rules pass. */
    public static boolean isDue(final Vehicle vehicle) {
        return INSTANCE.isInspectionConfigured(vehicle) && INSTANCE.isInspectionAllowed(vehicle);
    }

    public static final class Rules {

        /** A vehicle without a check date keeps the default -1. */
        public boolean isInspectionConfigured(final Vehicle vehicle) {
            return vehicle.getCheckDate() > 0L;
        }

        public boolean isInspectionAllowed(final Vehicle vehicle) {
            return !PreferenceStore.INSTANCE.getBooleanWithDefault("general_inspection_reminder_smartcard_shown" + vehicle.getVin(), false);
        }
    }
}
