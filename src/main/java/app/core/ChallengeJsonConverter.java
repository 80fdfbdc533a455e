/*
 * Converts Challenge objects to and from JSON for the ModelSerializer base. Writing maps each
 * challenge through toJsonObject and wraps the results in a "challenges" array. Reading takes
 * either one bare object (parseOne) or a "content" array (parseAll) and maps each entry through
 * fromJson. Reading updates an existing challenge from ChallengeRepository when the app id
 * matches. Both directions use the database: the vehicle is found by id when writing and by VIN
 * when reading.
 */
package app.core;

import de.daldazo.avacar.model.car.Vehicle;
import de.daldazo.avacar.persistence.AvaCarDatabase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ChallengeJsonConverter extends ModelSerializer<Challenge> {

    private static final String TAG = "dFjcq0F1oU";

    protected ChallengeJsonConverter() {

    }

    private JSONObject toJsonObject(Challenge challenge) {

        JSONObject challengeReportData = new JSONObject();

        try {
            challengeReportData.put("app_id", String.valueOf(challenge.getId()));
            // Negative times are written as 0, so the JSON never carries a negative activation or
            // completion time.
            challengeReportData.put("activationTime", challenge.getExpiryTime() < 0 ? 0 : challenge.getExpiryTime());
            challengeReportData.put("completionTime", challenge.getCompletedAt() < 0 ? 0 : challenge.getCompletedAt());

            String extra = challenge.getExtraInfo();
            final int eventLimit = 300;
            // Text over 300 characters is cut to its first 200, so 350 characters become 200. Text
            // of exactly 300 characters is kept whole, and null passes through.
            if (extra != null && extra.length() > eventLimit) {
                extra = extra.substring(0, 200);
            }
            challengeReportData.put("extra", extra);

            double clampedProgress = challenge.getProgressPercent(null);
            // Progress is clamped to 0..100 before writing, so -5 becomes 0 and 130 becomes 100.
            clampedProgress = clampedProgress > 0 ? clampedProgress : 0.0d;
            challengeReportData.put("progress", clampedProgress < 100 ? clampedProgress : 100);
            challengeReportData.put("hasBeenShown", challenge.isNotified());
            challengeReportData.put("notificationBlockedTime", challenge.getNotificationBlockedTime());
            challengeReportData.put("notificationShowedTime", challenge.getNotificationShownTime());
            challengeReportData.put("pauseTime", challenge.getStartTime());
            challengeReportData.put("unlockedManually", challenge.isDismissed());
            challengeReportData.put("tiedCountry", challenge.getTiedCountry());

            Vehicle vehicle = AvaCarDatabase.getInstance().getNotificationDao().findById(challenge.getVehicleId());

            // The VIN is written only when the vehicle id resolves to a stored vehicle; otherwise
            // the key is absent.
            if (vehicle != null) {
                challengeReportData.put("vehicleIdentificationNumber", vehicle.getVin());
            }
            // The server id is included only when it is positive, so a challenge without a server
            // id has no "id" key.
            if (challenge.getServerId() > 0) {
                challengeReportData.put("id", challenge.getServerId());
            }
        } catch (JSONException e) {
            // Any JSON failure drops the whole object; the callers skip a null result.
            VwcLogger.warn(TAG, "Error in json", e);
            return null;
        }

        return challengeReportData;
    }

    private Challenge fromJson(JSONObject jsonChallenge) {
        try {
            // "app_id" is required. If it is missing, getString throws a JSONException and the
            // challenge is dropped.
            long appId = Long.parseLong(jsonChallenge.getString("app_id"));
            // Reusing the stored challenge keeps its fields that the JSON does not set.
            Challenge challenge = ChallengeRepository.instance.getChallengeById(appId);
            boolean challengeExists = challenge != null;

            if (!challengeExists) {
                challenge = new Challenge();
                challenge.setId(appId);
            }
            challenge.setExpiryTime(jsonChallenge.optLong("activationTime"));
            challenge.setCompletedAt(jsonChallenge.optLong("completionTime"));
            // A completion time of 0 or less, including a missing key that optLong reads as 0, is
            // stored as Long.MIN_VALUE. This reverses the writer, which turns negatives into 0.
            challenge.setCompletedAt(challenge.getCompletedAt() > 0 ? challenge.getCompletedAt() : Long.MIN_VALUE);
            challenge.setExtraInfo(jsonChallenge.optString("extra"));

            // "progress" is required. It is clamped to 0..100 like the writer does, then converted
            // by scaleToTarget into the accumulated amount.
            double clampedProgress = jsonChallenge.getDouble("progress");
            clampedProgress = clampedProgress > 0 ? clampedProgress : 0.0d;
            clampedProgress = clampedProgress < 100.0d ? clampedProgress : 100.0d;
            challenge.setAccumulated(challenge.scaleToTarget(clampedProgress));
            // "id" is required here, so an entry without a server id throws and is dropped.
            challenge.setServerId(jsonChallenge.getLong("id"));
            // A missing VIN reads as an empty string. If no vehicle matches, the challenge keeps
            // its previous vehicle id.
            Vehicle vehicle = AvaCarDatabase.getInstance().getNotificationDao().findByVin(jsonChallenge.optString("vehicleIdentificationNumber"));
            if (vehicle != null) {
                challenge.setVehicleId(vehicle.getId());
            }
            challenge.setTiedCountry(jsonChallenge.optString("tiedCountry"));
            challenge.setDismissed(jsonChallenge.optBoolean("unlockedManually"));
            challenge.setPausedTime(jsonChallenge.optLong("pauseTime"));
            challenge.setNotificationBlockedTime(jsonChallenge.optLong("notificationBlockedTime"));
            challenge.setNotificationShownTime(jsonChallenge.optLong("notificationShowedTime"));
            // Every parsed challenge is marked shown.
            challenge.setNotified(true);
            return challenge;
        } catch (JSONException je) {
            VwcLogger.logThrowable(je);
            return null;
        }
    }

    @Override
    public String getIdKey() {
        return "challenge_id";
    }

    @Override
    protected String writeValue(Challenge value) {
        // Even a single challenge is sent inside a "challenges" array. If its conversion failed,
        // the array is empty.
        JSONObject challengeData = toJsonObject(value);

        final JSONArray challengeArray = new JSONArray();

        if (challengeData != null) {
            challengeArray.put(challengeData);
        }

        JSONObject rootChallengeObject = new JSONObject();

        try {
            rootChallengeObject.put("challenges", challengeArray);
        } catch (JSONException e) {
            VwcLogger.logThrowable(e);
            return null;
        }

        return rootChallengeObject.toString();
    }

    @Override
    protected Challenge parseOne(String data) {
        try {
            return fromJson(new JSONObject(data));
        } catch (JSONException e) {
            VwcLogger.warn(TAG, "Error in json", e);
            return null;
        }
    }

    @Override
    protected List<Challenge> parseAll(String data) {
        List<Challenge> ret = new ArrayList<>();
        try {
            JSONObject jo = new JSONObject(data);

            // A missing or non-array "content" yields an empty list rather than an error.
            JSONArray array = jo.optJSONArray("content");

            if (array == null) {
                return ret;
            }

            for(int i=0;i<array.length();i++){
                JSONObject p = array.getJSONObject(i);
                // Entries that fail to convert are skipped. A JSONException from getJSONObject
                // ends the loop, but the challenges parsed so far are still returned.
                Challenge ps = fromJson(p);
                if(ps != null){
                    ret.add(ps);
                }
            }
        } catch (JSONException e) {
            VwcLogger.logThrowable(e);
        }
        return ret;
    }

    @Override
    public String getSchema() {
        return "app_id";
    }

    @Override
    protected String writeAll(List<Challenge> valueList) {
        JSONArray challengeDataSet = new JSONArray();
        // Challenges that fail to convert are left out, and the rest are still written.
        for (Challenge challenge : valueList) {
            JSONObject challengeData = toJsonObject(challenge);

            if (challengeData != null) {
                challengeDataSet.put(challengeData);
            }

        }

        JSONObject rootChallengeObject = new JSONObject();

        try {
            rootChallengeObject.put("challenges", challengeDataSet);
        } catch (JSONException e) {
            VwcLogger.logThrowable(e);
            return null;
        }

        return rootChallengeObject.toString();
    }
}
