package app.core;

/**
 * A value element that an element visitor visits.
 */
public interface ValueItem {
}
