package app.core;

/**
 * The service partner data could not be read or imported.
 */
public class ServicePartnerException extends Exception {

    public ServicePartnerException(String message) {
        super(message);
    }
}
