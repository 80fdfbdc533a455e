/*
 * Reads and writes backup-related settings, driven by SettingsDefaults.DEFAULTS rows, each holding
 * a key, a type name, a backup flag and a default value by column position. getSettingValue turns
 * a row's current PreferenceStore value into text. The instance methods write to, clear, or remove
 * keys from either a separate backup_Settings preference file or PreferenceStore. The constructor
 * fills the static preferences field, so INSTANCE must exist before any instance method runs.
 */
package de.daldazo.avacar.backend_integration.backup_restore;

import android.content.SharedPreferences;

import de.daldazo.avacar.AvaCarApp;

import java.util.ArrayList;

import app.core.VwcLogger;
import app.core.PreferenceStore;
import app.core.SettingsDefaults;

public class BackupSettings {
    public static final String LOG_TAG = "oATsNxZSRt";

    /**
     * Creating this instance when the class loads opens the backup_Settings file that every
     * instance method uses.
     */
    public static final BackupSettings INSTANCE = new BackupSettings();
    private static SharedPreferences preferences;

    private BackupSettings() {
        preferences = AvaCarApp.getInstance().getSharedPreferences("backup_Settings", 0);
    }

    /**
     * Linear search over SettingsDefaults.KEYS that returns the position of the first equal name,
     * or -1 if none matches.
     */
    public static int indexOfName(String key) {
        int i = 0;
        for (String name : SettingsDefaults.KEYS) {
            if (name.equals(key))
                return i;
            i++;
        }
        return -1;
    }

    public static int indexOfSetting(String key) {
        int i = 0;
        for (String[] setting : SettingsDefaults.DEFAULTS) {
            if (setting[0].equals(key))
                return i;
            i++;
        }
        return -1;
    }

    /**
     * Chooses the PreferenceStore getter by the type column and parses the default column to that
     * type. A non-numeric default on an Integer or Long row throws NumberFormatException, and an
     * unknown type name yields null. The index must be valid for DEFAULTS.
     */
    public static String getSettingValue(int index) {
        String result;
        String[] details = SettingsDefaults.DEFAULTS.get(index);
        switch (details[1]) {
            case "String":
                result = PreferenceStore.INSTANCE.getStringWithDefault(details[0], details[3]);
                break;
            case "Integer":
                result = String.valueOf(PreferenceStore.INSTANCE.getInt(details[0], Integer.parseInt(details[3])));
                break;
            case "Long":
                result = String.valueOf(PreferenceStore.INSTANCE.getLongWithDefault(details[0], Long.parseLong(details[3])));
                break;
            case "Boolean":
                result = String.valueOf(PreferenceStore.INSTANCE.getBooleanValue(details[0], Boolean.parseBoolean(details[3])));
                break;
            default:
                result = null;
        }
        return result;
    }

    void clearAll() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        editor.apply();
    }

    public void saveLong(String key, long value) {
        VwcLogger.debug(LOG_TAG, "Setting Long: " + key + " with value: " + value);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    /**
     * Collects every key whose third column is exactly "true" and removes those keys from
     * PreferenceStore.
     */
    void registerBackupKeys() {
        ArrayList<String> keys = new ArrayList<>();
        for (String[] setting : SettingsDefaults.DEFAULTS)
            if ("true".equals(setting[2]))
                keys.add(setting[0]);
        String[] x = new String[keys.size()];
        PreferenceStore.INSTANCE.removeKeys(keys.toArray(x));
    }
}
