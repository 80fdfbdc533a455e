package app.core;

/**
 * Base of the generated navigation directions classes.
 */
public abstract class BaseDirections {
}
