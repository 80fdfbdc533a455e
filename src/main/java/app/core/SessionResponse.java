package app.core;

/**
 * The activation session the user session service opens for a vehicle; the app continues it in
 * the browser with its transaction id.
 */
public class SessionResponse {
    private String transactionId;

    public String getTransactionId() {
        return transactionId;
    }
}
