/*
 * Listener that accepts or rejects a FilterInput and gathers DataProviders for it into a caller's
 * collection.
 */
package app.core;

import java.util.Collection;

public interface Filter extends Listener {
    boolean accepts(FilterInput data);

    void collect(FilterInput data, Collection<DataProvider> collection);
}
