package app.core;

/**
 * A TypeNode that also yields a Visibility result.
 */
public interface ResultProvider2 extends TypeNode {
    Visibility getVisibility();
}
