package app.core;

/**
 * The type an inline class maps to.
 */
public interface ResolvedType {
}
