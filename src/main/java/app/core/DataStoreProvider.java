/*
 * Declares access to an OkHttp Protocol and an ObserverListener.
 */
package app.core;

import okhttp3.Protocol;

public interface DataStoreProvider {
  Protocol getPrimaryStore();

  ObserverListener getSecondaryStore();
}
