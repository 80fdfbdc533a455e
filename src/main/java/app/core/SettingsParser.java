/*
 * Converts between a JSON object whose "settings" array holds {setting_name, setting_enabled}
 * entries and a list of AutomaticServiceLead. Parsing keeps only names on a fixed list of ten.
 * Writing emits every entry it is given.
 */
package app.core;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class SettingsParser extends ModelSerializer<Model> {
    private static String TAG = "BMwi36HQc2";

    @Override
    protected String writeValue(Model element) {
        return null;
    }

    @Override
    protected Model parseOne(String data) {
        return null;
    }

    @Override
    protected List parseAll(String data) {
        // The list overrides delegate to the static parser and the private writer below.
        return parseSettings(data);
    }

    @Override
    protected String writeAll(List entries) {
        return serializeSettings(entries);
    }

    public static List<AutomaticServiceLead> parseSettings(String jsonSettings) {
        List<AutomaticServiceLead> newVuList = new ArrayList<>();
        JSONArray settingsJson = null;
        try {
            // optJSONArray gives null when "settings" is missing or is not an array. A
            // JSONException here means the whole text is not a JSON object. Either case ends in an
            // empty list.
            settingsJson = new JSONObject(jsonSettings).optJSONArray("settings");
        } catch (JSONException e) {
            VwcLogger.debug(TAG, "Looks ike array is empty");
        }
        try {
            if (settingsJson != null && settingsJson.length() > 0) {
                int i = 0;
                while (true) {
                    int i2 = i;
                    if (i2 < settingsJson.length()) {
                        // If an element is not an object, getJSONObject throws to the outer catch,
                        // which returns the entries collected so far and drops the rest.
                        JSONObject settingJSON = settingsJson.getJSONObject(i2);
                        // An entry missing its name, or lacking a boolean flag, is logged and
                        // skipped, and parsing goes on with the next one. For
                        // [{"setting_name":"notifications_oil","setting_enabled":true},{"setting_name":"other","setting_enabled":false}]
                        // the result is one lead.
                        try {
                            AutomaticServiceLead newSettings = new AutomaticServiceLead();
                            newSettings.setName(settingJSON.getString("setting_name"));
                            newSettings.setActivated(settingJSON.getBoolean("setting_enabled"));
                            if (isSupportedSetting(newSettings)) {
                                newVuList.add(newSettings);
                            }
                        } catch (JSONException e3) {
                            VwcLogger.logThrowable(e3);
                        }
                        i = i2 + 1;
                    } else {
                        return newVuList;
                    }
                }
            } else {
                return newVuList;
            }
        } catch (JSONException e2) {
            VwcLogger.logThrowable(e2);
            return newVuList;
        }
    }

    private static boolean isSupportedSetting(AutomaticServiceLead settings) {
        String name = settings.getName();
        // Matching is exact and case-sensitive, so "service" or any unlisted name is dropped.
        switch (name) {
            case "notifications_refuel":
            case "notifications_all":
            case "notifications_oil":
            case "notifications_tire":
            case "notifications_warning":
            case "Service":
            case "OilService":
            case "notifications_challenge":
            case "notifications_inspection":
            case "service_active":
                return true;
            default:
                return false;
        }
    }

    /**
     * No filtering is done here, so unsupported names are written out but are not read back in by
     * parseSettings. An entry whose put fails is logged and left out. The output always has a
     * "settings" key, for example
     * {"settings":[{"setting_name":"Service","setting_enabled":true}]}.
     */
    private String serializeSettings(List<AutomaticServiceLead> automaticServices) {
        JSONArray jsonSettings = new JSONArray();
        Iterator<AutomaticServiceLead> it = automaticServices.iterator();
        while (it.hasNext()) {
            AutomaticServiceLead setting = it.next();
            try {
                JSONObject settingObject = new JSONObject();
                settingObject.put("setting_name", setting.getName());
                settingObject.put("setting_enabled", setting.isActivated());
                jsonSettings.put(settingObject);
            } catch (JSONException e) {
                VwcLogger.logThrowable(e);
            }
        }
        JSONObject settingsObject = new JSONObject();
        try {
            settingsObject.put("settings", jsonSettings);
        } catch (JSONException e2) {
            VwcLogger.logThrowable(e2);
        }
        return settingsObject.toString();
    }
}
