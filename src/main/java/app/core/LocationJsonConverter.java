/*
 * Turns a LocationInfo into a JSON string and back. encode writes the recording time, city, street
 * and zip at the top level and the two coordinates as decimal strings inside a nested gpsLocation
 * object. decode reads that same layout, so a string from encode decodes to the same fields.
 * decode never throws on a missing or unreadable input; it returns a LocationInfo holding only
 * what it managed to read.
 */
package app.core;

import android.text.TextUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The EntityCodec for a LocationInfo (EntityCodec.forType), in the JSON shape of
 * ParkingPositionJsonConverter: coordinates in a nested gpsLocation object, address fields and
 * the recording time at the top level.
 */
class LocationJsonConverter extends EntityCodec<LocationInfo> {

    private static final String TAG = "LocationJsonConverter";

    @Override
    protected String encode(LocationInfo location) {
        JSONObject json = new JSONObject();
        try {
            json.put("recordedAt", location.getCreatedAt());
            JSONObject gps = new JSONObject();
            gps.put("latitude", String.valueOf(location.getLatitude()));
            gps.put("longitude", String.valueOf(location.getLongitude()));
            json.put("gpsLocation", gps);
            // org.json drops a key whose value is null, so a null city, street or zip is left out
            // rather than written as a value.
            json.put("city", location.getCity());
            json.put("street", location.getStreet());
            json.put("zip", location.getPostalCode());
        } catch (JSONException e) {
            VwcLogger.warn(TAG, "Error in json", e);
        }
        return json.toString();
    }

    @Override
    protected LocationInfo decode(String encoded) {
        LocationInfo location = new LocationInfo();
        if (TextUtils.isEmpty(encoded)) {
            return location;
        }
        try {
            JSONObject json = new JSONObject(encoded);
            JSONObject gps = json.optJSONObject("gpsLocation");
            // Without gpsLocation no field is read, not even the address or time, so the result
            // stays blank.
            if (gps == null) {
                return location;
            }
            location.setLatitude(JsonUtils.getDouble(gps, "latitude", 0.0d));
            location.setLongitude(JsonUtils.getDouble(gps, "longitude", 0.0d));
            location.setCreatedAt(JsonUtils.getLong(json, "recordedAt", 0L));
            location.setPostalCode(json.optString("zip"));
            location.setStreet(json.optString("street"));
            location.setCity(json.optString("city"));
        } catch (JSONException e) {
            VwcLogger.warn(TAG, "Error in json", e);
        }
        return location;
    }

    @Override
    protected String encodeAll(List<LocationInfo> entities) {
        return null;
    }

    @Override
    protected List<LocationInfo> decodeAll(String encoded) {
        return null;
    }
}
