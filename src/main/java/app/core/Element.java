package app.core;

/**
 * Base of the element types.
 */
public interface Element {
}
