/*
 * Converts profile JSON text into UserProfile objects and writes profile fields back into JSON.
 * parse fills each field through findString or findBoolean, which both rest on findValue's
 * depth-first key search, while parseLegacy reads four top-level keys through getNestedString.
 * toJson goes the other way, merging the non-empty profile fields into a JSON template the caller
 * supplies. All methods are static and share no mutable state, and failures end in a default
 * value, null or an empty string rather than an exception.
 */
package app.core;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileJson {

    private static final String logTag = "Ph6he5ZnV";

    /**
     * Returns null only when output is not valid JSON object text. Once it parses, each missing or
     * mistyped field falls back to its default, so an empty object yields a profile of empty
     * strings and false flags. Because lookups are depth-first, a key that appears only inside a
     * nested object or array still fills the field.
     */
    public static UserProfile parse(final String output) {
        UserProfile profile = new UserProfile();
        JSONObject profileJsonData ;
        try {
            profileJsonData = new JSONObject(output);
            profile.setProfileId(findString(profileJsonData, "vwId", ""));
            profile.setEmail(findString(profileJsonData, "email", ""));
            profile.setSalutation(findString(profileJsonData, "salutation", ""));

            profile.setTitle(findString(profileJsonData, "academicTitle", ""));
            profile.setFirstName(findString(profileJsonData, "firstName", ""));

            profile.setSurname(findString(profileJsonData, "surname", ""));
            profile.setStreet(findString(profileJsonData, "street", ""));
            profile.setHouseNumber(findString(profileJsonData, "houseNo", ""));

            profile.setZipCode(findString(profileJsonData, "zipCode", ""));

            profile.setCity(findString(profileJsonData, "city", ""));
            profile.setCountry(findString(profileJsonData, "country", ""));
            profile.setCountryCode(findString(profileJsonData, "countryCode", ""));
            profile.setMobilePhone(findString(profileJsonData, "mobilePhone", ""));

            profile.setZipCode(findString(profileJsonData, "zipCode", ""));

            // These two string lookups fall back to non-empty defaults, so a response without the
            // keys yields those literal strings rather than empty ones.
            profile.setLandline(findString(profileJsonData, "addressUsageType", "ADDRESS_USAGE_TYPE:HOME_ADDRESS"));
            profile.setAddressSupplement(findString(profileJsonData, "addressIndex", "1"));
            // Boolean flags become false when the key is absent or holds a non-boolean value, such
            // as the string "true".
            profile.setMarketingConsent(findBoolean(profileJsonData, "legalPermissionsTermsOfServicePermissionIsGiven", false));
            profile.setMailRequired(findBoolean(profileJsonData, "marketingPermissionsEmailContactChannelIndicator", false));
            profile.setPostRequired(findBoolean(profileJsonData, "marketingPermissionsPostContactChannelIndicator", false));
            profile.setPhoneRequired(findBoolean(profileJsonData, "marketingPermissionsPhoneContactChannelIndicator", false));
            profile.setInitialDealer(findString(profileJsonData, "initialDealer", ""));
            profile.setPreferredDealer(findString(profileJsonData, "preferredDealer", ""));

            DebugLog.debug("AcmeProfile#READ", profile.toString());
            return profile;
        } catch (final JSONException e) {
            DebugLog.error(logTag, "Output does not contain acme profile structure " + e.toString());
            DebugLog.error(logTag, "output was " + output);
            return null;
        }
    }

    // Depth-first search through nested objects and arrays for the first value stored under the key.
    public static Object findValue(final Object o, final String query) throws JSONException {

        // A key at the current level is returned before any child is searched, so a top-level
        // "city" hides a nested one. A key present with JSON null returns JSONObject.NULL, which
        // is not null, so the search stops there.
        if (o instanceof JSONObject) {
            final JSONObject object = (JSONObject) o;
            if (object.has(query))
                return object.get(query);

            final Iterator<String> nameIterator = object.keys();
            while (nameIterator.hasNext()) {
                final String name = nameIterator.next();
                final Object object1 = findValue(object.get(name), query);
                if (object1 != null)
                    return object1;
            }
        }

        if (o instanceof JSONArray) {
            final JSONArray arr = (JSONArray) o;

            for (int i = 0; i < arr.length(); i++) {
                final Object object1 = findValue(arr.get(i), query);
                if (object1 != null)
                    return object1;
            }

        }

        // Reached when nothing matches or when o is neither an object nor an array, for example a
        // string or number child, which ends that branch of the recursion.
        return null;
    }

    /**
     * Every failure maps to defaultValue: a missing key (null from findValue), a number or nested
     * object under the key (ClassCastException on the String cast), or a JSON null value. For
     * example, {"zipCode":12345} gives defaultValue, not "12345".
     */
    public static String findString(final Object jsonWrp, final String id, final String defaultValue) {
        String id_val;
        try {
            id_val = (String) findValue(jsonWrp, id);
        } catch (Exception e) {
            return defaultValue;
        }
        if (id_val == null)
            return defaultValue;
        return id_val;
    }

    /**
     * A missing key makes findValue return null, and unboxing that null throws
     * NullPointerException. The catch turns it into defaultValue, as it does the
     * ClassCastException from a non-boolean value.
     */
    public static boolean findBoolean(final Object jsonWrp, final String id, final boolean defaultValue) {
        boolean id_val;
        try {
            id_val = (boolean) findValue(jsonWrp, id);
        } catch (Exception e) {
            return defaultValue;
        }

        return id_val;
    }


    /**
     * Returns "" when jsonObj is null or not valid JSON. Otherwise every profile field that is
     * non-null and non-empty overwrites its key at the top level of the template, and all other
     * template keys are kept. An empty field therefore leaves the template's existing value in
     * place rather than clearing it.
     */
    public static String toJson(final UserProfile profile, final String jsonObj) {
        String data = "";
        if (jsonObj == null)
            return data;
        try {
            final JSONObject object = new JSONObject(jsonObj);
            if (profile.getSurname() != null && !profile.getSurname().isEmpty()) {
                object.put("surname", profile.getSurname());
            }
            if (profile.getFirstName() != null && !profile.getFirstName().isEmpty()) {
                object.put("firstName", profile.getFirstName());
            }
            if (profile.getSalutation() != null && !profile.getSalutation().isEmpty()) {
                object.put("salutation", profile.getSalutation());
            }
            if (profile.getTitle() != null && !profile.getTitle().isEmpty()) {
                object.put("academicTitle", profile.getTitle());
            }
            if (profile.getStreet() != null && !profile.getStreet().isEmpty()) {
                object.put("street", profile.getStreet());
            }
            if (profile.getHouseNumber() != null && !profile.getHouseNumber().isEmpty()) {
                object.put("houseNo", profile.getHouseNumber());
            }

            if (profile.getZipCode() != null && !profile.getZipCode().isEmpty()) {
                object.put("zipCode", profile.getZipCode());
            }

            if (profile.getCity() != null && !profile.getCity().isEmpty()) {
                object.put("city", profile.getCity());
            }

            if (profile.getCountryCode() != null && !profile.getCountryCode().isEmpty()) {
                object.put("countryCode", profile.getCountryCode());
            }

            if (profile.getCountry() != null && !profile.getCountry().isEmpty()) {
                object.put("country", profile.getCountry());
            }

            if (profile.getMobilePhone() != null && !profile.getMobilePhone().isEmpty()) {
                object.put("mobilePhone", profile.getMobilePhone());
            }

            if (profile.getEmail() != null && !profile.getEmail().isEmpty()) {
                object.put("email", profile.getEmail());
            }

            if (profile.getPhoneExtension() != null && !profile.getPhoneExtension().isEmpty()) {
                // The phone extension value is written under the "preferredLanguage" key.
                object.put("preferredLanguage", profile.getPhoneExtension());
            }

            if (profile.getInitialDealer() != null && !profile.getInitialDealer().isEmpty()) {
                object.put("initialDealer", profile.getInitialDealer());
            }
            if (profile.getPreferredDealer() != null && !profile.getPreferredDealer().isEmpty()) {
                object.put("preferredDealer", profile.getPreferredDealer());
            }

            // data is assigned only after every put succeeds, so a JSONException anywhere leaves
            // the method returning the empty string.
            data = object.toString();
            DebugLog.debug("AcmeProfile#WRITE", profile.toString());
            DebugLog.debug(logTag, data);
        } catch (final JSONException e) {
            DebugLog.debug(logTag, "Problem with creating Json: " + e.toString());
        }

        return data;
    }

    /**
     * Follows every key except the last as a chain of nested objects and reads the last key as a
     * string. For example, keys ("a","b") read {"a":{"b":"x"}} as "x". Any missing link gives an
     * empty string.
     */
    private static String getNestedString(final JSONObject mainResponseObj, final String... keys) {

        try {
            JSONObject tempObj = mainResponseObj;

            for (int i = 0; i < keys.length - 1; i++) {
                tempObj = tempObj.getJSONObject(keys[i]);
            }
            return tempObj.getString(keys[keys.length - 1]);

        } catch (final JSONException e) {
            DebugLog.debug(logTag, "JSONObject does not contain the specified value.");
        }

        return "";
    }


    /**
     * Unlike parse, this reads only top-level keys, and absent ones become empty strings. It
     * returns null only for unparseable input.
     */
    static UserProfile parseLegacy(final String output) {
        final UserProfile profile = new UserProfile();
        JSONObject profileJsonData = null;
        try {
            profileJsonData = new JSONObject(output);

        } catch (final JSONException e) {
            DebugLog.debug(logTag, "Output does not contain a proper JSON Syntax: " + e.toString());
        }
        if (profileJsonData != null) {
            profile.setEmail(getNestedString(profileJsonData, "mail"));
            profile.setFirstName(getNestedString(profileJsonData, "firstname"));
            profile.setSurname(getNestedString(profileJsonData, "lastname"));
            profile.setSalutation(getNestedString(profileJsonData, "salutation"));
        } else {
            return null;
        }
        return profile;
    }
}
