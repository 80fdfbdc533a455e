/*
 * Converts ServiceReminder objects to and from a JSON document holding a "settings" array of
 * setting_name and setting_enabled pairs. Decoding runs parseSettings: for each entry,
 * parseSettingPair splits the name into a type and ids, and buildConsent turns these into a
 * reminder, with failing entries skipped. Encoding runs serializeConsents, which names each entry
 * through formatSettingName. Only CARPORT and WARRANTY reminders are built, and decode returns the
 * first reminder of a document while decodeAll returns all of them.
 */
package app.core;

import android.support.v4.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConsentSettingsParser extends EntityCodec<ServiceReminder> {

    /**
     * Fills each type's format string with the type name, the upper-cased label and, for WARRANTY,
     * the due time; other types give just "consent:".
     */
    private String formatSettingName(ServiceReminder consent) {
        String format;
        Object[] params;
        if (consent.getType() == ServiceReminder.ReminderType.CARPORT) {
            format = ServiceReminder.ReminderType.CARPORT.format;
            params = new Object[]{consent.getType().name(),  //Type
                consent.getLabel().toUpperCase()}; //UpperCaseLabel
        } else if (consent.getType() == ServiceReminder.ReminderType.WARRANTY) {
            format = ServiceReminder.ReminderType.WARRANTY.format;
            params = new Object[]{consent.getType().name(),  //Type
                    consent.getLabel().toUpperCase(), //UpperCaseLabel
                    consent.getDueTime()}; //DueTime
        }
        else {
            return "consent:";
        }
        return String.format(format, params);
    }

    /**
     * Invalid JSON or a missing "settings" array yields an empty list; a bad entry is logged and
     * skipped without stopping the others.
     */
    private List<ServiceReminder> parseSettings(String consentsJson) {
        List<ServiceReminder> consents = new ArrayList<>();
        JSONArray settings;
        try {
            settings = new JSONObject(consentsJson)
                    .getJSONArray("settings");
        } catch (Exception e) {
            AppLog.logException(e);
            return consents;
        }
        for (int i = 0; i < settings.length(); i++) {
            try {
                JSONObject setting = settings.getJSONObject(i);
                ServiceReminder consent = buildConsent(parseSettingPair(setting));
                // The dismissed flag comes from setting_enabled, the field serializeConsents
                // writes from isDismissed.
                consent.setDismissed(setting.getBoolean("setting_enabled"));
                consents.add(consent);
            } catch (Exception e) {
                AppLog.logException(e);
            }
        }
        return consents;
    }

    /**
     * Splits a setting_name into a ReminderType and the alphanumeric ids that follow it.
     */
    private Pair<ServiceReminder.ReminderType, List<String>> parseSettingPair(JSONObject oneSetting) throws Exception {
        String setting_name = oneSetting.getString("setting_name");
        // Group 1 is the run of letters naming the type, group 2 the rest after the first
        // underscore. Example: "consent:WARRANTY_OIL_12345" gives WARRANTY and ids [OIL, 12345].
        Pattern typePattern = Pattern.compile("[consent:]*([a-zA-Z]+)_([a-zA-Z0-9_]*)");
        Matcher typePatternMatcher = typePattern.matcher(setting_name);
        // If nothing matches, the group call below throws IllegalStateException, which
        // parseSettings catches, so the entry is skipped.
        typePatternMatcher.find();
        ServiceReminder.ReminderType type = null;
        List<String> ids = null;
        if (typePatternMatcher.groupCount() > 0) {
            // valueOf throws IllegalArgumentException for a name that is no ReminderType, also
            // caught and skipped by parseSettings.
            type = ServiceReminder.ReminderType.valueOf(typePatternMatcher.group(1).toUpperCase());
        }
        if (typePatternMatcher.groupCount() > 1) {
            ids = new ArrayList<>();
            Pattern idPattern = Pattern.compile("([a-zA-Z0-9]+)");
            Matcher idPatternMatcher = idPattern.matcher(typePatternMatcher.group(2));
            while (idPatternMatcher.find()) {
                ids.add(idPatternMatcher.group());
            }
        }
        if (type == null) {
            throw new Exception("Error parsing Consent Type, format is not valid");
        }
        return Pair.create(type, ids);
    }

    /**
     * Each setting_name is "consent:" followed by formatSettingName; an entry whose put fails is
     * logged and left out.
     */
    private String serializeConsents(ServiceReminder... consents) {
        JSONArray serializedSettings = new JSONArray();
        for (ServiceReminder consent : consents) {
            JSONObject booleanSetting = new JSONObject();
            String setting_name = "consent:" + formatSettingName(consent);
            try {
                booleanSetting.put("setting_name", setting_name);
                booleanSetting.put("setting_enabled", consent.isDismissed());
                serializedSettings.put(booleanSetting);
            } catch (Exception e) {
                AppLog.logException(e);
            }
        }
        JSONObject returnObject = new JSONObject();
        try {
            returnObject.put("settings", serializedSettings);
        } catch (JSONException e) {
            AppLog.logException(e);
        }
        return returnObject.toString();
    }

    /**
     * CARPORT needs exactly one id and WARRANTY exactly two, the second parsed as due time; any
     * other shape throws.
     */
    private ServiceReminder buildConsent(Pair<ServiceReminder.ReminderType, List<String>> consent) throws Exception {
        if (consent != null && consent.first != null) {
            if (consent.first == ServiceReminder.ReminderType.CARPORT && consent.second.size() == 1) {
                return new ServiceReminder(consent.first, consent.second.get(0));
            }

            if (consent.first == ServiceReminder.ReminderType.WARRANTY && consent.second.size() == 2) {
                ServiceReminder serviceReminder = new ServiceReminder(consent.first, consent.second.get(0));
                try {
                    // A non-numeric second id, such as "OIL_ABC", sets the due time to 0 instead
                    // of dropping the reminder.
                    serviceReminder.setDueTime(Long.parseLong(consent.second.get(1)));
                } catch(NumberFormatException nfe) {
                    serviceReminder.setDueTime(0L);
                }
                return serviceReminder;
            }
        }

        throw new Exception("Something went wrong by getting Consent from extracted JSON");
    }

    /**
     * Returns the first parsed reminder, or null when the document yields none.
     */
    protected ServiceReminder parseConsent(String consentJson){
        try {
            return parseSettings(consentJson).get(0);
        } catch (IndexOutOfBoundsException e) {
            return null;
        }
    }

    @Override
    protected ServiceReminder decode(String value) {
        return parseConsent(value);
    }

    @Override
    protected String encodeAll(List<ServiceReminder> value) {
        ServiceReminder[] values = value.toArray(new ServiceReminder[value.size()]);
        return serializeConsents(values);
    }

    @Override
    protected String encode(ServiceReminder value) {
        return serialize(value);
    }

    public String serialize(ServiceReminder value) {
        return serializeConsents(value);
    }

    @Override
    protected List<ServiceReminder> decodeAll(String value) {
        return parseSettings(value);
    }
}
