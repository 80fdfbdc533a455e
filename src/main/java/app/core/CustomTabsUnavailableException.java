package app.core;

/**
 * Thrown when a Custom Chrome Tab cannot be opened because no supported browser
 * is installed on the system.
 */
public final class CustomTabsUnavailableException extends RuntimeException {
    /**
     * Unchecked, so callers need not declare it; the message is fixed.
     */
    public CustomTabsUnavailableException() {
        super("Cannot open Custom Chrome Tab - no supported browser installed.");
    }
}
