/*
 * Loads the language codes from the bundled JSON asset on first use and keeps them in a static
 * list, which later calls return directly.
 */
package de.daldazo.avacar.ui.language;

import de.daldazo.avacar.AvaCarApp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import app.core.AppLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the codes of the "available_languages" array in the languages asset:
 * {"available_languages":[{"code":"a",...},{"code":"b",...}]} gives ["a", "b"].
 */
public class LanguageCodes {
    private static final String TAG = LanguageCodes.class.getSimpleName();
    private static List<String> cache;

    public static List<String> getLanguageCodes() {
        // An empty list counts as not loaded, so a failed or empty read is tried again on the next
        // call.
        if (cache != null && !cache.isEmpty()) {
            return cache;
        }

        StringBuilder data = new StringBuilder();
        try (BufferedReader br = new BufferedReader(new InputStreamReader(AvaCarApp.getInstance().getAssets().open("languages/languages.json")))) {
            // Lines are joined without separators, which JSON parsing accepts because newlines are
            // only whitespace there.
            for (String line; (line = br.readLine()) != null;) {
                data.append(line);
            }
        } catch (IOException e) {
            AppLog.logException(e);
            AppLog.warn(TAG, "Problem with reading language assets file.");
        }

        // A new list replaces the old one, so a retry after an empty result cannot duplicate
        // codes.
        cache = new ArrayList<>();

        try {
            JSONArray jArray = new JSONObject(data.toString()).getJSONArray("available_languages");
            int length = jArray.length();
            for (int i = 0; i < length; i++) {
                cache.add(jArray.getJSONObject(i).getString("code"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return cache;
    }
}
