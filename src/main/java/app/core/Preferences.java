/*
 * Keeps flags and strings in a named private preferences file, apart from the default store;
 * instances built from any context share one store because they open the same name.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The profile client's private key-value store ("VWProfilePref").
 */
public class Preferences {
    private final SharedPreferences preferences;

    public Preferences(Context context) {
        preferences = context.getSharedPreferences("VWProfilePref", Context.MODE_PRIVATE);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    /**
     * An absent key reads as an empty string rather than null.
     */
    public String getString(String key) {
        return preferences.getString(key, "");
    }
}
