/*
 * Contract for loading and saving StoredItem lists under a StoreKey; EMPTY is a no-op store whose
 * load returns an immutable empty list and whose save discards its input.
 */
package app.core;

import java.util.Collections;
import java.util.List;

public abstract interface EcuConfigStore
{
  public static final EcuConfigStore EMPTY = new EcuConfigStore()
  {
    @Override
    public List<StoredItem> load(StoreKey key)
    {
      return Collections.emptyList();
    }
    
    @Override
    public void save(StoreKey key, List<StoredItem> items) {}
  };
  
  public abstract List<StoredItem> load(StoreKey key);
  
  public abstract void save(StoreKey key, List<StoredItem> items);
}
