/*
 * Keeps cache nodes in a hash map keyed by the cache key, supplying the node lookup that the base
 * cache's operations rely on.
 */
package app.core;

import java.util.HashMap;
import java.util.Map;

public class CacheMap<K, V> extends BaseCache<K, V> {

    private HashMap<K, CacheNode<K, V>> entries;


    public CacheMap() {
        entries = new HashMap<>();
    }

    @Override
    public V remove(K k) {
        V v =  super.remove(k);
        entries.remove(k);
        return v;
    }

    public boolean containsKey(K key) {
        if (entries.containsKey(key)) {
            return true;
        }
        return false;
    }

    public Map.Entry<K, V> getEntry(K key) {
        if (containsKey(key)) {
            return entries.get(key).entry;
        }
        return null;
    }

    /**
     * A key already present keeps its node: the stored value is returned and the new value is not
     * stored. Otherwise a node is created and null is returned.
     */
    @Override
    public V put(K key, V value) {
        CacheNode<K, V> n = getNode(key);
        if (n != null) {
            return n.value;
        }

        entries.put(key, createNode(key, value));
        return null;
    }

    @Override
    protected CacheNode<K, V> getNode(K key) {
        return entries.get(key);
    }
}
