package app.core;

/**
 * The owner of a schedule source.
 */
public interface Owner {
}
