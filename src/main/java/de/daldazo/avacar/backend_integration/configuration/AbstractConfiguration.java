/*
 * Base for backend configurations. Subclasses supply the base URL, scope, the service URLs and the
 * tenant code. The getters overridden here build their values from AvaCarApp's chosen language and
 * country, from fixed strings, or from the subclass's base URL.
 */
package de.daldazo.avacar.backend_integration.configuration;

import android.content.res.AssetManager;
import android.os.Build;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.ui.language.Country;
import de.daldazo.avacar.ui.language.Language;

import java.io.IOException;

import app.core.ApiEndpoints;
import app.core.LabelProvider;

public abstract class AbstractConfiguration extends ApiEndpoints implements LabelProvider {
    /**
     * Holds the simple name of the runtime subclass, not of this abstract class.
     */
    protected final String tag = getClass().getSimpleName();

    public abstract String getBaseUrl();

    public abstract String getScope();

    public abstract String getProfileUrl();

    public abstract String getLogoutUrl();

    public abstract String getLoginProfileUrl();

    public abstract String getSessionUrl();

    public abstract String getSettingUrl();

    public abstract String getBlacklistUrl();

    public abstract String getCarportUrl();

    public abstract String getChangeDataUrl();

    public abstract String getMevConsentUrl();

    public abstract String getStoreUrl();

    public abstract String getTenantCode();

    @Override
    public String getTokenUrl() {
        return AvaCarApp.getChosenLanguage().getLanguageCode();
    }

    @Override
    public String getSupportUrl() {
        // Replaces the {BRAND} placeholder to build text of the form Android/<OS release>/VW
        // Connect/App/, then appends a fixed suffix.
        String modifiedVersion = "Android/" + Build.VERSION.RELEASE + "/" + "{BRAND} Connect/App/".replace("{BRAND}", "VW");
        return modifiedVersion + "2.19.16";
    }

    @Override
    public String getMaintenanceUrl() {
        return AvaCarApp.getChosenCountry().getTenant();
    }

    @Override
    public String getLabel() {
        // Appends "token" to getBaseUrl with no separator, so a base ending in a slash yields a
        // path under it, and the subclass decides the separator.
        return getBaseUrl() + "token";
    }

    public String[] listCertificates(AssetManager assets) throws IOException {
        return assets.list("cert");
    }

    @Override
    public String getDescription() {
        return "vwconnect://de.daldazo.vwconnect/oauth2redirect/identitykit";
    }

    @Override
    public String getGatewayUrl() {
        final Language language = AvaCarApp.getChosenLanguage();
        final Country country = AvaCarApp.getChosenCountry();
        // Joins the ISO language code and the ISO country code with a hyphen; for example,
        // language de and country DE give de-DE.
        return language.getIsoLanguageCode() + "-" + country.getIsoCode();
    }
}
