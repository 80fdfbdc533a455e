package app.core;

/**
 * Base of the contract types.
 */
public interface BaseContract {
}
