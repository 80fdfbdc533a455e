package app.core;

import java.util.List;

/**
 * Key-based settings storage. One key may hold several values, as getValues returns a list.
 */
public interface SettingsStore {

    /**
     * Test for the presence of a key.
     * @param key The setting value key to test
     */
    boolean contains(String key);

    /**
     * Get values belonging to a key.
     * @param key The key to get values for
     */
    List<String> getValues(String key);

    /**
     * Put a setting into the settings store.
     * @param setting The setting to store
     */
    void put(Setting setting);

    /**
     * Remove a key from the settings store.
     * @param key The key to remove
     */
    boolean remove(String key);

}
