package app.core;

/**
 * What is known of a classifier.
 */
public interface ClassifierInfo {
}
