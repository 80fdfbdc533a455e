package app.core;

/**
 * A type together with its annotations.
 */
public interface AnnotatedType {
}
