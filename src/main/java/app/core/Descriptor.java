package app.core;

/**
 * A descriptor of the type model.
 */
public interface Descriptor {
}
