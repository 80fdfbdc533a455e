package app.core;

/**
 * The data a filter looks at.
 */
public interface FilterInput {
}
