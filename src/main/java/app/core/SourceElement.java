package app.core;

/**
 * An element that knows the source file it comes from.
 */
public interface SourceElement {
    SourceFile getContainingFile();
}
