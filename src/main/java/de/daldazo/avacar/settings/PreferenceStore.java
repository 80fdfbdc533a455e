/*
 * Wraps the app's default SharedPreferences in a single shared instance that offers typed reads
 * with fallback values and setters. Each setter logs the key and usually the value through
 * AppLog.error, then writes through its own editor. The static preferences field is filled only
 * when INSTANCE is built during class initialization, so every method depends on that having
 * succeeded.
 */
package de.daldazo.avacar.settings;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import de.daldazo.avacar.AvaCarApp;

import java.util.HashSet;
import java.util.Set;

import app.core.AppLog;

@SuppressLint("CommitPrefEdits")
public class PreferenceStore {
    public static final String TAG = "e2aduAmLIU";

    /**
     * Static but assigned in the constructor, which runs once, when INSTANCE is created.
     */
    private static SharedPreferences preferences;

    public static final PreferenceStore INSTANCE = new PreferenceStore();

    private PreferenceStore() {
        // AvaCarApp.getInstance() must already return the application when PreferenceStore is
        // first touched, because that first access triggers this constructor.
        preferences = PreferenceManager.getDefaultSharedPreferences(AvaCarApp.getInstance());
    }

    public int getAutoTripFinishMinutes() {
        // Falls back to 15 minutes when the key was never stored.
        return INSTANCE.getInt("automatic_trip_finish_minutes", 15);
    }

    public int getInt(String key, int default_value) {
        return preferences.getInt(key, default_value);
    }

    public long getLong(String key, long default_value) {
        return preferences.getLong(key, default_value);
    }

    public String getString(String key, String default_value) {
        return preferences.getString(key, default_value);
    }

    public void setFloatLogged(String key, float value) {
        AppLog.error(TAG, "Setting Float: " + key + " with value: " + value);
        SharedPreferences.Editor e = preferences.edit();
        e.putFloat(key, value);
        // apply() updates the in-memory values at once and writes to disk in the background,
        // reporting no success or failure.
        e.apply();
    }

    public void setFlag(String key, boolean value) {
        AppLog.error(TAG, "Setting flag: " + key + " with value: " + value);
        SharedPreferences.Editor e = preferences.edit();
        e.putBoolean(key, value);
        e.apply();
    }

    public boolean contains(String key) {
        // True only when a float other than Float.MIN_VALUE is stored under the key, so a stored
        // Float.MIN_VALUE counts as absent, and a non-float value under the key makes getFloat
        // throw ClassCastException.
        return (preferences.getFloat(key, Float.MIN_VALUE) != Float.MIN_VALUE);
    }

    public long getLongOrDefault(String key) {
        // An absent key and a stored -1 both return -1.
        return preferences.getLong(key, -1);
    }

    public boolean getBooleanOrDefault(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public Set<String> getStringSet(String key) {
        return preferences.getStringSet(key, new HashSet<>());
    }

    public float getFloat(String key) {
        // An absent key and a stored -1 both return -1.
        return preferences.getFloat(key, -1);
    }

    public void setFloat(String key, float value) {
        AppLog.error(TAG, "Setting Float: " + key + " with value: " + value);
        SharedPreferences.Editor e = preferences.edit();
        e.putFloat(key, value);
        e.apply();
    }

    public void setInt(String key, int value) {
        AppLog.error(TAG, "Setting Int: " + key + " with value: " + value);
        SharedPreferences.Editor e = preferences.edit();
        e.putInt(key, value);
        e.apply();
    }

    public void setLong(String key, long value) {
        AppLog.error(TAG, "Setting Long: " + key + " with value: " + value);
        SharedPreferences.Editor e = preferences.edit();
        e.putLong(key, value);
        e.apply();
    }

    public void setString(String key, String value) {
        AppLog.error(TAG, "Setting String: " + key + " with value: " + value);
        SharedPreferences.Editor e = preferences.edit();
        e.putString(key, value);
        e.apply();
    }

    public void setStringSet(String key, Set<String> value) {
        // Only the key is logged here, not the set's contents.
        AppLog.error(TAG, "Setting StringSet: " + key);
        SharedPreferences.Editor e = preferences.edit();
        e.putStringSet(key, value);
        e.apply();
    }

    /**
     * All removals go into one editor, so they are applied together, and an empty array applies an
     * empty edit.
     */
    public void removeKeys(String[] keys) {
        SharedPreferences.Editor e = preferences.edit();
        for (String key : keys) {
            e.remove(key);
        }
        e.apply();
    }

    public boolean isRecordGpsDuringTrip() {
        // GPS recording counts as enabled until the setting is explicitly stored as false.
        return preferences.getBoolean("settings_record_gps_during_trip", true);
    }

    public boolean getFlag(String key) {
        // Same result as isFlagSet: false when the key is absent.
        return getFlagOrDefault(key, false);
    }

    public boolean getFlagOrDefault(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public String getStringOrEmpty(String key) {
        return preferences.getString(key, "");
    }

    public boolean isFlagSet(String key) {
        return preferences.getBoolean(key, false);
    }
}
