package app.core;

/**
 * Update listener to receive updates
 */
public interface UpdateListener {
    /**
     * Carries no data, so listeners must read any changed state themselves.
     */
    void onUpdate();
}
