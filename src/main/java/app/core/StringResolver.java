package app.core;

/**
 * Looks up strings and booleans by integer resource ID, with a separate localized string lookup.
 */
public interface StringResolver {
    String getString(int resourceId);
    boolean getBoolean(int resourceId);
    String getLocalizedString(int resourceId);
}
