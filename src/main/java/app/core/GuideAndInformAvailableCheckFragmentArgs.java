/*
 * Wraps the single "vin" navigation argument: fromBundle reads it from a bundle, getVin returns
 * it, and toBundle writes it back under the same key, so the two calls round-trip.
 */
package app.core;

import android.os.Bundle;

import androidx.navigation.NavArgs;

/** Navigation arguments of the guide & inform availability check: the VIN to check (may be null). */
public final class GuideAndInformAvailableCheckFragmentArgs implements NavArgs {

    private static final String KEY_VIN = "vin";

    private final String vin;

    private GuideAndInformAvailableCheckFragmentArgs(String vin) {
        this.vin = vin;
    }

    public static GuideAndInformAvailableCheckFragmentArgs fromBundle(Bundle bundle) {
        bundle.setClassLoader(GuideAndInformAvailableCheckFragmentArgs.class.getClassLoader());
        // A bundle without the key gives a null VIN rather than failing.
        return new GuideAndInformAvailableCheckFragmentArgs(bundle.getString(KEY_VIN));
    }

    public String getVin() {
        return vin;
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_VIN, vin);
        return bundle;
    }
}
