/*
 * Contract for checking a flag by key and naming it.
 */
package app.core;

public interface FeatureFlag {
    public abstract boolean isEnabled(String key);
    public abstract String getKeyName();
    public abstract String getDisplayName();
}
