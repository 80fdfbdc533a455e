package app.core;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import de.daldazo.avacar.AvaCarApp;

import java.util.HashSet;
import java.util.Set;

/**
 * Every editor here is finished with apply(), which updates the in-memory values at once and
 * writes to disk in the background.
 */
@SuppressLint("CommitPrefEdits")
public class PreferenceStore {
    public static final String TAG = "XD95XvdIhZ";
    /**
     * This is built eagerly when the class loads, so the application instance must already exist
     * the first time any member here is touched.
     */
    public static final PreferenceStore INSTANCE = new PreferenceStore();
    private static SharedPreferences prefs;

    private PreferenceStore() {
        prefs = PreferenceManager.getDefaultSharedPreferences(AvaCarApp.getInstance());
    }

    public String getString(String str) {
        // A missing key yields an empty string, not null.
        return prefs.getString(str, "");
    }

    public void setString(String str, String str2) {
        Logger3.debug(TAG, "Setting String: " + str + " with value: " + str2);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(str, str2);
        edit.apply();
    }

    public String getStringWithDefault(String str, String str2) {
        return prefs.getString(str, str2);
    }

    public void setLong(String str, long j) {
        Logger3.debug(TAG, "Setting Long: " + str + " with value: " + j);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putLong(str, j);
        edit.apply();
    }

    public long getLong(String str) {
        // -1 marks an absent key, so a stored -1 cannot be told apart from no value.
        return prefs.getLong(str, -1);
    }

    public long getLongWithDefault(String str, long j) {
        return prefs.getLong(str, j);
    }

    public boolean getBoolean(String str) {
        return getBooleanWithDefault(str, false);
    }

    public boolean getBooleanWithDefault(String str, boolean z) {
        return prefs.getBoolean(str, z);
    }

    public void setBoolean(String str, boolean z) {
        Logger3.debug(TAG, "Setting flag: " + str + " with value: " + z);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(str, z);
        edit.apply();
    }

    public int getInt(String str, int i) {
        return prefs.getInt(str, i);
    }

    public void setInt(String str, int i) {
        Logger3.debug(TAG, "Setting Int: " + str + " with value: " + i);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt(str, i);
        edit.apply();
    }

    public boolean hasKey(String str) {
        return prefs.contains(str);
    }

    public boolean getBooleanValue(String str, boolean z) {
        return prefs.getBoolean(str, z);
    }

    public void removeKeys(String[] strArr) {
        // All removals share one editor and one apply, so they land together. An empty array
        // changes nothing.
        SharedPreferences.Editor edit = prefs.edit();
        for (String remove : strArr) {
            edit.remove(remove);
        }
        edit.apply();
    }

    public boolean isFlagSet(String str) {
        return prefs.getBoolean(str, false);
    }

    public int getAutomaticTripFinishMinutes() {
        // This falls back to 15 minutes, the same number SettingsDefaults gives for this key.
        return INSTANCE.getInt("automatic_trip_finish_minutes", 15);
    }

    public boolean hasFloat(String str) {
        // Float.MIN_VALUE serves as the absence marker, so a stored value equal to it reports
        // false.
        return prefs.getFloat(str, Float.MIN_VALUE) != Float.MIN_VALUE;
    }

    public float getFloat(String str) {
        return prefs.getFloat(str, -1.0f);
    }

    public void setFloat(String str, float f) {
        Logger3.debug(TAG, "Setting Float: " + str + " with value: " + f);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putFloat(str, f);
        edit.apply();
    }

    public void saveFloat(String str, float f) {
        Logger3.debug(TAG, "Setting Float: " + str + " with value: " + f);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putFloat(str, f);
        edit.apply();
    }

    public Set<String> getStringSet(String str) {
        return prefs.getStringSet(str, new HashSet<>());
    }

    public void setStringSet(String str, Set<String> set) {
        Logger3.debug(TAG, "Setting StringSet: " + str);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putStringSet(str, set);
        edit.apply();
    }
}
