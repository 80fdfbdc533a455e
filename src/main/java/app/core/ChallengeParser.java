/*
 * Turns backend JSON into Challenge objects. parseChallenges reads a JSON array string and calls
 * parseChallenge on each element with the fixed brand "VW", dropping any element that comes back
 * null. parseChallenge first filters on brand and country, then copies text fields, flags and
 * numeric limits onto a new Challenge. A missing numeric limit defaults to the extreme value of
 * its type. A JSONException ends parsing and returns whatever was collected before it.
 */
package app.core;

import android.text.TextUtils;

import de.daldazo.avacar.feature.Feature;
import de.daldazo.avacar.ui.language.Country;
import de.daldazo.avacar.ui.language.Language;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parser for JSON objects representing a [Challenge].
 *
 */
public final class ChallengeParser {

    private static final String TAG = ChallengeParser.class.getSimpleName();

    /**
     * All parsing methods are static, so this instance carries no state.
     */
    public static final ChallengeParser instance = new ChallengeParser();

    private ChallengeParser() {

    }

    /**
     * Parse challenge [JSONObject] into a [Challenge].
     *
     * @param json The challenge JSON object.
     * @param brand The Brand selected for the data.
     * @return the parsed challenge, or null if it belongs to another brand or its country is not allowed.
     */
    public static final Challenge parseChallenge(JSONObject json, String brand) {
        // Built before the filters run and simply discarded when a filter returns null.
        Challenge challenge = new Challenge();

        String challengeBrand = JsonUtils.getString(json, "brand");
        // A missing, empty or literal "null" brand accepts the challenge. Otherwise the challenge
        // is kept only if its brand contains the requested one, ignoring case: "VW,Audi" against
        // "VW" gives "vw,audi", which contains "vw", so it is kept, while "Seat" is rejected.
        // brand must be non-null whenever this branch is reached.
        if (challengeBrand != null && !"null".equals(challengeBrand) && !challengeBrand.equals("")) {
            if (!challengeBrand.toLowerCase().contains(brand.toLowerCase())) {
                return null;
            }
        }

        String country = JsonUtils.getString(json, "country");
        // Any real country value drops the challenge unless the FOREIGN_CHALLENGES feature
        // conditions pass. If it is kept, the country is stored as the filter that later selects
        // the language lookup.
        if (country != null && !"null".equals(country) && !country.equals("")) {
            if (!Feature.FOREIGN_CHALLENGES.checkConditions()) {
                return null;
            }
            challenge.setCountryFilter(country);
        }

        boolean overcategory = JsonUtils.getBoolean(json, "overcategory");
        challenge.setOverCategory(overcategory);

        String subcategoryOf = JsonUtils.getString(json, "subcategoryOf");
        // City and street follow this same test, so empty values and the literal "null" both leave
        // the field unset.
        if (subcategoryOf != null && !"null".equals(subcategoryOf) && !subcategoryOf.equals("")) {
            challenge.setSubCategory(subcategoryOf);
        }

        String city = JsonUtils.getString(json, "city");
        if (city != null && !"null".equals(city) && !city.equals("")) {
            challenge.setCity(city);
        }

        String street = JsonUtils.getString(json, "street");
        if (street != null && !"null".equals(street) && !street.equals("")) {
            challenge.setStreet(street);
        }

        String type = JsonUtils.getString(json, "type");
        // Any value but the literal "null" is looked up by the exact, case-sensitive name of a
        // ChallengeCategory constant; a missing or unmatched value leaves the type unset.
        if (type != null && !"null".equals(type)) {
            try {
                challenge.setType(ChallengeCategory.valueOf(type));
            } catch (IllegalArgumentException e) {
                VwcLogger.error(TAG, "Unknown challenge type: " + type, e);
            }
        }

        String unlockId = JsonUtils.getString(json, "unlockId");
        // TextUtils.isEmpty covers both null and "", so either becomes "0".
        if (TextUtils.isEmpty(unlockId)) {
            unlockId = "0";
        }
        challenge.setUnlockIds(unlockId);

        int score = JsonUtils.getInt(json, "score", 0);
        challenge.setPoints(score);

        String intro = JsonUtils.getString(json, "name");
        // These text fields skip only the literal "null"; an empty string, or whatever JsonUtils
        // returns for a missing key, is stored as it is.
        if (!"null".equals(intro)) {
            challenge.setNameKey(intro);
        }

        String descriptionText = JsonUtils.getString(json, "descriptionText");
        if (!"null".equals(descriptionText)) {
            challenge.setDescription(descriptionText);
        }

        String successHeadline = JsonUtils.getString(json, "successHeadline");
        if (!"null".equals(successHeadline)) {
            challenge.setTitleKey(successHeadline);
        }

        String successText = JsonUtils.getString(json, "successText");
        if (!"null".equals(successText)) {
            challenge.setAltitudeText(successText);
        }

        String niceToKnow = JsonUtils.getString(json, "niceToKnow");
        if (!"null".equals(niceToKnow)) {
            challenge.setHintKey(niceToKnow);
        }

        /*
         * If the hint text is missing, the language is looked up by its code alone. Otherwise
         * it is looked up together with the country.
         */
        String language = JsonUtils.getString(json, "language");
        // The branch depends on whether a country filter was set above. With a country,
        // findByLocale gets the language together with Country.fromIsoCode of that filter; without
        // one, findByLanguageCodeOrDefault gets the code alone. In both branches a literal "null"
        // leaves the language unset.
        if (challenge.getCountryFilter() != null) {
            if (!"null".equals(language)) {
                Language languageFromServer = Language.findByLocale(language, Country.fromIsoCode(challenge.getCountryFilter()));
                challenge.setLanguage(languageFromServer);
            }
        } else if (!"null".equals(language)) {
            Language languageFromServer = Language.findByLanguageCodeOrDefault(language);
            challenge.setLanguage(languageFromServer);
        }

        // A missing id becomes -1.
        challenge.setId(JsonUtils.getInt(json, "challengeId", -1));
        challenge.setCarSpecific(JsonUtils.getBoolean(json, "carSpecific"));
        challenge.setRepeatable(JsonUtils.getBoolean(json, "continuous"));
        challenge.setBackground(JsonUtils.getBoolean(json, "background"));

        String className = JsonUtils.getString(json, "className");
        if (!"null".equals(className)) {
            challenge.setClassName(className);
        }

        // Each maximum defaults to Float.MAX_VALUE and each minimum to -Float.MAX_VALUE; for
        // example, a missing maxSpeed gives 3.4028235E38. Doubles beyond the float range become
        // infinity when cast.
        challenge.setMaxDistance((float) JsonUtils.getDouble(json, "maxDistance", Float.MAX_VALUE));
        challenge.setMinDistance((float) JsonUtils.getDouble(json, "minDistance", -Float.MAX_VALUE));

        challenge.setMaxEngineSpeed((float) JsonUtils.getDouble(json, "maxRpm", Float.MAX_VALUE));
        challenge.setMinEngineSpeed((float) JsonUtils.getDouble(json, "minRpm", -Float.MAX_VALUE));

        challenge.setMaxSpeed((float) JsonUtils.getDouble(json, "maxSpeed", Float.MAX_VALUE));
        challenge.setMinSpeed((float) JsonUtils.getDouble(json, "minSpeed", -Float.MAX_VALUE));

        challenge.setMaxAcceleration(
                (float) JsonUtils.getDouble(json, "maxAcceleration", Float.MAX_VALUE));
        challenge.setMinAcceleration(
                (float) JsonUtils.getDouble(json, "minAcceleration", -Float.MAX_VALUE));

        challenge.setMaxBrake((float) JsonUtils.getDouble(json, "maxBrake", Float.MAX_VALUE));
        challenge.setMinBrake((float) JsonUtils.getDouble(json, "minBrake", -Float.MAX_VALUE));

        // Integer limits use Integer.MAX_VALUE and Integer.MIN_VALUE in the same way.
        challenge.setMaxCoolant(
                JsonUtils.getInt(json, "maxCoolantTemp", Integer.MAX_VALUE));
        challenge.setMinCoolant(
                JsonUtils.getInt(json, "minCoolantTemp", Integer.MIN_VALUE));

        challenge.setMaxSmoothness(
                JsonUtils.getInt(json, "maxSmoothDrive", Integer.MAX_VALUE));
        challenge.setMinSmoothness(
                JsonUtils.getInt(json, "minSmoothDrive", Integer.MIN_VALUE));

        // A missing trip count becomes Integer.MIN_VALUE.
        challenge.setTripCount(
                JsonUtils.getInt(json, "numberOfTrips", Integer.MIN_VALUE));

        challenge.setHintRadius((float) JsonUtils.getDouble(json, "radiusGeoLocation", Float.MAX_VALUE));

        // Double.MIN_VALUE is the smallest positive double, about 4.9E-324, not a negative number,
        // so a missing coordinate defaults to a value just above zero.
        challenge.setLatitude(JsonUtils.getDouble(json, "lat", Double.MIN_VALUE));
        challenge.setLongitude(JsonUtils.getDouble(json, "lon", Double.MIN_VALUE));

        challenge.setMaxHeightDifference((float) JsonUtils.getDouble(json, "maxAltitudeChange", Float.MAX_VALUE));
        challenge.setMinHeightDifference((float) JsonUtils.getDouble(json, "minAltitudeChange", -Float.MAX_VALUE));

        String timePeriod = JsonUtils.getString(json, "timePeriod");
        if (!"null".equals(timePeriod)) {
            challenge.setTimePeriod(timePeriod);
        }

        String availableUntil = JsonUtils.getString(json, "availableUntil");
        if (!"null".equals(availableUntil)) {
            challenge.setAvailableUntil(availableUntil);
        }

        challenge.setBrakeAveraged(JsonUtils.getBoolean(json, "brakeRelative"));
        challenge.setSpeedAveraged(JsonUtils.getBoolean(json, "speedRelative"));
        challenge.setEngineAveraged(JsonUtils.getBoolean(json, "rpmRelative"));
        challenge.setAccelerationAveraged(JsonUtils.getBoolean(json, "accelerationRelative"));
        challenge.setCoolantAveraged(JsonUtils.getBoolean(json, "coolantTempRelative"));

        // Stored without the "null" check that the other text fields get.
        challenge.setFuelType(JsonUtils.getString(json, "fuelType"));

        // A missing order becomes Integer.MAX_VALUE.
        int order = JsonUtils.getInt(json, "order", Integer.MAX_VALUE);
        challenge.setOrderNo(order);

        String iconBig = JsonUtils.getString(json, "iconBig");
        if (!"null".equals(iconBig)) {
            challenge.setThumbnailName(iconBig);
        }

        String iconSmall = JsonUtils.getString(json, "iconSmall");
        if (!"null".equals(iconSmall)) {
            challenge.setIconName(iconSmall);
        }

        return challenge;
    }

    /**
     * Parse challenge JSONArray into a List<Challenge>.
     *
     * @param json The challenges as a JSON array string.
     */
    public static final List<Challenge> parseChallenges(String json) {
        List<Challenge> result = new ArrayList<>();
        try {
            if (json != null) {
                // Malformed text throws JSONException here, and the catch below then returns an
                // empty list.
                JSONArray jsonArray = new JSONArray(json);
                int objectCount = jsonArray.length();
                if (objectCount > 0) {
                    for (int i = 0; i < objectCount; i++) {
                        Challenge challenge =
                                ChallengeParser.parseChallenge(jsonArray.getJSONObject(i), "VW");
                        if (challenge != null) {
                            result.add(challenge);
                        }
                    }
                }
            } else {
                // A null string is logged and gives an empty list without any parsing.
                VwcLogger.debug(TAG, "Received no Challenges.");
            }
        } catch (JSONException e) {
            VwcLogger.error(TAG, "Could not get Challenges Json", e);
        }
        return result;
    }
}
