package app.core;

import android.app.Application;

import java.util.Currency;
import java.util.Locale;

import de.daldazo.avacar.AvaCarApp;

/**
 * Base of AvaCarApp: the logging hooks and locale helpers that the rest of the app reaches through
 * AvaCarApp.getInstance().
 */
public abstract class CoreApplication extends Application {

    public void logEvent(String tag, String message) {
        VwcLogger.debug(tag, message);
    }

    public void onNotice(String tag, String message) {
        VwcLogger.info(tag, message);
    }

    public void logFormatted(String tag, String event, Object... values) {
        StringBuilder sb = new StringBuilder(event);
        for (Object value : values) {
            sb.append(' ').append(value);
        }
        VwcLogger.debug(tag, sb.toString());
    }

    /**
     * Called after the chosen language was stored; the caller then updates the configurations.
     */
    public void onLanguageChanged() {
        VwcLogger.debug("CoreApplication", "language " + AvaCarApp.getChosenLanguage().getLanguageCode());
    }

    /**
     * The currency of the chosen country, or of the device locale when none is chosen.
     */
    public Currency getCurrency() {
        String iso = AvaCarApp.getChosenCountry().getIsoCode();
        try {
            if (iso != null && !iso.isEmpty()) {
                return Currency.getInstance(new Locale("", iso));
            }
        } catch (IllegalArgumentException e) {
            VwcLogger.logThrowable(e);
        }
        return Currency.getInstance(Locale.getDefault());
    }
}
