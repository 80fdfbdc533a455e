/*
 * Converts a Parking to and from a JSON string. writeValue builds an object with the timestamp,
 * the address fields and a nested gpsLocation object that holds the coordinates as strings.
 * parseOne reads that layout back, using defaults for any missing value. Both methods catch
 * JSONException, log it under TAG and still return a result.
 */
package app.core;

import android.text.TextUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import de.daldazo.avacar.model.car.Parking;

public class ParkingPositionJsonConverter extends ModelSerializer<Parking> {

    private static final String TAG = "c30";

    private static String KEY_LATITUDE = "latitude";
    private static String KEY_LONGITUDE = "longitude";
    private static String KEY_RECORDED_AT = "recordedAt";
    private static String KEY_GPS_LOCATION = "gpsLocation";
    private static String KEY_ID = "id";

    private static String KEY_ZIP = "zip";
    private static String KEY_STREET = "street";
    private static String KEY_CITY = "city";



    @Override
    protected String writeValue(Parking parking) {
        JSONObject json = new JSONObject();
        try{
            // When city, street or zip is null, put drops that key, because org.json removes the
            // mapping for a null value.
            json.put(KEY_RECORDED_AT, parking.getTimestamp());
            JSONObject location = new JSONObject();
            location.put(KEY_LATITUDE, String.valueOf(parking.getLatitude()));
            location.put(KEY_LONGITUDE, String.valueOf(parking.getLongitude()));
            json.put(KEY_GPS_LOCATION, location);

            json.put(KEY_CITY, parking.getCity());
            json.put(KEY_STREET, parking.getStreet());
            json.put(KEY_ZIP, parking.getZipCode());

        }catch (JSONException e){
            VwcLogger.warn(TAG,"Error in json",e);
        }

        return json.toString();
    }

    @Override
    protected Parking parseOne(String jsonString) {
        Parking  data = new Parking();
        // A null or empty string gives a new Parking that no setter has touched, so callers get an
        // object rather than null.
        if (TextUtils.isEmpty(jsonString)){
            VwcLogger.debug(TAG,"Empty Parking Response");
            return data;
        }

        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(jsonString);

            JSONObject gpsObject = jsonObject.optJSONObject(KEY_GPS_LOCATION);
            // Without gpsLocation the record counts as unusable, and the address fields are not
            // read even if they are present.
            if (gpsObject == null){
                VwcLogger.info(TAG, "Warning: try restore parking position without gps location. Return empty data");
                return data;
            }
            data.setLatitude(JsonUtils.getDouble(gpsObject, KEY_LATITUDE, 0.0D));
            data.setLongitude(JsonUtils.getDouble(gpsObject, KEY_LONGITUDE, 0.0D));
            data.setTimestamp(JsonUtils.getLong(jsonObject, KEY_RECORDED_AT, 0L));
            data.setInterval(JsonUtils.getLong(jsonObject, KEY_ID, 0L));

            // optString returns an empty string for an absent key, so these setters get "" rather
            // than null.
            data.setZipCode(jsonObject.optString(KEY_ZIP));
            data.setStreet(jsonObject.optString(KEY_STREET));
            data.setCity(jsonObject.optString(KEY_CITY));
        }catch (JSONException e){
            VwcLogger.warn(TAG,"Error in json",e);

        }

        return data;
    }


    @Override
    protected List<Parking> parseAll(String jsonString) {
        return null;
    }

    @Override
    protected String writeAll(List<Parking> objects) {
        return null;
    }
}
