/*
 * Converts CarDocument records to and from JSON objects that carry only two keys: "id" holds the
 * interval and "timestamp" holds updatedAt. writeAll wraps the objects in an array under "data",
 * but parseAll reads its array from "content", so a writeAll result does not parse back through
 * parseAll. The write methods log a JSONException and return a partial object or null. The parse
 * methods log a warning and return what they have so far, or null.
 */
package app.core;

import de.daldazo.avacar.model.car.CarDocument;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Converts the image records of a service appointment or a trip note (BackendDataSync
 * fetchServiceRecords/fetchTripNotes): "id" is the server id (the document's interval) and
 * "timestamp" its version, the value the upload sends as "timestamp". Category and file type are
 * set by the caller; the image itself is downloaded separately.
 */
class CarDocumentJsonConverter extends ModelSerializer<CarDocument> {
    private static final String TAG = "CarDocumentJsonConverter";

    private static JSONObject toJsonObject(CarDocument document) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("id", document.getInterval());
        json.put("timestamp", document.getUpdatedAt());
        return json;
    }

    private static CarDocument fromJson(JSONObject json) throws JSONException {
        CarDocument document = new CarDocument();
        // getLong throws when "id" is missing, which aborts the whole record. optLong turns a
        // missing "timestamp" into 0.
        document.setInterval(json.getLong("id"));
        document.setUpdatedAt(json.optLong("timestamp"));
        return document;
    }

    @Override
    protected String writeAll(List<CarDocument> models) {
        JSONArray array = new JSONArray();
        JSONObject root = new JSONObject();
        try {
            for (CarDocument document : models) {
                array.put(toJsonObject(document));
            }
            root.put("data", array);
        } catch (JSONException e) {
            VwcLogger.logThrowable(e);
        }
        return root.toString();
    }

    @Override
    protected String writeValue(CarDocument model) {
        try {
            return toJsonObject(model).toString();
        } catch (JSONException e) {
            VwcLogger.logThrowable(e);
            return null;
        }
    }

    @Override
    protected List<CarDocument> parseAll(String json) {
        List<CarDocument> result = new ArrayList<>();
        try {
            // Unparsable text, or a body without a "content" array, gives an empty list. An
            // invalid element partway through keeps only the records parsed before it.
            JSONArray content = new JSONObject(json).optJSONArray("content");
            if (content != null) {
                for (int i = 0; i < content.length(); i++) {
                    result.add(fromJson(content.getJSONObject(i)));
                }
            }
        } catch (JSONException e) {
            VwcLogger.warn(TAG, "Error in json", e);
        }
        return result;
    }

    @Override
    protected CarDocument parseOne(String json) {
        try {
            return fromJson(new JSONObject(json));
        } catch (JSONException e) {
            VwcLogger.warn(TAG, "Error in json", e);
            return null;
        }
    }
}
