package app.core;

import android.content.SharedPreferences;

import kotlin.Unit;

/**
 * Per-vehicle PDU state read by DataObjectConverter, kept by the PDU classes of this generation
 * (PduManager's preferences, TingelTourManager, the stored collector configuration).
 */
public final class PduState {

    public static final PduState instance = new PduState();

    /** Key prefix; the vehicle identifier is appended, as isConsentGiven reads it. */
    private static final String DATA_COLLECTION_KEY = "PDU_DATACOLLECTION_VIN:";

    private PduState() {
    }

    public boolean isEnabled() {
        return PduJobScheduler.Companion.isPduAvailable();
    }

    public boolean isFingerprintSent(String vin) {
        return TingelTourManager.instance.isOnboardingFinished(vin);
    }

    public void setDataSendingAllowed(String vin, boolean allowed) {
        SharedPreferences preferences = PduManager.instance.getPreferences();
        if (preferences != null) {
            preferences.edit().putBoolean(DATA_COLLECTION_KEY + vin, allowed).apply();
        }
        // Granting consent while standing starts collection at once; revoking it stops any
        // running scheduling.
        if (allowed && PduManager.instance.isVehicleStanding()) {
            PduManager.instance.onVehicleStanding(vin);
        } else if (!allowed) {
            PduManager.instance.postCancellation(() -> Unit.INSTANCE);
        }
    }

    public boolean isConsentGiven(String vin) {
        SharedPreferences preferences = PduManager.instance.getPreferences();
        // A consent stored before the key named the vehicle still counts until this vehicle's own is set.
        return preferences != null && preferences.getBoolean(DATA_COLLECTION_KEY + vin,
                preferences.getBoolean(DATA_COLLECTION_KEY, false));
    }

    public boolean isKnownVehicle(String vin) {
        return PduManager.instance.hasCollectorConfiguration(vin);
    }
}
