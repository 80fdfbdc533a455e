package app.core;

/**
 * The signed-in session as the PDU data collector reads it: key (access token), display name and
 * enabled flags.
 */
public interface NamedSetting {
    String getKeyName();

    String getDisplayName();

    boolean isEnabled(String name);
}
