/*
 * Carries the country code into the foreign-country challenges screen through a Bundle. fromBundle
 * and toBundle use the same key, so a round trip keeps the value. The Builder is the only outside
 * way to make an instance.
 */
package app.core;

import android.os.Bundle;

import androidx.navigation.NavArgs;

/** Navigation arguments of the foreign-country challenges screen: the country's ISO code. */
public final class CountryNavArgs implements NavArgs {

    private static final String KEY_COUNTRY_CODE = "countrycode";

    private final String countrycode;

    private CountryNavArgs(String countrycode) {
        this.countrycode = countrycode;
    }

    public static CountryNavArgs fromBundle(Bundle bundle) {
        // Sets the class loader before the key is read, which the generated navigation code does
        // for Bundles it reads.
        bundle.setClassLoader(CountryNavArgs.class.getClassLoader());
        // A missing key gives a null country code. It is not checked here, so the screen receives
        // null.
        return new CountryNavArgs(bundle.getString(KEY_COUNTRY_CODE));
    }

    public String getCountrycode() {
        return countrycode;
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_COUNTRY_CODE, countrycode);
        return bundle;
    }

    public static final class Builder {
        private final String countrycode;

        public Builder(String countrycode) {
            this.countrycode = countrycode;
        }

        public CountryNavArgs build() {
            return new CountryNavArgs(countrycode);
        }
    }
}
