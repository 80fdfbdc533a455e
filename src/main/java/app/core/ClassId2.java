package app.core;

/**
 * The name of a class an item store adds or removes items for.
 */
public interface ClassId2 {
}
