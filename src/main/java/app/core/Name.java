package app.core;

/**
 * A name in the type model: of a function, a variable, a classifier or an annotation argument.
 */
public interface Name {
}
