/*
 * Each reader first checks for a null object or a JSON null, then uses the matching opt call;
 * optDouble, optNumber and the two-argument getDouble only delegate to getDouble and getInt.
 */
package app.core;

import org.json.JSONObject;

/**
 * Reads single values from a JSONObject: missing keys and JSON null give null for text and the
 * given default for numbers.
 */
public final class JsonUtils {
    private JsonUtils() {
    }

    public static String getString(JSONObject json, String key) {
        // The isNull check keeps a JSON null from coming back as text; a present number or boolean
        // is returned in its text form.
        return json == null || json.isNull(key) ? null : json.optString(key);
    }

    public static int getInt(JSONObject json, String key, int defaultValue) {
        // A value that optInt can't read as an int also gives the default.
        return json == null || json.isNull(key) ? defaultValue : json.optInt(key, defaultValue);
    }

    public static long getLong(JSONObject json, String key, long defaultValue) {
        return json == null || json.isNull(key) ? defaultValue : json.optLong(key, defaultValue);
    }

    public static double getDouble(JSONObject json, String key, double defaultValue) {
        return json == null || json.isNull(key) ? defaultValue : json.optDouble(key, defaultValue);
    }

    public static double getDouble(JSONObject json, String key) {
        return getDouble(json, key, 0.0);
    }

    public static double optDouble(JSONObject json, String key, double defaultValue) {
        return getDouble(json, key, defaultValue);
    }

    public static int optNumber(JSONObject json, String key, int defaultValue) {
        return getInt(json, key, defaultValue);
    }

    public static boolean getBoolean(JSONObject json, String key) {
        // Missing and null keys read as false, as does any value optBoolean can't read.
        return json != null && !json.isNull(key) && json.optBoolean(key, false);
    }
}
