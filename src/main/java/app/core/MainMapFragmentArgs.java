/*
 * Reads and writes the main map's navigation arguments, a vehicle id and an online flag, in a
 * Bundle. toBundle writes the same two keys that fromBundle reads, so both values survive a round
 * trip.
 */
package app.core;

import android.os.Bundle;

import androidx.navigation.NavArgs;

/** Navigation arguments of the main map: the vehicle shown and whether it was opened online. */
public final class MainMapFragmentArgs implements NavArgs {

    private static final String KEY_VEHICLE_ID = "longArgument";
    private static final String KEY_FROM_ONLINE = "fromOnline";

    private final long longArgument;
    private final boolean fromOnline;

    private MainMapFragmentArgs(long longArgument, boolean fromOnline) {
        this.longArgument = longArgument;
        this.fromOnline = fromOnline;
    }

    public static MainMapFragmentArgs fromBundle(Bundle bundle) {
        bundle.setClassLoader(MainMapFragmentArgs.class.getClassLoader());
        // A missing id reads as -1 and a missing flag as false, so an empty Bundle gives (-1,
        // false).
        return new MainMapFragmentArgs(bundle.getLong(KEY_VEHICLE_ID, -1L), bundle.getBoolean(KEY_FROM_ONLINE, false));
    }

    /** The vehicle id, -1 when none was given. */
    public long getLongArgument() {
        return longArgument;
    }

    public boolean getFromOnline() {
        return fromOnline;
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putLong(KEY_VEHICLE_ID, longArgument);
        bundle.putBoolean(KEY_FROM_ONLINE, fromOnline);
        return bundle;
    }
}
