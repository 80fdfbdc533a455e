package app.core;

/**
 * Describes a classifier (class or type parameter).
 */
public interface ClassifierDescriptor {
}
