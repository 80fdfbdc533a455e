package app.core;

/**
 * Base of the special type markers.
 */
public interface SpecialType {
}
