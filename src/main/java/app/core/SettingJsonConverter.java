/*
 * Converts settings between JSON and LabeledEntry objects for EntityCodec. Each setting is an
 * object with settingKey, settingValue and id, and the id becomes the entry's timestamp. Errors
 * are logged and yield null or a partial list instead of being thrown.
 */
package app.core;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import de.daldazo.avacar.settings.LabeledEntry;

class SettingJsonConverter extends EntityCodec {

    private static String keyField = "settingKey";
    private static String valueField = "settingValue";
    private static String idField = "id";
    private static final String logTag = "ffF1YK2Pg1";

    private LabeledEntry parseSetting(JSONObject json) throws JSONException {
        // getString and getLong throw JSONException when a field is missing, so all three fields
        // are required.
        final String key = json.getString(keyField);
        final String value = json.getString(valueField);
        LabeledEntry settingEntry = new LabeledEntry(key, value);
        settingEntry.setTimestamp(json.getLong(idField));
        return settingEntry;
    }

    protected LabeledEntry fromJsonString(final String jsonString) {
        try {
            return parseSetting(new JSONObject(jsonString));
        } catch (JSONException e) {
            AppLog.errorWithException(logTag, "Error in json", e);
        }
        return null;
    }

    @Override
    protected Model decode(String object) {
        return fromJsonString(object);
    }

    protected String toJsonString(LabeledEntry entry) {
        JSONObject jsonObject = new JSONObject();
        try {
            // The key is written only for an entry whose index is 0; the value is always written,
            // and the id never.
            if (entry.getIndex() == 0) {
                jsonObject.put(keyField, entry.getTitle());
            }
            jsonObject.put(valueField, entry.getDescription());
        } catch (JSONException e) {
            AppLog.errorWithException(logTag, "Error in json", e);
        }
        return jsonObject.toString();
    }

    @Override
    protected String encodeAll(List models) {
        return null;
    }

    @Override
    protected String encode(Model object) {
        return toJsonString((LabeledEntry) object);
    }

    @Override
    protected List<LabeledEntry> decodeAll(String object) {
        List<LabeledEntry> labeledEntryList = new LinkedList<>();
        try {
            JSONArray jsonArray = new JSONArray(object);
            // A bad element throws out of the loop, so entries parsed before it are kept and later
            // ones are dropped; input that is not an array gives an empty list.
            for (int index = 0; index < jsonArray.length(); index++) {
                LabeledEntry entry = parseSetting(jsonArray.getJSONObject(index));
                if (entry != null) {
                    labeledEntryList.add(entry);
                }
            }
        } catch (JSONException e) {
            AppLog.errorWithException(logTag, "Error in json", e);
        }
        return labeledEntryList;
    }
}
