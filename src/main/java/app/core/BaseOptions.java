package app.core;

/**
 * Base of the option types.
 */
public interface BaseOptions {
}
