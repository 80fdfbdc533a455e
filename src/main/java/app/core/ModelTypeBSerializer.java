/*
 * Converts lists of SmoothDriveMeasurement to and from JSON text, using the static key strings
 * shared by both directions. parseAll reads the entries from an array under "content". writeAll
 * writes its array under "pollDataList" and nests latitude and longitude in a gpsLocation object.
 * Because of this, the output of writeAll is not the shape that parseAll reads. A JSONException is
 * logged with TAG in either direction rather than thrown.
 */
package app.core;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ModelTypeBSerializer extends ModelSerializer<SmoothDriveMeasurement> {


    private static final String TAG = "s50";

    /**
     * parseAll reads this key only. writeAll never writes it, so passing its output back to
     * parseAll yields an empty list.
     */
    private static String contentKey = "content";

    private static String pollDataListKey = "pollDataList";

    @Override
    protected String writeValue(SmoothDriveMeasurement item) {
        return null;
    }

    @Override
    protected List<SmoothDriveMeasurement> parseAll(String attributesList) {
        // This list is returned even after an error, so callers get an empty or partly filled
        // list, never null.
        List<SmoothDriveMeasurement> measurements = new LinkedList<>();
        try {
            JSONObject json = new JSONObject(attributesList);
            // If the content key is missing, the result is an empty list, not an error.
            if (json.has(contentKey)) {
                JSONArray pollDataList = json.getJSONArray(contentKey);

                if (pollDataList.length() > 0) {
                    for (int i = 0; i < pollDataList.length(); i++) {
                        JSONObject pollData = pollDataList.getJSONObject(i);
                        SmoothDriveMeasurement measurement = new SmoothDriveMeasurement();
                        // The timestamp must be a JSON number. The numeric readings are strings
                        // parsed with Double.parseDouble. A missing key throws JSONException, but
                        // a non-numeric string throws NumberFormatException, which the catch below
                        // does not handle.
                        measurement.setTimestamp(pollData.getLong(recordedAtKey));
                        measurement.setAltitude(Double.parseDouble(pollData.getString(altitudeKey)));
                        // Latitude and longitude are looked up directly on the poll object, not
                        // inside a nested gpsLocation object.
                        measurement.setLatitude(JsonUtils.getDouble(pollData, latitudeKey));
                        measurement.setLongitude(JsonUtils.getDouble(pollData, longitudeKey));
                        measurement.setCoolant(Double.parseDouble(pollData.getString(coolantKey)));
                        measurement.setRpm(Double.parseDouble(pollData.getString(engineSpeedKey)));
                        measurement.setAcceleration(Double.parseDouble(pollData.getString(accelerationKey)));
                        measurement.setSpeed(Double.parseDouble(pollData.getString(speedKey)));
                        // Boolean.parseBoolean gives true only for "true", ignoring case; any
                        // other text gives false.
                        measurement.setSmooth(Boolean.parseBoolean(pollData.getString(isSmoothKey)));
                        measurements.add(measurement);
                    }
                }
            }
        } catch (JSONException e) {
            // The loop stops at the failing entry, and the entries parsed before it stay in the
            // list.
            AppLog.warn(TAG, "Error in json", e);
        }
        return measurements;
    }

    @Override
    protected SmoothDriveMeasurement parseOne(String attributesList) {
        return null;
    }

    @Override
    protected String writeAll(List<SmoothDriveMeasurement> measurements) {
        // Each measurement becomes one object in this array, and the array is wrapped as
        // {"pollDataList": [...]}.
        JSONArray pollDataArray = new JSONArray();
        JSONObject result = new JSONObject();
        try {
            for (SmoothDriveMeasurement measurement : measurements) {
                JSONObject poll = new JSONObject();
                poll.put(recordedAtKey, measurement.getTimestamp());
                // Readings are stored as String.valueOf text, so 12.5 becomes "12.5"; the
                // timestamp and coordinates stay numbers.
                poll.put(altitudeKey, String.valueOf(measurement.getAltitude()));
                JSONObject gpsLocation = new JSONObject();
                gpsLocation.put(latitudeKey, measurement.getLatitude());
                gpsLocation.put(longitudeKey, measurement.getLongitude());
                poll.put(gpsLocationKey, gpsLocation);
                poll.put(coolantKey, String.valueOf(measurement.getCoolant()));
                // Unit strings are fixed literals written next to each reading; parseAll ignores
                // them.
                poll.put(coolantUnitKey, "deg C");
                poll.put(engineSpeedKey, String.valueOf(measurement.getRpm()));
                poll.put(engineSpeedUnitKey, "rpm");
                poll.put(accelerationKey, String.valueOf(measurement.getAcceleration()));
                poll.put(accelerationUnitKey, "m/s*s");
                poll.put(speedKey, String.valueOf(measurement.getSpeed()));
                poll.put(speedUnitKey, "km/h");
                poll.put(isSmoothKey, String.valueOf(measurement.isSmooth()));
                // The torque value goes under the odometer key.
                poll.put(odometerKey, measurement.getTorque());
                pollDataArray.put(poll);
            }
            result.put(pollDataListKey, pollDataArray);
        } catch (JSONException e) {
            AppLog.warn(TAG, "Error in json", e);
        }
        // If a JSONException occurs inside the loop, result.put is skipped and the returned text
        // is "{}".
        return result.toString();
    }


    static String speedKey = "speed";

    static String coolantKey = "coolant";

    static String engineSpeedKey = "engineSpeed";

    static String accelerationKey = "acceleration";

    static String isSmoothKey = "isSmooth";

    private static String latitudeKey = "latitude";

    private static String longitudeKey = "longitude";

    static String altitudeKey = "altitude";

    static String odometerKey = "odometer";

    static String vinKey = "vehicleIdentificationNumber";

    static String speedUnitKey = "speedUnit";

    static String coolantUnitKey = "coolantUnit";

    static String engineSpeedUnitKey = "engineSpeedUnit";

    static String gpsLocationKey = "gpsLocation";

    static String accelerationUnitKey = "accelerationUnit";

    private static String recordedAtKey = "recordedAt";
}
