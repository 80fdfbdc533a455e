package app.core;

/**
 * Stores records of type T under keys that start with the store's path prefix.
 */
public abstract class RecordStore<T> {
    protected abstract String getPathPrefix();
}
