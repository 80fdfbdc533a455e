/*
 * Callback that receives the list of ProValue items once they are loaded.
 */
package app.core;

import java.util.List;

public interface ItemsListener {
  void onItemsLoaded(List<ProValue> items);
}
