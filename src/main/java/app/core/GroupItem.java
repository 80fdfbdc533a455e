package app.core;

/**
 * A group element that an element visitor visits.
 */
public interface GroupItem {
}
