package app.core;

/**
 * A type of the Kotlin type model.
 */
public interface KotlinType {
}
