package app.core;

/**
 * Listener for a data store's changes.
 */
public interface ObserverListener {
}
