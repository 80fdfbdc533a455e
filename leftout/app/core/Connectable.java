package app.core;

public interface Connectable {

    /**
     * No contract here ties readiness to what getHandle() returns.
     */
    boolean isReady();

    Handle getHandle();
}
