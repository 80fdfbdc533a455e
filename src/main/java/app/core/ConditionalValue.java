package app.core;

import kotlin.jvm.functions.Function0;

/**
 * Adds an on/off check to the value type it extends.
 */
public interface ConditionalValue<T> extends Function0<T> {
    /**
     * Whether this is enabled.
     */
    boolean isEnabled();
}
