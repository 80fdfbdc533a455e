package app.core;

/**
 * A classifier of the type model.
 */
public interface Classifier {
}
