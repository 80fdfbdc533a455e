/*
 * Converts Achievement objects to and from JSON for the server. On the way out,
 * buildAchievementJson links each achievement to one thing: a challenge server id, a trip server
 * id, or a special-purpose string taken from its extras. writeValue and writeAll then wrap the
 * results in an "achievements" array. On the way in, parseAll reads the "content" array, and
 * parseAchievement reverses the mapping and finds the local vehicle by VIN. Achievements whose
 * linked challenge or trip has no server id yet are left out of the output and wait for a later
 * write.
 */
package app.core;

import android.text.TextUtils;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.model.car.Trip;
import de.daldazo.avacar.model.car.Vehicle;
import de.daldazo.avacar.persistence.AvaCarDatabase;
import de.daldazo.avacar.ui.language.Country;
import de.daldazo.vwconnect.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Works through the ModelSerializer hooks. The key fields below name the JSON properties; idKey
 * and contentKey are only ever read, never written.
 */
class AchievementJsonConverter extends ModelSerializer<Achievement> {
    private static final String TAG = "KTZ9wZY5sa";

    private static String specialPurposeKey = "special_purpose";

    private static String driverlogIdKey = "driverlogId";

    private static String vehicleIdentificationNumberKey = "vehicleIdentificationNumber";

    /**
     * Carries the local achievement id on write, and getSchema also returns this key.
     */
    private static String appIdKey = "app_id";

    private static String idKey = "id";

    private static String contentKey = "content";

    private static String achievedAtKey = "achievedAt";

    private static String challengeIdKey = "challengeId";

    private static String pointsKey = "points";

    protected AchievementJsonConverter() {
    }

    /**
     * Returns null rather than a partial object when a linked record has no server id or a put
     * fails, so callers drop that achievement. The branch order is: a positive challenge id first,
     * then a positive trip id, otherwise a special-purpose string.
     */
    private JSONObject buildAchievementJson(final Achievement achievement, final boolean isSyncRequest) {
        final JSONObject json = new JSONObject();
        try {
            if (achievement.getChallengeId() > 0) {
                final Challenge challenge = AvaCarDatabase.getInstance().getSupportHelper().findById(achievement.getChallengeId());
                // The value stays at -1 when no challenge row is found. So a missing challenge and
                // one without a server id both take the wait path below.
                long challengeTimeout = -1L;
                if (challenge != null) {
                    challengeTimeout = challenge.getServerId();
                }
                if (challengeTimeout <= 0L) {
                    VwcLogger.debug(TAG, "Challenge not backed up yet: Waiting for Challenge");
                    return null;
                }

                // Sends the challenge's server id, not the local challenge id.
                json.put(AchievementJsonConverter.challengeIdKey, challengeTimeout);
                achievement.getPoints();
            } else if (achievement.getTripId() > 0) {
                final Trip trip = AvaCarDatabase.getInstance().getAssetDao().getTrip(achievement.getTripId());
                // When no local trip row is found, a SMOOTH_DRIVE_SCORE_ tag carrying the extras
                // is sent instead; for example, extras "87" gives "SMOOTH_DRIVE_SCORE_87".
                if (trip != null) {
                    if (trip.getServerId() <= 0L) {
                        VwcLogger.debug(TAG, "Trip not backed up yet: Waiting for Trip");
                        return null;

                    }
                    json.put(AchievementJsonConverter.driverlogIdKey, trip.getServerId());
                } else {
                    json.put(AchievementJsonConverter.specialPurposeKey, "SMOOTH_DRIVE_SCORE_" + achievement.getExtras());
                }
            } else {
                // This default holds unless the extras equal the survey title resource or name a
                // known country ISO code. For example, extras "DE" that resolve to a Country give
                // "SCORE_INVEST_COUNTRY_DE".
                String specialPurpose = "POINT_GAIN_OR_LOSE";
                if (AvaCarApp.getInstance().getString(R.string.gain_point_title_survey).equals(achievement.getExtras())) {
                    specialPurpose = "LAMA_POLL_SCORE";
                } else {
                    final Country country = Country.fromIsoCode(achievement.getExtras());
                    if (Country.Empty != country) {
                        specialPurpose = "SCORE_INVEST_COUNTRY_" + achievement.getExtras();
                    }
                }
                json.put(AchievementJsonConverter.specialPurposeKey, specialPurpose);
            }
            json.put(AchievementJsonConverter.appIdKey, achievement.getId());
            json.put(AchievementJsonConverter.pointsKey, achievement.getPoints());
            json.put(AchievementJsonConverter.achievedAtKey, achievement.getTimestamp());
            // When the achievement's vehicle id has no matching row, the VIN comes from the
            // vehicle that ActiveVehicleManager ensures is current.
            Vehicle vehicle = AvaCarDatabase.getInstance().getNotificationDao().findVehicleById(achievement.getVehicleId());
            if (vehicle == null) {
                vehicle = ActiveVehicleManager.instance.ensureCurrentVehicle();
            }

            json.put(AchievementJsonConverter.vehicleIdentificationNumberKey, vehicle.getVin());
            return json;
        } catch (JSONException e) {
            VwcLogger.warn(TAG, "Error in json", e);
            return null;
        }
    }

    /**
     * Reverses buildAchievementJson. driverlogId takes precedence over challengeId, and anything
     * else is decoded from special_purpose into the extras. Returns null for "levelUp" entries,
     * and for a missing or mistyped points, achievedAt or id, so parseAll drops them.
     */
    private Achievement parseAchievement(final JSONObject json) {
        final Achievement achievement = new Achievement();
        try {
            if (json.has(AchievementJsonConverter.driverlogIdKey)) {
                achievement.setTripId(json.getInt(AchievementJsonConverter.driverlogIdKey));
                // When a nested ecoScore object is present, it supplies the extras string for trip
                // achievements.
                final JSONObject ecoScore = json.optJSONObject("ecoScore");
                if (ecoScore != null) {
                    achievement.setExtras(ecoScore.getString("ecoScore"));
                }
            } else if (json.has(AchievementJsonConverter.challengeIdKey)) {
                // Stores the received value as the challenge id; the write side sends the
                // challenge's server id under this key.
                achievement.setChallengeId(json.getInt(AchievementJsonConverter.challengeIdKey));
            } else {
                final String special = json.optString(AchievementJsonConverter.specialPurposeKey);
                // unknown special purposes end up with an empty title
                String title = "";
                if ("POINT_GAIN_OR_LOSE".equals(special)) {
                    title = "";
                } else if ("LAMA_POLL_SCORE".equals(special)) {
                    title = AvaCarApp.getInstance().getString(R.string.gain_point_title_survey);
                } else if ("levelUp".equals(special)) {
                    return null;
                } else if (!TextUtils.isEmpty(special) && special.startsWith("SMOOTH_DRIVE_SCORE_")) {
                    achievement.setTripId(1L);
                    title = special.substring("SMOOTH_DRIVE_SCORE_".length(), special.length());
                    VwcLogger.debug(TAG, "Score " + achievement.getPoints() + "from deleted trip " + achievement.getExtras());
                } else if (!TextUtils.isEmpty(special) && special.startsWith("SCORE_INVEST_COUNTRY_")) {
                    title = special.substring("SCORE_INVEST_COUNTRY_".length(), special.length());
                    VwcLogger.debug(TAG, "Score " + achievement.getPoints() + "from country " + achievement.getExtras());
                }

                achievement.setExtras(title);
            }

            // These three fields are required. getInt and getLong throw when a field is absent,
            // which sends control to the catch that returns null.
            achievement.setPoints(json.getInt(AchievementJsonConverter.pointsKey));
            achievement.setTimestamp(json.getLong(AchievementJsonConverter.achievedAtKey));
            achievement.setId(json.getLong(AchievementJsonConverter.idKey));
            // optString gives an empty string when the VIN is missing; if no local vehicle
            // matches, the vehicle id stays unset.
            Vehicle vehicle = AvaCarDatabase.getInstance().getNotificationDao().findByVin(json.optString(AchievementJsonConverter.vehicleIdentificationNumberKey));
            if (vehicle != null) {
                achievement.setVehicleId(vehicle.getId());
            }
            return achievement;
        } catch (JSONException e) {
            VwcLogger.warn(AchievementJsonConverter.TAG, "Error in json", e);
            return null;
        }
    }

    @Override
    protected String writeValue(final Achievement data) {
        final JSONObject achievementJson = buildAchievementJson(data, false);
        final JSONArray writeArray = new JSONArray();
        if (achievementJson != null) {
            writeArray.put(achievementJson);
        }
        if (writeArray.length() == 0) {
            return null;
        }
        final JSONObject writeJson = new JSONObject();
        try {
            writeJson.put("achievements", writeArray);
        } catch (JSONException e) {
            VwcLogger.logThrowable(e);
            return null;
        }
        return writeJson.toString();
    }

    @Override
    protected Achievement parseOne(final String serialized) {
        try {
            return parseAchievement(new JSONObject(serialized));
        } catch (JSONException e) {
            VwcLogger.logThrowable(e);
            return null;
        }
    }

    @Override
    protected List<Achievement> parseAll(final String serialized) {
        final List<Achievement> result = new ArrayList<>();
        try {
            final JSONObject json = new JSONObject(serialized);
            final JSONArray contentArray = json.optJSONArray(AchievementJsonConverter.contentKey);
            if (contentArray != null) {
                for (int i = 0; i < contentArray.length(); ++i) {
                    final Achievement parsedAchievement = parseAchievement(contentArray.getJSONObject(i));
                    if (parsedAchievement != null) {
                        result.add(parsedAchievement);
                    }
                }
                // Logs the total and parsed counts, for example "5:4" when one entry came back
                // null.
                if (result.size() != contentArray.length()) {
                    VwcLogger.trace(AchievementJsonConverter.TAG, "Some scores could not be parsed " + contentArray.length() + ":" + result.size());
                }
            }
        } catch (JSONException e) {
            VwcLogger.warn(AchievementJsonConverter.TAG, "Error in json", e);
        }
        return result;
    }

    @Override
    public String getSchema() {
        return AchievementJsonConverter.appIdKey;
    }

    @Override
    protected String writeAll(final List<Achievement> data) {
        final JSONArray writeArray = new JSONArray();
        for (final Achievement achievement : data) {
            final JSONObject achievementJson = buildAchievementJson(achievement, true);
            if (achievementJson != null) {
                writeArray.put(achievementJson);

            }

        }
        if (writeArray.length() == 0) {
            return null;
        }
        final JSONObject writeJson = new JSONObject();
        try {
            writeJson.put("achievements", writeArray);
        } catch (JSONException e) {
            VwcLogger.logThrowable(e);
            return null;
        }
        return writeJson.toString();
    }

}
