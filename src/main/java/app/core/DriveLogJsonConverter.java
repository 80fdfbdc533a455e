/*
 * Converts trips to and from a JSON drive log format. For encoding, encode (through tripToJson)
 * and encodeAll each build one JSON object per trip with buildTripJson. That method reads the
 * trip's statistic and its vehicle record from the database, then writes trip metadata, an eco
 * score block and, for some trips, start and end blocks. encodeAll wraps the objects in a "data"
 * array. For decoding, partition reads a "content" array and turns each element into a Trip plus
 * TripStatistic pair through parseTripAndScore, skipping elements that fail to parse.
 */
package app.core;

import de.daldazo.avacar.model.car.Trip;
import de.daldazo.avacar.persistence.AvaCarDatabase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementation of converter for trip JSON in drive log format
 */
public class DriveLogJsonConverter extends EntityCodec
{
    /**
     * Log tag passed to AppLog by the warning and error calls in this class.
     */
    private static final String TAG = "dchrjcGwnA";

    /**
     * Constructor
     */
    DriveLogJsonConverter()
    {
    }

    @Override
    protected Model decode(String source)
    {
        return parseTrip(source);
    }

    /**
     * Returns a two-item list with the Trip at index 0 and its TripStatistic at index 1. Any
     * required key read with getLong, getInt or getJSONObject throws JSONException when missing.
     * An out-of-range tripType throws ArrayIndexOutOfBoundsException. Both are logged and yield
     * null, which partition skips. Keys read with opt* fall back to org.json defaults: "" for
     * strings, NaN for doubles and false for booleans.
     */
    private List<Model> parseTripAndScore(JSONObject obj)
    {
        List<Model> output = new ArrayList<>();
        Trip newTrip = new Trip();
        try
        {
            newTrip.setServerId(obj.getLong("id"));
            newTrip.setTitle(obj.optString("remark"));
            // Every decoded trip is marked closed, and its state is set to 2 further down.
            newTrip.setClosed(true);
            newTrip.setEndLocation(obj.optString("reason"));

            int tripType = obj.getInt("tripType");
            // tripType is an index into getAllTypes(), so 1 picks the second type. A negative or
            // too-large value throws and lands in the catch. buildTripJson writes the same index
            // with indexOf, so both directions depend on a stable type order.
            newTrip.setTripType(Trip.TripType.getAllTypes()[tripType]);

            //time in ms, mileage in km
            newTrip.setStartOdometer(obj.optDouble("totalTripMileage"));
            newTrip.setPrivateId(obj.getLong("totalTripTime"));

            JSONObject startData = obj.getJSONObject("startData");
            JSONObject myLocation = startData.getJSONObject("gpsLocation");

            newTrip.setStartLatitude(myLocation.getDouble("latitude"));
            newTrip.setStartLongitude(myLocation.getDouble("longitude"));
            // This value and the end time read below are temporary, because the top-level
            // startTime and endTime replace them later. recordedAt must still be present, since
            // getLong throws when it is missing.
            newTrip.setStartTime(startData.getLong("recordedAt"));

            // The startData variable is reused to hold the endData block.
            startData = obj.getJSONObject("endData");
            myLocation = startData.getJSONObject("gpsLocation");

            newTrip.setEndLatitude(myLocation.getDouble("latitude"));
            newTrip.setEndLongitude(myLocation.getDouble("longitude"));
            newTrip.setEndTime(startData.getLong("recordedAt"));
            // The end odometer is optional and becomes NaN when absent.
            newTrip.setEndOdometer(startData.optDouble("odometer"));

            newTrip.setStartTime(obj.getLong("startTime"));
            newTrip.setEndTime(obj.getLong("endTime"));
            newTrip.setState(2);
            newTrip.setInitial(obj.optBoolean("manualtrip"));

            // avgFuelConsumption is read into the average speed field, mirroring buildTripJson,
            // which writes getAvgSpeed under that key.
            newTrip.setAvgSpeed(obj.optDouble("avgFuelConsumption"));

            JSONObject score = obj.getJSONObject("ecoScore");

            TripStatistic tripStatistic = new TripStatistic();
            tripStatistic.setAggregatedResult(score.getInt("ecoScore"));

            tripStatistic.setRPMCount(score.getLong("engineSpeedPositiveCount"));
            tripStatistic.setRpmNegativeCount(score.getLong("engineSpeedNegativeCount"));
            tripStatistic.setRpmResult(score.getInt("engineSpeedResult"));

            tripStatistic.setAccelerationPositiveCount(score.getLong("accelerationPositiveCount"));
            tripStatistic.setAccelerationNegativeCount(score.getLong("accelerationNegativeCount"));
            tripStatistic.setAccelerationResult(score.getInt("accelerationResult"));

            tripStatistic.setCoolantPositiveCount(score.getLong("coolantTempPositiveCount"));
            tripStatistic.setCoolantNegativeCount(score.getLong("coolantTempNegativeCount"));
            tripStatistic.setCoolantResult(score.getInt("coolantTemperatureResult"));

            tripStatistic.setSpeedPositiveCount(score.getLong("speedPositiveCount"));
            tripStatistic.setSpeedNegativeCount(score.getLong("speedNegativeCount"));
            tripStatistic.setSpeedResult(score.getInt("speedResult"));

            tripStatistic.setBrakePositiveCount(score.getLong("brakePositiveCount"));
            tripStatistic.setBrakeNegativeCount(score.getLong("brakeNegativeCount"));
            tripStatistic.setBrakeResult(score.getInt("brakeResult"));


            // Callers of partition rely on this order: trip first, statistic second.
            output.add(0, newTrip);
            output.add(1, tripStatistic);
        }
        catch (JSONException | ArrayIndexOutOfBoundsException ex) {

            AppLog.warn(TAG, "JSON Exception" + ex);
            return null;
        }

        return output;

    }



    protected Trip parseTrip(String tripJson) {
        return null;
    }

    @Override
    protected List<Trip> decodeAll(String source) {
        return null;
    }


    /**
     * Builds the backend JSON for one trip. With includeId true, "id" is added only for a positive
     * server id, so trips the server has not assigned an id to omit it. encodeAll passes true and
     * tripToJson passes false. The statistic lookup's result is used without a null check, like
     * the vehicle lookup below. A JSONException is logged and yields null.
     */
    private JSONObject buildTripJson(Trip trip, boolean includeId)
    {
        JSONObject tripJson = new JSONObject();
        // output metadata about trip in the format required by the backend
        try
        {
            if (includeId && trip.getServerId()>0) {
                tripJson.put("id", trip.getServerId());
            }
            // driverLogId carries the trip's timestamp, not its server id.
            tripJson.put("driverLogId", trip.getTimestamp());


            JSONObject scoreJson = new JSONObject();
            TripStatistic scoreData = AvaCarDatabase.requireInstance().getDebugDao().findStatistic(trip);

            scoreJson.put("ecoScore",scoreData.getAggregatedResult());
            // Every result is labelled as a percent, matching the 0 to 100 values the
            // SmoothDriveUtil calc methods store.
            scoreJson.put("ecoScoreUnit","%");

            scoreJson.put("engineSpeedPositiveCount",scoreData.getRPMCount());
            scoreJson.put("engineSpeedNegativeCount", scoreData.getRpmNegativeCount());
            scoreJson.put("engineSpeedResult", scoreData.getRpmResult());
            scoreJson.put("engineSpeedResultUnit", "%");

            scoreJson.put("accelerationPositiveCount", scoreData.getAccelerationPositiveCount());
            scoreJson.put("accelerationNegativeCount", scoreData.getAccelerationNegativeCount());
            scoreJson.put("accelerationResult", scoreData.getAccelerationResult());
            scoreJson.put("accelerationResultUnit", "%");

            scoreJson.put("coolantTempPositiveCount", scoreData.getCoolantPositiveCount());
            scoreJson.put("coolantTempNegativeCount", scoreData.getCoolantNegativeCount());
            scoreJson.put("coolantTemperatureResult", scoreData.getCoolantResult());
            scoreJson.put("coolantTemperatureResultUnit", "%");

            scoreJson.put("speedPositiveCount", scoreData.getSpeedPositiveCount());
            scoreJson.put("speedNegativeCount", scoreData.getSpeedNegativeCount());
            scoreJson.put("speedResult", scoreData.getSpeedResult());
            scoreJson.put("speedResultUnit", "%");

            scoreJson.put("brakePositiveCount", scoreData.getBrakePositiveCount());
            scoreJson.put("brakeNegativeCount", scoreData.getBrakeNegativeCount());
            scoreJson.put("brakeResult", scoreData.getBrakeResult());
            scoreJson.put("brakeResultUnit", "%");

            tripJson.put("ecoScore", scoreJson);
            tripJson.put("reason",trip.getEndLocation());
            tripJson.put("remark",trip.getTitle());


            // Negative durations are sent as 0.
            long totalTimeMs = trip.getDuration()>0?trip.getDuration():0;
            tripJson.put("totalTripTime",totalTimeMs);
            tripJson.put("totalTripTimeUnit","ms");


            // Standing time is the wall-clock span minus the driving time, clamped at 0. For
            // example, start 1,000 and end 61,000 with a duration of 45,000 gives 15,000 ms; a
            // duration longer than the span sends 0.
            long totalTripStendingTime = trip.getEndTime() - trip.getStartTime() - totalTimeMs ;

            tripJson.put("totalTripStandingTime", (totalTripStendingTime)>0?totalTripStendingTime:0);
            tripJson.put("totalTripStandingTimeUnit","ms");

            // List.indexOf gives -1 for a type not in getAllTypes(). That -1 is sent, and
            // parseTripAndScore would reject it when reading it back.
            tripJson.put("tripType", java.util.Arrays.asList(Trip.TripType.getAllTypes()).indexOf(trip.getTripType()));


            // Negative trip lengths and non-positive averages are sent as 0.
            tripJson.put("totalTripMileage",trip.getTripLength()<0?0:trip.getTripLength());
            tripJson.put("totalTripMileageUnit", "km");
            tripJson.put("manualtrip", trip.isInitial());
            tripJson.put("avgFuelConsumption", trip.getAvgSpeed() > 0 ? trip.getAvgSpeed() : 0 );

            // The VIN comes from a second lookup keyed by the trip's vehicle id. Its result is
            // dereferenced directly, so that record must exist.
            String vin = AvaCarDatabase.requireInstance().getNotificationDao().findById(trip.getVehicleId()).getVin();
            tripJson.put("vehicleIdentificationNumber",vin);

            // Start and end blocks are included only for manual trips or trips not yet exported.
            // Other trips are sent without startData and endData.
            if (trip.isInitial() || !trip.getExported()) {
                JSONObject startData = new JSONObject();
                startData.put("recordedAt", trip.getStartTime());

                // The start block's odometer is the distance driven (end minus start, floored at
                // 0). For example, 1200.5 and 1230.0 give 29.5, while the end block below carries
                // the raw end reading.
                startData.put("odometer",Math.max(trip.getEndOdometer()-trip.getStartOdometer(),0));
                JSONObject valueObj = new JSONObject();

                valueObj.put("latitude", trip.getStartLatitude());
                valueObj.put("longitude", trip.getStartLongitude());

                //todo dummy data
                startData.put(PollDataConverter.altitudeKey,0);

                startData.put("gpsLocation",valueObj);
                startData.put(PollDataConverter.coolantKey,"0");
                startData.put(PollDataConverter.altitudeKey,0);
                startData.put(PollDataConverter.coolantUnitKey,"deg C");
                startData.put(PollDataConverter.engineSpeedKey,"0");
                startData.put(PollDataConverter.engineSpeedUnitKey,"rpm");
                startData.put(PollDataConverter.accelerationKey,"0");
                startData.put(PollDataConverter.accelerationUnitKey, "m/s*s");
                startData.put(PollDataConverter.speedKey,"0");
                startData.put(PollDataConverter.speedUnitKey, "km/h");
                startData.put(PollDataConverter.isSmoothKey, true);
                // The same VIN is repeated inside each start and end block as well as at the top
                // level.
                startData.put(PollDataConverter.vinKey,vin);
                //todo - end of dummy data

                tripJson.put("startData",startData);

                // Built the same way as the start block, from the trip's end values.
                JSONObject endData = new JSONObject();
                endData.put("recordedAt", trip.getEndTime());
                endData.put("odometer", trip.getEndOdometer());
                valueObj = new JSONObject();
                valueObj.put("latitude", trip.getEndLatitude());
                valueObj.put("longitude", trip.getEndLongitude());

                //todo dummy data
                endData.put(PollDataConverter.altitudeKey,0);

                endData.put("gpsLocation", valueObj);
                endData.put(PollDataConverter.coolantKey, "0");
                endData.put(PollDataConverter.altitudeKey, 0);
                endData.put(PollDataConverter.coolantUnitKey, "deg C");
                endData.put(PollDataConverter.engineSpeedKey, "0");
                endData.put(PollDataConverter.engineSpeedUnitKey, "rpm");
                endData.put(PollDataConverter.accelerationKey, "0");
                endData.put(PollDataConverter.accelerationUnitKey, "m/s*s");
                endData.put(PollDataConverter.speedKey, "0");
                endData.put(PollDataConverter.speedUnitKey, "km/h");
                endData.put(PollDataConverter.isSmoothKey, true);
                endData.put(PollDataConverter.vinKey, vin);
                //todo - end of dummy data

                tripJson.put("endData", endData);
            }


        } catch (JSONException e) {
            AppLog.errorWithException(TAG, "Error in json", e);
            return null;
        }
        return tripJson;
    }

    /**
     * get description of conversion
     * @return specific description
     */
    @Override
    public String describe() {

        // Returns the fixed key name "driverLogId" as the description.
        return "driverLogId";
    }

    /**
     * Each element is cast to Trip, so a list holding anything else throws ClassCastException.
     * Trips whose JSON build failed are left out. The result has the shape {"data":[...]}, and an
     * empty list gives an empty array.
     */
    @Override
    protected String encodeAll(List entities)
    {
        JSONArray array=new JSONArray();
        for (int i=0; i<entities.size(); i++) {
            Trip trip = (Trip) entities.get(i);
            JSONObject json = buildTripJson(trip, true);
            if (json != null)
                array.put(json);
        }

        JSONObject json=new JSONObject();
        try {
            json.put("data", array);
        } catch (JSONException e) {
            AppLog.logException(e);
        }

        return json.toString();
    }

    @Override
    protected String encode(Model entity)
    {
        // The entity must be a Trip, or the cast throws.
        Trip trip = (Trip)entity;
        return tripToJson(trip);
    }

    /**
     * export Trip object in JSON
     * @param trip trip object
     * @return JSON string
     */
    protected String tripToJson(Trip trip) {
        // Single-trip encoding omits the server id, and a failed build returns an empty string
        // rather than null.
        JSONObject tripJson = buildTripJson(trip, false);
        if (tripJson != null) {
            return tripJson.toString();
        }
        return "";
    }

    /**
     * Returns one list per successfully parsed element of "content". A missing or non-array
     * "content" gives an empty result. Malformed root JSON, or an element that is not an object,
     * is logged and ends parsing, returning only the pairs collected before it.
     */
    @Override
    protected List<List<Model>> partition(String json)
    {
        List<List<Model>> items = new ArrayList<>();
        try
        {
            JSONObject rootObj = new JSONObject(json);
            JSONArray content = rootObj.optJSONArray("content");
            if (content!=null)
            {
                for (int i=0; i<content.length(); i++) {
                    JSONObject scoreObj = content.getJSONObject(i);
                    List<Model> output = parseTripAndScore(scoreObj);
                    if (output != null) {
                        items.add(output);
                    }
                }
            }
        }
        catch (JSONException e) {

            AppLog.errorWithException(TAG, "Error in json", e);
        }
        return items;
    }
}
