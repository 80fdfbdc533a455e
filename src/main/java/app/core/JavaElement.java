package app.core;

/**
 * A Java source element.
 */
public interface JavaElement {
}
