/*
 * Holds observer listeners in a set kept in registration order, without duplicates; every method
 * synchronizes on the registry, so concurrent register, unregister and lookup calls run one at a
 * time.
 */
package app.core;

import java.util.LinkedHashSet;
import java.util.Set;

public final class ListenerRegistry {

    private final Set<ObserverListener> listeners = new LinkedHashSet<ObserverListener>();

    public synchronized void unregister(final ObserverListener listener) {
        listeners.remove(listener);
    }

    public synchronized boolean isRegistered(final ObserverListener listener) {
        return listeners.contains(listener);
    }

    public synchronized void register(final ObserverListener listener) {
        listeners.add(listener);
    }
}
