/*
 * Converts AdditionalUrl items to and from JSON for an EntityCodec. A single item is written as an
 * object holding only its timestamp, while decodeAll reads a JSON array of objects, each giving an
 * id (or imageId) and a timestamp.
 */
package app.core;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimestampConverter extends EntityCodec {

    private static final String TAG = "A74dWLBP0q";

    protected AdditionalUrl createItem(final String key) {
        return null;
    }

    @Override
    protected Model decode(final String s) {
        return createItem(s);
    }

    @Override
    protected String encodeAll(final List modelList) {
        return null;
    }

    protected String toJson(AdditionalUrl additionalUrl) {
        JSONObject json = new JSONObject();
        try {
            // Only the timestamp is written; the id is not part of the output.
            json.put("timestamp", additionalUrl.getTimestamp());
        } catch (JSONException e) {
            AppLog.errorWithException(TAG, "Error in json", e);
        }
        return json.toString();
    }

    @Override
    protected String encode(final Model model) {
        return this.toJson((AdditionalUrl) model);
    }

    @Override
    protected List<AdditionalUrl> decodeAll(final String jsonString) {
        List<AdditionalUrl> list = new LinkedList<>();
        try {
            final JSONArray jsonArray = new JSONArray(jsonString);
            // A JSONException ends the loop and is only logged, so a malformed array returns an
            // empty list and a bad element returns the items read before it.
            for (int i = 0; i < jsonArray.length(); i++) {
                final AdditionalUrl item = new AdditionalUrl();
                final JSONObject jsonObject = jsonArray.getJSONObject(i);
                // optLong also returns -1 when the id is present as -1, so that value falls back
                // to imageId too; a missing imageId throws and stops decoding.
                item.setId(jsonObject.optLong("id", -1));
                if (item.getId() == -1) {
                    // fall back to imageId when no id is given
                    item.setId(jsonObject.getLong("imageId"));
                }
                item.setTimestamp(jsonObject.getLong("timestamp"));
                list.add(item);
            }
        } catch (JSONException e) {
            AppLog.logException(e);
        }
        return list;
    }

}
