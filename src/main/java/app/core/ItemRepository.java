package app.core;

import java.util.List;

/**
 * Gruppiert {@link FingerprintEcu} nach gleichem String
 */
public abstract class ItemRepository {

    /**
     * The private constructor makes EMPTY the only Sentinel, so it can be compared by identity.
     */
    public static final Sentinel EMPTY = new Sentinel();

    public static final class Sentinel {

        /**
         * Blocks any other instance, so a Sentinel is always EMPTY.
         */
        private Sentinel() {
        }

    }

    public abstract List<FingerprintEcu> getItemsFor(String key);

    public abstract List<FingerprintEcu> getItems();

    public abstract int getCount(String key);

    public abstract void clear();

    /**
     * Entfernt einen bestimmten Key
     * @param key Key des Batches
     */
    public abstract void remove(String key);

    /**
     * Fügt ein Item der Liste des passenden Keys hinzu
     */
    public abstract void add(FingerprintEcu batchItem);

}
