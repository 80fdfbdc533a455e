package app.core;

/**
 * Base of the classifier types.
 */
public interface ClassifierBase {
}
