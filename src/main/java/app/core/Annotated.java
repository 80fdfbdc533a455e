package app.core;

/**
 * An element that carries annotations.
 */
public interface Annotated {
}
