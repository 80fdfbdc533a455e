package app.core;

import android.content.res.Configuration;
import android.os.Build;

public final class LocaleCompat {

    /**
     * API 24 and later read the whole locale list; older versions offer only the single
     * Configuration.locale.
     */
    public static LocaleInfo fromConfiguration(final Configuration configuration) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return LocaleInfo.fromLocaleList(configuration.getLocales());
        } else {
            // getLocales() with LocaleList was introduced only in API >= 24
            return LocaleInfo.fromLocale(configuration.locale);
        }
    }

}
