/*
 * Saves byte arrays as Base64 text in a private preferences file and reads them back.
 */
package app.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

/**
 * Class to manage client shared preferences relative to users profiles, stored as Base64 encoded byte values
 */
@SuppressLint("CommitPrefEdits")
public class ProfilePreferences {

    static final String TAG="nuWcUuy3kt";
    /**
     * Static, so each construction replaces the handle for every instance, and calls made before
     * any construction find it unset.
     */
    private static SharedPreferences p;

    ProfilePreferences(final Context c) {
        p = c.getSharedPreferences("VWProfilePref", Context.MODE_PRIVATE);
    }

    void putBytes(final String key, final byte[] b) {
        final SharedPreferences.Editor e = p.edit();
        String value;
        // A null array stores null, which SharedPreferences treats as removing the key.
        if (b == null) {
            value = null;
        } else {
            value = Base64.encodeToString(b, Base64.DEFAULT);
        }
        e.putString(key, value);
        e.apply();
    }

    byte[] getBytes(final String key) {
        final String value = p.getString(key, "");
        byte[] bytes = null;
        // A missing key yields "", as does an encoded empty array, so both read back as null.
        if (!value.isEmpty()) {
            bytes = Base64.decode(value, Base64.DEFAULT);
        }
        return bytes;
    }
}
