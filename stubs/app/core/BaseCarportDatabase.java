package app.core;

import de.daldazo.avacar.backend_integration.fsag.WebCredentials;

/**
 * STAND-IN: the production credentials of the contract web server (a host that can't be had
 * here). CarportDatabase, the production set AvaCarApp hands to ContractWebHelper, extends it.
 * No credentials are known: the pages are opened without basic authentication.
 */
public class BaseCarportDatabase implements WebCredentials {
    @Override
    public String getUsername() {
        return "";
    }

    @Override
    public String getPassword() {
        return "";
    }

    @Override
    public String getPdfUsername() {
        return "";
    }

    @Override
    public String getPdfPassword() {
        return "";
    }

    @Override
    public boolean isBasicAuthEnabled() {
        return false;
    }
}
