package app.core;

/**
 * Supplies a value of type T.
 */
public interface CardFlagSource<T> {
    T get();
}
