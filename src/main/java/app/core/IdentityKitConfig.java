/*
 * Supplies AuthConfig values for the Identity Kit sign-in. The redirect URI and scope are fixed,
 * country and language come from the app's current choices, and the user agent combines the
 * Android release with an app name and a build number. Subclasses supply getBaseUrl, which sets
 * the key for the stored token.
 */
package app.core;

import android.os.Build;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.ui.language.Country;
import de.daldazo.avacar.ui.language.Language;

/**
 * Configuration for the Identity Kit.
 */

public abstract class IdentityKitConfig extends AuthConfig {

    @Override
    public String getRedirectUri() {
        return "carapp://app.example/oauth2redirect/identitykit";
    }

    @Override
    public String getCountryCode() {
        return AvaCarApp.getChosenCountry().getIsoCode();
    }

    @Override
    public String getScope() {
        return "openid profile address email phone";
    }

    @Override
    public String getLanguage() {
        return AvaCarApp.getChosenLanguage().getLocaleTag();
    }

    @Override
    public String getUserAgent() {
        // The two literals differ, so the comparison is always false and the second name is always
        // used.
        final String appName = "Contoso".equalsIgnoreCase("Fabrikam") ? "/Fabrikam Drive/App/" : "/Contoso Drive/App/";
        // Format: "Android/" + OS release + app name + build number.
        return "Android/" + Build.VERSION.RELEASE + appName + "1.65.1";
    }

    //Returns the language and country codes joined by a dash
    @Override
    public String getLocaleTag() {
        Language language = AvaCarApp.getChosenLanguage();
        Country country = AvaCarApp.getChosenCountry();
        return language.getLanguageCode() + "-" + country.getIsoCode();
    }

    @Override
    public String getTokenPreferenceKey() {
        // Each base URL gets its own stored token key.
        return getBaseUrl() + "token";
    }
}
