/*
 * Wraps a Configuration's locales as a LocaleListCompat, reading the full locale list on API 24
 * and later and falling back to the single primary locale on older versions.
 */
package app.core;

import android.content.res.Configuration;
import android.os.Build;

import androidx.core.os.LocaleListCompat;

public final class LocaleCompat {

    public static LocaleListCompat fromConfiguration(final Configuration configuration) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return LocaleListCompat.wrap(configuration.getLocales());
        } else {
            // getLocales() with LocaleList was introduced only in API >= 24
            return LocaleListCompat.create(configuration.locale);
        }
    }

}
