/*
 * Converts score records (UsageRecord) to and from the JSON exchanged with a server. Encoding
 * resolves a record's parent challenge or trip to a server id through the local database and
 * returns null while that parent is not yet synced, so the record is dropped from the batch.
 * Records with neither parent are tagged with a special_purpose string built from their VIN field.
 * parseScore reverses that mapping, so the VIN field must follow the same conventions in both
 * directions. Batches are written under "achievements" but read from a "content" array.
 */
package app.core;

import de.daldazo.avacar.model.car.Trip;
import de.daldazo.avacar.model.car.Vehicle;

import android.text.TextUtils;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.persistence.AvaCarDatabase;
import de.daldazo.avacar.ui.language.Country;
import de.daldazo.vwconnect.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ScoreJsonSerializer extends EntityCodec {
    private static final String TAG = "SxBZ45tY6E";
    private static String driverlogKey = "driverlogId";
    private static String contentKey = "content";

    private static String challengeIdKey = "challengeId";

    private static String achievedAtKey = "achievedAt";
    private static String specialPurposeKey = "special_purpose";
    private static String appIdKey = "app_id";
    private static String idKey = "id";
    private static String pointsKey = "points";
    private static String vinKey = "vehicleIdentificationNumber";

    protected ScoreJsonSerializer() {
    }

    /**
     * Parse a score JSON object into a record
     */
    private UsageRecord parseScore(JSONObject score) {
        // Branch order matters: driverlogId wins over challengeId, and only a record with neither
        // is classified by special_purpose.
        UsageRecord s = new UsageRecord();

        try {
            String vin = null;

            if (score.has(driverlogKey)) {
                s.setTripId(score.getInt(driverlogKey));

                vin = score.getJSONObject("ecoScore").getString("ecoScore");
                s.setVin(vin);

            } else if (score.has(challengeIdKey)) {
                s.setChallengeId(score.getInt(challengeIdKey));

            } else {
                // optString yields an empty string when the key is absent, so such entries fall
                // through to the final else and get an empty VIN.
                String specialPurpose = score.optString(specialPurposeKey);
                if ("POINT_GAIN_OR_LOSE".equals(specialPurpose)) {
                    vin = "";
                } else if ("LAMA_POLL_SCORE".equals(specialPurpose)) {
                    vin = AvaCarApp.getInstance().getString(R.string.gain_point_title_survey);
                } else if ("levelUp".equals(specialPurpose)) {
                    // Returning null makes decodeAll drop the entry and count it in its "could not
                    // be parsed" warning.
                    return null; // levelUp entries are skipped
                } else if (!TextUtils.isEmpty(specialPurpose) && specialPurpose.startsWith("SMOOTH_DRIVE_SCORE_")) {
                    // Gives the record trip id 1 and recovers the VIN from the suffix, e.g.
                    // "SMOOTH_DRIVE_SCORE_ABC" yields "ABC", reversing the encoding used when a
                    // trip is missing locally.
                    s.setTripId(1);
                    vin = specialPurpose.substring("SMOOTH_DRIVE_SCORE_".length(), specialPurpose.length());

                    AppLog.error(TAG, "Score " + s.getStepCount() + "from deleted trip " + s.getVin());
                } else if (!TextUtils.isEmpty(specialPurpose) && specialPurpose.startsWith("SCORE_INVEST_COUNTRY_")) {
                    // The suffix is an ISO country code, e.g. "SCORE_INVEST_COUNTRY_DE" yields
                    // "DE".
                    vin = specialPurpose.substring("SCORE_INVEST_COUNTRY_".length(), specialPurpose.length());

                    AppLog.error(TAG, "Score " + s.getStepCount() + "from country " + s.getVin());
                } else {
                    vin = "";
                }
                s.setVin(vin);
            }

            // These getters throw when points, achievedAt or id is missing, which makes the whole
            // entry null through the catch below.
            s.setStepCount(score.getInt(pointsKey));
            s.setRecordTimestamp(score.getLong(achievedAtKey));
            s.setRowId(score.getLong(idKey));
            // The vehicleIdentificationNumber field, written from the vehicle name when encoding,
            // is read back into the challenge name.
            s.setChallengeName(score.optString(vinKey));

            return s;

        } catch (JSONException e) {
            AppLog.errorWithException(TAG, "Error in json", e);
        }

        return null;
    }

    private JSONObject buildScoreJson(UsageRecord s, boolean bulk) {
        final JSONObject score = new JSONObject();

        try {
            if (s.hasChallenge()) {
                Challenge challenge = AvaCarDatabase.requireInstance().getSupportHelper().findById(s.getChallengeId());

                // A missing challenge maps to -1, so both "not found" and "not yet synced" (value
                // zero or below) make the record wait.
                long challengeServerId = challenge != null ? challenge.getModifiedAt() : -1;

                if (challengeServerId <= 0) { // we should have a parent Challenge local id there.
                    AppLog.error(TAG, "Challenge not backed up yet: Waiting for Challenge");
                    return null;
                }

                score.put(challengeIdKey, challengeServerId);

                int current = s.getStepCount();

            } else if (s.hasTrip()) {

                Trip t = AvaCarDatabase.requireInstance().getAssetDao().getTrip(s.getTripId());
                if (t != null) {
                    if (t.getServerId() <= 0) {
                        // should have a parent Trip local server id there.
                        AppLog.error(TAG, "Trip not backed up yet: Waiting for Trip");
                        return null;
                    }
                    score.put(driverlogKey, t.getServerId());
                } else {
                    // When the trip is no longer in the local database, the VIN is carried in
                    // special_purpose so parseScore can rebuild it.
                    String specialPurpose = "SMOOTH_DRIVE_SCORE_" + s.getVin();
                    score.put(specialPurposeKey, specialPurpose);
                }

            } else {
                // store in special purpose
                String specialPurpose = "POINT_GAIN_OR_LOSE";
                // Checks are ordered: the localized survey title wins, then a known country code,
                // otherwise the default POINT_GAIN_OR_LOSE, which parses back to an empty VIN.
                if (AvaCarApp.getInstance().getString(R.string.gain_point_title_survey).equals(s.getVin())) {
                    specialPurpose = "LAMA_POLL_SCORE";
                }else {
                    de.daldazo.avacar.ui.language.Country cc = de.daldazo.avacar.ui.language.Country.fromIsoCode(s.getVin());
                    if (Country.Empty != cc) {
                        specialPurpose = "SCORE_INVEST_COUNTRY_" + s.getVin();
                    }
                }

                score.put(specialPurposeKey, specialPurpose);
            }

            score.put(appIdKey, s.getRowId());
            score.put(pointsKey, s.getStepCount());
            score.put(achievedAtKey, s.getRecordTimestamp());

            // Falls back to the current car profile when no vehicle matches the record's usage id.
            Vehicle car = AvaCarDatabase.requireInstance().getNotificationDao().findById(s.getUsageId());
            if (car == null) {
                car = CarProfileManager.getInstance().getCurrentProfile();
            }
            score.put(vinKey, car.getName());

            return score;
        } catch (JSONException e) {
            AppLog.errorWithException(TAG, "Error in json", e);
        }

        return null;
    }

    @Override
    public String describe() {
        // Reports the key "app_id", the field under which each record's local row id is sent.
        return appIdKey;
    }

    @Override
    protected Model decode(String s) {
        return fromJsonString(s);
    }

    @Override
    protected String encodeAll(List models) {

        // Records whose parent is not yet synced come back null and are silently skipped, so a
        // batch may be shorter than the input.
        JSONArray array = new JSONArray();
        for (Object m : models) {

            // Cast to score record
            UsageRecord s = (UsageRecord) m;

            JSONObject myScore = buildScoreJson(s, true);

            if (myScore != null) {
                array.put(myScore);
            }
        }

        // A null result means nothing was sendable; callers must handle null instead of an empty
        // achievements array.
        if (array.length() == 0) {
            return null;
        }

        JSONObject scoreChange = new JSONObject();

        try {
            scoreChange.put("achievements", array);
        } catch (JSONException e) {
            AppLog.logException(e);
            return null;
        }

        return scoreChange.toString();
    }

    @Override
    protected String encode(Model model) {
        return serializeScore((UsageRecord) model);
    }

    protected String serializeScore(UsageRecord s) {

        // Uses the same envelope as encodeAll but for one record, returning null when that record
        // cannot be encoded yet.
        JSONObject myScore = buildScoreJson(s, false);

        JSONArray array = new JSONArray();
        if (myScore != null) {
            array.put(myScore);
        }

        if (array.length() == 0) {
            return null;
        }

        JSONObject scoreChange = new JSONObject();
        try {
            scoreChange.put("achievements", array);
        } catch (JSONException e) {
            AppLog.logException(e);
            return null;
        }

        return scoreChange.toString();
    }

    protected UsageRecord fromJsonString(String jsonString) {
        try {
            JSONObject score = new JSONObject(jsonString);
            return parseScore(score);
        } catch (JSONException e) {
            AppLog.logException(e);
        }

        return null;
    }

    /**
     * @return List of achievements decoded from the content of jsonString
     * Returns an empty list if no content or parsing failure
     */
    @Override
    protected List<UsageRecord> decodeAll(String jsonString) {
        // The result is never null: a missing content array or invalid JSON yields an empty list,
        // and a failure partway keeps the entries parsed before it.
        List<UsageRecord> out = new ArrayList<>();

        try {
            JSONObject all = new JSONObject(jsonString);

            JSONArray array = all.optJSONArray(contentKey);

            if (array == null) {
                return out;
            }

            for (int i = 0; i < array.length(); i++) {
                JSONObject score = array.getJSONObject(i);

                UsageRecord s = parseScore(score);

                if (s != null) {
                    out.add(s);
                }
            }

            // For example, 5 entries including one levelUp log "5:4".
            if (out.size() != array.length()) {
                AppLog.warn(TAG, "Some scores could not be parsed " + array.length() + ":" + out.size());
            }

        } catch (JSONException e) {
            AppLog.errorWithException(TAG, "Error in json", e);
        }
        return out;
    }
}
