/*
 * Converts smooth-drive measurements to and from org.json text for the codec base class. encodeAll
 * writes a list under pollDataList, with numeric readings as strings next to fixed unit labels.
 * decodeAll reads measurements from a content array and parses those strings back to doubles. The
 * single-item decode and encode paths go through parseTrip and serializeTrip.
 */
package app.core;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class PollDataConverter extends EntityCodec {
	private static final String TAG = "sKgMkwAqe9";
	private static String contentKey = "content";
	private static String recordedAtKey = "recordedAt";
	static String vinKey = "vehicleIdentificationNumber";
	static String speedKey = "speed";
	static String speedUnitKey = "speedUnit";
	static String odometerKey = "odometer";
	static String accelerationKey = "acceleration";
	static String accelerationUnitKey = "accelerationUnit";
	static String engineSpeedKey = "engineSpeed";
	static String engineSpeedUnitKey = "engineSpeedUnit";
	static String coolantKey = "coolant";
	static String coolantUnitKey = "coolantUnit";
	static String altitudeKey = "altitude";
	private static String latitudeKey = "latitude";
	private static String longitudeKey = "longitude";
	static String gpsLocationKey = "gpsLocation";
	static String isSmoothKey = "isSmooth";
	private static String pollDataListKey = "pollDataList";
	private static String idKey = "id";


	protected SmoothDriveMeasurement parseTrip(final String string) {
		return null;
	}

	@Override
	protected Model decode(String jsonString) {
		// SmoothDriveMeasurement is no Model any more; parseTrip gives null here.
		return (Model) (Object) parseTrip(jsonString);
	}

	@Override
	protected String encodeAll(List trps) {
		JSONArray arrayList = new JSONArray();

		JSONObject dto = new JSONObject();
		try {
			// Raw list cast: an element of another type throws ClassCastException here, which the
			// JSONException handler does not catch.
			for (SmoothDriveMeasurement trp : (List<SmoothDriveMeasurement>) trps) {
				JSONObject driving = new JSONObject();
				driving.put(PollDataConverter.recordedAtKey, trp.getTimestamp());
				// The heading is stored under the altitude key, and further down the altitude goes
				// under the odometer key; decodeAll reads the heading back from the altitude key.
				driving.put(PollDataConverter.altitudeKey, String.valueOf(trp.getHeading()));

				// Coordinates are nested in a gpsLocation object here, while decodeAll reads them
				// from the measurement object itself.
				JSONObject gps = new JSONObject();
				gps.put(PollDataConverter.latitudeKey, trp.getLatitude());
				gps.put(PollDataConverter.longitudeKey, trp.getLongitude());
				driving.put(PollDataConverter.gpsLocationKey, gps);

				driving.put(PollDataConverter.coolantKey, String.valueOf(trp.getCoolant()));
				driving.put(PollDataConverter.coolantUnitKey, "deg C");

				driving.put(PollDataConverter.engineSpeedKey, String.valueOf(trp.getRpm()));
				driving.put(PollDataConverter.engineSpeedUnitKey, "rpm");

				driving.put(PollDataConverter.accelerationKey, String.valueOf(trp.getAcceleration()));
				driving.put(PollDataConverter.accelerationUnitKey, "m/s*s");

				driving.put(PollDataConverter.speedKey, String.valueOf(trp.getSpeed()));
				driving.put(PollDataConverter.speedUnitKey, "km/h");

				driving.put(PollDataConverter.isSmoothKey, String.valueOf(trp.isSmooth()));

				driving.put(PollDataConverter.odometerKey, trp.getAltitude());
				arrayList.put(driving);
			}
			// The array is attached only after the loop, so a JSONException on any item leaves dto
			// empty and the method returns {}; an empty input list gives {"pollDataList":[]}.
			dto.put(PollDataConverter.pollDataListKey, arrayList);
		} catch (JSONException e) {
			AppLog.errorWithException(TAG, "Error in json", e);
		}
		return dto.toString();
	}

	@Override
	protected String encode(Model model) {
		return serializeTrip((SmoothDriveMeasurement) (Object) model);
	}

	protected String serializeTrip(SmoothDriveMeasurement trp) {
		return null;
	}

	@Override
	protected List<SmoothDriveMeasurement> decodeAll(String jsonString) {
		List<SmoothDriveMeasurement> trps = new LinkedList<>();

		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			// Reads the array under content rather than under pollDataList.
			JSONArray drivings = jsonObject.getJSONArray(contentKey);
			for (int i = 0; i < drivings.length(); i++) {
				JSONObject driving = drivings.getJSONObject(i);
				SmoothDriveMeasurement trp = new SmoothDriveMeasurement();
				trp.setTimestamp(driving.getLong(recordedAtKey));
				// Readings arrive as strings, and Double.valueOf throws NumberFormatException on
				// non-numeric text, which escapes the JSONException handler.
				trp.setHeading(Double.valueOf(driving.getString(altitudeKey)));
				trp.setLatitude(JsonUtils.getDouble(driving, latitudeKey));
				trp.setLongitude(JsonUtils.getDouble(driving, longitudeKey));
				trp.setCoolant(Double.valueOf(driving.getString(coolantKey)));
				trp.setRpm(Double.valueOf(driving.getString(engineSpeedKey)));
				trp.setAcceleration(Double.valueOf(driving.getString(accelerationKey)));
				trp.setSpeed(Double.valueOf(driving.getString(speedKey)));
				// Boolean.valueOf yields true only for "true" in any letter case, so any other
				// text counts as not smooth.
				trp.setSmooth(Boolean.valueOf(driving.getString(isSmoothKey)));
				trps.add(trp);
			}
		} catch (JSONException ex) {
			AppLog.errorWithException(TAG, "Error in json", ex);
		}
		return trps;
	}
}
