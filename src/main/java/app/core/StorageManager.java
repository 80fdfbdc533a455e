package app.core;

/**
 * Creates the values of the type model on demand.
 */
public interface StorageManager {
    void createCacheWithNullableValues();
}
