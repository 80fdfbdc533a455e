package de.daldazo.avacar.ui.language;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.util.Log;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.vwconnect.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import app.core.AlertHelper;
import app.core.DialogBuilder;
import app.core.VwcLogger;
import app.core.PreferenceStore;
import app.core.ServiceClassProvider;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads language availability from the assets and shows the restart dialog after a language
 * change.
 */
public class LanguageSwitcher {
	private static final String logTag = "NEoFYQMdrk";

	/**
	 * applyLanguageChange a method to change the basicLanguage of the application.
	 *
	 * @param activity
	 * 		The activity that initiate the language switch
	 * @param startNewApp
	 * 		start a new app instance (via finish activity).
	 */
	public static void applyLanguageChange(final Activity activity, final boolean startNewApp) {
		// The dialog must be created on the UI thread.
		activity.runOnUiThread(() -> showRestartDialog(activity, startNewApp));
	}

	private static Map<String, Boolean> languageCache;

	static Map<String, Boolean> loadAvailableLanguages() {
		// An empty cache does not count as loaded, so the next call reads the file again.
		if (languageCache != null && !languageCache.isEmpty()) {
			// if cache anyhow filled return cache
			return languageCache;
		}
		// task: read 'languages/languages.json' from assets and parse to languageCache

		StringBuilder buf = new StringBuilder();
		// read json file to String
		String asset = "languages/languages.json";
		// A read failure is only logged. The buffer then stays empty, parsing fails and the cache
		// stays empty.
		try {
			AssetManager assetMgr = AvaCarApp.getInstance().getAssets();
			try (BufferedReader in = new BufferedReader(new InputStreamReader(assetMgr.open(asset)))) {
				String line;
				while ((line = in.readLine()) != null) {
					buf.append(line);
				}
			}

		} catch (IOException e) {
			VwcLogger.logThrowable(e);
			VwcLogger.trace(logTag, "Problem with reading language assets file.");
		}

		// prepare cache
		languageCache = new HashMap<>();

		// parse language String to JSONArray object
		try {
			JSONObject outerJson = new JSONObject(buf.toString());
			JSONArray array = outerJson.optJSONArray("available_languages");
			// Expected shape:
			// {"available_languages":[{"code":"en_GB","availableInReleaseVersion":true}, ...]}.
			// Here code is the locale name that Language matches against. A malformed entry throws
			// and ends the loop, and the entries before it are kept.
			if (array != null && array.length() > 0) {

				for (int i = 0; i < array.length(); i++) {
					JSONObject json1 = array.getJSONObject(i);
					String code = json1.getString("code");
					boolean available = json1.getBoolean("availableInReleaseVersion");
					languageCache.put(code, available);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
			Log.e(logTag, "JSON error", e);
		}

		return languageCache;

	}

	/**
	 * showing message to inform user that app is being restarted
	 *
	 * @param activity
	 */
	private static void showRestartDialog(final Activity activity, final boolean startNewApp) {

		final DialogBuilder dialog = AlertHelper.createProgressDialogWithTitle(activity, -1,
				R.string.language_change_message, -1);
		dialog.show();
		// Runs after 2000 ms on the Timer's thread. Only when startNewApp is true is the dialog
		// dismissed and the app restarted.
		new Timer().schedule(new TimerTask() {
			@Override
			public void run() {
				if (startNewApp) {
					PreferenceStore.INSTANCE.setBoolean("settings_change_language", false);
					Context context = AvaCarApp.getInstance();
					Intent intent = new Intent(context.getApplicationContext(), ServiceClassProvider.getStartActivityClass());
					// The existing task is cleared so the restart begins at the start activity.
					// The extra asks it to open settings.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
					// start settings screen new instance
					intent.putExtra("START_SETTINGS_MASK", true);
					dialog.dismiss();
					activity.finish();
					activity.startActivity(intent);
				}
			}
		}, 2000);
	}


}
