package app.core;

/**
 * Base of the visitable value types.
 */
public interface Visitable {
}
