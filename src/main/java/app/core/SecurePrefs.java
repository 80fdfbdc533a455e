package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;

/**
 * Keeps the byte values KeystoreCipher stores (its RSA-wrapped AES key and IV) in the app's
 * default preferences, Base64-encoded. getBytes returns null when nothing is stored.
 */
public final class SecurePrefs {
    private final SharedPreferences preferences;

    public SecurePrefs(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public byte[] getBytes(String key) {
        String value = preferences.getString(key, null);
        return value == null ? null : Base64.decode(value, Base64.NO_WRAP);
    }

    public void putBytes(String key, byte[] value) {
        preferences.edit().putString(key, Base64.encodeToString(value, Base64.NO_WRAP)).apply();
    }
}
