package app.core;

/**
 * Finds classes.
 */
public interface ClassFinder {
}
