package app.core;

/**
 * A constructor of a class.
 */
public interface Constructor {
}
