package app.core;

import de.daldazo.avacar.AvaCarApp;

public class AvaCarConfig extends IdentityKitConfig {

    /**
     * Return the paths to the certificate files.
     *
     * @return array of relative certificate paths
     */
    @Override
    public String[] getCertificatePaths(){

        // A new array is built on every call, so changing the result affects no other caller.
        return new String[] {"cert/api.carapp.example.crt",
                             "cert/security.carapp.example.crt",
                             "cert/ws-gateway-cert.partner.example.crt",
                             "cert/prod/certificate.crt",
                             "cert/prod/intermediate1.crt",
                             "cert/prod/root.crt"};
    }

    /**
     * Return the account page url.
     *
     * @return a string representation of the account page url, expecting a login hint to be appended.
     */
    @Override
    public String getAccountUrl() {

        // The URL ends at "login_hint=", so the hint value is concatenated directly after it.
        return "https://account.carapp.example/myaccount?login_hint=";
    }

    /**
     * Return the identity kit client id configuration of the application.
     *
     * @return a string representation of the identity client id
     */
    @Override
    public String getClientId() {

        return "YOUR_CLIENT_ID";
    }

    /**
     * Return the base backend url endpoint.
     *
     * @return a string representation of the base endpoint.
     */
    @Override
    public String getBaseUrl(){

        // The trailing slash makes relative endpoint paths resolve below mobility-platform/. The
        // stage setting EnvironmentConfig.BASE_URL_SETTING, when set, points it at another server.
        String setting = System.getProperty(EnvironmentConfig.BASE_URL_SETTING);
        if (setting != null && !setting.isEmpty()) {
            return setting.endsWith("/") ? setting : setting + "/";
        }
        return "https://api.carapp.example/mobility-platform/";
    }

    /**
     * Return the identity kit authorize url.
     *
     * @return a string representation of the authorize url.
     */
    @Override
    public String getAuthorizeUrl(){

        // Built on every call, so the URL follows the language chosen at that moment. The "?"
        // opens the query string, so further parameters need "&".
        String uiLocales = "?ui_locales=" + AvaCarApp.getChosenLanguage().getLocaleTag();
        return "https://identity.carapp.example/oidc/v1/authorize" + uiLocales;
    }
}
