package app.core;

/**
 * Subtype of Task3 for values of type V that adds no members.
 */
public interface TypedValue2<V> extends Task3<V> {
}
