/*
 * Converts ServiceEntry consents to and from a JSON object whose "settings" array holds objects
 * with a "setting_name" string and a "setting_enabled" boolean. Writing formats each entry's type,
 * label and expiry into a "consent:"-prefixed name through the type's format pattern. Reading
 * splits each name back into a type and its underscore-separated parts, builds an entry from them
 * and applies the enabled flag. Elements that fail to parse are logged and skipped, and names
 * listed in EXTINCT_CONSENTS are dropped.
 */
package app.core;

import androidx.core.util.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import de.daldazo.avacar.model.backend.ServiceEntry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConsentJsonCodec extends ModelSerializer<ServiceEntry> {
    /**
     * Type names that parseSettingPair drops instead of turning into a ServiceEntry.
     */
    private static final String[] EXTINCT_CONSENTS = {"WEPARK", "ANALYTICSADJUST"};

    private String formatConsentKey(ServiceEntry entry) {
        if (entry.getType() != null) {
            String pattern = entry.getType().pattern;
            // Cases are the ordinals of the consent type constants
            switch (entry.getType().ordinal()) {
                case 4:
                case 1:
                case 2:
                case 5:
                case 6:
                    // The pattern receives the type name, the upper-cased label and the expiry, in
                    // that order.
                    return String.format(pattern, entry.getType().name(), entry.getLabel().toUpperCase(), entry.getExpiresAt());
                case 7:
                case 3:
                    return String.format(pattern, entry.getType().name());
                default:
                    return String.format(pattern, entry.getType().name(), entry.getLabel().toUpperCase());
            }
        }
        // An entry without a type is written as "consent:undefined".
        return "undefined";
    }

    private List<ServiceEntry> parseSettings(String jsonData) {
        List<ServiceEntry> results = new ArrayList<>();
        JSONArray consents = null;
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            // A missing or non-array "settings" value yields null, and an unparsable string is
            // logged; both end in an empty result list.
            consents = jsonObject.optJSONArray("settings");
        } catch (Exception e) {
            VwcLogger.logThrowable(e);
        }
        if (consents != null && consents.length() > 0) {
            for (int i = 0; i < consents.length(); i++) {
                try {
                    JSONObject json = consents.getJSONObject(i);
                    Pair<ServiceEntry.ServiceType, List<String>> pair = parseSettingPair(json);
                    if (pair != null) {
                        ServiceEntry entry = buildConsent(pair);
                        // A missing flag counts as disabled.
                        entry.setProcessed(json.optBoolean("setting_enabled", false));
                        results.add(entry);
                    }
                } catch (Exception e) {
                    // A failure on one element, such as valueOf rejecting an unknown type name,
                    // skips only that element and keeps the rest.
                    VwcLogger.logThrowable(e);
                }
            }
        }
        return results;
    }

    private String toJson(ServiceEntry ... results) {
        final JSONArray array = new JSONArray();
        for (final ServiceEntry entry: results) {
            final JSONObject object = new JSONObject();
            // Produces names such as "consent:" followed by the formatted key, which
            // parseSettingPair strips again when reading.
            final String consentKey = "consent:" + formatConsentKey(entry);
            try {
                object.put("setting_name", consentKey);
                object.put("setting_enabled", entry.isProcessed());
                array.put(object);
            } catch (Exception e) {
                VwcLogger.logThrowable(e);
            }
        }
        final JSONObject json = new JSONObject();
        try {
            json.put("settings", array);
        } catch (JSONException e) {
            VwcLogger.logThrowable(e);
        }
        return json.toString();
    }

    private ServiceEntry buildConsent(Pair<ServiceEntry.ServiceType, List<String>> p) throws Exception {
        if (p != null && p.first != null) {
            switch (p.first) {
                case INSURANCE:
                case WARRANTY:
                case MAINTENANCE:
                case MOTORINSURANCE:
                    // The first part is the label and the second the expiry, e.g. parts [ABC, 123]
                    // give label "ABC" and expiry 123; a non-numeric second part gives expiry 0.
                    final ServiceEntry result = new ServiceEntry(p.first, p.second.get(0));
                    try {
                        result.setExpiresAt(Long.parseLong(p.second.get(1)));
                    } catch (NumberFormatException ignored) {
                        result.setExpiresAt(0L);
                    }
                    return result;
                case PRMDOCUMENT:
                case ANALYTICSADOBE:
                    // These types are built with a null label and ignore any parts.
                    return new ServiceEntry(p.first, null);
                default:
                    return new ServiceEntry(p.first, p.second.get(0));
            }
        } else {
            throw new Exception("Something went wrong by getting Consent from extracted JSON");
        }
    }

    private Pair<ServiceEntry.ServiceType, List<String>> parseSettingPair(JSONObject json) throws Exception {
        ServiceEntry.ServiceType type = null;
        List<String> list = null;
        String settingName = json.getString("setting_name");
        // The leading character class consumes any run of the characters of "consent:", group 1
        // takes letters up to the first underscore and group 2 the rest; e.g.
        // "consent:INSURANCE_ABC_123" gives "INSURANCE" and "ABC_123".
        Matcher m = Pattern.compile("[consent:]*([a-zA-Z]+)_([a-zA-Z0-9_]*)").matcher(settingName);
        if (m.find()) {
            if (m.groupCount() > 0) {
                String typeString = m.group(1);
                // Compared as written, unlike the upper-cased check in the branch below.
                if (Arrays.asList(EXTINCT_CONSENTS).contains(typeString)) {
                    VwcLogger.wtf("Ignoring extinct consent", typeString);
                    return null;
                }
                type = ServiceEntry.ServiceType.valueOf(typeString.toUpperCase());
            }
            if (m.groupCount() > 1) {
                list = new ArrayList<>();
                // Splits the remainder on underscores, so "ABC_123" gives [ABC, 123].
                Matcher mm = Pattern.compile("([a-zA-Z0-9]+)").matcher(m.group(2));
                while (mm.find()) {
                    list.add(mm.group());
                }
            }
        } else {
            // Names without an underscore, such as "consent:prmdocument", get the prefix stripped
            // and the rest upper-cased as the type, leaving the part list null.
            if (settingName.toLowerCase().startsWith("consent:")) {
                settingName = settingName.substring("consent:".length());
            }
            if (Arrays.asList(EXTINCT_CONSENTS).contains(settingName.toUpperCase())) {
                VwcLogger.wtf("Ignoring extinct consent", settingName.toUpperCase());
                return null;
            }
            type = ServiceEntry.ServiceType.valueOf(settingName.toUpperCase());
        }
        if (type == null) {
            throw new Exception("Error parsing Consent Type, format is not valid");
        } else {
            return Pair.create(type, list);
        }
    }

    @Override
    protected String writeValue(ServiceEntry consent) {
        return toJson(consent);
    }

    @Override
    protected ServiceEntry parseOne(String v) {
        try {
            // Returns only the first parsed entry, or null when the input yields none.
            return parseSettings(v).get(0);
        } catch (IndexOutOfBoundsException ignored) {
            return null;
        }
    }

    @Override
    protected List<ServiceEntry> parseAll(String v) {
        return parseSettings(v);
    }

    @Override
    protected String writeAll(List<ServiceEntry> consents) {
        // Writes every entry into one shared "settings" array.
        return toJson(consents.toArray(new ServiceEntry[consents.size()]));
    }
}
