/*
 * Exposes the values of a MultiValueMap as a Collection view. Size, membership, iteration,
 * clearing and single removals are forwarded to that map, and adding is refused with
 * UnsupportedOperationException. removeAll and retainAll call the map's checkMutable before
 * handing the work to the superclass.
 */
package app.core;

import java.util.Collection;
import java.util.Iterator;

import app.core.tNElnDyAOk;

public final class MapValuesCollection<V> extends BaseSizedCollection<V> {

    /**
     * Holds no values of its own; every query and removal below is forwarded to this map.
     */
    private final MultiValueMap<?, V> backing;

    public MapValuesCollection(MultiValueMap<?, V> multiValueMap) {
        tNElnDyAOk.nXPUVnol11(multiValueMap, "backing");
        this.backing = multiValueMap;
    }

    @Override
    public int getSize() {
        return this.backing.size();
    }

    @Override
    public boolean add(V v) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean addAll(Collection<? extends V> collection) {
        tNElnDyAOk.nXPUVnol11(collection, "elements");
        // The exception is thrown after the argument check, so a call with any collection, empty
        // included, fails.
        throw new UnsupportedOperationException();
    }

    @Override
    public void clear() {
        this.backing.clear();
    }

    @Override
    public boolean contains(Object obj) {
        return this.backing.containsValue(obj);
    }

    @Override
    public boolean isEmpty() {
        return this.backing.isEmpty();
    }

    @Override
    public Iterator<V> iterator() {
        return this.backing.valuesIterator();
    }

    @Override
    public boolean remove(Object obj) {
        // The cast to V is unchecked and erased at runtime, so any object reaches removeValue
        // unchanged.
        return this.backing.removeValue((V) obj);
    }

    @Override
    public boolean removeAll(Collection<? extends Object> collection) {
        tNElnDyAOk.nXPUVnol11(collection, "elements");
        // checkMutable runs before the superclass walks the argument, so its check comes ahead of
        // any removal.
        this.backing.checkMutable();
        return super.removeAll(collection);
    }

    @Override
    public boolean retainAll(Collection<? extends Object> collection) {
        tNElnDyAOk.nXPUVnol11(collection, "elements");
        this.backing.checkMutable();
        return super.retainAll(collection);
    }
}
