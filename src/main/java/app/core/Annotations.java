package app.core;

/**
 * The annotations on a declaration.
 */
public interface Annotations {
    boolean hasAnnotation(FqName fqName);
}
