package app.core;

/**
 * Base of the descriptor types.
 */
public abstract class BaseDescriptor {
}
