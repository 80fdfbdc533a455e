package app.core;

import app.core.L0rNl3Zoee;

/**
 * Adds an on/off check to the value type it extends.
 */
public interface ConditionalValue<T> extends L0rNl3Zoee<T> {
    /**
     * Whether this is enabled.
     */
    boolean isEnabled();
}
