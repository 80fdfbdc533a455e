/*
 * EntityCodec that converts between JSON shaped
 * {"settings":[{"setting_name":…,"setting_enabled":…}]} and lists of AutomaticServiceLead.
 * decodeAll keeps only entries whose name is in the supported set, while encodeAll writes every
 * entry it is given. The single-entity encode and decode return null, so only the list forms
 * produce data.
 */
package app.core;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class AppSettingsJsonParser extends EntityCodec {

    private static String TAG = "n9AJk2iaMC";

    /**
     * Malformed JSON or a missing "settings" array yields an empty list. For example, entries
     * named "Service" and "Other" give a list holding only "Service".
     */
    public static List<AutomaticServiceLead> parseSettings(String settings) {
        List<AutomaticServiceLead> appSettings = new ArrayList<>();
        JSONArray array;
        int i;
        try {
            array = new JSONObject(settings).getJSONArray("settings");
        } catch (JSONException e) {
            AppLog.error(TAG + ": Looks ike array is empty");
            return appSettings;
        }
        // Each entry has its own try, so a malformed entry is skipped and the later ones are still
        // read.
        for (i = 0; i < array.length(); i++) {
            try {
                JSONObject appSetting = array.getJSONObject(i);
                AutomaticServiceLead setting = new AutomaticServiceLead();
                // A missing name or enabled flag makes getString or getBoolean throw, so that
                // entry is logged and skipped.
                setting.setName(appSetting.getString("setting_name"));
                setting.setActivated(appSetting.getBoolean("setting_enabled"));
                if (isSupportedSetting(setting)) {
                    appSettings.add(setting);
                }
            } catch (JSONException e) {
                AppLog.logException(e);
            }
        }
        return appSettings;
    }

    /**
     * An entry whose fields can't be written is logged and left out; no name filtering happens
     * here, so names dropped by parseSettings can still be written.
     */
    private String buildJson(List<AutomaticServiceLead> appSettings) {

        JSONArray settings = new JSONArray();

        for (AutomaticServiceLead setting : appSettings) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("setting_name", setting.getName());
                jsonObject.put("setting_enabled", setting.isActivated());
                settings.put(jsonObject);
            } catch (JSONException e) {
                AppLog.logException(e);
            }
        }

        JSONObject json = new JSONObject();
        try {
            json.put("settings", settings);
        } catch (JSONException e) {
            AppLog.logException(e);
        }
        return json.toString();
    }

    private static boolean isSupportedSetting(AutomaticServiceLead setting) {
        // The match is exact and case-sensitive, so "oilservice" is rejected while "OilService" is
        // accepted.
        switch (setting.getName()) {
            case "OilService":
            case "Service":
            case "service_active":
            case "notifications_all":
            case "notifications_warning":
            case "notifications_refuel":
            case "notifications_inspection":
            case "notifications_oil":
            case "notifications_tire":
            case "notifications_challenge":
                return true;
        }
        return false;
    }
    
    @Override
    protected Model decode(String boxedEntity) {
        return null;
    }

    @Override
    protected String encodeAll(List entities) {
        // The raw list is treated as AutomaticServiceLead elements; an element of another type
        // fails with ClassCastException inside buildJson.
        return buildJson(entities);
    }

    @Override
    protected String encode(Model entity) {
        return null;
    }

    @Override
    protected List decodeAll(String json) {
        return parseSettings(json);
    }
}
