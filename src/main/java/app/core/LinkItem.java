package app.core;

/**
 * A link element that an element visitor visits.
 */
public interface LinkItem {
}
