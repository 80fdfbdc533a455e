package app.core;

/**
 * A record of a preference key.
 */
public interface PreferenceRecord {
}
