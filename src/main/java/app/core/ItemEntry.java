package app.core;

/**
 * An entry an item store holds for a class.
 */
public interface ItemEntry {
}
