package app.core;

/**
 * A package element that an element visitor visits.
 */
public interface PackageItem {
}
