/*
 * Picks the currency for the user's chosen language and country, with euro as the fallback, and
 * exposes its symbol.
 */
package app.core;

import de.daldazo.avacar.AvaCarApp;

import java.util.Currency;
import java.util.Locale;

public class CurrencyUtil {

    public static Currency getCurrency() {

        try {

            Locale locale = new Locale(AvaCarApp.getChosenLanguage().getLanguageCode(), AvaCarApp.getChosenCountry().getIsoCode());
            return Currency.getInstance(locale);

        } catch (Exception e) {

            // Any failure, such as a country with no ISO currency or a null chosen language or
            // country, falls back to the German locale, which gives EUR.
            return Currency.getInstance(Locale.GERMANY);
        }
    }

    public static String getCurrencySymbol() {
        return getCurrency().getSymbol();
    }
}
