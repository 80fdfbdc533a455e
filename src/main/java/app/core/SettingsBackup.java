/*
 * Keeps a private SharedPreferences file of backed-up long values, and reads or resets the live
 * settings described in SettingsDefaults. The single instance opens that file in its constructor
 * and stores it in the static prefs field, which getLong, storeLong and clearAll use. The static
 * helpers find a setting's index and read its current value from PreferenceStore.
 * restoreFlaggedKeys removes the flagged settings from PreferenceStore.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.settings.PreferenceStore;

import java.util.ArrayList;
import java.util.List;

public class SettingsBackup {

	public static final String logTag = "PkHYLzWad8";

	public static final SettingsBackup instance = new SettingsBackup();

	private static SharedPreferences prefs;

	private SettingsBackup() {
		prefs = AvaCarApp.getInstance().getSharedPreferences("backup_Settings",
				Context.MODE_PRIVATE);
	}

	/**
	 * Returns the index of the DEFAULTS row whose key column matches, or -1 when none does. Only a
	 * non-negative result is a valid argument for readAsString.
	 */
	public static int indexOfKey(final String key) {
		int index = 0;
		for (final String[] key_pair : SettingsDefaults.DEFAULTS) {
			if (key_pair[0].equals(key)) {
				return index;
			}
			index++;
		}

		return -1;
	}

	public static int indexOfName(final String name) {
		int index = 0;
		for (final String s : SettingsDefaults.KEYS) {
			if (s.equals(name)) {
				return index;
			}
			index++;
		}

		return -1;
	}

	// Definition layout: [0] key, [1] value type, [2] flag, [3] default value.
	public static String readAsString(final int index) {
		// Each branch reads the live value with the row's default parsed to the row's type. For
		// example, an Integer row with default "5" and nothing stored returns "5". An unrecognised
		// type name returns null.
		final String[] de = SettingsDefaults.DEFAULTS.get(index);
		switch (de[1]) {
		case "Integer":
			return String.valueOf(PreferenceStore.INSTANCE.getInt(de[0],
					Integer.parseInt(de[3])));
		case "String":
			return PreferenceStore.INSTANCE.getString(de[0], de[3]);
		case "Boolean":
			return String.valueOf(PreferenceStore.INSTANCE.getBooleanOrDefault(de[0],
					Boolean.parseBoolean(de[3])));
		case "Long":
			return String.valueOf(PreferenceStore.INSTANCE.getLong(de[0],
					Long.parseLong(de[3])));
		default:
			return null;
		}
	}

	public long getLong(final String key, final long defaultValue) {
		return prefs.getLong(key, defaultValue);
	}

	void restoreFlaggedKeys() {
		final List<String> flaggedKeys = new ArrayList<>();
		for (final String[] settingDefinition : SettingsDefaults.DEFAULTS) {
			// Calling equals on the "true" literal keeps a null flag column from throwing.
			if ("true".equals(settingDefinition[2])) {
				flaggedKeys.add(settingDefinition[0]);
			}
		}

		PreferenceStore.INSTANCE.removeKeys(flaggedKeys.toArray(new String[flaggedKeys.size()]));
	}

	void clearAll() {
		final Editor editor = prefs.edit();
		editor.clear();
		// apply writes to disk asynchronously, so this returns before the cleared file reaches
		// storage.
		editor.apply();
	}

	public void storeLong(final String key, final long value) {
		AppLog.error(logTag, "Setting Long: " + key + " with value: " + value);
		final Editor editor = prefs.edit();
		editor.putLong(key, value);
		editor.apply();
	}
}
