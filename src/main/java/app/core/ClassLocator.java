package app.core;

/**
 * Locates a class by something other than its ClassId.
 */
public interface ClassLocator {
}
