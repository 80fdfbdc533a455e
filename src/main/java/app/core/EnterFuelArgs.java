/*
 * Carries one long, the refuelling stop id, between the navigation bundle and typed code. Both
 * fromBundle and the Builder default it to -1, so an absent id reads the same either way.
 */
package app.core;

import android.os.Bundle;

import androidx.navigation.NavArgs;

/** Navigation arguments of the enter-fuel-price dialog: the refuelling stop to price. */
public final class EnterFuelArgs implements NavArgs {

    private static final String KEY_REFUEL_STOP_ID = "refuelStopId";

    private final long refuelStopId;

    private EnterFuelArgs(long refuelStopId) {
        this.refuelStopId = refuelStopId;
    }

    public static EnterFuelArgs fromBundle(Bundle bundle) {
        bundle.setClassLoader(EnterFuelArgs.class.getClassLoader());
        // A bundle without the key yields -1, the same value an unset Builder gives.
        return new EnterFuelArgs(bundle.getLong(KEY_REFUEL_STOP_ID, -1L));
    }

    /** The stop id, -1 when none was given. */
    public long getRefuelStopId() {
        return refuelStopId;
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        // Written under the key fromBundle reads, so toBundle followed by fromBundle returns the
        // same id.
        bundle.putLong(KEY_REFUEL_STOP_ID, refuelStopId);
        return bundle;
    }

    public static final class Builder {
        private long refuelStopId = -1L;

        public Builder setRefuelingStopId(long refuelStopId) {
            this.refuelStopId = refuelStopId;
            return this;
        }

        public EnterFuelArgs build() {
            return new EnterFuelArgs(refuelStopId);
        }
    }
}
