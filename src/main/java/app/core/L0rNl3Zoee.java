package app.core;

/**
 * Base of the conditional value types.
 */
public interface L0rNl3Zoee<T> {
}
