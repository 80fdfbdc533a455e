/*
 * Static accessor for the locale tag of the language currently chosen in AvaCarApp.
 */
package app.core;

import de.daldazo.avacar.AvaCarApp;

public final class LocaleUtilsKt {
    static {
        new LocaleUtilsKt();
    }

    private LocaleUtilsKt() {
    }

    public static final String getLanguageCode() {
        return AvaCarApp.getChosenLanguage().getLocaleTag();
    }
}
