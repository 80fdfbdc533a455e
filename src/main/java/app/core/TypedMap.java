/*
 * Generic interface over key K and value V, declaring no methods.
 */
package app.core;

public interface TypedMap<K, V> {
}
