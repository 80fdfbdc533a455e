/*
 * Turns a backend JSON reply into CachedRecord objects: each element of the "settings" array
 * becomes one record, with setting_name as title and setting_enabled as the string "true" or
 * "false" as subtitle.
 */
package de.daldazo.avacar.backend_integration;

import java.util.ArrayList;
import java.util.List;

import app.core.AppLog;
import app.core.CachedRecord;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingsParser {

    public static List<CachedRecord> parseSettings(String json) {
        List<CachedRecord> cachedRecordList = new ArrayList<>();
        // Any JSONException stops parsing and is logged, but records added before it are kept, so
        // a valid first item followed by one without setting_name gives one record.
        try {
            JSONObject root = new JSONObject(json);
            JSONArray endJsonArray = root.getJSONArray("settings");
            for(int index = 0; index < endJsonArray.length(); index++){
                JSONObject itemJsonObject = endJsonArray.getJSONObject(index);
                CachedRecord cachedRecord = new CachedRecord();
                cachedRecord.setTitle(itemJsonObject.getString("setting_name"));
                cachedRecord.setSubtitle(itemJsonObject.getBoolean("setting_enabled")+"");

                cachedRecordList.add(cachedRecord);
            }
        } catch (JSONException e) {
            AppLog.logException(e);
        }
        return cachedRecordList;
    }
}
