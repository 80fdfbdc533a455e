/*
 * Adapts a bound property reference into a CacheEntry: the callback comes from the bound receiver,
 * which must itself be a CacheEntry, and getValue delegates to the reference's get.
 */
package app.core;

import kotlin.reflect.KCallable;

public abstract class BaseCacheEntry extends PropertyReferenceImpl implements CacheEntry {
    public BaseCacheEntry() {
    }

    public BaseCacheEntry(Object obj, Class cls, String name, String signature, int i) {
        super(obj, cls, name, signature, i);
    }

    @Override
    public CacheEntry.Callback getCallback() {
        return ((CacheEntry) getBoundReference()).getCallback();
    }

    @Override
    protected KCallable computeReflected() {
        return Reflection.reflectOf(this);
    }

    @Override
    public Object getValue(Object obj) {
        return get(obj);
    }
}
