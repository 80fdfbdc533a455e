package app.core;

/**
 * What is known of a type.
 */
public interface TypeInfo {
}
