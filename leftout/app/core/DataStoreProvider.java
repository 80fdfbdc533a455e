package app.core;

/**
 * Supplies the two stores through separate accessors.
 */
public interface DataStoreProvider {
  Protocol getPrimaryStore();

  ObserverListener getSecondaryStore();
}
