package app.core;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * JSON form of the user profile as the profile backend exchanges it, and a lookup of a key at
 * any depth of a JSON answer (used for "errorCode").
 */
public final class VwProfileJson {
    private static final Gson GSON = new Gson();

    private VwProfileJson() {
    }

    /**
     * The profile answer: the profile's fields at the top level. Null when the text is no profile.
     */
    public static UserProfile parse(String json) {
        try {
            JsonObject object = JsonParser.parseString(json).getAsJsonObject();
            return object.has("profileId") || object.has("email") ? GSON.fromJson(object, UserProfile.class) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * The login answer: the profile sits under "profile".
     */
    public static UserProfile parseLegacy(String json) {
        try {
            JsonObject object = JsonParser.parseString(json).getAsJsonObject();
            return object.has("profile") ? GSON.fromJson(object.get("profile"), UserProfile.class) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * The profile as sent to the backend. The content type names the caller's change only.
     */
    public static String toJson(UserProfile profile, String contentType) {
        return GSON.toJson(profile);
    }

    /**
     * The first value stored under the key, searching objects and arrays depth first; null if none.
     */
    public static Object findValue(Object json, String key) {
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            if (object.has(key)) {
                return object.opt(key);
            }
            for (Iterator<String> it = object.keys(); it.hasNext(); ) {
                Object found = findValue(object.opt(it.next()), key);
                if (found != null) {
                    return found;
                }
            }
        } else if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            for (int i = 0; i < array.length(); i++) {
                Object found = findValue(array.opt(i), key);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
