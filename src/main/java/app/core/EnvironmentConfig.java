/*
 * Nearly every URL getter here appends a path to getBaseUrl() or getIdentityUrl(). Both re-read
 * the system property on each call, so changing it affects the next call without rebuilding this
 * object. The remaining getters return fixed strings or read the country and language currently
 * chosen in AvaCarApp.
 */
package app.core;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.backend_integration.configuration.AbstractConfiguration;

/**
 * The production stage of the mobility platform backend, and the fallback ConfigurationHolder
 * uses when a stage class cannot be loaded. Every backend URL derives from getBaseUrl(). The
 * setting "avacar.backend.url" (a system property, e.g. the loopback address of the stand-in
 * server in tests and runs) replaces the base URL, and then the identity endpoints live below it
 * as well.
 */
public class EnvironmentConfig extends AbstractConfiguration {
    public static final String BASE_URL_SETTING = "avacar.backend.url";
    private static final String BASE_URL = "https://api.carapp.example/mobility-platform/";
    private static final String IDENTITY_URL = "https://identity.carapp.example/";

    /**
     * Returns null for a missing or empty property, so callers fall back to their constant.
     * Otherwise it ensures a trailing slash: a value "s" becomes "s/", and getLoginUrl then gives
     * "s/login" rather than "slogin".
     */
    private static String setting() {
        String url = System.getProperty(BASE_URL_SETTING);
        if (url == null || url.isEmpty()) {
            return null;
        }
        return url.endsWith("/") ? url : url + "/";
    }

    @Override
    public String getBaseUrl() {
        String url = setting();
        return url != null ? url : BASE_URL;
    }

    private String getIdentityUrl() {
        String url = setting();
        return url != null ? url : IDENTITY_URL;
    }

    @Override
    public String getTitle() {
        // The authorize URL under the identity base, with ui_locales taken from the language
        // chosen at the time of the call.
        return getIdentityUrl() + "oidc/v1/authorize?ui_locales=" + AvaCarApp.getChosenLanguage().getLocaleTag();
    }

    @Override
    public String getScope() {
        return "openid profile address email phone";
    }

    @Override
    public String getAppId() {
        return "de.daldazo.vwconnect";
    }

    @Override
    public String getClientId() {
        return "YOUR_CLIENT_ID";
    }

    @Override
    public String getClientSecret() {
        return "";
    }

    @Override
    public String getCountry() {
        return AvaCarApp.getChosenCountry().getIsoCode();
    }

    @Override
    public String getLanguage() {
        return AvaCarApp.getChosenLanguage().getLanguageCode();
    }

    @Override
    public String getApiHost() {
        // This and getVehicleBaseUrl and getPathPrefix all equal the base URL, so the property
        // override moves them as well.
        return getBaseUrl();
    }

    /**
     * The sign-in (AuthenticationManager) reads the OAuth client id under this name.
     */
    @Override
    public String getVin() {
        return getClientId();
    }

    @Override
    public String getRegion() {
        return "EU";
    }

    @Override
    public String getLocale() {
        return getGatewayUrl();
    }

    @Override
    public String getDeviceId() {
        // The same Android id DeviceIdProvider returns, read through the application's content
        // resolver.
        return android.provider.Settings.Secure.getString(AvaCarApp.getInstance().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
    }

    @Override
    public String getVehicleBaseUrl() {
        return getBaseUrl();
    }

    @Override
    public String getPathPrefix() {
        return getBaseUrl();
    }

    @Override
    public String getLoginUrl() {
        return getBaseUrl() + "login";
    }

    @Override
    public String getProfileUrl() {
        return getBaseUrl() + "dmpuserprofile";
    }

    @Override
    public String getLogoutUrl() {
        // Uses the identity base, so with the property set, logout goes to the overriding host as
        // well.
        return getIdentityUrl() + "oidc/v1/logout";
    }

    @Override
    public String getLoginProfileUrl() {
        return getBaseUrl() + "login/profile";
    }

    @Override
    public String getSessionUrl() {
        return getBaseUrl() + "session";
    }

    @Override
    public String getSettingUrl() {
        // The literal "{vin}" stays in the returned string; this class does not fill it in, and
        // getCarportUrl follows the same pattern.
        return getBaseUrl() + "vehicle/{vin}/settings";
    }

    @Override
    public String getBlacklistUrl() {
        return getBaseUrl() + "version-blacklist";
    }

    @Override
    public String getCarportUrl() {
        return getBaseUrl() + "vehicle/{vin}/carport";
    }

    @Override
    public String getChangeDataUrl() {
        // Fixed string, not moved by the property override, and likewise getStoreUrl.
        return "https://account.carapp.example/myaccount?login_hint=";
    }

    @Override
    public String getMevConsentUrl() {
        return getBaseUrl() + "userconsent/mev";
    }

    @Override
    public String getStoreUrl() {
        return "https://play.google.com/store/apps/details?id=de.daldazo.vwconnect";
    }

    @Override
    public String getTenantCode() {
        return "VW";
    }
}
