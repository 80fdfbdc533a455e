package de.daldazo.avacar.backend_integration.fsag;

/**
 * Sign-in data for the contract web pages that ContractWebHelper opens: page and PDF credentials,
 * and whether the pages use basic authentication. AvaCarApp hands the stage's set to
 * ContractWebHelper.setCredentials.
 */
public interface WebCredentials {
    String getUsername();

    String getPassword();

    String getPdfUsername();

    String getPdfPassword();

    boolean isBasicAuthEnabled();
}
